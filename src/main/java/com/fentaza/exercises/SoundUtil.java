/*
 * verifySoundPool must run before playTick, which stays silent until a pool exists and ticks are
 * on; releaseSoundPool frees the pool, and the next verifySoundPool builds a fresh one.
 */
package com.fentaza.exercises;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.fentaza.fentaza_exercises_lib.R;

/**
 * The tick played each second of the player's countdowns (the "tick_routine" setting). The sound
 * pool is made on demand and released when the countdown stops.
 */
public class SoundUtil {

    private boolean tickEnabled;
    private SoundPool soundPool;
    private int tickId;

    /**
     * The context is not stored; verifySoundPool takes its own.
     */
    public SoundUtil(Context context) {
    }

    public void setTickEnabled(boolean tickEnabled) {
        this.tickEnabled = tickEnabled;
    }

    /** Makes the pool and loads the tick if ticks are on and no pool is held. */
    public void verifySoundPool(Context context) {
        if (tickEnabled && soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                    .build();
            // SoundPool.load works asynchronously, so a tick played right after this may be silent
            // until loading ends.
            tickId = soundPool.load(context, R.raw.tick, 1);
        }
    }

    public void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public void playTick() {
        if (tickEnabled && soundPool != null) {
            // Full volume on both channels, priority 1, no loop, normal speed.
            soundPool.play(tickId, 1f, 1f, 1, 0, 1f);
        }
    }
}
