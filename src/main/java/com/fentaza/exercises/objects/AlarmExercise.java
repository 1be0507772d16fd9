/*
 * Bean for one alarm that only holds values; nothing here checks the id length, the time or the
 * range of the days.
 */
package com.fentaza.exercises.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A weekly workout alarm: a five-digit id (AlarmExerciseReceiver appends the weekday to it for
 * the request code and reads the first five digits back), a name, a time and its weekdays
 * (0 Sunday .. 6 Saturday).
 */
public class AlarmExercise {

    private int id;
    private String name;
    private int hour;
    private int minutes;
    /**
     * Starts empty and never null; one alarm covers several weekdays, e.g. [1, 3, 5] for Monday,
     * Wednesday and Friday. setDays replaces the list reference.
     */
    private List<Integer> days = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public List<Integer> getDays() { return days; }
    public void setDays(List<Integer> days) { this.days = days; }
}
