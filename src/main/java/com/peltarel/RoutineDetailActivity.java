/*
 * Shows one routine through the shared detail screen. Before its onCreate runs, it tells that
 * screen which activities open an exercise and edit the routine.
 */
package com.peltarel;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseRoutineDetail;

/**
 * An activity representing a single Routine detail screen.
 */
public class RoutineDetailActivity extends BaseRoutineDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setExerciseClass(ExerciseDetailActivity.class);
        this.setEditRoutineClass(EditRoutineActivity.class);
        super.onCreate(savedInstanceState);
    }

}
