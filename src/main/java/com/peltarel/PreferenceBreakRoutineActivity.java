/*
 * Uses the shared break-routine settings screen unchanged; onCreate only passes through to the
 * base class.
 */
package com.peltarel;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.base.BasePreferenceBreakRoutineActivity;

public class PreferenceBreakRoutineActivity extends BasePreferenceBreakRoutineActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
