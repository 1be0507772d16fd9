/*
 * Signs the user in with Facebook or Google, or signs them out when started with a nonzero
 * "LOGGED" extra. Provider work is done by SignInManager. This activity holds the layout, the
 * Facebook callback manager and the progress dialog it gives to SignInManager. btnClose is
 * disabled while a sign-in result is checked, and onBackPressed respects that, so the user cannot
 * leave mid-check.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.SignInManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Clase para gestionar la identificación de usuarios.
 */
public class BaseSignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, Serializable {

    private static final String TAG = "SignInActivity";

    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 9001;
    /**
     * onActivityResult compares result codes with this value to send them to the Facebook callback
     * manager instead of the Google handler.
     */
    private static final int FB_SIGN_IN = 64206;

    /* Configuración de la api de Facebook*/
    private CallbackManager callbackManager;
    /**
     * Read once from the "LOGGED" extra: 0 shows the sign-in layout, any other value shows the
     * logout confirmation.
     */
    private int logged = 0;
    private Button btnClose;

    private ProgressDialog dialog;

    private SignInManager sim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        logged = getIntent().getIntExtra("LOGGED", 0);

        sim = new SignInManager(BaseSignInActivity.this);

        // Inicializamos las conexiones
        sim.initFacebook();
        // Both providers are set up in either mode because the logout path also calls into them.
        sim.initGooglePlus(this, this);

        if (logged == 0) {

            setContentView(R.layout.activity_sign_in);

            /*Facebook*/
            callbackManager = CallbackManager.Factory.create();
            LoginButton loginButton = (LoginButton) findViewById(R.id.sign_in_fb_button);
            loginButton.setReadPermissions(Arrays.asList("public_profile, email"));

            /*GPlus*/
            findViewById(R.id.sign_in_go_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });

            // Customize sign-in button.
            SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_go_button);
            signInButton.setSize(SignInButton.SIZE_STANDARD);
            // The Google button asks for the scopes SignInManager uses for its own sign-in.
            signInButton.setScopes(sim.getScopes());

            // btnClose is assigned only in sign-in mode and stays null in logout mode.
            btnClose = (Button) findViewById(R.id.btnClose);

        } else {

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            dlgBuilder.setTitle(R.string.logout).setMessage(R.string.sure).setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Logout signs out of Facebook, signs out of Google, revokes Google access and
                    // then closes, without setting a result.
                    logOutFB();
                    signOut();
                    revokeAccess();
                    finish();

                }
            }).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Declining also closes the activity, so logout mode never stays on screen.
                    finish();
                }
            }).show();

        }

    }

    public Bitmap getImageUser() {

        Bitmap imc = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String stImg = prefs.getString("imgUser", "");

        if (!stImg.equalsIgnoreCase("")) {
            byte[] data = Base64.decode(stImg, Base64.DEFAULT);
            imc = BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        return imc;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result disables close and back until the check ends. In this class only a
        // Facebook cancel or error enables them again.
        btnClose.setEnabled(false);

        if (logged == 0) {

            // Result returned from the Google sign-in flow
            if (requestCode == RC_SIGN_IN) {

                // The dialog is created before the Google result is handed over, so SignInManager
                // receives a dialog that is already showing.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                showDialog();
                sim.handleSignInResult(result, dialog);

            } else if (requestCode == FB_SIGN_IN) {

                // The callback is registered just before callbackManager.onActivityResult
                // dispatches this result, so exactly one of its three methods handles it.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        showDialog();
                        sim.successFacebook(dialog);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getApplicationContext(), "Cancel: ", Toast.LENGTH_SHORT).show();
                        btnClose.setEnabled(true);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getApplicationContext(), "Error: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                        btnClose.setEnabled(true);
                    }
                });

                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    private void signIn() {

        btnClose.setEnabled(false);
        sim.signInGPlus();

    }

    private void signOut() {
        sim.signOut();
    }

    private void revokeAccess() {
        sim.revokeAccess();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    public void logOutFB() {
        sim.logOutFB();
    }

    public void closeActivity(View view) {

        // Returns RESULT_CANCELED; BasePaymentsActivity finishes on any non-OK login result.
        setResult(RESULT_CANCELED);
        finish();

    }

    public void showDialog() {

        // Each call replaces the field with a new dialog that cannot be cancelled by touch or
        // back, so only code that holds it can close it.
        dialog = new ProgressDialog(BaseSignInActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.checkinServer));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    @Override
    public void onBackPressed() {

        // btnClose only exists when the sign-in layout was loaded
        if (btnClose == null || btnClose.isEnabled()) {
            super.onBackPressed();
        }

    }

}
