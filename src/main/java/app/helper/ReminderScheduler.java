/*
 * Computes and arms reminder alarms from the active reminders in the database and reports any that
 * were missed. processReminders is the main path. For each reminder it looks up the note title,
 * interval name and type name, and deals with expired snoozes. It then gets the next occurrence
 * from computeNextDate, arms ping and advance alarms through NotifierAlarmReceiver, and marks
 * reminders as expired or repeated through AppHelper. Titles of missed reminders collect in the
 * missedReminders field and end up in one summary notification. Other entry points cancel alarms
 * in bulk (rescheduleAll, sendSnoozePreviews, scheduleReminder) or clear snoozed reminders
 * (resetReminders). Each list-taking method loads from the database when it is given null.
 */
package app.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import app.db.NoteDao;
import app.db.ReminderDao2;
import app.db.ReminderDao3;
import app.db.ReminderIntervalDao;
import app.db.ReminderTypeDao;
import model.Reminder2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ReminderScheduler {

    private Context context;
    AppHelper notificationHelper;
    /**
     * This one receiver instance is used to schedule and cancel every ping, advance and snooze
     * alarm in this class.
     */
    NotifierAlarmReceiver alarmReceiver = new NotifierAlarmReceiver();
    Intent alarmIntent;
    NotificationCompat.Builder notificationBuilder, notificationChannelBuilder;
    AlarmManager alarmManager;
    /**
     * Set once at construction. The methods below each take their own fresh Calendar.getInstance()
     * instead of using this.
     */
    Calendar now = Calendar.getInstance();
    /**
     * Holds plain title strings, not Reminder2 objects. processReminders replaces it at the start
     * of each run.
     */
    ArrayList missedReminders;
    /**
     * Becomes true after any run that finds missed reminders and is never set back to false in
     * this class.
     */
    boolean hasMissed = false;
    private DateFormatter dateParser;

    public ReminderScheduler(Context context) {
        this.context = context;
        this.dateParser = new DateFormatter(context);
        this.notificationHelper = new AppHelper(context);
    }

    /**
     * Returns true and expires the reminder only when its time has passed and the status is
     * exactly "Scheduled". Any exception, such as a null status, is swallowed and gives false.
     */
    private boolean handleMissedScheduled(Context context, Calendar reminderCalender, int noteId, int reminderId, String reminderStatus, String reminderDate) {

        Calendar now = Calendar.getInstance();

        try {
            if (reminderCalender.before(now) && reminderStatus.equals("Scheduled")) {

                notificationHelper.expireReminder(noteId, reminderId, reminderDate);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Any past time returns true. "On Date" reminders are expired and every other interval name is
     * repeated. processReminders passes the interval name as repeatingType.
     */
    private boolean handleMissedRepeating(Context context, Calendar reminderCalender, int noteId, int reminderId, String repeatingType, String reminderDate) {

        Calendar now = Calendar.getInstance();

        try {
            if (reminderCalender.before(now)) {
                if (repeatingType.equals("On Date")) {
                    notificationHelper.expireReminder(noteId, reminderId, reminderDate);
                    return true;
                } else {
                    notificationHelper.repeatReminder(noteId, reminderId, reminderDate);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Despite its name, this arms nothing: scheduleReminder only cancels the ping and advance
     * alarms of each active reminder.
     */
    public void rescheduleAll(Context context, ArrayList rems) {

        ArrayList reminders = new ArrayList();

        if (rems == null) {
            reminders = new ReminderDao3(context).getAllActiveReminders();
        } else {
            reminders = rems;
        }
        if (reminders != null) {

            for (int i = 0; i < reminders.size(); i++) {
                scheduleReminder(context, ((Reminder2) reminders.get(i)).getReminderId(), ((Reminder2) reminders.get(i)).getNotificationId(), ((Reminder2) reminders.get(i)).getNoteId());
            }
        }
    }

    /**
     * Builds a snooze-preview intent carrying each snoozed reminder's ids and hands it to
     * cancelAlarm, so this clears snooze alarms rather than sending anything.
     */
    public void sendSnoozePreviews(Context context, ArrayList rems) {

        ArrayList snoozedReminders = new ArrayList();
        Intent snoozeAlarm;

        if (rems == null) {
            snoozedReminders = new ReminderDao3(context).getAllSnoozedReminders();
        } else {
            snoozedReminders = rems;
        }
        if (snoozedReminders != null) {

            for (int i = 0; i < snoozedReminders.size(); i++) {
                snoozeAlarm = new Intent(context, NotifierAlarmReceiver.class);
                snoozeAlarm.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
                snoozeAlarm.putExtra("REMINDER_ID", ((Reminder2) snoozedReminders.get(i)).getReminderId());
                snoozeAlarm.putExtra("NOTIFICATION_ID", ((Reminder2) snoozedReminders.get(i)).getNotificationId());

                alarmReceiver.cancelAlarm(context, snoozeAlarm);
            }
        }
    }

    public void scheduleReminder(Context context, int reminderId, int notificationId, int noteId) {

        // The ids are packed into a map under the keys "reminderId" and "notificationId", the form
        // the two cancel calls take.
        HashMap map = new HashMap();
        map.put("reminderId", reminderId);
        map.put("notificationId", notificationId);
        alarmReceiver.cancelPingAlarm(context, map, noteId);
        alarmReceiver.cancelAdvancedReminder(context, map, noteId);
    }

    /**
     * Returns reminderDate unchanged when it is not yet in the past. It also returns it unchanged
     * for "On Date" and for any interval name not listed below. Past dates are moved forward by
     * RecurrenceCalculator using the interval count.
     */
    public String computeNextDate(Context context, int dbOrigRemMs, String intervalName,
                                  String reminderDate, int interval, String typeName,
                                  int cdom, String vdate) {

        String nextDate = reminderDate;

        Calendar now = Calendar.getInstance();
        Calendar reminderDateMs = dateParser.parseCalendar(reminderDate);

        if (reminderDateMs.before(now)) {

            RecurrenceCalculator recurrence = new RecurrenceCalculator(context);
            ReminderDao2 reminderHelper = new ReminderDao2(context);

            if (intervalName.equals("On Date")) {

                nextDate = reminderDate;

            } else if (intervalName.equals("Hourly")) {

                nextDate = recurrence.addHours(now, reminderDateMs, interval);

            } else if (intervalName.equals("Daily")) {

                nextDate = recurrence.addDays(now, reminderDateMs, interval);

            } else if (intervalName.equals("Weekly")) {

                nextDate = recurrence.addWeeks(now, reminderDateMs, interval);

            } else if (intervalName.equals("Every Two Weeks")) {

                nextDate = recurrence.addTwoWeeks(now, reminderDateMs, interval);

            } else if (intervalName.equals("Monthly")) {

                // A monthly reminder whose type is CustomDayNumberOfMonth is moved using the day
                // number in cdom instead of a plain month count.
                if (typeName.equals("CustomDayNumberOfMonth")) {

                    nextDate = recurrence.customDayOfMonth(reminderDateMs, reminderDate, intervalName, cdom);
                } else {
                    nextDate = recurrence.addMonths(now, reminderDateMs, interval);
                }
            } else if (intervalName.equals("Quarterly")) {

                nextDate = recurrence.addQuarters(now, reminderDateMs, interval);

            } else if (intervalName.equals("HalfYearly")) {

                nextDate = recurrence.addHalfYear(now, reminderDateMs, interval);

            } else if (intervalName.equals("Yearly")) {

                nextDate = recurrence.addYears(now, reminderDateMs, interval);
            }
        }
        return nextDate;
    }

    public void showMissedNotification(Context context, ArrayList missedReminders) {

        // A fixed id of 2 means each new missed-reminder summary replaces the one before it.
        int missedReminderId = 2;
        int missedRemCount = missedReminders.size();
        String mreminderTitle = "", contentText = "", remTxt;

        mreminderTitle = context.getResources().getString(R.string.missed_rem_count, missedRemCount);

        // A count of exactly 1 switches to the singular title string.
        if (missedRemCount == 1) {

            mreminderTitle = context.getResources().getString(R.string.missed_rem_count_one, missedRemCount);
        }

        remTxt = context.getResources().getString(R.string.missed_rem_head);

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < missedRemCount; i++) {
            sb.append("\n " + (i + 1) + ". " + ((String) missedReminders.get(i)));
        }

        contentText = remTxt + "\n" + sb.append("\n").toString();

        // Current millis cast to int, so each call gets its own request code. FLAG_UPDATE_CURRENT
        // refreshes extras on any match.
        int requestID = (int) System.currentTimeMillis();

        Intent notifyIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        notifyIntent.setAction("com.teldemex.app.remindnote.ACTION_MISSED_NOTIFICATION_CLICKED");
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long[] vibrationPattern = {1000, 1000};

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String missedChannelName = context.getResources().getString(R.string.missed_rem);

        // From Android O a notification has to belong to a channel, so the channel builder and the
        // "RN_REM_MR_CH_01" id are used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.notificationChannelBuilder = notificationHelper.buildChannelNotification(context, "RN_REM_MR_CH_01", missedChannelName, mreminderTitle, contentText, sound, vibrationPattern, null);
            this.notificationChannelBuilder.setContentIntent(contentIntent);
        } else {
            this.notificationBuilder = notificationHelper.buildNotification(context, missedChannelName, mreminderTitle, contentText, sound, vibrationPattern, null, false);
            this.notificationBuilder.setContentIntent(contentIntent);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Notification missedNotification = this.notificationChannelBuilder.build();
                // Clears the default sound, vibration and lights flags on the built notification.
                missedNotification.defaults = 0;
                mNotificationManager.notify(missedReminderId, missedNotification);
            } else {

                Notification missedNotification = this.notificationBuilder.build();

                missedNotification.defaults = 0;
                mNotificationManager.notify(missedReminderId, missedNotification);
            }

        } catch (Exception ignored) {
        }
    }

    public void processReminders(Context context, ArrayList rems) {

        // A non-null rems list is used as given. Null loads every active reminder from
        // ReminderDao3.
        ArrayList reminders = new ArrayList();

        if (rems != null) {
            reminders = rems;
        } else {
            reminders = new ReminderDao3(context).getAllActiveReminders();
        }

        missedReminders = new ArrayList();

        if (reminders != null) {

            int dbReminderId, dbIntervalId, typeId, cdom, advMinutes, interval, noteId;
            String noteTitle, intervalName, typeName, dbOrigRemMs, dbActiveRemMs, remStatus, vdate;
            int dbNaId;

            for (int i = 0; i < reminders.size(); i++) {

                dbReminderId = ((Reminder2) reminders.get(i)).getReminderId();
                dbIntervalId = ((Reminder2) reminders.get(i)).getReminderIntervalId();
                typeId = ((Reminder2) reminders.get(i)).getReminderTypeId();
                cdom = ((Reminder2) reminders.get(i)).getReminderTypeExtraValue();
                advMinutes = ((Reminder2) reminders.get(i)).getInAdvRemMinutes();
                interval = ((Reminder2) reminders.get(i)).getReminderIntervalXPeriod();
                // An interval count of 0 is treated as 1, so the date arithmetic always advances
                // by at least one period.
                interval = (interval != 0) ? ((Reminder2) reminders.get(i)).getReminderIntervalXPeriod() : 1;

                noteId = ((Reminder2) reminders.get(i)).getNoteId();
                // Each reminder triggers three database lookups. A missing note or interval record
                // makes getTitle or getName throw, which ends the whole run.
                noteTitle = new NoteDao(context).getNoteById(noteId).getTitle();
                intervalName = new ReminderIntervalDao(context).findById(dbIntervalId).getName();
                typeName = new ReminderTypeDao(context).getTypeName(typeId);
                dbOrigRemMs = ((Reminder2) reminders.get(i)).getNextReminderDateTime();
                dbActiveRemMs = ((Reminder2) reminders.get(i)).getSnoozedDateTime();
                remStatus = ((Reminder2) reminders.get(i)).getReminderStatus();
                dbNaId = ((Reminder2) reminders.get(i)).getNotificationId();
                vdate = ((Reminder2) reminders.get(i)).getReminderMeTill();
                boolean snoozeMissed = false;

                if (remStatus.equals("Snoozed")) {

                    if (dbActiveRemMs != null) {

                        Date parsedDate = dateParser.parseDateTime(dbActiveRemMs);
                        Calendar activeRemMs = Calendar.getInstance();
                        activeRemMs.setTime(parsedDate);
                        // Seconds and milliseconds are zeroed so the alarm fires on the minute.
                        activeRemMs.set(Calendar.SECOND, 0);
                        activeRemMs.set(Calendar.MILLISECOND, 0);

                        if (handleMissedRepeating(context, activeRemMs, noteId, dbReminderId, intervalName, dbOrigRemMs)) {

                            missedReminders.add("Snoozed Reminder : " + noteTitle);
                            snoozeMissed = true;
                        } else {

                            scheduleSnooze(context, dbReminderId, dbNaId, activeRemMs);
                        }
                    } else {

                        if (intervalName.equals("On Date")) {

                            notificationHelper.expireReminder(noteId, dbReminderId, dbOrigRemMs);
                        } else {

                            notificationHelper.repeatReminder(noteId, dbReminderId, dbOrigRemMs);
                        }
                    }
                }

                // placeHolder equals dbOrigRemMs unless the stored date is in the past and the
                // interval repeats, in which case it holds the advanced date string.
                String placeHolder = computeNextDate(context, dbReminderId, intervalName, dbOrigRemMs,
                        interval, typeName, cdom, vdate);
                boolean betweenValidity = notificationHelper.shouldRepeatOn(vdate, placeHolder, intervalName);

                // For a one-time reminder, placeHolder is the stored date itself. If that date has
                // passed while the status is "Scheduled", the reminder is expired and listed as
                // missed. Otherwise it is armed unless its validity is over.
                if (intervalName.equals("On Date") && !remStatus.equals("Snoozed")) {

                    Calendar nextPlaceHolder;
                    Date parsedDate = dateParser.parseDateTime(placeHolder);
                    nextPlaceHolder = Calendar.getInstance();
                    nextPlaceHolder.setTime(parsedDate);
                    nextPlaceHolder.set(Calendar.SECOND, 0);
                    nextPlaceHolder.set(Calendar.MILLISECOND, 0);

                    if (handleMissedScheduled(context, nextPlaceHolder, noteId, dbReminderId, remStatus, dbOrigRemMs)) {

                        missedReminders.add(noteTitle);
                    } else {

                        if (!remStatus.equals("ValidityOver")) {

                            scheduleAlarm(context, dbReminderId, dbNaId, nextPlaceHolder,
                                    intervalName, interval, typeId, noteId, noteTitle, advMinutes);
                        }
                    }
                }

                // A date that moved forward means at least one occurrence went by unseen. For "On
                // Date", placeHolder always equals dbOrigRemMs, so one-time reminders are never
                // listed twice.
                if (!dbOrigRemMs.equals(placeHolder) && !remStatus.equals("ValidityOver") && !snoozeMissed) {

                    missedReminders.add(noteTitle);
                }

                // A repeating reminder inside its validity window gets the new date saved, its
                // alarms armed, and, if the date advanced, a repeatReminder record. Outside the
                // window it is expired.
                if (!intervalName.equals("On Date")) {

                    Calendar nextPlaceHolder;

                    if (betweenValidity) {

                        ReminderDao2 reminderHelper = new ReminderDao2(context);

                        reminderHelper.updateNextReminderDateTime(dbReminderId, placeHolder);

                        Date parsedDate = dateParser.parseDateTime(placeHolder);
                        nextPlaceHolder = Calendar.getInstance();
                        nextPlaceHolder.setTime(parsedDate);
                        nextPlaceHolder.set(Calendar.SECOND, 0);
                        nextPlaceHolder.set(Calendar.MILLISECOND, 0);

                        if (!remStatus.equals("ValidityOver")) {

                            scheduleAlarm(context, dbReminderId, dbNaId, nextPlaceHolder,
                                    intervalName, interval, typeId, noteId, noteTitle, advMinutes);

                            // The repeat is recorded against the old date dbOrigRemMs, not the new
                            // placeHolder.
                            if (!dbOrigRemMs.equals(placeHolder) && !snoozeMissed) {

                                notificationHelper.repeatReminder(noteId, dbReminderId, dbOrigRemMs);
                            }
                        }
                    } else {

                        notificationHelper.expireReminder(noteId, dbReminderId, dbOrigRemMs);
                    }
                }
            }
        }
        // The summary notification is posted only when at least one reminder was missed during
        // this run.
        if (!(missedReminders.size() == 0)) {

            hasMissed = true;
            showMissedNotification(context, missedReminders);
        }
    }

    /**
     * Arms the ping alarm at nextDate and, when advMinutes is not zero, an advance alarm derived
     * from that same time. Both share one intent carrying the reminder and notification ids.
     */
    public void scheduleAlarm(Context context, int dbReminderId, int dbNaId, Calendar nextDate,
                              String interval, int dbNoradFontStyleId, int typeId, int noteId,
                              String noteTitle, int advMinutes) {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(context, NotifierAlarmReceiver.class);
        alarmIntent.putExtra("REMINDER_ID", dbReminderId);
        alarmIntent.putExtra("NOTIFICATION_ID", dbNaId);

        String typeName = new ReminderTypeDao(context).getTypeName(typeId);

        alarmReceiver.scheduleActionAlarm(context, nextDate, alarmIntent, "com.teldemex.app.remindnote.ACTION_PING");

        if (advMinutes != 0) {
            alarmReceiver.scheduleAdvancedAlarm(context, nextDate, alarmIntent, advMinutes, "com.teldemex.app.remindnote.ACTION_ADV_REM");
        }
    }

    /**
     * Arms a single alarm with the snooze-preview action at the snooze time. This is the same
     * action that sendSnoozePreviews cancels.
     */
    public void scheduleSnooze(Context context, int dbReminderId, int dbNaId, Calendar nextDate) {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(context, NotifierAlarmReceiver.class);
        alarmIntent.putExtra("REMINDER_ID", dbReminderId);
        alarmIntent.putExtra("NOTIFICATION_ID", dbNaId);
        alarmIntent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");

        alarmReceiver.scheduleAlarm(context, nextDate, alarmIntent);
    }

    /**
     * Clears every snoozed reminder: each one is expired ("On Date") or repeated according to its
     * interval, and then deleted by id.
     */
    public void resetReminders(Context context) {

        ArrayList snoozedNotes = new ReminderDao3(context).getAllSnoozedReminders();

        // Loop through and reset
        if (snoozedNotes != null) {
            for (int i = 0; i < snoozedNotes.size(); i++) {
                // Null entries in the loaded list are skipped.
                if (snoozedNotes.get(i) != null) {

                    int remsId = ((Reminder2) snoozedNotes.get(i)).getReminderId();
                    int intervalId = ((Reminder2) snoozedNotes.get(i)).getReminderIntervalId();
                    int noteId = ((Reminder2) snoozedNotes.get(i)).getNoteId();
                    String origRemMs = ((Reminder2) snoozedNotes.get(i)).getNextReminderDateTime();
                    String strIntervalName = new ReminderIntervalDao(context).findById(intervalId).getName();

                    if (strIntervalName.equals("On Date")) {

                        notificationHelper.expireReminder(noteId, remsId, origRemMs);
                        notificationHelper.deleteReminder(remsId);
                    } else {

                        notificationHelper.repeatReminder(noteId, remsId, origRemMs);
                        notificationHelper.deleteReminder(remsId);
                    }
                }
            }
        }
    }
}
