/*
 * Settings screen that hosts a legacy PreferenceFragment loaded from pref_general, showing either
 * a login entry or a log-out entry depending on a stored flag. The fragment reads the
 * isAuthenticated boolean from the default shared preferences. That value decides which of the two
 * entries it removes and which summary it shows, and it launches each entry's intent for a result.
 * When the login or log-out screen returns, the fragment may restart the whole activity so the
 * list is rebuilt for the new state. Pressing back saves the profile to Firebase when the
 * connectivity check succeeds, while the toolbar's up button leaves without saving.
 */
package com.peltarel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;

public class PreferenceActivity extends AppCompatActivity {

    Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_layout);

        mToolbar = findViewById(R.id.toolbarLollipop);
        init();
    }

    private void init() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_config);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the intent that started this screen with RESULT_OK and does not save the
                // profile.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

        // PreferenceFragment is a platform fragment, so it goes through getFragmentManager rather
        // than the support manager.
        getFragmentManager().beginTransaction().replace(R.id.frmPreferences, new myPreferenceFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        // Leaving waits for the check's result. The profile is saved only when isOk is true, and
        // the activity finishes with RESULT_OK in both cases.
        InternetAsyncTask.newInstance(this, new InternetAsyncTask.AsyncResult() {
            @Override
            public void onResult(boolean isOk) {
                if (isOk) {
                    FirebaseManager.saveProfileCaseros();
                }
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }).execute();
    }


    /**
     * A fragment has to be a static class with a public no-argument constructor so the framework
     * can recreate it.
     */
    public static class myPreferenceFragment extends PreferenceFragment {

        //Preference
        private Preference prefAuth;
        private Preference prefAuthSession;
        private Preference prefNoAdsYear;

        public myPreferenceFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // Binds the isAuthenticated summary to its stored value. The listener skips that key,
            // so the summary set by setSummaryPrefLogin below is the one shown.
            bindPreferenceSummaryToValue(findPreference("isAuthenticated"));
            prefAuthSession = this.findPreference("authSesion");
            prefAuth = this.findPreference("isAuthenticated");
            PreferenceCategory category = (PreferenceCategory) this.findPreference("category_general");
            // Only one of the two entries stays. Authenticated users keep the session entry, which
            // opens its intent with request 453. Everyone else keeps the login entry, opened with
            // request 451 and a LOGGED extra of 0.
            if (isAuth()) {
                //Si estoy autenticado entonces no me aparece el check de autenticado si no el otro que me dice si quiero cerrar la sesion
                category.removePreference(this.prefAuth);
                prefAuthSession.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivityForResult(preference.getIntent(), 453);
                        return true;
                    }
                });
            } else {
                category.removePreference(this.prefAuthSession);
                prefAuth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        preference.getIntent().putExtra("LOGGED", 0);
                        startActivityForResult(preference.getIntent(), 451);
                        return true;
                    }
                });
            }
            setSummaryPrefLogin();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // After the login screen returns, whatever its result, the activity is finished and
            // started again so the list is rebuilt. After the session screen it restarts only on
            // RESULT_OK. Request 452 only refreshes the summary.
            if (requestCode == 451) {
                //Volvio del login, recargo el preference
                setSummaryPrefLogin();
                getActivity().finish();
                getActivity().startActivity(new Intent(getActivity(), PreferenceActivity.class));
            } else if (requestCode == 452) {
                setSummaryPrefLogin();
            } else if (requestCode == 453 && resultCode == RESULT_OK) {
                getActivity().finish();
                getActivity().startActivity(new Intent(getActivity(), PreferenceActivity.class));
            }
        }

        private void setSummaryPrefLogin() {
            if (isAuth()) {
                // prefAuth's summary is set even when the entry has been removed from the
                // category.
                prefAuth.setSummary(R.string.logout);
            } else {
                prefAuth.setSummary(R.string.login);
            }
        }

        /**
         * Reads the boolean stored under the login entry's key, isAuthenticated, and treats a
         * missing value as false.
         */
        private boolean isAuth() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(prefAuth.getContext());
            return prefs.getBoolean(prefAuth.getKey(), false);
        }

        /**
         * A preference value change listener that updates the preference's summary
         * to reflect its new value.
         */
        private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Runs both from bindPreferenceSummaryToValue, with a Boolean or a String, and
                // from the framework when a value changes.
                String stringValue = value.toString();
                // List preferences keep their summary unchanged.
                if (!(preference instanceof ListPreference)) {
                    // A stored true for isAuthenticated becomes the string true, but this check
                    // leaves its summary alone. A text preference whose value is abc gets the
                    // summary abc.
                    if (!preference.getKey().equals("isAuthenticated")) {
                        // For all other preferences, set the summary to the value's
                        // simple string representation.
                        preference.setSummary(stringValue);
                    }
                }
                return true;
            }

        };

        /**
         * Binds a preference's summary to its value. More specifically, when the
         * preference's value is changed, its summary (line of text below the
         * preference title) is updated to reflect the value. The summary is also
         * immediately updated upon calling this method. The exact display format is
         * dependent on the type of preference.
         *
         * @see #sBindPreferenceSummaryToValueListener
         */
        private static void bindPreferenceSummaryToValue(Preference preference) {
            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            // Boolean keys are read with getBoolean, because getString on a key stored as a
            // boolean throws ClassCastException. Other keys use getString with an empty default.
            if (preference.getKey().equals("isAuthenticated") || preference.getKey().equals("noAdsYear")) {
                sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                        PreferenceManager
                                .getDefaultSharedPreferences(preference.getContext())
                                .getBoolean(preference.getKey(), false));
            } else {
                // Trigger the listener immediately with the preference's
                // current value.
                sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                        PreferenceManager
                                .getDefaultSharedPreferences(preference.getContext())
                                .getString(preference.getKey(), ""));
            }

        }
    }
}
