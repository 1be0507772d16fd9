/*
 * Moves legacy calendar entries from the default preferences into the local database as trainings.
 * checkItemToSync reads the JSON list and turns each unmarked entry into a Training with a fresh
 * uuid and a reformatted date. It inserts the Training with sync 0, marks the entry, and writes
 * the list back.
 */
package com.fentaza.exercises.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.objects.CalendarItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * The calendar items an older version kept in preferences (a JSON list under "calendarItems").
 */
public class CalendarPreference {

    public static final String CALENDAR_ITEMS = "calendarItems";

    private final SharedPreferences prefs;

    public CalendarPreference(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<CalendarItem> getCalendarItems() {
        ArrayList<CalendarItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(CALENDAR_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(CalendarItem.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private void saveCalendarItems(ArrayList<CalendarItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (CalendarItem item : items) {
                array.put(item.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(CALENDAR_ITEMS, array.toString()).apply();
    }

    /**
     * Hands each item not handed on yet to the local store as an unsynced training, and marks it.
     */
    public void checkItemToSync(Context context) {
        ArrayList<CalendarItem> items = getCalendarItems();
        // Returns early when there is nothing to move or the local database is unavailable; items
        // stay unmarked, so a later call can handle them.
        if (items.isEmpty() || DataBaseManagerLocal.getDataBaseLocal() == null) {
            return;
        }
        // Dates change from slash form to dash form, so 2020/03/07 18:30 becomes 2020-03-07 18:30.
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        boolean changed = false;
        for (CalendarItem item : items) {
            // Marked items have already been handed over, so repeated calls do not insert
            // duplicates.
            if (item.isSync()) {
                continue;
            }
            Training training = new Training();
            training.setUuid(UUID.randomUUID().toString());
            training.setUuidRutina(item.getRoutineId());
            try {
                training.setDate(newFormat.format(oldFormat.parse(item.getFecha())));
            } catch (ParseException e) {
                // An unparsable date skips the item and leaves it unmarked, so every later call
                // tries it again.
                continue;
            }
            training.setTime(item.getTime());
            training.setCalories(item.getCalories());
            training.setSync(0);
            DataBaseManagerLocal.getDataBaseLocal().addTraining(training);
            item.setSync(true);
            changed = true;
        }
        // The preferences are rewritten only when at least one item was marked.
        if (changed) {
            saveCalendarItems(items);
        }
    }
}
