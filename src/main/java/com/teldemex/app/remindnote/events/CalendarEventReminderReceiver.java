package com.teldemex.app.remindnote.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.teldemex.app.remindnote.R;

import app.helper.AppConstants;
import app.helper.AppHelper;

import java.util.Calendar;

public class CalendarEventReminderReceiver extends BroadcastReceiver {

    AppHelper notifier;
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    /**
     * The method cancels the alarm using pending intent and AlarmManager
     * @param context current context
     * @param evIntent calendar intent got from alarm
     */
    public void cancelReminder(Context context, Intent evIntent) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only looks up an existing pending intent, never creates one
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                (int) evIntent.getLongExtra("EVENT_ID",0L),
                evIntent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
        );
        // The lookup returns null when no alarm is pending for this event, so cancelling is then a
        // no-op.
        if(alarmManager!=null && pendingIntent!=null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent too makes later FLAG_NO_CREATE lookups return null.
            pendingIntent.cancel();
        }
    }

    /**
     * This method schedules saved Calendar/event reminder intent
     * Receives Alarm to sound notification for set reminder date and time event
     * @param context current context
     * @param instance calendar time instance
     * @param evIntent calendar/event intent
     */
    public void scheduleReminder(Context context, Calendar instance, Intent evIntent) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If a matching PendingIntent already exists, it is returned with its original extras,
        // because there is no FLAG_UPDATE_CURRENT.
        pendingIntent = PendingIntent.getBroadcast(
                context,
                (int) evIntent.getLongExtra("EVENT_ID",0l),
                evIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
              // Calls AlarmManager to schedule alarm intent or reminder using alarmManager/Alarm service
              alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), pendingIntent);
            } else {
              // Ask the user to allow exact alarms in the settings screen
              Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
              // No alarm is set on this path, so the caller must schedule again once access is
              // granted.
              context.startActivity(intent);
            }
        } else {
               // setExactAndAllowWhileIdle exists from API 23 and still fires in Doze.
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), pendingIntent);
                } else {
                       alarmManager.setExact(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), pendingIntent);
                    }
        }
    }

    /**
     * Starts the reminder service when both calendar permissions are granted,
     * otherwise shows a permission error message using AppHelper
     * @param context application context
     * @param intent received calendar intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // calendarPermissions must hold at least two entries, and both must be granted.
        if (ContextCompat.checkSelfPermission(context, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
            // The same intent and its extras are redirected to the service.
            intent.setClass(context, CalendarEventReminderService.class);
            ContextCompat.startForegroundService(context, intent);
        } else {
            notifier = new AppHelper(context.getApplicationContext());
            String calEventPermErrorMsg = context.getApplicationContext().getResources().getString(R.string.cal_event_perm_error);
           notifier.showLongToast(context.getApplicationContext(),calEventPermErrorMsg);
        }

    }
}
