/*
 * Shows a toolbar and places an AlarmFragment, given the default alarm name string, in the
 * screen's container.
 */
package com.fentaza.exercises.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.fragments.AlarmFragment;
import com.fentaza.fentaza_exercises_lib.R;

/**
 * The alarms screen on its own: a toolbar over AlarmFragment.
 */
public class NewBaseAlarm extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        Toolbar toolbar = findViewById(R.id.toolbarAlarm);
        toolbar.setTitle(R.string.alarm);
        setSupportActionBar(toolbar);
        // Only on first creation; after a recreation the fragment manager restores the fragment it
        // had, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.alarmContainer, AlarmFragment.newInstance(getString(R.string.defaulAlarmName)))
                    .commit();
        }
    }
}
