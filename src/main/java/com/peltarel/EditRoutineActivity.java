/*
 * Tells the base routine editor which exercise, main and sign-in screens to open, all set before
 * super.onCreate runs.
 */
package com.peltarel;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseEditRoutine;

public class EditRoutineActivity extends BaseEditRoutine {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setExerciseClass(ExerciseDetailActivity.class);
        setActivityFragmentClass(ActivityFragment.class);
        setSignInClass(NewLoginActivity.class);
        super.onCreate(savedInstanceState);
    }
}
