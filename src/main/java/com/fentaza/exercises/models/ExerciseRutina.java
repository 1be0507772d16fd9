/*
 * Pairs an exercise id with a duration in seconds for one step of a routine.
 */
package com.fentaza.exercises.models;

/**
 * One step of a routine: the exercise id and how many seconds it lasts.
 */
public class ExerciseRutina {

    private int id;
    private int durationSeconds;

    /**
     * The no-argument constructor leaves both id and duration at 0.
     */
    public ExerciseRutina() {
    }

    public ExerciseRutina(int id, int durationSeconds) {
        this.id = id;
        this.durationSeconds = durationSeconds;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getDurationSeconds() { return durationSeconds; }
    public void setDurationSeconds(int durationSeconds) { this.durationSeconds = durationSeconds; }
}
