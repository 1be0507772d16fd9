/*
 * Bean for one entry of the weight history, with the shared int sync and pending-delete flags and
 * no logic.
 */
package com.fentaza.exercises.models;

/**
 * One dated weight (kg) of the user's history.
 */
public class WeightItem {

    private String uuid;
    private String date;
    /**
     * A float, so a value such as 72.5 keeps its decimal part.
     */
    private float weight;
    private int sync;
    private int pendingDelete;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public float getWeight() { return weight; }
    public void setWeight(float weight) { this.weight = weight; }
    public int getSync() { return sync; }
    public void setSync(int sync) { this.sync = sync; }
    public int getPendingDelete() { return pendingDelete; }
    public void setPendingDelete(int pendingDelete) { this.pendingDelete = pendingDelete; }
}
