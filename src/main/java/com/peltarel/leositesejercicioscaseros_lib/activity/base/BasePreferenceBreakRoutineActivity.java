/*
 * onCreate sets up the toolbar and places RestFragment in the frmPreferences container. The
 * fragment builds the rest-time screen from an XML resource, and the platform preference framework
 * writes the values into the default shared preferences.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltarel.leositesejercicioscaseros_lib.R;

/**
 * The rest times before each exercise of a routine, per kind of routine: warm-up, workouts and
 * stretching (keys ExerciseConstants.WARMUP_REST, WORKOUT_REST, COOL_DOWN_REST, in seconds).
 */
public class BasePreferenceBreakRoutineActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_layout);
        Toolbar toolbar = findViewById(R.id.toolbarLollipop);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.pref_rest_times);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A platform PreferenceFragment needs the platform fragment manager rather than the
        // AndroidX one.
        getFragmentManager().beginTransaction().replace(R.id.frmPreferences, new RestFragment()).commit();
    }

    public static class RestFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // BaseRoutineDetail reads the stored strings from the default preferences and parses
            // them as whole seconds.
            addPreferencesFromResource(R.xml.pref_break_routine);
        }
    }
}
