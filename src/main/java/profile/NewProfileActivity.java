/*
 * onCreate fills the header from values saved earlier in the default preferences under imgUser,
 * name and email, and applies the optional backgrounds. Logout and name changes go to listener, a
 * protected field the subclass assigns. While it is null, logout does nothing and a new name is
 * only saved locally. editName writes the new name to the same name key that sign-in stores.
 */
package profile;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.peltarel.R;

/**
 * Profile screen: the stored name, e-mail and photo, a name editor and a logout button. The rows
 * wrapperType to wrapperType4 start hidden; the subclass fills and shows them.
 */
public class NewProfileActivity extends AppCompatActivity {

    /**
     * Assigned by the subclass; both callbacks check it for null.
     */
    protected ProfileActionListener listener;
    private int headerBackground = -1;
    private int buttonBackground = -1;
    private TextView txtName;

    /**
     * Called by the subclass before super.onCreate: header background (-1 for none) and logout
     * button background (-1 for the default).
     */
    public void setAtributo(int headerBackground, int buttonBackground) {
        this.headerBackground = headerBackground;
        this.buttonBackground = buttonBackground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logout signs out of Facebook too, which needs the SDK started.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_profile);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (headerBackground != -1) {
            findViewById(R.id.profileHeader).setBackgroundResource(headerBackground);
        }
        ImageView imgUser = findViewById(R.id.imgProfileUser);
        // The photo is kept as Base64 text of the image bytes, and an empty value means none is
        // stored.
        String img = prefs.getString("imgUser", "");
        Bitmap bitmap = null;
        if (!img.isEmpty()) {
            byte[] data = Base64.decode(img, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        // decodeByteArray returns null for bytes that are not an image, so the layout's default
        // picture stays.
        if (bitmap != null) {
            imgUser.setImageBitmap(bitmap);
        }
        txtName = findViewById(R.id.txtProfileName);
        txtName.setText(prefs.getString("name", ""));
        // Tapping the name itself, not a separate button, opens the rename dialog.
        txtName.setOnClickListener(v -> editName());
        ((TextView) findViewById(R.id.txtProfileEmail)).setText(prefs.getString("email", ""));

        Button btnLogout = findViewById(R.id.btnLogout);
        if (buttonBackground != -1) {
            btnLogout.setBackgroundResource(buttonBackground);
        }
        btnLogout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLogout();
            }
        });
    }

    /**
     * A dialog with the current name. An empty name is not kept.
     */
    private void editName() {
        EditText editText = new EditText(this);
        editText.setId(R.id.nameEditText);
        // The dialog starts with the name currently shown, not one read again from preferences.
        editText.setText(txtName.getText());
        new AlertDialog.Builder(this).setTitle(R.string.profile_name).setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    String name = editText.getText().toString().trim();
                    // Returning here still closes the dialog, since the positive button dismisses
                    // it, and the old name stays.
                    if (name.isEmpty()) {
                        return;
                    }
                    // apply writes in the background; the view and the listener are updated right
                    // after, without waiting.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("name", name).apply();
                    txtName.setText(name);
                    if (listener != null) {
                        listener.changeName();
                    }
                }).show();
    }
}
