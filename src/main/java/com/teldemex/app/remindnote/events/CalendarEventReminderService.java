/*
 * Turns calendar reminder broadcasts into notifications, an optional full-screen alarm screen and
 * optional spoken text, and handles the snooze, dismiss and email-guests actions that those
 * notifications send back to this same service. onHandleIntent creates the helpers, reads the
 * preferences through loadSettings, takes a wake lock and hands the intent to processIntent, which
 * releases the lock when it finishes. For a reminder, loadAlertEvents queries CalendarAlerts by
 * the alarm time taken from the intent's data URI. It then looks up each instance's title,
 * description, all-day flag and attendees, and passes the result to showReminders. showReminders
 * calls showNotification, then startAlarmActivity, then postNotification. The methods share
 * per-intent state through fields such as action, isSnoozed, alertSoundUri, vibratePattern and the
 * two notification builders, so loadSettings and the action assignment must happen before any
 * notification or speech step reads them.
 */
package com.teldemex.app.remindnote.events;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.ExtendedProperties;
import android.provider.CalendarContract.Instances;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import model.EventModel;
import model.EventProperty;

import com.teldemex.app.remindnote.CalendarAlarmActivity;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.SpeechHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * IntentService runs onHandleIntent for one intent at a time on its worker thread. One instance
 * can handle several intents in a row, so every field below holds the values left by the most
 * recent intent until they are reassigned.
 */
public class CalendarEventReminderService extends IntentService {

    /**
     * Created again for each intent in onHandleIntent. It supplies both notification builders and
     * the toast shown when the wake lock fails.
     */
    private AppHelper notificationHelper;
    /**
     * Used only in the "Snoozed for N minutes" text. Its value comes from the SNOOZED_INTERVAL
     * extra and falls back to defaultSnoozeInterval.
     */
    int snoozeMinutes = 0;
    /**
     * Reassigned for each alert row read in loadAlertEvents, and every instance query after that
     * loop uses the value from the final row.
     */
    int calendarId = 0;

    /**
     * The action of the current intent. speakReminder and checkVoiceAlert branch on it, so
     * processIntent must set it before either of them runs.
     */
    String action;
    /**
     * Raw lists filled together in loadAlertEvents: the alert row ids, and an EventModel per row
     * holding only the event id, begin and end.
     */
    ArrayList alertIds, alertEvents;
    DateFormatter dateFormatter;
    NotificationManager notificationManager;

    String audioUri;

    /**
     * These are only starting values, because loadSettings overwrites each of them from
     * preferences on every intent.
     */
    boolean alarmNoteEnabled = true, insistentAlarm = false, vibrateOnCall = false, voiceNoteEnabled = true, detailedVoiceNote = false, titleVoiceNote = true;
    /**
     * Recomputed from the telephony call state in speakReminder. When true, reminder speech is
     * suppressed.
     */
    boolean inCall = false;
    SharedPreferences preferences;

    /**
     * alertSoundUri is the sound handed to the builders and to startAlarmActivity. A null value,
     * set under do-not-disturb, means no sound is set.
     */
    android.net.Uri parsedAudioUri, alertSoundUri;
    String alarmType, snoozeMessage, dismissMessage, spokenText;
    /**
     * Read from preferences in onHandleIntent and defaults to 5 minutes. Both the snooze delay and
     * the SNOOZED_INTERVAL extra use it.
     */
    int defaultSnoozeInterval;
    /**
     * Loaded from R.array.alarm_type. Entry 0 is the default preference value. Matching entry 1
     * selects the full-screen alarm path and the partial wake lock.
     */
    String[] alarmTypes;

    /**
     * Stays null unless setVibratePattern fills it for vibrate ringer mode.
     */
    long[] vibratePattern;

    /**
     * On API 26 and later only channelBuilder is used, otherwise only compatBuilder. Every method
     * here checks the SDK level in the same way, so it reads the builder that
     * buildNotificationBuilder last assigned.
     */
    NotificationCompat.Builder compatBuilder, channelBuilder;
    Notification foregroundNotification;

    /**
     * Acquired in acquireWakeLock and released at the end of processIntent.
     */
    PowerManager.WakeLock wakeLock;
    RemindNoteApp app;

    SpeechHelper textToSpeech;

    /**
     * Set from the ringer mode in loadSettings. A reminder is spoken only in normal mode, and only
     * when do-not-disturb is off.
     */
    private boolean speakWhenNormal = false, speakWhenVibrate = false, doNotDisturb = false;

    boolean userActed = false;
    /**
     * Holds the FROM_POP_UP extra. When it is non-null, processIntent also sends the close request
     * to the alarm screen.
     */
    String fromPopUp = null;
    /**
     * Holds the IS_SNOOZED extra. It changes the notification text and the spoken prefix, and
     * makes loadAlertEvents keep only the snoozed event.
     */
    boolean isSnoozed = false;

