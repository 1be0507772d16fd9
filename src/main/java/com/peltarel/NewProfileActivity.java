/*
 * Lets the user edit weight, height, birthday and gender on the profile screen and handles logout.
 * Each edit follows the same path: it is written to PreferenceExerciseManager first, then a
 * network check runs and, only if that check passes, FirebaseManager.saveProfileCaseros pushes the
 * profile. Weight and height are always stored as kg and cm; the shared isKg flag only decides
 * whether they are shown and typed in those units or in lb and in, converted with LIBRA and
 * PULGADA. The two edit dialogs share the change flag and the prev* snapshot fields, and each
 * dialog resets them when it opens. Logout first uploads pending local changes, then clears local
 * data and signs out of every provider.
 */
package com.peltarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import profile.ProfileActionListener;

import util.Utils;

public class NewProfileActivity extends profile.NewProfileActivity implements ProfileActionListener {
    private final static String TAG = "NewProfileActivity";
    private PreferenceExerciseManager preferenceExerciseManager;
    private EditText weightEditText, heightEditText;
    /**
     * Single unit flag for both measures: true means kg and cm, false means lb and in. It is
     * persisted only when a weight or height dialog is accepted.
     */
    public boolean isKg;
    /**
     * Working values, always in kg and cm whatever isKg says. The dialogs' text watchers and
     * Accept handlers overwrite them while the user types.
     */
    private float fHeight, fWeight;
    /**
     * Kept so onLogout can sign out of Google and disconnect this client.
     */
    private GoogleApiClient googleApiClient;
    private TextView errorText, weightType, heightType;
    /**
     * Values captured when a dialog opens, so Cancel can put fWeight, fHeight and isKg back as
     * they were.
     */
    private float prevfHeight, prevfWeight;
    private boolean prevIsKg;
    private ImageView imgMale, imgFemale;
    private TextView tvMale, tvFemale;
    /**
     * 1 selects the first gender button, 2 the second, and any other value leaves both greyed out.
     */
    private int gender;
    /**
     * When false, the next onTextChanged call is skipped and the flag is set back to true. The
     * unit popups use this so their own programmatic setText does not re-parse the rounded,
     * converted text into fWeight or fHeight.
     */
    private boolean change = false;
    /**
     * Multiplier from the stored kg to the lb shown on screen; lb input is divided by it before
     * storing. For example, 70 kg shows as 70 × 2.20462 = 154.3 lb.
     */
    private final float LIBRA = 2.20462f;
    /**
     * Multiplier from the stored cm to the in shown on screen; inch input is divided by it before
     * storing. For example, 180 cm shows as 180 × 0.393701 = 70.9 in.
     */
    private final float PULGADA = 0.393701f;

    private TextView weightViewTv;
    private TextView heightViewTv;
    private TextView birthdayTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAtributo(-1, R.drawable.button_enabled);
        super.onCreate(savedInstanceState);
        // Hands the inherited listener field this activity, which implements ProfileActionListener
        // through changeName and onLogout below.
        listener = this;
        // configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        // Build a Google SignIn client with the Google Sign-In options.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,new GoogleApiClient.OnConnectionFailedListener(){
                    // Connection failures are ignored here. The client is used only at logout,
                    // where sign-out errors are caught and logged.
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                .build();

        // Loads the persisted unit and measures once. From here on the fields, not the
        // preferences, drive what the dialogs show.
        preferenceExerciseManager = new PreferenceExerciseManager(this);
        isKg = preferenceExerciseManager.isKG();
        fHeight = preferenceExerciseManager.getHeight();
        fWeight = preferenceExerciseManager.getWeight();

        ImageView iconType = (ImageView)findViewById(R.id.iconTypeView);
        iconType.setImageResource(R.drawable.ic_weight);
        weightViewTv = (TextView)findViewById(R.id.typeView);
        View wrapperType = findViewById(R.id.wrapperType);
        // Each wrapper row opens its editor when tapped; the rows are made visible explicitly
        // after their listeners are set.
        wrapperType.setOnClickListener(v -> showWeightDialog());
        wrapperType.setVisibility(View.VISIBLE);


