/*
 * Drives the reminder path end to end under Robolectric. A note and its reminder are written to
 * the database, the app starts as a returning user and arms an alarm, and the test fires that
 * alarm. It then runs NotifierService on the intent the receiver started and checks the
 * notification, the next alarm and the stored reminder. AsyncTasks run inline so startup work ends
 * before assertions, and forgetDb after each test drops the database singletons so the next test
 * opens a fresh database. fire and runService are public static for reuse elsewhere.
 */
package com.teldemex.app.remindnote.util;

import com.teldemex.app.remindnote.StartAppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.ReminderAlarmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import java.util.Calendar;
import java.util.List;

import app.db.ReminderDao2;
import app.helper.DateFormatter;

/** Note reminders: a note with a reminder is stored as the editor stores it, the app starts and arms its alarm, then the alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class NotifierServiceTest {
    /**
     * Package prefix of the app's intent actions; alarm() compares P plus a name such as
     * ACTION_PING with each pending intent's action.
     */
    static final String P = "com.teldemex.app.remindnote.";
    Application app;
    ShadowAlarmManager alarms;
    /**
     * Formatted due time of the last added reminder, in DateFormatter's format; tests parse it
     * back to compare with alarm trigger times.
     */
    String due;

    @Before public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow reports that exact alarms may be scheduled, so code that checks
        // canScheduleExactAlarms sees true.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // startup checks finish before the test goes on
    }

    @After public void resetSingletons() throws Exception { StartAppTest.forgetDb(); }

    /**
     * A returning user skips the EULA and intro; the extra idle runs main-looper work posted
     * during startup before the caller inspects the alarm manager.
     */
    MainActivity start() throws Exception {
        MainActivity a = StartAppTest.returning();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Note 1 "Pay rent" with reminder 1: interval id (1 On Date, 3 Daily), due seconds from now (to the minute), valid till. */
    void addReminder(int intervalId, int seconds, String till) {
        // Formatting keeps only the minute, so the stored time is earlier than now plus seconds by
        // up to 59 s; for example, 12:00:30 plus 70 s is 12:01:40, stored as 12:01, which is 30 s
        // ahead.
        Calendar c = Calendar.getInstance(); c.add(Calendar.SECOND, seconds);
        due = new DateFormatter(app).formatDateTime(c);
        StartAppTest.saveNote(1, "Pay rent", "Flat 4");
        StartAppTest.saveReminder(1, 1, due, "Scheduled", intervalId, till);
    }

    /** Reminder 1, due in a minute or two, stored before the app starts (the start arms its alarm); its alarm then fires. */
    void fireReminder(int intervalId, String till) throws Exception {
        // 120 s less up to 59 s lost to the minute keeps the due time at least 61 s ahead when the
        // app starts.
        addReminder(intervalId, 120, till);
        start();
        fire(app, 1);
    }

    /** Fires the alarm the app armed for the reminder; its receiver (named in the manifest) starts the service, which runs. */
    public static void fire(Application app, int reminderId) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Clearing earlier started services makes getNextStartedService return the one this
        // alarm's receiver started, not one left from startup.
        shadowOf(app).clearStartedServices();
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms are told apart by the REMINDER_ID extra of their pending intent; only the
            // first match is fired.
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("REMINDER_ID", 0) == reminderId) { alarms.fireAlarm(a); break; }
        }
        // Idling delivers the fired broadcast, so the receiver has started the service before it
        // is read back.
        shadowOf(Looper.getMainLooper()).idle();
        runService(shadowOf(app).getNextStartedService());
    }

    public static void runService(Intent i) {
        // A started service appears only as a recorded intent, so the intent is checked to name
        // NotifierService and onHandleIntent is then called directly, on this thread.
        assertEquals(NotifierService.class.getName(), i.getComponent().getClassName());
        Robolectric.buildService(NotifierService.class, i).create().get().onHandleIntent(i);
    }

    /**
     * Notification id 1 works because saveReminder gives the reminder the same notification id as
     * its reminder id; the result is null once the notification is cancelled.
     */
    Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /**
     * Returns the first scheduled alarm whose pending intent action equals P plus the given name,
     * or null if there is none.
     */
    ScheduledAlarm alarm(String action) {
        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        for (ScheduledAlarm a : list)
            if ((P + action).equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }

    @Test public void dailyReminderFiresNotificationAndArmsNextDay() throws Exception {
        addReminder(3, 70, "Forever");   // due 10 to 70 s from now
        start();
        while (System.currentTimeMillis() < alarm("ACTION_PING").getTriggerAtMs()) Thread.sleep(50);   // its time comes
        fire(app, 1);
        Notification n = posted();
        assertNotNull(n);
        assertEquals("Pay rent", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, n.actions.length);   // Done, Snooze (General: no Greet)
        // For a daily reminder, the next alarm and the stored next time are one calendar day after
        // the parsed due time; for example, 12:01 today gives 12:01 tomorrow.
        Calendar next = new DateFormatter(app).parseCalendar(due); next.add(Calendar.DATE, 1);
        assertEquals(next.getTimeInMillis(), alarm("ACTION_PING").getTriggerAtMs());
        assertEquals(new DateFormatter(app).formatDateTime(next), new ReminderDao2(app).findById(1).getNextReminderDateTime());
    }

    @Test public void snoozeArmsAlarmMinutesOn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefCustomSnoozeInterval", 10).commit();
        fireReminder(3, "Forever");
        long before = System.currentTimeMillis();
        // actions[1] is Snooze; its saved intent goes straight to the service, as a tap would send
        // it.
        runService(shadowOf(posted().actions[1].actionIntent).getSavedIntent());   // Snooze
        long at = alarm("ACTION_SNOOZE_PREVIEW").getTriggerAtMs();
        // With a 10-minute custom snooze, the trigger must be 600000 ms after a moment between
        // before and now, with 1 s of slack on the low side.
        assertTrue(at >= before + 600000 - 1000 && at <= System.currentTimeMillis() + 600000);
        assertEquals("Snoozed", new ReminderDao2(app).findById(1).getReminderStatus());
    }

    @Test public void doneCompletesOneTimeReminderWithNoAlarm() throws Exception {
        fireReminder(1, "Onetime");
        // actions[0] is Done; the reminder is one-time, so the test expects no further ACTION_PING
        // alarm and no notification left.
        runService(shadowOf(posted().actions[0].actionIntent).getSavedIntent());   // Done
        assertEquals("Completed", new ReminderDao2(app).findById(1).getReminderStatus());
        assertNull(alarm("ACTION_PING"));
        assertNull(posted());
    }

    @Test public void fullScreenAlarmOpensWhenAlarmTypeIsFullScreen() throws Exception {
        String[] types = app.getResources().getStringArray(R.array.alarm_type);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_alarm_type", types[1]).commit();
        fireReminder(3, "Forever");
        // The shadow player needs media info for the default alarm URI, here 60 s long, before it
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent fs = shadowOf(posted().fullScreenIntent).getSavedIntent();
        ReminderAlarmActivity a = Robolectric.buildActivity(ReminderAlarmActivity.class, fs).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pay rent", ((TextView) a.findViewById(R.id.tvNoteName)).getText().toString());
        // The player field is read by reflection to see whether the activity is ringing.
        java.lang.reflect.Field player = ReminderAlarmActivity.class.getDeclaredField("mediaPlayer"); player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(a)).isPlaying());   // rings ...
        // Advancing the looper 21 s runs past the 20 s buzz duration, so the activity's stop
        // callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNull(player.get(a));   // ... and stops after alarm_buzz_duration (20 s)
        a.findViewById(R.id.bSnooze).performClick();
        assertEquals(P + "ACTION_SNOOZE", shadowOf(app).getNextStartedService().getAction());
    }

    @Test public void bootRearmsPendingReminder() throws Exception {
        addReminder(3, 3600, "Forever");
        start();
        // Cancelling both the alarms and their pending intents stands for a reboot, leaving only
        // the database to rebuild the alarms from.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {   // a reboot drops the alarms and their pending intents
            app.getSystemService(AlarmManager.class).cancel(a.operation);
            a.operation.cancel();
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Idles and sleeps up to 100 times at 50 ms each, about 5 s, until an ACTION_PING alarm
        // appears.
        for (int i = 0; i < 100 && alarm("ACTION_PING") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50);
        }
        // The rearmed alarm must trigger at the stored due time, an hour ahead.
        assertEquals(new DateFormatter(app).parseCalendar(due).getTimeInMillis(), alarm("ACTION_PING").getTriggerAtMs());
    }

    @Test public void reminderPastValidityBecomesValidityOver() throws Exception {
        MainActivity a = start();
        Calendar y = Calendar.getInstance(); y.add(Calendar.DATE, -1);
        // The reminder was due two days ago and was valid only until yesterday; it is added after
        // startup, so only the troubleshoot pass sees it.
        addReminder(3, -2 * 86400, new DateFormatter(app).formatDateTime(y));
        shadowOf(a).clickMenuItem(R.id.troubleshoot);
        // Polls up to 200 times at 10 ms each, about 2 s, idling the looper so the troubleshoot
        // work can finish.
        for (int i = 0; i < 200 && a.progressDialog.isShowing(); i++) {   // it closes when the troubleshoot is done
            Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ValidityOver", new ReminderDao2(app).findById(1).getReminderStatus());
    }
}
