/*
 * Wraps the app's default SharedPreferences so screens read and write the user's settings through
 * one object; every setter uses apply, so a write is visible at once and reaches disk later.
 * Premium comes from two paths: reviewNoAdsYear checks the stored expiry, while
 * verifyPremiumInServer fetches a new expiry and verifyPremiumInServerResult stores it. Both paths
 * switch ads in the application through showPublicity. verifyPremiumInServerAsync runs the server
 * call in the background and the result step on the main thread.
 */
package com.fentaza.exercises.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.peltarel.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.ExerciseConstants;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Date;

import util.Utils;

/**
 * The user's settings and session over the default SharedPreferences: sign-in, premium flags,
 * the year without ads, intro, profile (birthday, gender, height, weight, unit) and the web-service
 * checks.
 */
public class PreferenceExerciseManager {

    public static final String PREMIUM = "premium";
    public static final String PREMIUM_FIREBASE = "premiumFirebase";
    public static final String DEMO_INTRO = "demoIntro";
    public static final String BIRTHDAY = "birthday";
    public static final String GENDER = "gender";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String IS_KG = "isKg";
    public static final String IS_AUTHENTICATED_FIREBASE = "isAuthenticatedFirebase";

    private final Context context;
    private final SharedPreferences prefs;

    public PreferenceExerciseManager(Context context) {
        // The application context keeps this object from holding an activity alive, and it is also
        // what the web-service calls use to read resources.
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isAuthenticated() {
        return prefs.getBoolean(ExerciseConstants.IS_AUTHENTICATED, false);
    }

    /** The signed-in Firebase user's id, or null. */
    public String getFirebaseUID() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public boolean getPremium() { return prefs.getBoolean(PREMIUM, false); }
    public void setPremium(boolean premium) { prefs.edit().putBoolean(PREMIUM, premium).apply(); }
    public boolean getPremiumFirebase() { return prefs.getBoolean(PREMIUM_FIREBASE, false); }
    public void setPremiumFirebase(boolean premium) { prefs.edit().putBoolean(PREMIUM_FIREBASE, premium).apply(); }

    /**
     * Defaults to true, so the intro shows until setDemoIntro(false) is stored.
     */
    public boolean showDemoIntro() { return prefs.getBoolean(DEMO_INTRO, true); }
    public void setDemoIntro(boolean show) { prefs.edit().putBoolean(DEMO_INTRO, show).apply(); }

    public String getBirthday() { return prefs.getString(BIRTHDAY, null); }
    public void setBirthday(String birthday) { prefs.edit().putString(BIRTHDAY, birthday).apply(); }
    /**
     * Reads 0 when never set; height and weight also read 0 until the profile is filled in, and
     * isKG defaults to kilograms.
     */
    public int getGender() { return prefs.getInt(GENDER, 0); }
    public void setGender(int gender) { prefs.edit().putInt(GENDER, gender).apply(); }
    public float getHeight() { return prefs.getFloat(HEIGHT, 0f); }
    public void setHeight(float height) { prefs.edit().putFloat(HEIGHT, height).apply(); }
    public float getWeight() { return prefs.getFloat(WEIGHT, 0f); }
    public void setWeight(float weight) { prefs.edit().putFloat(WEIGHT, weight).apply(); }
    public boolean isKG() { return prefs.getBoolean(IS_KG, true); }
    public void setKg(boolean kg) { prefs.edit().putBoolean(IS_KG, kg).apply(); }

    public void setDateSyncStatus(Date date) {
        // Stored as epoch milliseconds.
        prefs.edit().putLong(ExerciseConstants.SYNC_DATE, date.getTime()).apply();
    }

    /**
     * A bought year without ads makes the user premium while it lasts; an expired one ends here.
     */
    public void reviewNoAdsYear() {
        // Without a bought year there is nothing to check, and the premium flag is left as it is.
        if (!prefs.getBoolean(ExerciseConstants.NO_ADS_YEAR, false)) {
            return;
        }
        // A missing expiry reads as 0, which is always in the past, so a flag stored without an
        // expiry ends at once.
        if (prefs.getLong(ExerciseConstants.EXPIRATION_NO_ADS_YEAR, 0) < System.currentTimeMillis()) {
            // Clears the flag, the expiry and premium in one edit, then turns ads back on.
            prefs.edit().putBoolean(ExerciseConstants.NO_ADS_YEAR, false)
                    .remove(ExerciseConstants.EXPIRATION_NO_ADS_YEAR).putBoolean(PREMIUM, false).apply();
            showPublicity(true);
        } else {
            // The application starts each process with ads on, so this branch must run again after
            // every launch to keep them hidden while the year lasts.
            setPremium(true);
            showPublicity(false);
        }
    }

    /** Clears the session: sign-in flags, user data and premium flags. */
    public void preferencesLogOut() {
        // Both premium flags go, but the no-ads year flag, its expiry and the profile stay, so a
        // later reviewNoAdsYear can restore premium.
        prefs.edit().remove(ExerciseConstants.IS_AUTHENTICATED).remove(ExerciseConstants.IS_AUTHENTICATED_FB)
                .remove(ExerciseConstants.IS_AUTHENTICATED_GP).remove(IS_AUTHENTICATED_FIREBASE)
                .remove(ExerciseConstants.USER_ID).remove(ExerciseConstants.NAME)
                .remove(ExerciseConstants.EMAIL).remove(ExerciseConstants.IMG_USER)
                .remove(PREMIUM).remove(PREMIUM_FIREBASE).apply();
    }

    /**
     * Reports success before closing, so an activity started for a result learns that it finished
     * normally.
     */
    public void setResultAndCloseActivity(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    // ---- web service ----

    private String callService(String method, String... namesValues) {
        // Makes room for the caller's name and value pairs plus three fixed parameters at the end.
        // For example, two pairs give 4/2+3 = 5 slots: the pairs go in slots 0 and 1, the fixed
        // parameters in slots 2 to 4. An odd trailing argument is ignored.
        PropertyInfo[] pi = new PropertyInfo[namesValues.length / 2 + 3];
        for (int i = 0; i < namesValues.length / 2; i++) {
            pi[i] = property(namesValues[2 * i], namesValues[2 * i + 1]);
        }
        pi[pi.length - 3] = property("appId", "1");
        pi[pi.length - 2] = property("sParam", "SERVICE_PARAM_PLACEHOLDER");
        pi[pi.length - 1] = property("sVer", "1");
        // The endpoint and the namespace come from string resources; Utils.getWebServiceString
        // makes the call and returns its text.
        String namespace = context.getString(R.string.urlNamespace);
        return Utils.getWebServiceString(context.getString(R.string.urlWS), namespace, namespace, method, pi);
    }

    private static PropertyInfo property(String name, String value) {
        PropertyInfo pi = new PropertyInfo();
        pi.setName(name);
        pi.setValue(value);
        // Every parameter is sent typed as a string, numbers included.
        pi.setType(String.class);
        return pi;
    }

    private String userTypeId() {
        // The FB flag wins when both flags are set; with neither flag set, the type is sent empty.
        if (prefs.getBoolean(ExerciseConstants.IS_AUTHENTICATED_FB, false)) return "1";
        if (prefs.getBoolean(ExerciseConstants.IS_AUTHENTICATED_GP, false)) return "2";
        return "";
    }

    /** Asks the web service until when the user has no ads: the expiry in ms, or "" / "0". */
    public String verifyPremiumInServer(Context context) {
        // A missing user id is sent as empty text, not left out.
        return callService("verifyPremiumUserApp", "userId", prefs.getString(ExerciseConstants.USER_ID, ""),
                "userTypeId", userTypeId());
    }

    /** A future expiry starts (or keeps) the year without ads. */
    public void verifyPremiumInServerResult(String response) {
        long expiration;
        try {
            // The answer is trimmed first; a null or non-numeric answer ends here and changes
            // nothing.
            expiration = Long.parseLong(response == null ? "" : response.trim());
        } catch (NumberFormatException e) {
            return;
        }
        // Only a future expiry acts. A past one, such as 0, leaves the stored state untouched, so
        // this method never ends a year early; reviewNoAdsYear does that.
        if (expiration > System.currentTimeMillis()) {
            prefs.edit().putBoolean(ExerciseConstants.NO_ADS_YEAR, true)
                    .putLong(ExerciseConstants.EXPIRATION_NO_ADS_YEAR, expiration).putBoolean(PREMIUM, true).apply();
            showPublicity(false);
        }
    }

    /** Whether the app shows ads (interstitials read it from the application). */
    public static void showPublicity(boolean show) {
        // Before the application's onCreate there is no instance, and the call does nothing.
        if (FentazaBaseApp.getInstance() != null) {
            FentazaBaseApp.getInstance().setShowPublicity(show);
        }
    }

    public void verifyPremiumInServerAsync(final Context context) {
        // The blocking call runs on a background thread and the result step on the main thread;
        // the task holds this manager and the given context until it ends.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return verifyPremiumInServer(context);
            }

            @Override
            protected void onPostExecute(String response) {
                verifyPremiumInServerResult(response);
            }
        }.execute();
    }

    /** The user's routines kept by the web service (text as it sends it). */
    public String getRoutinesFromServer(Context context) {
        return callService("getRoutinesUserApp", "userId", prefs.getString(ExerciseConstants.USER_ID, ""));
    }

    public void getRoutinesFromServerResult(String response) {
        // A null or blank answer keeps the routines stored last instead of wiping them.
        if (response != null && !response.trim().isEmpty()) {
            prefs.edit().putString(ExerciseConstants.ROUTINES, response).apply();
        }
    }
}