        ImageView iconType2 = (ImageView)findViewById(R.id.iconTypeView2);
        iconType2.setImageResource(R.drawable.ic_height);
        heightViewTv = (TextView)findViewById(R.id.typeView2);
        View wrapperType2 = findViewById(R.id.wrapperType2);
        wrapperType2.setOnClickListener(v -> showHeightDialog());
        wrapperType2.setVisibility(View.VISIBLE);


        ImageView iconType4 = (ImageView)findViewById(R.id.iconTypeView4);
        iconType4.setImageResource(R.drawable.ic_action_calendar);
        birthdayTv = (TextView)findViewById(R.id.typeView4);
        View wrapperType4 = findViewById(R.id.wrapperType4);
        wrapperType4.setOnClickListener(v -> changeBirthday());
        wrapperType4.setVisibility(View.VISIBLE);

        // Numbers are formatted with Locale.US so the separator is always a dot, and the dot is
        // then swapped for a comma. For example, 175.0 cm becomes "175,0 cm", and 80 kg shown in
        // pounds becomes "176,4 lb".
        if (isKg) {
            heightViewTv.setText(String.format(Locale.US, "%.1f cm", fHeight).replace(".", ","));
            weightViewTv.setText(String.format(Locale.US, "%.1f kg", fWeight).replace(".", ","));
        } else {
            weightViewTv.setText(String.format(Locale.US, "%.1f lb", fWeight*LIBRA).replace(".", ","));
            heightViewTv.setText(String.format(Locale.US, "%.1f in", fHeight*PULGADA).replace(".", ","));
        }


        // The birthday is shown as the stored string, in the dd-MM-yyyy form that changeBirthday
        // writes. If none is stored, the view keeps its layout text.
        if(preferenceExerciseManager.getBirthday() != null){
            birthdayTv.setText(preferenceExerciseManager.getBirthday());
        }

        View wrapperType3 = findViewById(R.id.wrapperType3);

        imgMale = (ImageView)findViewById(R.id.imgMale);
        imgMale.setOnClickListener(v -> maleClick());

        imgFemale = (ImageView)findViewById(R.id.imgFemale);
        imgFemale.setOnClickListener(v -> femaleClick());

        tvMale = (TextView) findViewById(R.id.tvMale);
        tvMale.setOnClickListener(v -> maleClick());

        tvFemale = (TextView) findViewById(R.id.tvFemale);
        tvFemale.setOnClickListener(v -> femaleClick());

        // Restores the gender highlight from preferences. An unset or unknown value greys out both
        // options.
        gender = preferenceExerciseManager.getGender();
        switch (gender){
            case 1:
                setColorMale();
                break;
            case 2:
                setColorFemale();
                break;
            default:
                disableAll();
                break;
        }

        wrapperType3.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a date picker that starts on the stored birthday, or on today if none is stored or it
     * cannot be parsed. On selection it saves and shows the date as dd-MM-yyyy, then syncs the
     * profile if the network is available.
     */
    void changeBirthday(){
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US );
        final Calendar calendar = Calendar.getInstance();

