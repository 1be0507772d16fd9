/*
 * Schedules weekly repeating alarms for exercise reminders and turns each firing into a
 * notification. setAlarm and cancelAlarm build the same request code from the alarm id followed by
 * the day number, so a cancel reaches the PendingIntent that a set registered. The code also
 * travels in the REQUEST extra. When the alarm fires, onReceive cuts that code back to the alarm
 * id, loads the alarm from AlarmPreference and passes its name to sendNotification.
 */
package com.fentaza.exercises.model;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.fentaza_exercises_lib.R;

import java.util.Calendar;

public class AlarmExerciseReceiver extends WakefulBroadcastReceiver {

    private PendingIntent alarmIntent;
    private AlarmManager alarmMgr;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra yields 0, which is skipped below.
        int iRequest = intent.getIntExtra("REQUEST", 0);

        if(iRequest != 0){
            // Keeps the first five digits, which drops the trailing day digit and gives back the
            // alarm id when that id has five digits: id 10234 set for day 3 gives request 102343,
            // which is cut to 10234.
            iRequest = Integer.valueOf( String.valueOf(iRequest).substring(0,5) );
            AlarmPreference preference = new AlarmPreference( context );
            AlarmExercise alarmExercise = preference.getAlarm(iRequest);

            sendNotification(alarmExercise.getName(), context, iRequest);
        }
    }

    public void setAlarm(Context context, AlarmExercise alarm, int day) {

        String strId = String.valueOf(alarm.getId());
        String strIDay = String.valueOf(day);
        // The request code is the decimal id followed by the day, so id 10234 and day 3 give
        // 102343 and each day of one alarm gets its own PendingIntent.
        String strRequest = strId + strIDay;
        int iRequest = Integer.valueOf(strRequest);

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmExerciseReceiver.class);
        intent.putExtra("REQUEST", iRequest);
        alarmIntent = PendingIntent.getBroadcast(context, iRequest, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar numbers Sunday as 1, so day 0 maps to Sunday and day 6 to Saturday, within the
        // current week.
        calendar.set(Calendar.DAY_OF_WEEK, day + 1);
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour() );
        calendar.set(Calendar.MINUTE, alarm.getMinutes() );

        long alarmTime;

        //si la hora del dia es más pequeña frente al actual incrementamos 1 semana mas
        if(calendar.getTimeInMillis() <= now.getTimeInMillis()){
            alarmTime = calendar.getTimeInMillis() + (AlarmManager.INTERVAL_DAY * 7) + 1;
        } else {
            alarmTime = calendar.getTimeInMillis();
        }

        // Repeats every seven days from the first trigger, and RTC_WAKEUP wakes the device at that
        // wall-clock time.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY * 7, alarmIntent);


        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Enables the BootReceiver component, and DONT_KILL_APP keeps the running process alive
        // across the state change.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context, AlarmExercise alarm, int day) {

        String strId = String.valueOf(alarm.getId());
        String strIDay = String.valueOf(day);
        String strRequest = strId + strIDay;
        int iRequest = Integer.valueOf(strRequest);

        Intent intent = new Intent(context, AlarmExerciseReceiver.class);
        // PendingIntent matching ignores extras, so the same component and request code find the
        // one created in setAlarm, and cancel removes that alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, iRequest, intent, 0);

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
    }

    private void sendNotification(String msg, Context context, int iRequest) {

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = null;

        Class<?> act = null;
        try {
            // The class is looked up by name so that a tap can open that activity; if it is
            // absent, the notification is shown with no tap action.
            act = Class.forName("com.peltarel.Home");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if(act != null) {
            contentIntent = PendingIntent.getActivity(context, iRequest,
                    new Intent(context, act), 0);
        }

        // Both icons are found by resource name in the app's package.
        int smallIcon = context.getResources().getIdentifier("ic_launcher_small", "drawable", context.getPackageName() );
        int bigIcon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName() );

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        if(contentIntent != null){
            mBuilder.setContentIntent(contentIntent);
        }
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        mBuilder.setAutoCancel(true);
        // Uses the five-digit alarm id as the notification id, so a later reminder for the same
        // alarm replaces one still showing; auto-cancel removes it once it is tapped.
        mNotificationManager.notify(iRequest, mBuilder.build());
    }
}
