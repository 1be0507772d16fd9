/*
 * Every sign-out variant ends the Firebase session first. A provider sign-out that throws is only
 * logged under the caller's tag and never stops the call. logOutGoogle reads the singleton's
 * context, so getInstance must have run once before it.
 */
package util;

import android.content.Context;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the user out of the provider that signed them in. getInstance keeps the application
 * context the Google sign-out needs.
 */
public class AuthManager {
    private static AuthManager instance;
    private final Context context;

    private AuthManager(Context context) {
        // Keeps the application context, not the one passed in, so the singleton never holds on to
        // an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        }
        return instance;
    }

    public static void logOutGoogle(String tag) {
        FirebaseAuth.getInstance().signOut();
        try {
            // If getInstance was never called, instance is null here. The exception is caught
            // below, and only the Firebase sign-out takes effect.
            GoogleSignIn.getClient(instance.context,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
        } catch (Exception e) {
            Log.e(tag, "Google sign-out: " + e.getMessage());
        }
    }

    public static void logOutFB(String tag) {
        FirebaseAuth.getInstance().signOut();
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.e(tag, "Facebook sign-out: " + e.getMessage());
        }
    }

    public static void logOut(String tag) {
        FirebaseAuth.getInstance().signOut();
        Log.i(tag, "Signed out");
    }
}
