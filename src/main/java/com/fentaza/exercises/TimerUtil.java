/*
 * Stores the context it is given in a final field and does nothing else with it.
 */
package com.fentaza.exercises;

import android.content.Context;

/**
 * The player's timer helper. The player creates one per screen; its countdowns run on the
 * screen's own CountDownTimer, so this holds only the context it was made for.
 */
public class TimerUtil {

    private final Context context;

    public TimerUtil(Context context) {
        this.context = context;
    }
}
