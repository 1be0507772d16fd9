/*
 * Parcelable carrier that moves a routine between screens. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: id, uuid, title, rest, then the exercise
 * list as one Serializable. That list is the one that both getExercises and getExercisesRoutine
 * return.
 */
package com.fentaza.exercises.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A routine handed to the player: catalogue id (its asset is "r<id>.xml"), uuid of the stored
 * routine, title, rest before each exercise in milliseconds and the exercises with their times.
 */
public class Routine implements Parcelable {

    private int id;
    private String uuid;
    private String title;
    private long descanso;
    private ArrayList<Exercise> exercises = new ArrayList<>();

    public Routine() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; changing one side alone
     * shifts every later field.
     */
    protected Routine(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        title = in.readString();
        descanso = in.readLong();
        // The list comes back as a newly deserialized ArrayList, so edits on the receiving side
        // don't reach the sender's routine.
        exercises = (ArrayList<Exercise>) in.readSerializable();
    }

    /**
     * Android looks this field up by its name to rebuild routines from a Parcel.
     */
    public static final Creator<Routine> CREATOR = new Creator<Routine>() {
        @Override
        public Routine createFromParcel(Parcel in) { return new Routine(in); }

        @Override
        public Routine[] newArray(int size) { return new Routine[size]; }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeLong(descanso);
        // The whole list, exercises included, is written with Java serialization, which is why
        // Exercise implements Serializable.
        dest.writeSerializable(exercises);
    }

    @Override
    public int describeContents() { return 0; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public long getDescanso() { return descanso; }
    public void setDescanso(long descanso) { this.descanso = descanso; }

    /** The exercises in order; each carries its own time (getTiempo). */
    public ArrayList<Exercise> getExercises() { return exercises; }

    /** Same list as getExercises, read by the player for the times: both stay aligned by index. */
    public ArrayList<Exercise> getExercisesRoutine() { return exercises; }
}
