// Stand-in for Google+ Person (not served here): the profile members SignInManager reads.
package com.google.android.gms.plus.model.people;

/**
 * The real Person also has a hasX check per member.
 */
public interface Person {

    interface Name {
        String getGivenName();
        String getMiddleName();
        String getFamilyName();
    }

    interface Image {
        String getUrl();
    }

    String getId();
    String getDisplayName();
    Name getName();
    String getNickname();
    String getBirthday();
    int getGender();
    Image getImage();
    String getAboutMe();
    String getCurrentLocation();
    String getLanguage();
}
