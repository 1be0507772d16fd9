/*
 * Plain data holder for a routine: three localized name and description pairs, the ordered
 * exercise entries, a repeat count and the int flags the local store reads. Everything is set and
 * read through getters and setters, with no logic between them.
 */
package com.fentaza.exercises.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A routine: a catalogue one (type 2 workouts, 3 stretching, 4 warm-up) or one of the user's own,
 * which carries the sync and pending-delete flags of the local store.
 */
public class Rutina {

    private String uuid;
    private int type;
    /**
     * Starts at 1, so a routine built without setTimes runs its exercises once rather than zero
     * times.
     */
    private int times = 1;
    private String name, description;
    private String name_en, description_en;
    private String name_pt, description_pt;
    /**
     * Never null on a new object, so callers can add entries straight away. setExerciseRutinas
     * replaces the list reference, and getExerciseRutinas returns that same list, so edits made
     * through it change this routine.
     */
    private List<ExerciseRutina> exerciseRutinas = new ArrayList<>();
    /**
     * Kept as an int rather than a boolean, like pendingDelete below; a new object starts with 0
     * in both flags.
     */
    private int sync;
    private int pendingDelete;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getTimes() { return times; }
    public void setTimes(int times) { this.times = times; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getName_en() { return name_en; }
    public void setName_en(String name_en) { this.name_en = name_en; }
    public String getDescription_en() { return description_en; }
    public void setDescription_en(String description_en) { this.description_en = description_en; }
    public String getName_pt() { return name_pt; }
    public void setName_pt(String name_pt) { this.name_pt = name_pt; }
    public String getDescription_pt() { return description_pt; }
    public void setDescription_pt(String description_pt) { this.description_pt = description_pt; }
    public List<ExerciseRutina> getExerciseRutinas() { return exerciseRutinas; }
    public void setExerciseRutinas(List<ExerciseRutina> exerciseRutinas) { this.exerciseRutinas = exerciseRutinas; }
    public int getSync() { return sync; }
    public void setSync(int sync) { this.sync = sync; }
    public int getPendingDelete() { return pendingDelete; }
    public void setPendingDelete(int pendingDelete) { this.pendingDelete = pendingDelete; }
}
