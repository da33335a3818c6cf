/*
 * Schedules and cancels exact wake-up alarms through AlarmManager whose PendingIntents broadcast
 * back to this receiver, and onReceive forwards each delivered intent to NotifierService as a
 * foreground service. Every PendingIntent uses the NOTIFICATION_ID extra as its request code. The
 * cancel methods rebuild an intent with the same target, action and request code under
 * FLAG_NO_CREATE, so they cancel only an alarm that matches an earlier one; extras play no part in
 * that match. On Android 12 and later, when canScheduleExactAlarms is false, the schedule methods
 * open the exact-alarm settings screen, and that alarm is not set.
 */
package com.teldemex.app.remindnote.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;

public class NotifierAlarmReceiver extends BroadcastReceiver {


    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

  /**
   * info must map "reminderId" and "notificationId" to Integer values; a missing key makes the
   * unboxing cast throw NullPointerException.
   */
  public void cancelAdvancedReminder(Context context, HashMap info, int prefId){
        alarmManager =(AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        int reminderId=(Integer) info.get("reminderId");
        int notificationId=(Integer) info.get("notificationId");
        Intent intent = new Intent(context,NotifierAlarmReceiver.class);
        intent.putExtra("REMINDER_ID",reminderId);
        intent.putExtra("NOTIFICATION_ID",notificationId);
        // Must equal the action given to scheduleAdvancedAlarm for the same notification id,
        // because PendingIntent matching compares action and target but not extras.
        intent.setAction("com.teldemex.app.remindnote.ACTION_ADV_REM");
        PendingIntent  pendingIntent=PendingIntent.getBroadcast(context,
                                                                notificationId,
                                                                intent,
                                                                PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE);

        // FLAG_NO_CREATE returns null when no match exists, so cancelling an alarm that was never
        // scheduled does nothing.
        if(alarmManager!=null && pendingIntent!=null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent token as well means a later FLAG_NO_CREATE lookup no
            // longer finds it.
            pendingIntent.cancel();
        }


    }

    public void cancelPingAlarm(Context context, HashMap info, int prefId) {
        alarmManager=(AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        int reminderId=(Integer) info.get("reminderId");
        int notificationId=(Integer) info.get("notificationId");
        Intent intent= new Intent(context, NotifierAlarmReceiver.class);
        intent.putExtra("REMINDER_ID", reminderId);
        intent.putExtra("NOTIFICATION_ID", notificationId);
        // The only difference from the advanced-reminder cancel is this action.
        intent.setAction("com.teldemex.app.remindnote.ACTION_PING");
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context,
                notificationId,
                intent,
                PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE);

        if(alarmManager!=null && pendingIntent!=null){
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public void cancelAlarm(Context context,Intent intent){
            alarmManager=(AlarmManager)context.getSystemService(context.ALARM_SERVICE);
            intent.getIntExtra("REMINDER_ID",1);

            // The caller's intent is used as is, so it must carry the scheduled action and
            // NOTIFICATION_ID; a missing id defaults to 1.
            PendingIntent pendingIntent=PendingIntent.getBroadcast(context,
                                                                   intent.getIntExtra("NOTIFICATION_ID",1),
                                                                   intent,
                                                                   PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE);

            if(alarmManager!=null && pendingIntent!=null){
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
    }

    public void scheduleAdvancedAlarm(Context context, Calendar when,Intent intent,int adv, String action){

        alarmManager=(AlarmManager)context.getSystemService(context.ALARM_SERVICE);

        // Without update flags, a second call with the same id and action gets the existing
        // PendingIntent, and the new alarm replaces the earlier one.
        int notificationId=intent.getIntExtra("NOTIFICATION_ID",1);
        intent.setAction(action);
        pendingIntent=PendingIntent.getBroadcast(context,notificationId,intent,PendingIntent.FLAG_IMMUTABLE);

        // Works on a copy so the caller's Calendar is unchanged. adv is in minutes: a time of
        // 09:00 with adv 15 fires at 08:45.
        Calendar preReminder=Calendar.getInstance();
        preReminder.setTimeInMillis(when.getTimeInMillis());
        preReminder.add(Calendar.MINUTE,-adv);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            // From API 31 exact alarms need the user's permission, checked here on each call.
            if(alarmManager.canScheduleExactAlarms())
               {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, preReminder.getTimeInMillis(), pendingIntent);
                }
             else {
                  // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that may
                  // not be an Activity.
                  Intent intt= new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intt);
                 }
        }
        else {
            // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older
            // versions use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, preReminder.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, preReminder.getTimeInMillis(), pendingIntent);
            }
        }
    }


    /**
     * Sets the action before building the PendingIntent, so alarms sharing a notification id but
     * differing in action are kept apart.
     */
    public void scheduleActionAlarm(Context context, Calendar when,Intent intent, String action){

        alarmManager=(AlarmManager)context.getSystemService(context.ALARM_SERVICE);

        int notificationId=intent.getIntExtra("NOTIFICATION_ID",1);
        intent.setAction(action);

        pendingIntent=PendingIntent.getBroadcast(context,notificationId,intent,PendingIntent.FLAG_IMMUTABLE);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            if(alarmManager.canScheduleExactAlarms())
            {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
            }
            else {
                Intent intt= new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intt);
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
            }
        }
    }


    /**
     * The intent keeps whatever action it already has, and that action must match in cancelAlarm.
     */
    public void scheduleAlarm(Context context, Calendar when, Intent intent){
        alarmManager=(AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        int reminderId=intent.getIntExtra("REMINDER_ID",1);
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context,intent.getIntExtra("NOTIFICATION_ID",1),intent,PendingIntent.FLAG_IMMUTABLE);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            if(alarmManager.canScheduleExactAlarms())
            {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
            }
            else {
                Intent intt= new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intt);
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
            }
        }

    }

    @Override
        public void onReceive(Context context, Intent intent) {

            // Retargets the same intent, keeping its action and extras, so NotifierService
            // receives the alarm's data. On API 26 and later the service must call startForeground
            // soon after it starts.
            intent.setClass(context,NotifierService.class);
            ContextCompat.startForegroundService(context,intent);
    }
}