    /**
     * The string is the name IntentService gives its worker thread.
     */
    public CalendarEventReminderService() {
        super("com.teldemex.app.remindnote.events.CalendarEventReminderService");
    }

    /**
     * loadAlertEvents reads these columns by position, so the order must stay fixed: 0 alert id, 1
     * event id, 2 begin, 3 end, 4 calendar id.
     */
    private static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.CalendarAlerts._ID,
            CalendarContract.CalendarAlerts.EVENT_ID,
            CalendarContract.CalendarAlerts.BEGIN,
            CalendarContract.CalendarAlerts.END,
            CalendarContract.CalendarAlerts.CALENDAR_ID};

    /**
     * Must run before any notification is built, because the builders consume alertSoundUri and
     * vibratePattern, which are derived here from preferences and the current ringer mode.
     */
    private void loadSettings() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        voiceNoteEnabled = preferences.getBoolean("voice_note", true);
        detailedVoiceNote = preferences.getBoolean("detailed_voice_note", false);
        titleVoiceNote = preferences.getBoolean("title_voice_note", true);
        doNotDisturb = preferences.getBoolean("do_not_disturb", false);

        alarmNoteEnabled = preferences.getBoolean("alarm_note", true);
        insistentAlarm = preferences.getBoolean("alarm_insistent", false);
        vibrateOnCall = preferences.getBoolean("vibrate_on_call", false);

        String defaultAudioPath = "content://settings/system/alarm_alert";
        // The system alarm-alert setting URI is used when the "audio" preference has never been
        // stored.
        audioUri = preferences.getString("audio", defaultAudioPath);

        alarmTypes = getApplicationContext().getResources().getStringArray(R.array.alarm_type);

        // Falls back to the first alarm type when the preference is unset.
        alarmType = preferences.getString("pref_alarm_type", alarmTypes[0]);

        // With alarm notes on, the stored audio URI is used unless it is empty, then the default
        // alarm sound. The notification sound is the last resort. Example: with audio set to ""
        // and no default alarm URI, the notification sound is used. With alarm notes off, the
        // notification sound is always used.
        if (alarmNoteEnabled) {
            if (!audioUri.equals("")) {
                parsedAudioUri = android.net.Uri.parse(audioUri);
                alertSoundUri = parsedAudioUri;
            } else
                alertSoundUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM);

            // Covers a null left by either branch above.
            if (alertSoundUri == null)
                alertSoundUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
        } else
            alertSoundUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Reset before the switch so that flags and the pattern from an earlier intent do not
        // carry over into this one.
        speakWhenNormal = false;
        speakWhenVibrate = false;
        vibratePattern = null;

        // With "do not disturb" on, the alert stays silent and is not spoken
        switch (audioManager.getRingerMode()) {
            // In silent mode neither speak flag is set and the pattern stays null, but the chosen
            // alertSoundUri is left as it is.
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (doNotDisturb) {
                    speakWhenVibrate = false;
                    alertSoundUri = null;
                } else
                    speakWhenVibrate = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (doNotDisturb) {
                    speakWhenNormal = false;
                    alertSoundUri = null;
                } else
                    speakWhenNormal = true;
                break;
        }

        // Must come after the switch, because it reads the speakWhenVibrate value set there.
        setVibratePattern();
    }

    /**
     * Only the builder for the running API level is replaced. The other field keeps whatever value
     * it had before.
     */
    private void buildNotificationBuilder(String contentText, String contentTitle, String contentUrl, String channelId, boolean isHighPriority) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelBuilder = notificationHelper.buildChannelNotification(getApplicationContext(), channelId, contentTitle, contentText, contentUrl, alertSoundUri, vibratePattern, null);
        else
            compatBuilder = notificationHelper.buildNotification(getApplicationContext(), contentTitle, contentText, contentUrl, alertSoundUri, vibratePattern, null, isHighPriority);
    }


    /**
     * Prepares the builder with action buttons and the tap target but does not post it.
     * postNotification posts it later, and startAlarmActivity may add a full-screen intent in
     * between. Every PendingIntent here uses (int) eventId as its request code.
     */
    private void showNotification(Uri alertUri, String uriData, String contentTitle, String contentText,
                                  String contentUrl, long alertTime, long eventEndTime, long eventId, String channelId,
                                  int hasAttendees, boolean isHighPriority) {

        PendingIntent snoozePendingIntent, launchActivityPendingIntent, emailGuestsPendingIntent = null;

        String emailGuest = getString(R.string.email_guests);

        // hasAttendees is 1 only when loadAlertEvents found at least one attendee row for the
        // event, and only then is the email-guests button added.
        if (hasAttendees == 1) {
            // Targets this service, so a tap comes back to processIntent as
            // ACTION_EMAIL_ATTENDEES, which forwards these extras to MainActivity.
            Intent emailAttendeesIntent = new Intent(getApplicationContext(), CalendarEventReminderService.class);
            emailAttendeesIntent.setAction("com.teldemex.app.remindnote.ACTION_EMAIL_ATTENDEES");
            emailAttendeesIntent.putExtra("EVENT_ID", eventId);
            emailAttendeesIntent.setData(alertUri);
            emailAttendeesIntent.putExtra("BEGIN", alertTime);
            emailAttendeesIntent.putExtra("END", eventEndTime);
            emailAttendeesIntent.putExtra("EMAIL_GUESTS", true);
            emailGuestsPendingIntent = PendingIntent.getService(getApplicationContext(), (int) eventId, emailAttendeesIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        // A tap returns to processIntent, which schedules the snooze only when this data URI has a
        // last segment and EVENT_ID is non-zero.
        Intent snoozeAlarmIntent = new Intent(getApplicationContext(), CalendarEventReminderService.class);
        snoozeAlarmIntent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE");
        snoozeAlarmIntent.putExtra("EVENT_ID", eventId);
        snoozeAlarmIntent.setData(alertUri);
        snoozePendingIntent = PendingIntent.getService(getApplicationContext(), (int) eventId, snoozeAlarmIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent launchActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        launchActivityIntent.setAction("com.teldemex.app.remindnote.ACTION_EVENT_NOTIFICATION_CLICKED");
        launchActivityIntent.putExtra("EVENT_ID", eventId);
        launchActivityIntent.putExtra("BEGIN", alertTime);
        launchActivityIntent.putExtra("END", eventEndTime);
        // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task.
        launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the begin and end times are current for this alert.
        launchActivityPendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) eventId, launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Must run before the actions are added below, because it assigns the builder that
        // receives them.
        buildNotificationBuilder(contentText, contentTitle, contentUrl, channelId, isHighPriority);

        // The email action is added before snooze, so it comes first among the buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (emailGuestsPendingIntent != null)
                channelBuilder.addAction(R.drawable.ic_stat_email_guests, emailGuest, emailGuestsPendingIntent);

            channelBuilder.addAction(R.drawable.ic_snooze_white_24dp, getString(R.string.snooze), snoozePendingIntent);
        } else {
            if (emailGuestsPendingIntent != null)
                compatBuilder.addAction(R.drawable.ic_stat_email_guests, emailGuest, emailGuestsPendingIntent);

            compatBuilder.addAction(R.drawable.ic_snooze_white_24dp, getString(R.string.snooze), snoozePendingIntent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelBuilder.setContentIntent(launchActivityPendingIntent);
        else
            compatBuilder.setContentIntent(launchActivityPendingIntent);
    }

    /**
     * Dispatches on the intent's action. Reminder broadcasts show events, while the snooze,
     * dismiss and email actions come from notification buttons. Only the reminder branch, and not
     * the dismiss, snooze or email actions, depends on calendar alert data.
     */
    private synchronized void processIntent(Intent intent) {

        fromPopUp = intent.getStringExtra("FROM_POP_UP");
        isSnoozed = intent.getBooleanExtra("IS_SNOOZED", false);
        // defaultSnoozeInterval has already been read in onHandleIntent, so the fallback is the
        // user's setting.
        snoozeMinutes = intent.getIntExtra("SNOOZED_INTERVAL", defaultSnoozeInterval);

        action = intent.getAction();

        Uri alertUri = intent.getData();

        // An intent without data skips every branch and only reaches the wake lock release at the
        // end.
        if (alertUri != null) {

            // For reminder broadcasts the last path segment is the alarm time that loadAlertEvents
            // matches against CalendarAlerts.ALARM_TIME.
            String uriData = alertUri.getLastPathSegment();

            if (action.equals(CalendarContract.ACTION_EVENT_REMINDER)) {

                // A snoozed reminder carries the EVENT_ID set in the snooze branch, so
                // loadAlertEvents keeps only that event even if others share the alarm time.
                if (isSnoozed) {
                    long snoozedEventId = intent.getLongExtra("EVENT_ID", 0);
                    loadAlertEvents(alertUri, isSnoozed, snoozedEventId);
                } else
                    loadAlertEvents(alertUri, false, 0);

            } else if (action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE")) {

                userActed = true;

                long eventId = intent.getLongExtra("EVENT_ID", 0);

                // An EVENT_ID of 0 means the extra was missing, so the "deleted" message is spoken
                // instead and nothing is rescheduled.
                if (uriData != null && eventId != 0) {

                    checkVoiceAlert(eventId);

                    CalendarEventReminderReceiver calendarEventReminderReceiver = new CalendarEventReminderReceiver();

                    // The snooze fires defaultSnoozeInterval minutes from now. Example: 10:00 with
                    // the default 5 gives 10:05.
                    Calendar snoozeTime = Calendar.getInstance();
                    snoozeTime.add(Calendar.MINUTE, defaultSnoozeInterval);

                    // Built as a reminder broadcast with IS_SNOOZED, SNOOZED_INTERVAL, EVENT_ID
                    // and the original data URI, which are exactly the values the reminder branch
                    // above reads.
                    Intent snoozeIntent = new Intent(getApplicationContext(), CalendarEventReminderReceiver.class);
                    snoozeIntent.setAction(CalendarContract.ACTION_EVENT_REMINDER);
                    snoozeIntent.putExtra("EVENT_ID", eventId);
                    snoozeIntent.putExtra("IS_SNOOZED", true);
                    snoozeIntent.putExtra("SNOOZED_INTERVAL", defaultSnoozeInterval);
                    snoozeIntent.setData(alertUri);

                    calendarEventReminderReceiver.scheduleReminder(getApplicationContext(), snoozeTime, snoozeIntent);

                    snoozeMessage = getApplicationContext().getResources().getString(R.string.cal_event_snoozed);

                    // Null arguments are enough here, because for the snooze action speakReminder
                    // speaks only snoozeMessage.
                    speakReminder(null, null, null);

                } else {
                    snoozeMessage = getApplicationContext().getResources().getString(R.string.cal_event_deleted);
                    speakReminder(null, null, null);
                }

                // (int) eventId is the same id postNotification used, so this removes that event's
                // notification.
                notificationManager.cancel((int) eventId);

            } else if (action.equals("com.teldemex.app.remindnote.ACTION_DISMISS")) {

                userActed = true;

                long eventId = intent.getLongExtra("EVENT_ID", 0);

                if (uriData != null && eventId != 0) {

                    checkVoiceAlert(eventId);

                    CalendarEventReminderReceiver calendarEventReminderReceiver = new CalendarEventReminderReceiver();

                    // Carries the event id and alert URI that cancelReminder receives.
                    Intent reminderIntent = new Intent(getApplicationContext(), CalendarEventReminderReceiver.class);
                    reminderIntent.putExtra("EVENT_ID", eventId);
                    reminderIntent.setData(alertUri);

                    calendarEventReminderReceiver.cancelReminder(getApplicationContext(), reminderIntent);

                    dismissMessage = getApplicationContext().getResources().getString(R.string.cal_event_dismissed);

                    speakReminder(null, null, null);

                } else {
                    dismissMessage = getApplicationContext().getResources().getString(R.string.cal_event_deleted);
                    speakReminder(null, null, null);
                }

                notificationManager.cancel((int) eventId);

            } else if (action.equals("com.teldemex.app.remindnote.ACTION_EMAIL_ATTENDEES")) {

                // These extras are copied into the MainActivity intent, and EMAIL_GUESTS is always
                // set to true there.
                long eventId = intent.getLongExtra("EVENT_ID", 0);
                long alertTime = intent.getLongExtra("BEGIN", 0);
                long eventEndTime = intent.getLongExtra("END", 0);
                boolean emailAttendees = intent.getBooleanExtra("EMAIL_GUESTS", false);

                Intent emailAttendeesActivity = new Intent(getApplicationContext(), MainActivity.class);
                emailAttendeesActivity.setAction("com.teldemex.app.remindnote.ACTION_EMAIL_ATTENDEES_CLICKED");
                emailAttendeesActivity.putExtra("EVENT_ID", eventId);
                emailAttendeesActivity.putExtra("BEGIN", alertTime);
                emailAttendeesActivity.putExtra("END", eventEndTime);
                emailAttendeesActivity.putExtra("EMAIL_GUESTS", true);
                emailAttendeesActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(emailAttendeesActivity);

                // Removes the reminder notification once the email screen is opened.
                notificationManager.cancel((int) eventId);
            }

            // FROM_POP_UP marks a request sent from the alarm screen. FINISH_ACTIVITY tells that
            // screen to close. setSkipLockOnReturn(true) is called before every launch of
            // CalendarAlarmActivity.
            if (fromPopUp != null) {
                final Intent closeAlarm = new Intent(getApplicationContext(), CalendarAlarmActivity.class);
                closeAlarm.putExtra("com.teldemex.app.remindnote.FINISH_ACTIVITY", true);
                closeAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                app.setSkipLockOnReturn(true);
                startActivity(closeAlarm);
            }
        }

        // Runs for every intent, including those without data, so the lock taken in onHandleIntent
        // is not held after this call.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

    }

    /**
     * Requires both calendar permissions, otherwise nothing is queried or shown. It makes two
     * passes: it collects alerts at the alarm time, then enriches each from Instances and
     * Attendees and shows them.
     */
    private void loadAlertEvents(android.net.Uri alertUri, boolean isSnoozed, long snoozedEventId) {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {

            alertIds = new ArrayList();
            alertEvents = new ArrayList();

            String uriData = alertUri.getLastPathSegment();
            // The last URI segment is bound as the ALARM_TIME value in the selection below.
            String[] whereClause = {uriData};

            // Alerts that fire at the alarm time carried in the intent data
            Cursor benchSeatcursor = getApplicationContext().getContentResolver().query(CalendarAlerts.CONTENT_URI, EVENT_PROJECTION, CalendarAlerts.ALARM_TIME + "=?", whereClause, null);

            if (benchSeatcursor != null) {
                if (benchSeatcursor.moveToFirst()) {

                    do {

                        int alertId = benchSeatcursor.getInt(0);
                        // The event id is read with getInt and widened to long.
                        long eventId = benchSeatcursor.getInt(1);
                        long alertTime = benchSeatcursor.getLong(2);
                        long eventEndTime = benchSeatcursor.getLong(3);
                        calendarId = benchSeatcursor.getInt(4);

                        EventModel event = new EventModel();
                        alertIds.add(alertId);
                        event.setEventId(eventId);
                        event.setBegin(alertTime);
                        event.setEnd(eventEndTime);

                        alertEvents.add(event);

                    } while (benchSeatcursor.moveToNext());
                }
            }
            benchSeatcursor.close();

            // Rebuilt on every call, so only the events found for this alarm time are shown.
            pendingReminders = new ArrayList();

            // Only the reminder action reaches this point, and snoozed re-deliveries arrive with
            // that same action.
            if (action.equals(CalendarContract.ACTION_EVENT_REMINDER))
                try {

                    for (int i = 0; i < alertEvents.size(); i++) {

                        long eventId = ((EventModel) alertEvents.get(i)).getEventId();
                        long alertTime = ((EventModel) alertEvents.get(i)).getBegin();
                        long eventEndTime = ((EventModel) alertEvents.get(i)).getEnd();

                        EventModel event = null;

                        // Rows with event id 0 are skipped.
                        if (eventId != 0) {

                            Uri instancesUri = Instances.CONTENT_URI;
                            Uri.Builder instancesUriBuilder = instancesUri.buildUpon();

                            // The Instances URI takes the begin and end as path segments. The
                            // selection then narrows the result to the exact calendar, event,
                            // begin and end.
                            ContentUris.appendId(instancesUriBuilder, alertTime);
                            ContentUris.appendId(instancesUriBuilder, eventEndTime);

                            Uri uri = instancesUriBuilder.build();

                            String[] instancesProjection = new String[]{String.valueOf(calendarId), String.valueOf(eventId), String.valueOf(alertTime), String.valueOf(eventEndTime)};

                            Cursor cursor = getApplicationContext().getContentResolver().query(uri, null,
                                    "(" + CalendarContract.Instances.CALENDAR_ID + " = ? AND " + CalendarContract.Instances.EVENT_ID + "= ? " +
                                            " AND " + CalendarContract.Instances.BEGIN + "= ? " + " AND " + CalendarContract.Instances.END + "= ? " + ")",
                                    instancesProjection, null);

                            // Only the first matching row is used. No match leaves event null, so
                            // that alert is not shown.
                            if (cursor.moveToNext()) {

                                String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
                                String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION));
                                int isAllDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY));

                                // Without snooze every event is kept. With snooze only the event
                                // whose id equals snoozedEventId is kept.
                                if (!isSnoozed) {
                                    event = new EventModel();
                                    event.setEventId(eventId);
                                    event.setTitle(title);
                                    event.setDescription(description);
                                    event.setBegin(alertTime);
                                    event.setEnd(eventEndTime);
                                    event.setAllDay(isAllDay);
                                } else if (snoozedEventId == eventId) {
                                    event = new EventModel();
                                    event.setEventId(eventId);
                                    event.setTitle(title);
                                    event.setDescription(description);
                                    event.setBegin(alertTime);
                                    event.setEnd(eventEndTime);
                                    event.setAllDay(isAllDay);
                                }
                            }

                            cursor.close();

                            if (event != null) {
                                Uri uriGuestEvent = Attendees.CONTENT_URI;
                                String[] whereClauseGuestEvent = new String[]{String.valueOf(eventId)};

                                Cursor cursorAttendeeEvents = getApplicationContext().getContentResolver().query(uriGuestEvent, null, "(" + Attendees.EVENT_ID + " = ? "
                                        + ")", whereClauseGuestEvent, null);

                                // Any attendee row sets the flag to 1, and showNotification uses
                                // that flag to add the email-guests button.
                                if (cursorAttendeeEvents.getCount() > 0)
                                    event.setHasAttendeeData(1);
                                else
                                    event.setHasAttendeeData(0);

                                cursorAttendeeEvents.close();
                            }

                            if(event != null)
                                pendingReminders.add(event);
                        }
                    }

                    // Nothing is shown when no alert survives the filters.
                    if (pendingReminders.size() > 0)
                        showReminders(pendingReminders, alertUri);

                } catch (Exception e) {
                    // An exception in any lookup or display step ends the loop, so events after
                    // the failing one are not shown.
                    Log.e("CalendarEventReminderService", "Failed to load or show calendar reminders", e);
                }
        }
    }

    /**
     * Filled in loadAlertEvents and handed to showReminders.
     */
    ArrayList pendingReminders;

    /**
     * Shows each pending reminder in order, then optionally speaks it. The full-screen alarm is
     * used only for a single reminder when the second alarm type is selected.
     */
    private void showReminders(ArrayList pendingReminders, android.net.Uri alertUri) {

        String uriData = alertUri.getLastPathSegment();

        for (int i = 0; i < pendingReminders.size(); i++) {

            long eventId = ((EventModel) pendingReminders.get(i)).getEventId();
            long alertTime = ((EventModel) pendingReminders.get(i)).getBegin();
            long eventEndTime = ((EventModel) pendingReminders.get(i)).getEnd();
            String title = ((EventModel) pendingReminders.get(i)).getTitle();
            String body = ((EventModel) pendingReminders.get(i)).getDescription();
            int isAllDay = ((EventModel) pendingReminders.get(i)).getAllDay();
            int hasAttendees = ((EventModel) pendingReminders.get(i)).getHasAttendeeData();

            String contentText, contentTitle, contentUrl;

            // A null title or description becomes "", so the text and speech never contain "null".
            if (title == null)
                title = "";

            if (body == null)
                body = "";

            contentTitle = title;
            contentUrl = body;

            String updateDate;

            // For all-day events, begin and end are converted through toUtcMillis, with false for
            // the start and true for the end, before the range is formatted.
            if (isAllDay == 1) {
                long utc_start = dateFormatter.toUtcMillis(alertTime, false);
                long utc_end = dateFormatter.toUtcMillis(eventEndTime, true);
                updateDate = dateFormatter.formatDateRange(utc_start, utc_end, getApplicationContext());
            } else
                updateDate = dateFormatter.formatDateRange(alertTime, eventEndTime, getApplicationContext());

            // Two or more reminders at the same alarm time always get plain notifications on
            // "RN_EVE_CH_01". Example snoozed text: "Event @ <range>\n Snoozed for 5 minutes".
            if (alarmType.equals(alarmTypes[1]) && pendingReminders.size() == 1) {

                if (isSnoozed) {
                    if (isAllDay == 1)
                        contentText = "All Day Event - " + updateDate + "\n Snoozed for " + snoozeMinutes + " minutes";
                    else
                        contentText = "Event @ " + updateDate + "\n Snoozed for " + snoozeMinutes + " minutes";
                } else if (isAllDay == 1)
                    contentText = "All Day Event @ " + updateDate;
                else
                    contentText = "Event @ " + updateDate;

                // The order matters. showNotification builds the builder, startAlarmActivity
                // cancels the old notification and adds the full-screen intent to that same
                // builder, and postNotification then posts it.
                showNotification(alertUri, uriData, contentTitle, contentText, contentUrl, alertTime, eventEndTime, eventId, "RN_AL_SCH_CH_01", hasAttendees, true);

                startAlarmActivity(alertUri, uriData, contentTitle, contentText, contentUrl, alertTime, eventEndTime, eventId, hasAttendees);

                postNotification(eventId);
            } else {
                if (isSnoozed) {
                    if (isAllDay == 1)
                        contentText = "Snoozed - All Day Event @ " + updateDate;
                    else
                        contentText = "Snoozed - Event @ " + updateDate;

                } else if (isAllDay == 1)
                    contentText = "All Day Event @ " + updateDate;
                else
                    contentText = "Event @ " + updateDate;

                // The non-alarm path posts at normal priority without a full-screen intent.
                showNotification(alertUri, uriData, contentTitle, contentText, contentUrl, alertTime, eventEndTime, eventId, "RN_EVE_CH_01", hasAttendees, false);

                postNotification(eventId);
            }

            // checkVoiceAlert runs before speaking so an event's voice-alert property can turn
            // speech off. Once cleared, voiceNoteEnabled stays false for the rest of this loop,
            // until loadSettings runs for the next intent.
            checkVoiceAlert(eventId);
            speakReminder(contentTitle, contentUrl, contentText);
        }
    }

    /**
     * Only vibrate ringer mode with do-not-disturb off sets speakWhenVibrate, so only then does a
     * pattern exist.
     */
    private void setVibratePattern() {

        if (speakWhenVibrate) {
            // The first entry is a delay, then on and off alternate: wait 2s, vibrate 2s, wait 2s,
            // vibrate 2s, wait 2s. That is 10 seconds with two pulses. In any other mode
            // vibratePattern stays null.
            long[] pattern = new long[]{2000, 2000, 2000, 2000, 2000};
            vibratePattern = pattern;
        }
    }

    /**
     * Posts the builder prepared by showNotification under id (int) eventId, so a later post for
     * the same event replaces the earlier one.
     */
    private void postNotification(long eventId) {

        try {
            int notificationId = (int) eventId;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Notification channelSoundNotification = channelBuilder.build();
                // Setting defaults to 0 clears the default sound, vibration and lights flags, so
                // only the sound and pattern given to the builder apply.
                channelSoundNotification.defaults = 0;
                // FLAG_INSISTENT makes the notification sound repeat until the notification is
                // cancelled or the notification window is opened.
                if (insistentAlarm)
                    channelSoundNotification.flags |= Notification.FLAG_INSISTENT;
                notificationManager.notify(notificationId, channelSoundNotification);

            } else {

                Notification defaultSoundNotification = compatBuilder.build();
                defaultSoundNotification.defaults = 0;
                if (insistentAlarm)
                    defaultSoundNotification.flags |= Notification.FLAG_INSISTENT;
                notificationManager.notify(notificationId, defaultSoundNotification);

            }
        } catch (Exception e) {
            // A failed post is logged, and the caller goes on to the voice steps.
            Log.e("CalendarEventReminderService", "Failed to post reminder notification", e);
        }
    }

    /**
     * Any existing notification for the event is cancelled first, so only the one posted next
     * stays, under the same id. The PendingIntent uses the event id as request code, so each
     * event has its own PendingIntent and FLAG_UPDATE_CURRENT replaces only its own extras.
     */
    private void startAlarmActivity(Uri alertUri, String uriData, String contentTitle, String contentText, String contentUrl, long alertTime, long eventEndTime, long eventId, int hasAttendees) {

        notificationManager.cancel((int) eventId);

        Intent launchAlarm = new Intent(getApplicationContext(), CalendarAlarmActivity.class);
        launchAlarm.setData(alertUri);
        launchAlarm.putExtra("EVENT_ID", eventId);
        launchAlarm.putExtra("BEGIN", alertTime);
        launchAlarm.putExtra("END", eventEndTime);
        launchAlarm.putExtra("CAL_EVE_TITLE", contentTitle);
        launchAlarm.putExtra("CAL_EVE_DATE_TIME", contentText);
        launchAlarm.putExtra("CAL_EVE_MSG", contentUrl);
        launchAlarm.putExtra("CAL_ALERT_URI_LP_SEG", uriData);
        launchAlarm.putExtra("HAS_ATTENDEE_DATA", hasAttendees);
        launchAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Set before the full-screen launch, matching the same call made in processIntent before
        // the close request.
        app.setSkipLockOnReturn(true);

        PendingIntent alarmPendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) eventId, launchAlarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // High priority and the "alarm" category are set on the builder that postNotification
            // will build next.
            channelBuilder.setPriority(Notification.PRIORITY_HIGH);
            channelBuilder.setCategory("alarm");

            // With do-not-disturb active, alertSoundUri is null, so the builder keeps whatever
            // sound it already had.
            if (alertSoundUri != null)
                channelBuilder.setSound(alertSoundUri);

            channelBuilder.setFullScreenIntent(alarmPendingIntent, true);

        } else {
            compatBuilder.setPriority(Notification.PRIORITY_HIGH);
            compatBuilder.setCategory("alarm");

            if (alertSoundUri != null)
                compatBuilder.setSound(alertSoundUri);
            compatBuilder.setFullScreenIntent(alarmPendingIntent, true);
        }
    }

    /**
     * Checks the call state first. Ringing or off-hook sets inCall, which blocks reminder speech,
     * and gives a one-second vibration when vibrate_on_call is on. For snooze or dismiss only the
     * stored message is spoken, so the arguments may be null.
     */
    private void speakReminder(String contentTitle, String contentUrl, String contentText) {

        int phoneCallState = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        switch (phoneCallState) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (vibrateOnCall)
                    vibrator.vibrate(1000);
                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                if (vibrateOnCall)
                    vibrator.vibrate(1000);

                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                inCall = false;
                break;
        }

        // If the speech helper was never created, nothing is spoken. The call-state vibration
        // above still happens.
        if (textToSpeech != null)

            if (action.equals(CalendarContract.ACTION_EVENT_REMINDER)) {

                // A reminder is spoken only in normal ringer mode, with voice notes enabled for
                // the app and the event, and outside a call.
                if (speakWhenNormal && voiceNoteEnabled && !inCall) {

                    if (isSnoozed)
                        spokenText = getApplicationContext().getResources().getString(R.string.snoozed_cal);
                    else
                        spokenText = getApplicationContext().getResources().getString(R.string.cal);

                    // Every "-" becomes "to", so a range such as "10:00 - 11:00" is read as "10:00
                    // to 11:00".
                    String modContentText = contentText.replace("-","to");

                    // The detailed form appends the title and description, and is used only when a
                    // description exists. Otherwise the title is added when title_voice_note is
                    // on, else only the prefix and time text are spoken.
                    if (detailedVoiceNote && contentUrl != null && !contentUrl.equals("")) {
                        spokenText = spokenText + " " + modContentText + ",    " + contentTitle + " " + contentUrl;
                        textToSpeech.speak(spokenText);
                    } else if (titleVoiceNote) {
                        spokenText = spokenText + " " + modContentText + ",    " + contentTitle;
                        textToSpeech.speak(spokenText);
                    } else {
                        spokenText = spokenText + " " + modContentText;
                        textToSpeech.speak(spokenText);
                    }
                }
            } else if (action.equals("com.teldemex.app.remindnote.ACTION_DISMISS"))
                textToSpeech.speak(dismissMessage);
            else if (action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE"))
                textToSpeech.speak(snoozeMessage);

    }

    /**
     * Reads the event's extended properties, and any property whose name contains
     * "event_voice_alert" with value 0 turns voice notes off for the rest of this intent. The last
     * matching property wins. A value that is not a number makes Integer.parseInt throw.
     */
    private void checkVoiceAlert(long eventId) {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {

            Uri eventPropUri = ExtendedProperties.CONTENT_URI;
            String[] eventPropWhereClause = new String[]{String.valueOf(eventId)};

            Cursor cursorEventProp = getApplicationContext().getContentResolver().query(eventPropUri, null, "(" + ExtendedProperties.EVENT_ID + " = ? "
                    + ")", eventPropWhereClause, null);

            ArrayList propertyArray = new ArrayList();

            while (cursorEventProp.moveToNext()) {

                String propName = cursorEventProp.getString(cursorEventProp.getColumnIndex(ExtendedProperties.NAME));
                String propValue = cursorEventProp.getString(cursorEventProp.getColumnIndex(ExtendedProperties.VALUE));

                EventProperty property = new EventProperty();
                property.setEventId(eventId);
                property.setName(propName);
                property.setValue(propValue);

                propertyArray.add(property);
            }

            cursorEventProp.close();

            // Defaults to 1, so an event without the property leaves voiceNoteEnabled unchanged.
            int voiceAlertValue = 1;

            for (int j = 0; j < propertyArray.size(); j++) {
                EventProperty property = (EventProperty) propertyArray.get(j);

                String name = ((EventProperty) propertyArray.get(j)).getName();
                if (name.contains("event_voice_alert")) {
                    String value = ((EventProperty) propertyArray.get(j)).getValue();
                    voiceAlertValue = Integer.parseInt(value);
                }
            }

            // This can only clear voiceNoteEnabled and never sets it back to true.
            if (voiceAlertValue == 0 && (action.equals(CalendarContract.ACTION_EVENT_REMINDER) || action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE") || action.equals("com.teldemex.app.remindnote.ACTION_DISMISS")))
                voiceNoteEnabled = false;
        }
    }

    /**
     * With the second alarm type only a partial lock is taken, which keeps the CPU running. Any
     * other type takes a full lock with ACQUIRE_CAUSES_WAKEUP, which also turns the screen on. It
     * is acquired without a timeout and released in processIntent.
     */
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        try {

            if (alarmType.equals(alarmTypes[1])) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RN:WL_REM_SER");
            } else {
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "RN:WL_REM_SER");
            }

            wakeLock.acquire();

        } catch (Exception e) {
            // On failure a toast is shown and wakeLock may stay null, which the release in
            // processIntent allows for.
            notificationHelper.showLongToast(getApplicationContext(), "Looks like calendar event service wakelock encountered exception");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Creates the speech helper only if it does not exist yet.
        if (textToSpeech == null)
            textToSpeech = new SpeechHelper(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On API 26 and later the service runs in the foreground under the fixed id 99999 on
        // "RN_EVE_FS_CH_01". From API 31 the media playback type is passed.
        // buildNotificationBuilder later replaces channelBuilder, so this builder only backs the
        // foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelBuilder = new NotificationCompat.Builder(getApplicationContext(), "RN_EVE_FS_CH_01")
                    .setSmallIcon(R.drawable.ic_calendar_notification)
                    .setAutoCancel(true)
                    .setContentTitle("Remind Note Service");

            foregroundNotification = channelBuilder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                this.startForeground(99999, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            else
                this.startForeground(99999, foregroundNotification);
        }

        if (textToSpeech == null)
            textToSpeech = new SpeechHelper(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The order matters: helpers, then loadSettings, then the wake lock, which reads alarmType.
     * Then defaultSnoozeInterval is read, because processIntent uses it as a fallback.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        notificationHelper = new AppHelper(getApplicationContext());
        dateFormatter = new DateFormatter(getApplicationContext());

        if (textToSpeech == null)
            textToSpeech = new SpeechHelper(getApplicationContext());

        app = (RemindNoteApp) getApplicationContext();

        loadSettings();

        acquireWakeLock();
        // Clears any speech still pending from an earlier intent before this one is processed.
        textToSpeech.flushSpeech();

        defaultSnoozeInterval = preferences.getInt("prefCustomSnoozeInterval", 5);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        processIntent(intent);
    }
}
