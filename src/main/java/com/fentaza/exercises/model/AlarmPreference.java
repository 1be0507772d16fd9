/*
 * Stores the alarms as one JSON array string in a private preferences file. Every read parses the
 * whole array and every change rewrites all of it. saveAlarm and removeAlarm both go through
 * getAlarms and then save, and newId checks its candidates through getAlarm, so each call sees the
 * latest stored list.
 */
package com.fentaza.exercises.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentaza.exercises.objects.AlarmExercise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps the user's alarms on the device, as one JSON list in the "alarms" preferences.
 */
public class AlarmPreference {

    private static final String KEY = "alarms";
    private final SharedPreferences prefs;

    public AlarmPreference(Context context) {
        prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    public ArrayList<AlarmExercise> getAlarms() {
        ArrayList<AlarmExercise> alarms = new ArrayList<>();
        try {
            // A missing key parses as an empty array, so a fresh install returns an empty list.
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AlarmExercise alarm = new AlarmExercise();
                alarm.setId(o.getInt("id"));
                alarm.setName(o.getString("name"));
                alarm.setHour(o.getInt("hour"));
                alarm.setMinutes(o.getInt("minutes"));
                JSONArray days = o.getJSONArray("days");
                for (int d = 0; d < days.length(); d++) {
                    alarm.getDays().add(days.getInt(d));
                }
                alarms.add(alarm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarms;
    }

    /** The stored alarm with this id, or null. */
    public AlarmExercise getAlarm(int id) {
        for (AlarmExercise alarm : getAlarms()) {
            if (alarm.getId() == id) return alarm;
        }
        return null;
    }

    /** Stores the alarm, replacing the one with the same id. */
    public void saveAlarm(AlarmExercise alarm) {
        ArrayList<AlarmExercise> alarms = getAlarms();
        // Removing by id first keeps ids unique; the saved alarm then moves to the end of the
        // list.
        removeFrom(alarms, alarm.getId());
        alarms.add(alarm);
        save(alarms);
    }

    public void removeAlarm(int id) {
        ArrayList<AlarmExercise> alarms = getAlarms();
        removeFrom(alarms, id);
        save(alarms);
    }

    /** A five-digit id that no stored alarm has. */
    public int newId() {
        Random random = new Random();
        int id;
        do {
            // nextInt(90000) gives 0 to 89999, so ids run from 10000 to 99999.
            id = 10000 + random.nextInt(90000);
        } while (getAlarm(id) != null);
        return id;
    }

    private void removeFrom(ArrayList<AlarmExercise> alarms, int id) {
        // Walking backwards means removing index i does not shift the entries still to be checked.
        for (int i = alarms.size() - 1; i >= 0; i--) {
            if (alarms.get(i).getId() == id) alarms.remove(i);
        }
    }

    private void save(ArrayList<AlarmExercise> alarms) {
        JSONArray array = new JSONArray();
        try {
            for (AlarmExercise alarm : alarms) {
                JSONObject o = new JSONObject();
                o.put("id", alarm.getId());
                o.put("name", alarm.getName());
                o.put("hour", alarm.getHour());
                o.put("minutes", alarm.getMinutes());
                // The day integers are copied as a JSON array, so days 1 and 3 are stored as
                // [1,3].
                o.put("days", new JSONArray(alarm.getDays()));
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes in the background, but the next getAlarms already reads the new string.
        prefs.edit().putString(KEY, array.toString()).apply();
    }
}
