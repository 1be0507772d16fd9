/*
 * Defines the literal preference keys under which sign-in flags, user identity, ad-free state,
 * routines, sync dates, rest intervals and the user's picture are saved, and resolves the accent
 * colour from resources for the current context. SignInManager writes the identity, authentication
 * and picture keys into the default shared preferences.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.peltarel.R;

public class ExerciseConstants {

    /**
     * Each value is the exact key used in storage, so changing a value makes entries saved under
     * the old key unreachable. Keys such as ROUTINES store a string that differs from the field
     * name.
     */
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String USER_ID = "userId";
    public static final String IS_AUTHENTICATED = "isAuthenticated";
    public static final String IS_AUTHENTICATED_FB = "isAuthenticatedFB";
    public static final String IS_AUTHENTICATED_GP = "isAuthenticatedGPlus";
    public static final String NO_ADS_YEAR = "noAdsYear";
    public static final String EXPIRATION_NO_ADS_YEAR = "expirationNoAdsYear";
    public static final String ROUTINES = "MASTER_ROUTINE";
    public static final String OUT_OF_DATE = "OUTDATE";
    public static final String SYNC_DATE = "SYNC_DATE";
    public static final String WARMUP_REST = "warmupRest";
    public static final String WORKOUT_REST = "workoutsRest";
    public static final String COOL_DOWN_REST = "coolDownRest";
    public static final String IMG_USER = "imgUser";

    /** The app's accent colour, which marks the days with trainings on the calendars. */
    public static int getAccentColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorAccent);
    }
}