        if(preferenceExerciseManager.getBirthday() != null){

            try {
                // A ParseException only prints the stack trace and leaves the calendar at the
                // current date, so the picker still opens.
                calendar.setTime(format.parse(preferenceExerciseManager.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int year = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        int dia = calendar.get(Calendar.DAY_OF_MONTH);
        // The month is zero-based in both Calendar and the picker, so it passes straight through
        // without adjustment. The picked date goes to preferences before any sync is attempted, so
        // an offline change is still kept locally.
        DatePickerDialog dialogoFecha = new DatePickerDialog(NewProfileActivity.this, (view, anio, mes1, dia1) -> {
            calendar.set(anio,mes1,dia1);
            preferenceExerciseManager.setBirthday(format.format(calendar.getTime()));
            birthdayTv.setText(format.format(calendar.getTime()));
            InternetAsyncTask.newInstance(NewProfileActivity.this, new InternetAsyncTask.AsyncResult() {
                @Override
                public void onResult(boolean network) {
                    if (network)
                        FirebaseManager.saveProfileCaseros();
                }
            }).execute();
        }, year, mes, dia);
        Calendar c = Calendar.getInstance();
        // Caps the picker at the current moment so a future birthday cannot be chosen.
        dialogoFecha.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialogoFecha.show();
    }

    /**
     * Called through ProfileActionListener. It only pushes the profile when the network is
     * available; any local storing of the name happens outside this method.
     */
    @Override
    public void changeName() {
        InternetAsyncTask.newInstance(this, new InternetAsyncTask.AsyncResult() {
            @Override
            public void onResult(boolean network) {
                if (network)
                   FirebaseManager.saveProfileCaseros();
            }
        }).execute();
    }

    /**
     * Asks for confirmation before logging out. refreshServerFirebase runs before the dialog
     * appears, so unsynced and pending-delete records are pushed even if the user then taps No.
     */
    @Override
    public void onLogout() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewProfileActivity.this);
        refreshServerFirebase();

        alertDialogBuilder.setTitle(R.string.logout).setMessage(R.string.sure).setPositiveButton(R.string.sYes,
                (dialog, id) -> {
                    // Wipes every key in the default SharedPreferences. The premium flags are then
                    // set false explicitly through PreferenceExerciseManager.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.clear();
                    editor.apply();
                    preferenceExerciseManager.setPremium(false);
                    preferenceExerciseManager.setPremiumFirebase(false);
                    // Deletes the local database only after refreshServerFirebase has read its
                    // unsynced and pending rows when the dialog opened.
                    DataBaseManagerLocal.getDataBaseLocal().deleteDatabase();
                    // Any exception from the Google sign-out and disconnect is logged and
                    // swallowed, so the Facebook and Firebase sign-outs below still run.
                    try {
                        Auth.GoogleSignInApi.signOut(googleApiClient);
                        googleApiClient.stopAutoManage(NewProfileActivity.this);
                        googleApiClient.disconnect();

                    }catch (Exception e){
                        Log.e(TAG, "Error restart select account: "+ e.getMessage());
                    }

                    LoginManager.getInstance().logOut();
                    FirebaseAuth.getInstance().signOut();
                    // Reports RESULT_OK to the caller, then leaves the screen through the normal
                    // back navigation.
                    setResult(Activity.RESULT_OK);
                    this.onBackPressed();
                })
                .setNegativeButton(R.string.sNo, (dialog, id) -> dialog.cancel());
        //show alert
        alertDialogBuilder.show();
    }


    /**
     * Selecting gender 1 saves it at once, updates the highlight and syncs when online;
     * femaleClick does the same for gender 2.
     */
    void maleClick() {
        gender = 1;
        preferenceExerciseManager.setGender(gender);
        setColorMale();
        InternetAsyncTask.newInstance(NewProfileActivity.this, new InternetAsyncTask.AsyncResult() {
            @Override
            public void onResult(boolean network) {
                if (network)
                    FirebaseManager.saveProfileCaseros();
            }
        }).execute();
    }

    void femaleClick(){
        gender = 2;
        preferenceExerciseManager.setGender(gender);
        setColorFemale();
        InternetAsyncTask.newInstance(NewProfileActivity.this, new InternetAsyncTask.AsyncResult() {
            @Override
            public void onResult(boolean network) {
                if (network)
                    FirebaseManager.saveProfileCaseros();
            }
        }).execute();
    }

    /**
     * Tints the first option's icon and label with the highlight color and sets the other option
     * to the neutral grey used by disableAll.
     */
    public void setColorMale(){
        imgMale.setColorFilter(Color.parseColor("#0085B2"));
        tvMale.setTextColor(Color.parseColor("#0085B2"));
        imgFemale.setColorFilter(Color.parseColor("#424243"));
        tvFemale.setTextColor(Color.parseColor("#424243"));
    }

    public void setColorFemale(){
        imgFemale.setColorFilter(Color.parseColor("#FF007F"));
        tvFemale.setTextColor(Color.parseColor("#FF007F"));
        imgMale.setColorFilter(Color.parseColor("#424243"));
        tvMale.setTextColor(Color.parseColor("#424243"));
    }

    /**
     * Sets all four views to the neutral grey, for the case where no gender is stored.
     */
    public void disableAll(){
        imgMale.setColorFilter(Color.parseColor("#424243"));
        imgFemale.setColorFilter(Color.parseColor("#424243"));
        tvMale.setTextColor(Color.parseColor("#424243"));
        tvFemale.setTextColor(Color.parseColor("#424243"));
    }

    /**
     * Edit dialog for height. The text field and the cm/in popup write fHeight and isKg directly
     * while the dialog is open; Cancel restores the snapshot, and only Accept persists the values
     * and refreshes the on-screen label.
     */
    void showHeightDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.height);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_height, null);
        heightType = view.findViewById(R.id.headerHeight);
        View wrapperHeightDialog = view.findViewById(R.id.wrapperHeightDialog);
        wrapperHeightDialog.setOnClickListener(v -> popupMenuHeight(v));
        // Re-arms the watcher in case a unit popup from an earlier dialog left change at false.
        change = true;
        prevIsKg = isKg;
        prevfHeight = fHeight;
        if (isKg) {
            heightType.setText(R.string.height_cm);
        } else {
            heightType.setText(R.string.height_pulg);
        }
        heightEditText = view.findViewById(R.id.heightEditText);
        // A stored height of 0 leaves the field empty so the user types from scratch. Otherwise it
        // is prefilled with two decimals in the current unit and with a comma separator.
        if (fHeight != 0) {
            if (isKg) {
                heightEditText.setText(String.format(Locale.US, "%.2f", fHeight).replace(".", ","));
            } else {
                heightEditText.setText(String.format(Locale.US, "%.2f", fHeight*PULGADA).replace(".", ","));
            }
        }
        heightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps fHeight up to date as the user types, converting inch input back to cm.
                // Unparsable text clears the field and zeroes fHeight; that clearing call comes
                // back here with empty text and is ignored.
                if (change) {
                    if (!heightEditText.getText().toString().isEmpty())
                        try {
                            if (isKg) {
                                fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", "."));
                            } else {
                                fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", "."))/PULGADA;
                            }
                        } catch (NumberFormatException e) {
                            heightEditText.setText("");
                            fHeight = 0;
                        }
                }
                else
                    change = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Places the cursor after any prefilled value.
        heightEditText.setSelection(heightEditText.getText().length());
        errorText = view.findViewById(R.id.error);
        alert.setView(view);
        // Rolls back both the unit and the height, because the text watcher and the popup may
        // already have changed them.
        alert.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
            isKg = prevIsKg;
            fHeight = prevfHeight;
        });
        // A null listener is passed here and the real one is attached after show(), so a
        // validation error does not close the dialog automatically.
        alert.setPositiveButton(R.string.accept, null);
        AlertDialog dialog = alert.create();
        // Asks for the soft keyboard to be visible when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {
            if (heightEditText.getText().toString().equals("")) {
                errorText.setText(R.string.message_empty);
                errorText.setVisibility(View.VISIBLE);
            } else {
                try {

                    // Re-parses the text rather than trusting the watcher's value. An empty field
                    // or unparsable text shows an error and keeps the dialog open.
                    fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    errorText.setText(R.string.message_num_valid);
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }
                if(isKg){
                    heightViewTv.setText(String.format(java.util.Locale.US,"%.1f cm", fHeight).replace(".", ","));
                }else {
                    // Converts typed inches back to cm before storing. For example, typing "70"
                    // stores 70 / 0.393701 = 177.8 cm, and the label shows "70,0 in".
                    fHeight = fHeight / PULGADA;
                    heightViewTv.setText(String.format(java.util.Locale.US, "%.1f in", fHeight* PULGADA).replace(".", ","));
                }
                // Persists both the height and the unit, which also changes the unit used for
                // weight, then pushes the profile when online.
                preferenceExerciseManager.setHeight(fHeight);
                preferenceExerciseManager.setKg(isKg);
                InternetAsyncTask.newInstance(NewProfileActivity.this, new InternetAsyncTask.AsyncResult() {
                    @Override
                    public void onResult(boolean network) {
                        if (network)
                            FirebaseManager.saveProfileCaseros();
                    }
                }).execute();
                dialog.dismiss();
            }
        });
    }

    /**
     * Switching units converts the shown number from the cm value in fHeight and rounds it to one
     * decimal. An empty field stays empty.
     */
    public void popupMenuHeight(View v) {
        PopupMenu pop = new PopupMenu(this, v);
        MenuInflater inflater = pop.getMenuInflater();
        inflater.inflate(R.menu.popup_height, pop.getMenu());
        pop.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.cm:
                    // Suppresses the watcher for this setText, so fHeight keeps its exact value
                    // instead of being rebuilt from the rounded text.
                    change = false;
                    isKg = true;
                    heightType.setText(R.string.height_cm);
                    if (!heightEditText.getText().toString().isEmpty()) {
                        try {
                            heightEditText.setText(String.format(Locale.US, "%.1f", fHeight).replace(".", ","));
                        } catch (NumberFormatException e) {
                            heightEditText.setText("");
                        }
                    }
                    break;

                case R.id.pulg:
                    change = false;
                    isKg = false;
                    heightType.setText(R.string.height_pulg);
                    if (!heightEditText.getText().toString().isEmpty()) {
                        try {
                            // For example, fHeight 180 gives "70,9"; with the watcher skipped,
                            // fHeight stays 180 rather than becoming 70.9 / 0.393701.
                            heightEditText.setText(String.format(Locale.US, "%.1f", (double) fHeight * PULGADA).replace(".", ","));
                        } catch (NumberFormatException e) {
                            heightEditText.setText("");
                        }
                    }
                    break;
            }
            // Returning false leaves the menu item click unconsumed by this handler.
            return false;
        });
        pop.show();
    }

    /**
     * Edit dialog for weight, built the same way as the height dialog. On Accept it also records a
     * dated weight entry in the local database and uploads it when online.
     */
    void showWeightDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.weight);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_weight, null);
        View wrapperDialog = view.findViewById(R.id.wrapperWeightDialog);
        wrapperDialog.setOnClickListener(v -> popupMenuWeight(v));
        weightType = view.findViewById(R.id.headerWeight);
        change = true;
        prevIsKg = isKg;
        prevfWeight = fWeight;
        if (isKg) {
            weightType.setText(R.string.weight_kg);
        } else {
            weightType.setText(R.string.weight_lb);
        }
        weightEditText = view.findViewById(R.id.weightEditText);
        // Prefills with one decimal, unlike the height dialog's two. A weight of 0 leaves the
        // field empty.
        if (fWeight != 0) {
            if (isKg) {
                weightEditText.setText(String.format(Locale.US, "%.1f", fWeight).replace(".", ","));
            } else {
                weightEditText.setText(String.format(Locale.US, "%.1f", fWeight*LIBRA).replace(".", ","));
            }
        }
        weightEditText.setSelection(weightEditText.getText().length());
        errorText = view.findViewById(R.id.error);


        weightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the height watcher: it keeps fWeight in kg as the user types, divides
                // pound input by LIBRA, and skips the single call that follows a unit switch.
                if (change) {
                    if (!weightEditText.getText().toString().isEmpty())
                        try {
                            if (isKg) {
                                fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", "."));
                            } else {
                                fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", "."))/LIBRA;
                            }
                        } catch (NumberFormatException e) {
                            weightEditText.setText("");
                            fWeight = 0;
                        }
                }else
                    change = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        alert.setView(view);
        alert.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
            isKg = prevIsKg;
            fWeight = prevfWeight;
        });
        alert.setPositiveButton(R.string.accept, null);
        AlertDialog alertWeight = alert.create();
        alertWeight.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertWeight.show();
        Button button = alertWeight.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightEditText.getText().toString().equals("")) {
                    errorText.setText(R.string.message_empty);
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    try {
                        // An empty field or unparsable text shows an error and returns without
                        // dismissing, so the user can correct the value.
                        fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", "."));
                    } catch (NumberFormatException e) {
                        errorText.setText(R.string.message_num_valid);
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }


                    if (isKg) {
                        weightViewTv.setText(String.format(java.util.Locale.US, "%.1f kg", fWeight).replace(".", ","));
                    } else {
                        // Typed pounds are stored as kg. For example, "176,4" becomes 176.4 /
                        // 2.20462 = 80.0 kg.
                        fWeight = fWeight/LIBRA;
                        weightViewTv.setText(String.format(java.util.Locale.US, "%.1f lb", fWeight*LIBRA).replace(".", ","));
                    }
                    preferenceExerciseManager.setWeight(fWeight);
                    preferenceExerciseManager.setKg(isKg);
                    // Each accepted weight adds a new history row with a random UUID, today's date
                    // and sync set to 0. Accepting twice on the same day therefore adds two rows.
                    WeightItem weightItem = new WeightItem();
                    weightItem.setUuid(UUID.randomUUID().toString());
                    weightItem.setDate(Utils.getYYYYMMDDFromDate(NewProfileActivity.this, Calendar.getInstance().getTime()));
                    weightItem.setWeight(fWeight);
                    weightItem.setSync(0);
                    DataBaseManagerLocal.getDataBaseLocal().addWeight(weightItem);

                    // The connection check runs off the main thread in doInBackground.
                    // onPostExecute then pushes the profile and this specific weight entry only
                    // when the check returns true.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            if(aBoolean){
                                FirebaseManager.saveProfileCaseros();
                                FirebaseManager.saveWeight(weightItem);
                            }

                        }

                        @Override
                        protected Boolean doInBackground(Void... voids) {

                            return com.fentaza.exercises.objects.Utils.hasActiveInternetConnection();
                        }
                    }.execute();

                    // The dialog is dismissed right after the upload task is started; it does not
                    // wait for the upload to finish.
                    alertWeight.dismiss();
                }
            }
        });
    }

    /**
     * Weight version of the unit popup: it switches isKg and re-renders the field from fWeight
     * with one decimal. For example, 80 kg shows as "176,4" in lb, and the change flag keeps
     * fWeight at 80.
     */
    public void popupMenuWeight(View v) {
        PopupMenu pop = new PopupMenu(this, v);
        MenuInflater inflater = pop.getMenuInflater();
        inflater.inflate(R.menu.popup_weight, pop.getMenu());
        pop.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.kg:
                    change = false;
                    isKg = true;
                    weightType.setText(R.string.weight_kg);
                    if (!weightEditText.getText().toString().isEmpty()) {
                        try {
                            weightEditText.setText(String.format(Locale.US, "%.1f", fWeight).replace(".", ","));
                        } catch (NumberFormatException e) {
                            weightEditText.setText("");
                        }
                    }
                    break;

                case R.id.lb:
                    // Setting change to false ahead of setText keeps the rounded, converted text
                    // from being parsed back into fWeight.
                    change = false;
                    isKg = false;
                    weightType.setText(R.string.weight_lb);
                    if (!weightEditText.getText().toString().isEmpty()) {
                        try {
                            weightEditText.setText(String.format(Locale.US, "%.1f", (double) fWeight * LIBRA).replace(".", ","));
                        } catch (NumberFormatException e) {
                            weightEditText.setText("");
                        }
                    }
                    break;
            }
            return false;
        });
        pop.show();
    }

    /**
     * Pushes local state to Firebase: it uploads routines, trainings and weight entries that the
     * database reports as unsynced, then deletes the remote copies of records marked
     * pending-delete, matched by UUID.
     */
    public void refreshServerFirebase(){
       List<Rutina> rutinaList = DataBaseManagerLocal.getDataBaseLocal().getMyRoutinesUnSync();
       List<Training> trainingList = DataBaseManagerLocal.getDataBaseLocal().getTrainingByUnsync();
       List<WeightItem> weightItemList = DataBaseManagerLocal.getDataBaseLocal().getWeightUnSync();

        for(Rutina rutina : rutinaList){
            FirebaseManager.saveRutinas(rutina);
        }

        for(Training training: trainingList){
            FirebaseManager.saveTraining(training);
        }

        for(WeightItem weightItem : weightItemList){
            // Weight entries with a null or empty date are not uploaded.
            if(weightItem.getDate() != null && !weightItem.getDate().isEmpty()){
                FirebaseManager.saveWeight(weightItem);
            }
        }
        
        // Deletions run after the uploads and are looked up separately, so a record that appears
        // in both queries is uploaded first and then deleted.
        List<Rutina> rutinaListPending = DataBaseManagerLocal.getDataBaseLocal().getMyRoutinesPendingDelete();
        List<Training> trainingListPending = DataBaseManagerLocal.getDataBaseLocal().getTrainingPendingDelete();
        List<WeightItem> weightItemListPending = DataBaseManagerLocal.getDataBaseLocal().getWeightPendingDelete();

        for(Rutina rutina : rutinaListPending){
            FirebaseManager.deleteOnlyRoutine(rutina.getUuid());
        }

        for(Training training: trainingListPending){
            FirebaseManager.deleteTraining(training.getUuid());
        }

        for(WeightItem weightItem : weightItemListPending){
            FirebaseManager.deleteWeight(weightItem.getUuid());
        }


    }
}
