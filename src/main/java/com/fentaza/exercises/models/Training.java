/*
 * Bean for one training record, linked to its routine by uuidRutina, with duration, calories and
 * the same int sync and pending-delete flags as the other stored models.
 */
package com.fentaza.exercises.models;

/**
 * One finished run of a routine. The date is "yyyy-MM-dd HH:mm" and the time is in seconds.
 */
public class Training {

    private String uuid;
    /**
     * Holds the uuid of the Rutina that was run, not an object reference.
     */
    private String uuidRutina;
    /**
     * Kept as text; with the year first and fixed-width fields, sorting these strings also sorts
     * them by time.
     */
    private String date;
    private int time;
    private int calories;
    private int sync;
    private int pendingDelete;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getUuidRutina() { return uuidRutina; }
    public void setUuidRutina(String uuidRutina) { this.uuidRutina = uuidRutina; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getCalories() { return calories; }
    public void setCalories(int calories) { this.calories = calories; }
    public int getSync() { return sync; }
    public void setSync(int sync) { this.sync = sync; }
    public int getPendingDelete() { return pendingDelete; }
    public void setPendingDelete(int pendingDelete) { this.pendingDelete = pendingDelete; }
}
