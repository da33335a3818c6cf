/*
 * Turns reminder alarm intents into notifications, spoken alerts and schedule updates, one intent
 * at a time on the IntentService worker thread. Each intent goes through onHandleIntent, which
 * builds the helpers, reads preferences and ringer mode into fields, takes a wake lock, then calls
 * handleAction. handleAction loads the reminder, its note and its category, then branches on the
 * action string: ping, snooze preview and advance reminder post a notification
 * (prepareNotification, optionally setFullScreenAlarm, then showNotification), while snooze,
 * dismiss, done and greeting change the reminder's state and cancel the notification. These
 * methods share fields such as action, reminderCategory, title, note and the current builder, so
 * they must run in that order. announce reads text fields set earlier in the same branch.
 */
package com.teldemex.app.remindnote.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import model.Note;
import model.NoteImage;
import model.Reminder2;
import model.VoiceFile;

import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.ReminderAlarmActivity;

import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.SpeechHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;

import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.ReminderIntervalDao;
import app.db.ReminderTypeDao;
import app.db.VoiceFileDao;

public class NotifierService extends IntentService {
    /**
     * Assigned in onHandleIntent and again in setFullScreenAlarm; used to post and cancel
     * notifications by the NOTIFICATION_ID extra.
     */
    NotificationManager notificationManager;
    Notification notification;
    /**
     * Only one builder is used per device: channelBuilder on Android 8 and later, legacyBuilder
     * below. The foreground notification in onCreate also uses channelBuilder, but
     * buildNotification later replaces it with the reminder notification.
     */
    NotificationCompat.Builder channelBuilder;
    NotificationCompat.Builder legacyBuilder;
    /**
     * action holds the current intent's action; prepareNotification, showNotification and announce
     * branch on it. The text fields are filled by the handleAction branch that runs before
     * announce.
     */
    String title,note,headline,reminderType,reminderCategory,action,spokenText,alarmType,snoozeText,dismissText,doneText,alertText,greetingText,birthdayCategory,anniversaryCategory;
    /**
     * These defaults are overwritten by loadPreferences on every intent, so a change made for one
     * reminder, such as voiceNoteEnabled set to false, lasts only for that intent.
     */
    boolean voiceNoteEnabled=true,detailedVoiceNote=false,titleVoiceNote=false,alarmNoteEnabled=true,alarmInsistent=false,validForFuture,vibrateOnCall=false,onCall=false;
    /**
     * soundEnabled and vibrateMode come only from the ringer mode and the do-not-disturb
     * preference, and speech also depends on soundEnabled.
     */
    private boolean soundEnabled=false,vibrateMode=false,doNotDisturb=false,isDue=false,handled=false;
    Bitmap largeIcon=null;
    SharedPreferences prefs;
    String [] alarmTypes;
    RemindNoteApp app;
    Uri parsedSoundUri,soundUri;	long[] vibratePattern;
    private DateFormatter timeHelper;
    private AppHelper reminderScheduler;
    /**
     * Snooze length in minutes, read from prefCustomSnoozeInterval with a default of 5.
     */
    int snoozeMinutes;
    String audioUri;
    SpeechHelper speechHelper;
    /**
     * Taken in acquireWakeLock and released at the end of handleAction once all work for the
     * intent is done.
     */
    PowerManager.WakeLock wakeLock;
    public NotifierService(){
        // The name passed to IntentService names its worker thread.
        super("com.teldemex.app.remindnote.util.NotifierService");
    }

