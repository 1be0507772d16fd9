/*
 * Schedules every locally stored alarm again, one system alarm per weekday, once the device has
 * finished booting.
 */
package com.fentaza.exercises.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentaza.exercises.objects.AlarmExercise;

/**
 * Alarms do not survive a reboot: sets every stored alarm again on each of its weekdays.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast delivered to this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmExerciseReceiver receiver = new AlarmExerciseReceiver();
            for (AlarmExercise alarm : new AlarmPreference(context).getAlarms()) {
                for (int day : alarm.getDays()) {
                    receiver.setAlarm(context, alarm, day);
                }
            }
        }
    }
}
