/*
 * Record of an old-style training that round-trips through JSON. toJson writes every field under
 * its own name and fromJson reads them back, so a list of these can be kept as text and rebuilt
 * later.
 */
package com.fentaza.exercises.objects;

import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A training kept by an older version in preferences: date "yyyy/MM/dd HH:mm", routine, time in
 * seconds, and whether it was already handed on to the local store.
 */
public class CalendarItem {

    private String fecha;
    private String routineId;
    private String routineName;
    private String routineNameEn;
    private int isOwnRoutine;
    private int time;
    private int calories;
    private boolean sync;

    public String getFecha() { return fecha; }
    public String getRoutineId() { return routineId; }
    public String getRoutineName() { return routineName; }
    public int getIsOwnRoutine() { return isOwnRoutine; }
    public int getTime() { return time; }
    public int getCalories() { return calories; }
    public boolean isSync() { return sync; }
    public void setSync(boolean sync) { this.sync = sync; }

    /** The catalogue routine's name in the language the given string resource names. */
    public String getRoutineName(Resources res, int languageId) {
        // English is picked only when the resource string is exactly "en" and an English name was
        // stored; any other language, or a missing English name, falls back to routineName.
        if (routineNameEn != null && "en".equals(res.getString(languageId))) {
            return routineNameEn;
        }
        return routineName;
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put drops a key whose value is null, so missing names are simply absent, and
        // fromJson's null defaults restore them.
        return new JSONObject().put("fecha", fecha).put("routineId", routineId)
                .put("routineName", routineName).put("routineNameEn", routineNameEn)
                .put("isOwnRoutine", isOwnRoutine).put("time", time)
                .put("calories", calories).put("sync", sync);
    }

    public static CalendarItem fromJson(JSONObject o) {
        CalendarItem item = new CalendarItem();
        // Without a fallback, a missing date reads as an empty string rather than null, unlike the
        // routine fields below.
        item.fecha = o.optString("fecha");
        item.routineId = o.optString("routineId", null);
        item.routineName = o.optString("routineName", null);
        item.routineNameEn = o.optString("routineNameEn", null);
        // Missing numbers read as 0 and a missing sync flag as false, so an entry without that
        // flag counts as not yet handed on.
        item.isOwnRoutine = o.optInt("isOwnRoutine");
        item.time = o.optInt("time");
        item.calories = o.optInt("calories");
        item.sync = o.optBoolean("sync");
        return item;
    }
}
