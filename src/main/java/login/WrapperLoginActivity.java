/*
 * The sign-in and create-account buttons both go through submit, which checks the fields and
 * starts the matching Firebase Auth task. Its completion callback hands a successful user to
 * onSignedIn. onSignedIn writes the session keys with commit before building the AccountUser, so a
 * listener that reads preferences finds them already set. Any failure shows only the same refusal
 * text, whatever the cause.
 */
package login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.peltarel.R;

import objects.AccountUser;

/**
 * E-mail and password sign-in through Firebase Auth. A signed-in user's session is stored in the
 * default preferences and handed to {@link LoginCompleteListener#getAllData} when the subclass
 * implements it; otherwise the screen closes with RESULT_OK.
 */
public class WrapperLoginActivity extends AppCompatActivity {

    /**
     * -1 means unset for the logo and the button background; the title defaults to empty, which
     * hides its view.
     */
    private int logo = -1;
    private int buttonBackground = -1;
    private String title = "";
    /**
     * Stays 0 unless setAtributos sets it.
     */
    private int accentColor;
    private boolean onlySignIn;

    private EditText emailEditText, passwordEditText;
    private TextView errorText;

    /**
     * Called by the subclass before super.onCreate: logo drawable (-1 for none), sign-in button
     * background (-1 for the default), text above the fields, colour of the create-account
     * button, and whether only sign-in is offered.
     */
    public void setAtributos(int logo, int buttonBackground, String title, int accentColor, boolean onlySignIn) {
        this.logo = logo;
        this.buttonBackground = buttonBackground;
        this.title = title;
        this.accentColor = accentColor;
        this.onlySignIn = onlySignIn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrapper_login);

        ImageView imgLogo = findViewById(R.id.imgLoginLogo);
        if (logo != -1) {
            imgLogo.setImageResource(logo);
        } else {
            imgLogo.setVisibility(View.GONE);
        }
        TextView txtTitle = findViewById(R.id.txtLoginTitle);
        if (TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }
        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        errorText = findViewById(R.id.loginError);

        Button btnSignIn = findViewById(R.id.btnSignIn);
        if (buttonBackground != -1) {
            btnSignIn.setBackgroundResource(buttonBackground);
        }
        // Both buttons share submit; the flag picks account creation over sign-in.
        btnSignIn.setOnClickListener(v -> submit(false));

        Button btnCreate = findViewById(R.id.btnCreateAccount);
        btnCreate.setTextColor(accentColor);
        // With onlySignIn the create-account button is removed from the layout.
        btnCreate.setVisibility(onlySignIn ? View.GONE : View.VISIBLE);
        btnCreate.setOnClickListener(v -> submit(true));
    }

    private void submit(boolean create) {
        // The e-mail is trimmed, but the password is taken exactly as typed, so spaces in it
        // count.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.message_empty));
            return;
        }
        // A previous error is hidden before the new attempt starts.
        errorText.setVisibility(View.GONE);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Task<AuthResult> task = create ? auth.createUserWithEmailAndPassword(email, password)
                : auth.signInWithEmailAndPassword(email, password);
        task.addOnCompleteListener(result -> {
            // Success needs both a successful task result and a non-null current user before the
            // session is stored.
            FirebaseUser user = auth.getCurrentUser();
            if (result.isSuccessful() && user != null) {
                onSignedIn(user);
            } else {
                showError(getString(R.string.login_refused));
            }
        });
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    private void onSignedIn(FirebaseUser user) {
        String email = user.getEmail();
        String name = user.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            // Without a display name, the name becomes the e-mail text before the first '@', or
            // the whole e-mail if there is none.
            name = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit writes synchronously, so the keys are stored before getAllData runs or the screen
        // finishes.
        editor.putBoolean("isAuthenticated", true);
        editor.putBoolean("isAuthenticatedFirebase", true);
        editor.putString("name", name);
        editor.putString("email", email);
        editor.putString("userId", user.getUid());
        editor.commit();

        AccountUser accountUser = new AccountUser();
        accountUser.setUserId(user.getUid());
        accountUser.setEmail(email);
        accountUser.setFullName(name);
        // Full name and user name get the same derived value; the other AccountUser fields stay
        // null.
        accountUser.setUserName(name);
        if (this instanceof LoginCompleteListener) {
            ((LoginCompleteListener) this).getAllData(accountUser);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