    /**
     * Runs at the start of each intent, because the fields keep their values while the service
     * instance lives and the settings can change between alarms.
     */
    private void loadPreferences(){
        prefs  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        voiceNoteEnabled = prefs.getBoolean("voice_note",true);
        detailedVoiceNote = prefs.getBoolean("detailed_voice_note",false);
        titleVoiceNote = prefs.getBoolean("title_voice_note",true);
        doNotDisturb = prefs.getBoolean("do_not_disturb",false);
        alarmNoteEnabled = prefs.getBoolean("alarm_note",true);
        alarmInsistent =prefs.getBoolean("alarm_insistent",false);
        vibrateOnCall = prefs.getBoolean("vibrate_on_call",false);
        audioUri =prefs.getString("audio","content://settings/system/alarm_alert");
        // alarmTypes[1] selects the full-screen alarm path in handleAction and a partial wake lock
        // in acquireWakeLock. Any other value takes the normal notification path.
        alarmTypes = getApplicationContext().getResources().getStringArray(R.array.alarm_type);
        alarmType= prefs.getString("pref_alarm_type", alarmTypes[0]);
        Exception fallback;
        // Sound choice: with alarm_note on and a non-empty audio setting, that setting is parsed
        // as the sound. With an empty setting, or if parsing leaves soundUri null, the default
        // notification sound is used. With alarm_note off, the default notification sound is
        // always chosen.
        if(alarmNoteEnabled){
            if(!audioUri.equals("")){
                try{
                    parsedSoundUri = Uri.parse(audioUri);
                    soundUri = parsedSoundUri;
                }catch(Exception badUri){
                    soundUri =null;
                }
            }else{
                try{soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);}catch(Exception fallback2){}
            }
            if(soundUri == null){
                try{soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);}catch(Exception noUri2){fallback = noUri2;}
            }

        }else{
            try{soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);}catch(Exception noUri2){fallback = noUri2;}

        }
        AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Reset before the switch so that flags and a vibrate pattern from an earlier intent do
        // not carry over. In silent mode soundUri is kept, but soundEnabled and vibrateMode both
        // stay false.
        soundEnabled = false;vibrateMode = false;vibratePattern = null;
        // Do-not-disturb drops the sound in normal and vibrate ringer modes; silent mode leaves both off
        switch(audioMgr.getRingerMode()){
            case AudioManager.RINGER_MODE_NORMAL:
                if(doNotDisturb){
                    soundEnabled = false;soundUri=null;
                }else
                    soundEnabled =true;	break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if(doNotDisturb){
                    vibrateMode = false;soundUri=null;
                }else
                    vibrateMode = true;	break;
        }
        // Must run after the switch because the pattern depends on vibrateMode.
        setVibratePattern();
    }
    /**
     * Replaces the builder field, so later calls to addAction, setContentIntent and
     * setFullScreenIntent apply to this new builder. The title comes from the title field, not a
     * parameter. isCriticalAlarm reaches only the pre-Android 8 builder; on newer versions the
     * channel id carries that choice.
     */
    private void buildNotification(String headline,String note,String channelId, boolean isCriticalAlarm){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelBuilder = reminderScheduler.buildChannelNotification(getApplicationContext(),channelId,title,headline,note,soundUri,vibratePattern,largeIcon);
        }else{
            legacyBuilder = reminderScheduler.buildNotification(getApplicationContext(),title,headline,note,soundUri,vibratePattern,largeIcon,isCriticalAlarm);
        }

    }

    /**
     * Returns null when the note has no stored image or no bytes, and BitmapFactory.decodeStream
     * also returns null for bytes it cannot decode. Null simply means no large icon.
     */
    private Bitmap loadNoteImage(Context ctx,int noteId){
        byte[] rawBytes=null;
        Bitmap output=null;
        NoteImage noteImage = new PicDao(ctx).getPicByNote(noteId);
        if(noteImage != null && noteImage.getImageBytes()!=null){
            rawBytes = noteImage.getImageBytes();
            InputStream byteStream = new ByteArrayInputStream(rawBytes);
            output=BitmapFactory.decodeStream(byteStream);
        }
        return output;
    }
    private void prepareNotification(Intent intent,String note,String triggerDateTime,String headline,String channelId,boolean isCriticalAlarm){
        // Missing extras default to 1, so intents without ids share notification and request code
        // 1.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID",1);
        int reminderId = intent.getIntExtra("REMINDER_ID",1);
        PendingIntent doneIntent = null,snoozeIntent = null;
        // Advance reminders get no Done or Snooze buttons; only the actual reminder can be
        // completed or snoozed.
        if(!action.equals("com.teldemex.app.remindnote.ACTION_ADV_REM")){
            Intent tmpIntent = new Intent(getApplicationContext(),NotifierService.class);
            tmpIntent.setAction("com.teldemex.app.remindnote.ACTION_DONE");
            tmpIntent.putExtra("REMINDER_ID",reminderId);
            tmpIntent.putExtra("NOTIFICATION_ID",notificationId);
            tmpIntent.putExtra("REMINDER_DATE_TIME",triggerDateTime);
            // Done, snooze and greeting PendingIntents share notificationId as request code. Each
            // Intent carries a different action, so Android treats them as distinct PendingIntents
            // and none overwrites another.
            doneIntent = PendingIntent.getService(getApplicationContext(),notificationId,tmpIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

            tmpIntent = new Intent(getApplicationContext(),NotifierService.class);
            tmpIntent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE");
            tmpIntent.putExtra("REMINDER_ID",reminderId);
            tmpIntent.putExtra("NOTIFICATION_ID",notificationId);
            snoozeIntent = PendingIntent.getService(getApplicationContext(),notificationId,tmpIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }

        Intent tmpIntent1 = new Intent(getApplicationContext(),MainActivity.class);
        tmpIntent1.setAction("com.teldemex.app.remindnote.ACTION_NOTIFICATION_CLICKED");
        tmpIntent1.putExtra("REMINDER_ID",reminderId);
        tmpIntent1.putExtra("NOTIFICATION_ID",notificationId);
        tmpIntent1.putExtra("REMINDER_DATE_TIME",triggerDateTime);
        // IS_VALID_FOR_FUTURE is sent only for non-advance reminders, so MainActivity receives no
        // value for advance notifications.
        if(!action.equals("com.teldemex.app.remindnote.ACTION_ADV_REM"))
            tmpIntent1.putExtra("IS_VALID_FOR_FUTURE",validForFuture);
        tmpIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The builder must exist before the buttons and content intent below are attached, so this
        // call cannot move further down.
        buildNotification(headline,note,channelId,isCriticalAlarm);
        // Tapping the notification opens MainActivity in a fresh task, because CLEAR_TASK drops
        // any existing activities of that task.
        PendingIntent resultPendingIntent =PendingIntent.getActivity(getApplicationContext(),notificationId,tmpIntent1,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        if(!action.equals("com.teldemex.app.remindnote.ACTION_ADV_REM")){
            PendingIntent greetIntent = null;
            if(reminderCategory.equals(birthdayCategory)||reminderCategory.equals(anniversaryCategory)){
                tmpIntent1 = new Intent(getApplicationContext(),NotifierService.class);
                tmpIntent1.setAction("com.teldemex.app.remindnote.ACTION_GREETING");
                tmpIntent1.putExtra("REMINDER_ID",reminderId);
                tmpIntent1.putExtra("NOTIFICATION_ID",notificationId);
                tmpIntent1.putExtra("REMINDER_DATE_TIME",triggerDateTime);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing greeting PendingIntent
                // with the same request code.
                greetIntent = PendingIntent.getService(getApplicationContext(),notificationId,tmpIntent1,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            }
            // The greeting button is added when the trimmed category matches, while greetIntent
            // above is created only on an exact match. A category with surrounding spaces
            // therefore gets the button with a null intent.
            if(reminderCategory.trim().equals(birthdayCategory)||reminderCategory.trim().equals(anniversaryCategory)){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channelBuilder.addAction(R.drawable.ic_stat_greeting,getString(R.string.greet),greetIntent);
                }else{
                    legacyBuilder.addAction(R.drawable.ic_stat_greeting,getString(R.string.greet),greetIntent);
                }

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelBuilder.addAction(R.drawable.ic_stat_done,getString(R.string.done),doneIntent);
                channelBuilder.addAction(R.drawable.ic_stat_snooze, getString(R.string.snooze), snoozeIntent);
            }else{
                legacyBuilder.addAction(R.drawable.ic_stat_done,getString(R.string.done),doneIntent);
                legacyBuilder.addAction(R.drawable.ic_stat_snooze, getString(R.string.snooze), snoozeIntent);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelBuilder.setContentIntent(resultPendingIntent);
        }else{
            legacyBuilder.setContentIntent(resultPendingIntent);
        }
    }
    /**
     * Loads everything for one reminder into fields, then performs exactly one branch for the
     * intent's action. If the reminder id is not found, only the pop-up handling and wake lock
     * release at the end run.
     */
    private synchronized void handleAction(Intent intent){
        int reminderId = intent.getIntExtra("REMINDER_ID",1);
        int notificationId = intent.getIntExtra("NOTIFICATION_ID",1);
        String triggerDateTime = intent.getStringExtra("REMINDER_DATE_TIME");
        action = intent.getAction();
        String fromPopUp = intent.getStringExtra("FROM_POP_UP");
        Reminder2 reminder = new ReminderDao2(getApplicationContext()).findById(reminderId);
        if(reminder!=null){
            reminderType = reminder.getReminderMeTill();
            int intId = reminder.getReminderIntervalId();
            int countId = reminder.getReminderIntervalXPeriod();
            int typeId = reminder.getReminderTypeId();
            int intv = reminder.getReminderTypeExtraValue();
            String repeat="";
            int reminderEnabled = reminder.getReminderVoiceAlert();
            // A reminder with voice alert 0 silences speech for ping and snooze preview only.
            // Done, dismiss, snooze and greeting speech still follow the preferences.
            if(reminderEnabled==0){
                if(action.equals("com.teldemex.app.remindnote.ACTION_PING")||action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW")){
                    voiceNoteEnabled=false; //completely turning off voice
                }
            }
            // The interval name drives scheduling. "On Date" means a one-time reminder, which gets
            // no next date and so keeps validForFuture false.
            repeat =new ReminderIntervalDao(getApplicationContext()).findById(intId).getName();
            String dayType = new ReminderTypeDao(getApplicationContext()).getTypeName(typeId);
            reminder.getReminderStatus().split(" ");
            String reminderDate = reminder.getNextReminderDateTime();
            int noteId = reminder.getNoteId();
            Note note = new NoteDao(getApplicationContext()).getNoteById(noteId);
            int cat = note.getCategoryId();
            reminderCategory = new NoteCategoryDao(getApplicationContext()).getCategoryNameById(cat);
            // isDue decides whether any action branch runs. When it is false, the reminder is
            // passed to expireReminder instead.
            isDue = reminderScheduler.shouldRepeatOn(reminderType, reminderDate, repeat);
            validForFuture =false;
            if(!repeat.equals("On Date")){
                // validForFuture asks whether a next occurrence after this one will still be due.
                // Done, dismiss and greeting use it to choose between completing the reminder and
                // marking only this occurrence.
                String nextDate = reminderScheduler.nextReminderDate(repeat, reminderDate, countId, dayType, intv);
                validForFuture = reminderScheduler.shouldRepeatOn(reminderType, nextDate,repeat);
            }
            title = note.getTitle();
            this.note = note.getDetails();
            headline = "Reminder @ "+timeHelper.formatDayMonthTime(reminderDate, getApplicationContext());
            largeIcon = loadNoteImage(getApplication(),noteId);
            VoiceFile voiceFile = new VoiceFileDao(getApplicationContext()).findByNoteId(noteId);
            // An attached voice recording is mentioned in the notification body by file name, on a
            // new line when the note already has text.
            if(voiceFile!=null){
                if(this.note.equals(""))
                    this.note = "Note has Voice Recording : \n"+voiceFile.getFileName();
                else
                    this.note = this.note +"\n"+"Note has Voice Recording : \n"+voiceFile.getFileName();
            }
            if(isDue){
                if(action.equals("com.teldemex.app.remindnote.ACTION_PING")){
                    // Full-screen alarm type: prepareNotification builds the builder,
                    // setFullScreenAlarm turns it into a high-priority alarm, and showNotification
                    // posts it. Changing this order posts a notification without the full-screen
                    // intent.
                    if(alarmType.equals(alarmTypes[1])){
                        prepareNotification(intent,this.note,reminderDate,headline,"RN_AL_SCH_CH_01",true);
                        setFullScreenAlarm(intent,reminderDate,null,noteId,false);
                        showNotification(noteId,notificationId,reminderId,reminderDate);
                    }else {
                        prepareNotification(intent,this.note,reminderDate,headline,"RN_REM_CH_01",false);
                        showNotification(noteId,notificationId,reminderId,reminderDate);
                    }
                    // Runs after showNotification, which has already passed this occurrence to
                    // updateReminderState. It also relies on the reminderType field set above.
                    scheduleNextReminder(reminderId,notificationId,noteId);
                    announce();
                }else if(action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE")){
                    handled =true;
                    snoozeText = getApplicationContext().getResources().getString(R.string.reminder_snooze);
                    NotifierAlarmReceiver alarmService = new NotifierAlarmReceiver();
                    Calendar calendar = Calendar.getInstance();
                    // Snooze time is now plus snoozeMinutes; with the default 5, a snooze at 10:00
                    // schedules the ACTION_SNOOZE_PREVIEW alarm for 10:05.
                    calendar.add(Calendar.MINUTE, snoozeMinutes);
                    Intent alarmIntent = new Intent(getApplicationContext(), NotifierAlarmReceiver.class);
                    alarmIntent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
                    alarmIntent.putExtra("REMINDER_ID",reminderId);
                    alarmIntent.putExtra("NOTIFICATION_ID",notificationId);
                    alarmService.scheduleAlarm(getApplicationContext(), calendar, alarmIntent);
                    reminderScheduler.snoozeReminder(reminderId, calendar);
                    // announce runs before cancel so the snooze message is spoken while the
                    // notification is removed.
                    announce();
                    notificationManager.cancel(notificationId);

                }else if(action.equals("com.teldemex.app.remindnote.ACTION_DISMISS")){
                    handled =true;
                    // The dismiss message tells the user whether this was the last occurrence
                    // (overdue text) or whether the reminder will come again.
                    if(!validForFuture){
                        dismissText = getApplicationContext().getResources().getString(R.string.reminder_dismiss_overdue);
                    }else{
                        dismissText= getApplicationContext().getResources().getString(R.string.reminder_dismiss);
                    }

                    NotifierAlarmReceiver alarmService = new NotifierAlarmReceiver();
                    Calendar.getInstance().add(Calendar.MINUTE, snoozeMinutes);
                    Intent alarmIntent = new Intent(getApplicationContext(), NotifierAlarmReceiver.class);
                    alarmIntent.putExtra("REMINDER_ID",reminderId);
                    alarmIntent.putExtra("NOTIFICATION_ID",notificationId);
                    // The cancel intent carries only ids and no action. Whether it matches an
                    // alarm scheduled with an action depends on NotifierAlarmReceiver.cancelAlarm.
                    alarmService.cancelAlarm(getApplicationContext(), alarmIntent);
                    announce();
                    notificationManager.cancel(notificationId);

                }else if(action.equals("com.teldemex.app.remindnote.ACTION_DONE")){
                    handled =true;
                    // When no future occurrence is due, the whole reminder is marked done with the
                    // trigger time as both dates. Otherwise only this occurrence's status is set
                    // to "Done".
                    if(!validForFuture){
                        doneText = getApplicationContext().getResources().getString(R.string.rem_done_complete);
                        reminderScheduler.markReminderDone(noteId, reminderId,triggerDateTime,triggerDateTime);
                    }else{
                        doneText = getApplicationContext().getResources().getString(R.string.rem_done);
                        reminderScheduler.updateReminderStatus(noteId,reminderId,triggerDateTime,"Done");
                    }
                    announce();
                    notificationManager.cancel(notificationId);
                }else if(action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW")){
                    String snoozedDateTime = reminder.getSnoozedDateTime();
                    if(alarmType.equals(alarmTypes[1])){
                        prepareNotification(intent,this.note,reminderDate,headline,"RN_AL_SCH_CH_01",true);
                        setFullScreenAlarm(intent,reminderDate,snoozedDateTime,noteId,false);
                        showNotification(noteId,notificationId,reminderId,reminderDate);
                    }else{
                        // For normal notifications the headline gains a second line with the
                        // snooze length from getDurationMinutes and the formatted snoozed time.
                        // The full-screen path instead passes snoozedDateTime to the alarm
                        // activity.
                        if(snoozedDateTime!=null){
                            String diff = timeHelper.getDurationMinutes(reminderDate,snoozedDateTime);
                            String snoozedMsg = timeHelper.formatDayMonthTime(snoozedDateTime,getApplicationContext());
                            headline=headline+"\n"+getApplicationContext().getResources().getString(R.string.snoozed_till_fsa_text,diff)+" "+snoozedMsg;
                        }
                        prepareNotification(intent,this.note,reminderDate,headline,"RN_REM_CH_01",false);
                        showNotification(noteId,notificationId,reminderId,reminderDate);
                    }
                    announce();
                }else if (action.equals("com.teldemex.app.remindnote.ACTION_ADV_REM")){
                    // Replaces the headline, so the notification shows the reminder's own date as
                    // the event it is warning about.
                    headline = "Advance Reminder for "+timeHelper.formatDayMonthTime(reminderDate, getApplicationContext());
                    if(alarmType.equals(alarmTypes[1])){
                        prepareNotification(intent,this.note,reminderDate,headline,"RN_AL_SCH_CH_01",true);
                        setFullScreenAlarm(intent,reminderDate,null,noteId,true);
                        showNotification(noteId,notificationId,reminderId,reminderDate);
                    }else {
                        prepareNotification(intent,this.note,reminderDate,headline,"RN_REM_CH_01",false);
                        showNotification(noteId,notificationId,reminderId,reminderDate);
                    }
                    announce();
                }else if(action.equals("com.teldemex.app.remindnote.ACTION_GREETING")){
                    greetingText=getApplicationContext().getResources().getString(R.string.greeting_alert);
                    // A greeting also completes the reminder, using the same done logic as
                    // ACTION_DONE, before opening MainActivity with the greeting action.
                    if(!validForFuture){
                        reminderScheduler.markReminderDone(noteId, reminderId,triggerDateTime,triggerDateTime);
                    }else{
                        reminderScheduler.updateReminderStatus(noteId,reminderId,triggerDateTime,"Done");
                    }
                    Intent dIntent = new Intent(getApplicationContext(), MainActivity.class);
                    dIntent.setAction("com.teldemex.app.remindnote.ACTION_GREETING_CLICKED");
                    dIntent.putExtra("REMINDER_ID",reminderId);
                    dIntent.putExtra("NOTIFICATION_ID",notificationId);
                    dIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(dIntent);
                    announce();
                    notificationManager.cancel(notificationId);
                }
            }else{
                // Reached when the stored next date is no longer due.
                reminderScheduler.expireReminder(noteId,reminderId, reminderDate);
            }
        }
        // FROM_POP_UP is checked by null only, so any value sends ReminderAlarmActivity a request
        // to finish. readPhone is true when the first permission in phoneStatePermission is
        // granted, since 0 equals PackageManager.PERMISSION_GRANTED.
        if(fromPopUp!=null){
            boolean readPhone = (ContextCompat.checkSelfPermission(this,AppConstants.phoneStatePermission[0])==0);
            Intent dialogIntent = new Intent(getApplicationContext(), ReminderAlarmActivity.class);
            dialogIntent.putExtra("com.teldemex.app.remindnote.FINISH_ACTIVITY",true);
            dialogIntent.putExtra("READ_PHONE_STATE",readPhone);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
            app.setSkipLockOnReturn(true);
            startActivity(dialogIntent);
        }
        // Released last so the device stays awake through database work, scheduling and the start
        // of speech.
        if(wakeLock!=null){
            if(wakeLock.isHeld())
                wakeLock.release();
        }
    }
    /**
     * The pattern alternates off and on times in milliseconds, starting with the delay. With five
     * 2000 entries that gives a 2 s wait, 2 s vibrate, 2 s pause, 2 s vibrate and a final 2 s
     * pause. Outside vibrate mode the pattern stays null from loadPreferences.
     */
    private void setVibratePattern(){
        if(vibrateMode)
            vibratePattern = new long[]{2000,2000,2000,2000,2000};
    }
    private void showNotification(int noteId,int notificationId,int reminderId,String reminderDate){
        // Non-advance notifications advance or expire the reminder as soon as they are shown.
        if(!action.equals("com.teldemex.app.remindnote.ACTION_ADV_REM")){
            updateReminderState(noteId,reminderId,reminderDate);
        }
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = channelBuilder.build();
                // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or
                // opened.
                if(alarmInsistent)
                    notification.flags |= Notification.FLAG_INSISTENT;
                notificationManager.notify(notificationId, notification);
            }else{
                Notification notification = legacyBuilder.build();
                if(alarmInsistent)
                    notification.flags |= Notification.FLAG_INSISTENT;
                notificationManager.notify(notificationId, notification);
            }

        }catch(Exception e){}
    }

    /**
     * Cancels any notification with the same id first, then makes the current builder a
     * high-priority alarm with a full-screen intent. The request code is notificationId, so each
     * notification has its own full-screen PendingIntent and FLAG_UPDATE_CURRENT replaces only its
     * own earlier extras. Must be called after prepareNotification.
     */
    private void setFullScreenAlarm(Intent intent,String reminderDateTime,String snoozeDateTime,int noteId,boolean isAdvReminder){
        // The manager is fetched here too, so this method does not depend on onHandleIntent having
        // set it.
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = intent.getIntExtra("NOTIFICATION_ID",1);
        int reminderId = intent.getIntExtra("REMINDER_ID",1);
        notificationManager.cancel(notificationId);
        Intent fsaIntent = new Intent(getApplicationContext(), ReminderAlarmActivity.class);
        fsaIntent.putExtra("REMINDER_ID",reminderId);
        fsaIntent.putExtra("NOTIFICATION_ID",notificationId);
        fsaIntent.putExtra("REMINDER_DATE_TIME",reminderDateTime);
        fsaIntent.putExtra("SNOOZED_DATE_TIME",snoozeDateTime);
        fsaIntent.putExtra("ADV_REM",isAdvReminder);
        fsaIntent.setAction("com.teldemex.app.remindnote.ACTION_SHOW_POPUP");
        // CHECK_IF_GREETING lets the alarm activity offer the greeting for birthday and
        // anniversary categories, matched exactly as in prepareNotification.
        if(reminderCategory.equals(birthdayCategory)||reminderCategory.equals(anniversaryCategory)){
            fsaIntent.putExtra("CHECK_IF_GREETING",true);
        }
        fsaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        app.setSkipLockOnReturn(true);
        PendingIntent contentpendingIntent= PendingIntent.getActivity(getApplicationContext(), notificationId, fsaIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            channelBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
            channelBuilder.setFullScreenIntent(contentpendingIntent, true);
        }else{
            legacyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            legacyBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
            legacyBuilder.setFullScreenIntent(contentpendingIntent, true);
        }

    }
    // Speaks the alert text for the current action unless the phone is in a call
    private void announce(){
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // 0 equals CALL_STATE_IDLE, so a failed getCallState is treated as no call.
        int callState=0;
        try{
            callState = manager.getCallState();
        }catch(Exception e){}
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        switch(callState){
            case TelephonyManager.CALL_STATE_IDLE:
                onCall =false;	break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if(vibrateOnCall)
                    vibrator.vibrate(1000);
                onCall =true;	break;
            case TelephonyManager.CALL_STATE_RINGING:
                if(vibrateOnCall)
                    vibrator.vibrate(1000);
                onCall =true;	break;
        }
        // Every spoken branch needs soundEnabled, so nothing is spoken in vibrate or silent ringer
        // mode, with do-not-disturb on, or during a call.
        if(speechHelper!=null){
            if(action.equals("com.teldemex.app.remindnote.ACTION_GREETING")){
                if(soundEnabled&&voiceNoteEnabled&&!onCall)
                    speechHelper.speak(greetingText);
            }else if(action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW")){
                // Text choice: the detailed form adds the note when that preference is on and the
                // note is non-empty. Otherwise the title form applies if enabled, else only
                // category and alert text. Snooze previews put "Snoozed " in front.
                if(soundEnabled&&voiceNoteEnabled&&!onCall){
                    spokenText="Snoozed ";
                    if(detailedVoiceNote&&note!=null&&!note.equals("")){
                        spokenText = spokenText + reminderCategory+" "+alertText+" , "+title+", "+note;
                        speechHelper.speak(spokenText);
                    }else if(titleVoiceNote){
                        spokenText = spokenText+ reminderCategory+" "+alertText+" , "+title;
                        speechHelper.speak(spokenText);
                    }else{
                        spokenText = spokenText+ reminderCategory+" "+alertText;
                        speechHelper.speak(spokenText);
                    }
                }
            }else if(action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE")){
                if(soundEnabled&&voiceNoteEnabled&&!onCall)
                    speechHelper.speak(snoozeText);
            }else if(action.equals("com.teldemex.app.remindnote.ACTION_DISMISS")){
                if(soundEnabled&&voiceNoteEnabled&&!onCall)
                    speechHelper.speak(dismissText);
            }else if(action.equals("com.teldemex.app.remindnote.ACTION_DONE")){
                if(soundEnabled&&voiceNoteEnabled&&!onCall)
                    speechHelper.speak(doneText);
            }else if(action.equals("com.teldemex.app.remindnote.ACTION_PING")){
                if(soundEnabled&&voiceNoteEnabled&&!onCall){
                    if(detailedVoiceNote&&note!=null&&!note.equals("")){
                        spokenText = reminderCategory+" "+alertText+" , "+title+",   "+note;
                        speechHelper.speak(spokenText);
                    }else if(titleVoiceNote){
                        spokenText = reminderCategory+" "+alertText+" , "+title;
                        speechHelper.speak(spokenText);
                    }else{
                        spokenText = reminderCategory+" "+alertText;
                        speechHelper.speak(spokenText);
                    }
                }
            }else if(action.equals("com.teldemex.app.remindnote.ACTION_ADV_REM")){
                if(soundEnabled&&voiceNoteEnabled&&!onCall){
                    if(detailedVoiceNote&&note!=null&&!note.equals("")){
                        spokenText = "Advance Reminder for "+reminderCategory+" "+alertText+" , "+title+",   "+note;
                        speechHelper.speak(spokenText);
                    }else if(titleVoiceNote){
                        spokenText = "Advance Reminder for "+reminderCategory+" "+alertText+" , "+title;
                        speechHelper.speak(spokenText);
                    }else{
                        spokenText = "Advance Reminder for "+reminderCategory+" "+alertText;
                        speechHelper.speak(spokenText);
                    }
                }
            }
        }

    }
    /**
     * The full-screen alarm type needs only the CPU, since its activity handles the screen. Other
     * types take a full wake lock with ACQUIRE_CAUSES_WAKEUP so the screen turns on for the
     * notification. The lock has no timeout; handleAction releases it.
     */
    private void acquireWakeLock(){
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        try{
            if(alarmType.equals(alarmTypes[1])){
                wakeLock =pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"RN:WL_REM_SER");
            }else{
                wakeLock =pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"RN:WL_REM_SER");
            }
            wakeLock.acquire();
        }catch(Exception e){
            // On failure only a toast is shown and processing continues without a new lock.
            reminderScheduler.showLongToast(getApplicationContext(),"Looks like reminder service wakelock encountered exception");
        }
    }
    /**
     * Re-reads the reminder, because showNotification has already passed it to
     * updateReminderState. The next date is computed from the stored next date and saved only if
     * it is still due; otherwise the reminder is expired.
     */
    public void scheduleNextReminder(int reminderId,int notificationId,int noteId){
        Reminder2 reminder = new ReminderDao2(getApplicationContext()).findById(reminderId);
        if(reminder!=null){
            int interval = reminder.getReminderIntervalId();
            int countId = reminder.getReminderIntervalXPeriod();
            int typeId = reminder.getReminderTypeId();
            int intv = reminder.getReminderTypeExtraValue();
            int adv = reminder.getInAdvRemMinutes();
            String repeat =new ReminderIntervalDao(getApplicationContext()).findById(interval).getName();
            String dayType = new ReminderTypeDao(getApplicationContext()).getTypeName(typeId);
            reminder.getReminderStatus().split(" ");
            String reminderDate = reminder.getNextReminderDateTime();
            String nextDate = reminderScheduler.nextReminderDate(repeat, reminderDate, countId, dayType, intv);
            if(reminderScheduler.shouldRepeatOn(reminderType, nextDate,repeat)){
                new ReminderDao2(getApplicationContext()).updateNextReminderDateTime(reminderId, nextDate);
                // For a one-time "On Date" reminder the date is stored but no alarm is scheduled.
                if(!repeat.equals("On Date")){
                    Calendar calendar = timeHelper.parseCalendar(nextDate);
                    NotifierAlarmReceiver alarmService = new NotifierAlarmReceiver();
                    Intent alarmIntent1 = new Intent(getApplicationContext(), NotifierAlarmReceiver.class);
                    alarmIntent1.putExtra("REMINDER_ID",reminderId);
                    alarmIntent1.putExtra("NOTIFICATION_ID",notificationId);
                    alarmService.scheduleActionAlarm(getApplicationContext(), calendar, alarmIntent1, "com.teldemex.app.remindnote.ACTION_PING");
                    // The advance alarm reuses the same intent and fires adv minutes before the
                    // next date; 0 means no advance reminder.
                    if(adv!=0){
                        alarmService.scheduleAdvancedAlarm(getApplicationContext(), calendar, alarmIntent1,adv , "com.teldemex.app.remindnote.ACTION_ADV_REM");
                    }

                }
            }else{
                reminderScheduler.expireReminder(noteId, reminderId, reminderDate);
            }
        }
    }
    /**
     * One-time "On Date" reminders go to expireReminder after firing; all others go to
     * repeatReminder.
     */
    public void updateReminderState(int noteId,int reminderId,String reminderDate){
        Reminder2 reminder = new ReminderDao2(getApplicationContext()).findById(reminderId);
        if(reminder!=null){
            int interval = reminder.getReminderIntervalId();
            String repeat =new ReminderIntervalDao(getApplicationContext()).findById(interval).getName();
            if(repeat.equals("On Date")){
                reminderScheduler.expireReminder(noteId,reminderId, reminderDate);
            }else{
                reminderScheduler.repeatReminder(noteId,reminderId, reminderDate);
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Creates the speech helper only if there is none yet.
        if(speechHelper==null)
            speechHelper = new SpeechHelper(getApplicationContext());
    }
    @Override
    public void onCreate(){
        super.onCreate();
        // On Android 8 and later the service is put in the foreground at once with a plain
        // notification, id 99999, on channel RN_REM_FS_CH_01. On API 31 and above the media
        // playback service type is passed as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelBuilder = new NotificationCompat.Builder(getApplicationContext(), "RN_REM_FS_CH_01");
            channelBuilder.setSmallIcon(R.drawable.ic_stat_notify)
                    .setAutoCancel(true)
                    .setContentTitle("Remind Note Service");

            notification = channelBuilder.build();
            if (Build.VERSION.SDK_INT >= 31){
                startForeground(99999, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            }else{
                startForeground(99999, notification);
            }
        }
        if(speechHelper==null)
            speechHelper = new SpeechHelper(getApplicationContext());
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Order matters: helpers first, then loadPreferences, because acquireWakeLock reads
        // alarmType and alarmTypes. Clearing queued speech comes before any new speech, and the
        // category strings must be set before handleAction compares against them.
        reminderScheduler = new AppHelper(getApplicationContext());
        app = (RemindNoteApp)getApplicationContext();
        timeHelper = new DateFormatter(getApplicationContext());
        if(speechHelper==null)
            speechHelper = new SpeechHelper(getApplicationContext());
        loadPreferences();
        acquireWakeLock();
        speechHelper.flushSpeech();
        snoozeMinutes = prefs.getInt("prefCustomSnoozeInterval",5);
        alertText = getApplicationContext().getResources().getString(R.string.alert);
        birthdayCategory = getApplicationContext().getResources().getString(R.string.sp_cat_birth);
        anniversaryCategory = getApplicationContext().getResources().getString(R.string.sp_cat_anniv);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        handleAction(intent);
    }	@Override
            public void onStart(Intent intent, int startId){
        // IntentService.onStart queues the intent for onHandleIntent on the worker thread, so the
        // super call must stay.
        super.onStart(intent, startId);
    }
}
