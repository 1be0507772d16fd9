/*
 * Lists the stored alarms and lets the user add or delete them. Each change keeps three copies in
 * step: the local AlarmPreference list, the system alarms scheduled through AlarmExerciseReceiver
 * (one per weekday), and, for an authenticated user, the server copy through FirebaseManager.
 * After every change showAlarms runs again and rebuilds all rows from AlarmPreference. The default
 * alarm name comes from the arguments Bundle filled in by newInstance.
 */
package com.fentaza.exercises.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.model.AlarmExerciseReceiver;
import com.fentaza.exercises.model.AlarmPreference;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.fentaza_exercises_lib.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's weekly workout alarms: each one with its name, time and weekdays, a button that
 * deletes it, and a button that creates one (name, defaulting to the given one, time, weekdays).
 */
public class AlarmFragment extends Fragment {

    private String defaultName;
    private AlarmPreference alarmPreference;
    private final AlarmExerciseReceiver receiver = new AlarmExerciseReceiver();
    private LinearLayout alarmList;
    private TextView emptyText;

    public static AlarmFragment newInstance(String defaultName) {
        AlarmFragment fragment = new AlarmFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the name survives the system recreating the fragment.
        args.putString("NAME", defaultName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        // Without arguments the default is empty, so an alarm saved with a blank name field gets
        // an empty name.
        defaultName = getArguments() != null ? getArguments().getString("NAME") : "";
        alarmPreference = new AlarmPreference(getContext());
        alarmList = view.findViewById(R.id.alarmList);
        emptyText = view.findViewById(R.id.tvNoAlarms);
        view.findViewById(R.id.btnAddAlarm).setOnClickListener(v -> showCreateDialog());
        showAlarms();
        return view;
    }

    private void showAlarms() {
        // Rows are rebuilt from scratch, so calling showAlarms repeatedly never duplicates them.
        alarmList.removeAllViews();
        List<AlarmExercise> alarms = alarmPreference.getAlarms();
        emptyText.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
        // getShortWeekdays returns eight entries: index 0 is empty and the days sit at 1 to 7,
        // starting with Sunday.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        for (final AlarmExercise alarm : alarms) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_alarm, alarmList, false);
            ((TextView) row.findViewById(R.id.tvAlarmName)).setText(alarm.getName());
            // Locale.US keeps ASCII digits and zero padding, so 7:05 is shown as 07:05.
            StringBuilder text = new StringBuilder(String.format(Locale.US, "%02d:%02d", alarm.getHour(), alarm.getMinutes()));
            for (int day : alarm.getDays()) {
                // DateFormatSymbols counts weekdays from Calendar.SUNDAY (1); alarm days from 0.
                text.append(' ').append(dayNames[day + 1]);
            }
            ((TextView) row.findViewById(R.id.tvAlarmTime)).setText(text);
            // Each lambda captures its own row's alarm, so every delete button acts only on that
            // alarm.
            row.findViewById(R.id.btnDeleteAlarm).setOnClickListener(v -> deleteAlarm(alarm));
            alarmList.addView(row);
        }
    }

    private void showCreateDialog() {
        // Inflated with a null parent because the AlertDialog supplies the container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alarm, null);
        final EditText name = view.findViewById(R.id.etAlarmName);
        name.setText(defaultName);
        final TimePicker time = view.findViewById(R.id.tpAlarmTime);
        time.setIs24HourView(true);
        LinearLayout days = view.findViewById(R.id.lytAlarmDays);
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        // checks[i] stands for day i in the alarms' numbering, so 0 is Sunday and is labelled
        // dayNames[1].
        final CheckBox[] checks = new CheckBox[7];
        for (int day = 0; day < 7; day++) {
            checks[day] = new CheckBox(getContext());
            checks[day].setText(dayNames[day + 1]);
            days.addView(checks[day]);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.alarm)
                .setView(view)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    AlarmExercise alarm = new AlarmExercise();
                    alarm.setId(alarmPreference.newId());
                    String sName = name.getText().toString().trim();
                    // A blank or whitespace-only name falls back to the default name.
                    alarm.setName(sName.isEmpty() ? defaultName : sName);
                    // getCurrentHour always returns 0 to 23, whatever the display mode.
                    alarm.setHour(time.getCurrentHour());
                    alarm.setMinutes(time.getCurrentMinute());
                    ArrayList<Integer> selected = new ArrayList<>();
                    for (int day = 0; day < 7; day++) {
                        if (checks[day].isChecked()) selected.add(day);
                    }
                    // With no weekday checked the dialog simply closes, and nothing is saved,
                    // scheduled or sent.
                    if (selected.isEmpty()) return;
                    alarm.setDays(selected);
                    createAlarm(alarm);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void createAlarm(AlarmExercise alarm) {
        // The alarm is stored locally first, then one system alarm is set per chosen day; an alarm
        // on Monday and Thursday sets two.
        alarmPreference.saveAlarm(alarm);
        for (int day : alarm.getDays()) {
            receiver.setAlarm(getContext(), alarm, day);
        }
        // Without authentication the alarm stays on the device only. Otherwise it also goes to the
        // server, where getAlarms can read it back.
        if (new PreferenceExerciseManager(getContext()).isAuthenticated()) {
            FirebaseManager.saveAlarm(alarm);
        }
        showAlarms();
    }

    private void deleteAlarm(AlarmExercise alarm) {
        // Each day is cancelled with the same alarm and day used when it was set, before the local
        // entry is removed.
        for (int day : alarm.getDays()) {
            receiver.cancelAlarm(getContext(), alarm, day);
        }
        alarmPreference.removeAlarm(alarm.getId());
        if (new PreferenceExerciseManager(getContext()).isAuthenticated()) {
            FirebaseManager.deleteAlarm(alarm.getId());
        }
        showAlarms();
    }
}
