/*
 * Callbacks the profile screen implements for name changes and logout.
 */
package profile;

/**
 * Implemented by the app's profile screen: the name was edited, or the user asked to log out.
 */
public interface ProfileActionListener {

    void changeName();

    void onLogout();
}
