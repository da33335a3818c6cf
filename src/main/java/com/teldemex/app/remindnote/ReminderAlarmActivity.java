/*
 * Full-screen alarm screen for one reminder. onCreate reads preferences and intent extras, picks a
 * sound URI, loads the reminder and its note from the database, may start looping playback, then
 * posts message 0 so the handler builds the views. Taps go through handleAction, which cancels the
 * notification and stops the sound, then either opens MainActivity (screen or greet tap) or
 * forwards done, dismiss or snooze to NotifierService with the reminder extras. The shared flags
 * soundMuted, keepVisible, reminderShown and actionTaken decide when stopRingtone acts and when
 * onStop tears the screen down. A finish request in the intent sends the task to the back without
 * showing anything.
 */
package com.teldemex.app.remindnote;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import model.Note;
import model.Reminder2;

import com.teldemex.app.remindnote.util.NotifierService;

import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.ReminderDao2;

public class ReminderAlarmActivity extends AppCompatActivity {

    AppHelper toaster;
    Intent intent;
    SharedPreferences defaultPrefs, appPrefs;
    /**
     * Picks the sound source in onCreate: when true, the user's chosen sound or the default alarm
     * sound; when false, the default notification sound. onCreate overwrites this initial value
     * from the "alarm_note" preference.
     */
    boolean alarmNote = true;
    /**
     * Gates both the call-state check with ringtone start and the delayed auto-stop task in
     * onCreate.
     */
    boolean fullScreenSound = true;
    /**
     * Replaced in onCreate by the "alarm_insistent" preference, which defaults to false. When
     * true, no auto-stop task is posted, and the handler and onResume leave soundMuted false so
     * onStop keeps the screen and sound while the screen is off.
     */
    boolean insistent = true;
    private NotificationManager notificationManager;
    Uri alarmUri, chosenUri;
    Intent outgoingIntent;
    MediaPlayer mediaPlayer;
    DateFormatter noteFormatter;
    ThemeHelper themeHelper;
    DeviceHelper resourceHelper;
    Note note;
    Reminder2 reminder;
    TextView noteNameView, dateTimeView, dateTimeLabel, 
            snoozedDateTimeView, snoozedDateTimeText;
    Button dismissButton, doneButton, snoozeButton, greetButton;
    ImageView categoryIcon;
    View rootView;
    /**
     * Read from intent extras with default 0 and copied into every outgoing intent, so
     * MainActivity and NotifierService act on the same reminder and notification.
     */
    int reminderId, notificationId;
    boolean vibrateOnCall = false;
    boolean inCall = false;
    /**
     * Gate for stopRingtone(false) and one of the conditions for onStop's teardown; forced stops
     * ignore it.
     */
    boolean soundMuted = true;
    String snoozedText;
    boolean advancedReminder = false;
    Runnable autoDismissTask;
    String audioSetting;
    String reminderText;
    boolean greetingMode, keyguardLocked;
    
    /**
     * Set once the views are built, or by finishToBackground; onResume and onStop do nothing with
     * the sound until it is true.
     */
    boolean reminderShown = false;

    boolean secureLock = false;
    String reminderDateTime, snoozedDateTime;
    RemindNoteApp app;
    boolean appVisible = false;
    /**
     * Set only by snooze, dismiss and done; onStop uses it with appVisible to bring MainActivity
     * back to the front.
     */
    boolean actionTaken = false;
    boolean finishRequested = false;
    
    /**
     * True from onCreate unless a finish was requested, so the first onStop (for example while the
     * screen turns on over the lock screen) neither mutes nor finishes. Cleared by the first
     * onResume after the views are shown, and by finishToBackground.
     */
    boolean keepVisible = false;

    String action;
    /**
     * Milliseconds before a non-insistent sound is force-stopped; onCreate derives it from a
     * seconds preference, for example "20" becomes 20000.
     */
    long buzzDuration = 20L;
    
    String defaultTheme = "indigo";
    String currentTheme = defaultTheme;
    
    /**
     * Created on the thread that creates the activity, so messages run there after onCreate
     * returns. Message 0 builds the views and sets soundMuted from insistent. The same handler
     * also runs the delayed auto-stop task.
     */
    private Handler messageHandler = new Handler() {
    
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            app.setDarkThemeEnabled(true);
            setupViews(note, reminder);

            // Marks the screen as shown so later onResume and onStop calls manage the sound.
            reminderShown = true;

            // A non-insistent alarm becomes stoppable by stopRingtone(false) and by onStop. An
            // insistent one stays audible until a forced stop.
            if (insistent) {
                soundMuted = false;
            } else {
                soundMuted = true;
            }
        }
    }
    };
    
    /**
     * Does nothing unless soundMuted is set or the stop is forced. Stop is wrapped separately, so
     * a failed stop still lets reset and release run. Nulling the field makes repeated calls
     * no-ops.
     */
    private void stopRingtone(boolean isForced) {
        if (soundMuted || isForced) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (Exception ignored) {
                }
                try {
                    mediaPlayer.reset();

                    mediaPlayer.release();
                } catch (Exception ignored) {
                }
                mediaPlayer = null;
            }
        }
    }

    /**
     * Reads advancedReminder, greetingMode, reminderDateTime and snoozedDateTime, which onCreate
     * sets before posting the message that calls this.
     */
    private void setupViews(Note note, Reminder2 reminder) {
        rootView = findViewById(R.id.rlMain);
        themeHelper.applyThemeBackground(this, rootView);
     
        Window window = getWindow();
        //Show over the lock screen, turn the screen on and dismiss the keyguard
        window.addFlags(6815744);
        
        //Lay out the root view fullscreen, behind the status and navigation bars
        View decorView = rootView;
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        dismissButton = findViewById(R.id.bDismiss);
        doneButton = findViewById(R.id.bDone);
        snoozeButton = findViewById(R.id.bSnooze);
        greetButton = findViewById(R.id.bGreet);
        
        themeHelper.applyAccentShadeBackground(this, dismissButton);
        themeHelper.applyAccentShadeBackground(this, doneButton);
        themeHelper.applyAccentShadeBackground(this, snoozeButton);
        themeHelper.applyAccentShadeBackground(this, greetButton);
        
        noteNameView = findViewById(R.id.tvNoteName);
        dateTimeLabel = findViewById(R.id.tvDateTimeText);
        dateTimeView = findViewById(R.id.tvDateTime);
        snoozedDateTimeText = findViewById(R.id.tvSnoozedDateTimeText);
        snoozedDateTimeView = findViewById(R.id.tvSnoozedDateTime);
        categoryIcon = findViewById(R.id.ivReminderCat);

        // Advanced reminders show only dismiss, plus greet when greeting mode is on.
        if (advancedReminder) {
            doneButton.setVisibility(View.GONE);
            snoozeButton.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
            snoozeButton.setVisibility(View.VISIBLE);
        }
        
        if (greetingMode) {
            greetButton.setVisibility(View.VISIBLE);
            
            // The lock state at display time picks the greet button label; handleAction reads it
            // again when the button is tapped.
            keyguardLocked = isKeyguardLocked();
            
            if (keyguardLocked) {
                greetButton.setText(getResources().getString(R.string.unlock_greet));
            } else {
                greetButton.setText(getResources().getString(R.string.send_greet));
            }
        } else {
            greetButton.setVisibility(View.GONE);
        }
        
        noteNameView.setText(note.getTitle());

        // Gives, for example, the adv_reminder string followed by "\n for ", or the reminder
        // string followed by "\n @".
        String dateTimeLabelText = advancedReminder ?
                getResources().getString(R.string.adv_reminder) + "\n for " :
                getResources().getString(R.string.reminder) + "\n @";
        dateTimeLabel.setText(dateTimeLabelText);

        String dateTime = noteFormatter.formatDayMonthTime(reminderDateTime, this);

        // The duration text must be computed from the raw values before the next lines replace
        // snoozedDateTime with its formatted form. That field then stays non-null, so the later
        // check still sees the snooze.
        if (snoozedDateTime != null) {
            snoozedText = noteFormatter.getDurationMinutes(reminderDateTime, snoozedDateTime);           
            snoozedDateTimeText.setText(getResources().getString(R.string.snoozed_till_fsa_text, snoozedText));
            snoozedDateTime = noteFormatter.formatDayMonthTime(snoozedDateTime, this);
            snoozedDateTimeView.setText(snoozedDateTime);
        }
        dateTimeView.setText(dateTime);
        
        NoteCategoryDao ncdb = new NoteCategoryDao(this);

        // The category icon name is resolved as a mipmap resource; a null name falls back to the
        // general category icon.
        String catIcon = ncdb.getCategoryById(note.getCategoryId()).getIconName();

        if (catIcon != null) {
            categoryIcon.setImageResource(resourceHelper.getResourceId(catIcon, "mipmap"));
        } else {
            categoryIcon.setImageResource(R.mipmap.ic_cat_general);
        }

        // Snooze, dismiss and done set actionTaken so onStop may return the user to MainActivity;
        // the greet and background taps do not.
        snoozeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                actionTaken = true;
                handleAction("com.teldemex.app.remindnote.ACTION_SNOOZE");
            }

        });

        dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                actionTaken = true;
                handleAction("com.teldemex.app.remindnote.ACTION_DISMISS");
            }

        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                actionTaken = true;
                handleAction("com.teldemex.app.remindnote.ACTION_DONE");
            }

        });

        greetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handleAction("com.teldemex.app.remindnote.ACTION_GREETING_CLICKED");
            }

        });

        // A tap anywhere on the background counts as opening the reminder in MainActivity.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handleAction("com.teldemex.app.remindnote.ACTION_NOTIFICATION_CLICKED");
            }

        });
        
        // Combines the formatted reminder time with the snoozed duration text when a snooze time
        // exists.
        if (snoozedDateTime != null) {
            reminderText = dateTime + "\n" + snoozedText;
        } else {
            reminderText = dateTime;
        }

    }

    /**
     * Creates a fresh looping player for alarmUri. A failure while setting the source or preparing
     * shows a 3000 ms toast; start is still attempted and any exception from it is swallowed.
     */
    private void startRingtone() {
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(this, alarmUri);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
        } catch (Exception e) {
            toaster.showTimedToast(this, getResources().getString(R.string.sound_issue), 3000L);
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception ignored) {
        }

    }
    
    /**
     * Every action first cancels the notification and sets soundMuted, so stopRingtone(false)
     * really stops playback before any other step.
     */
    private void handleAction(String action) {
        notificationManager.cancel(notificationId);
        soundMuted = true;
        stopRingtone(false);

        // A null action, a screen tap or a greet tap opens MainActivity; every other action is
        // forwarded to NotifierService.
        if (action == null || action.equals("com.teldemex.app.remindnote.ACTION_NOTIFICATION_CLICKED")
                || action.equals("com.teldemex.app.remindnote.ACTION_GREETING_CLICKED")) {
            
            if (action != null && action.equals("com.teldemex.app.remindnote.ACTION_NOTIFICATION_CLICKED")) {
                outgoingIntent = new Intent(getApplicationContext(), MainActivity.class);
                outgoingIntent.putExtra("REMINDER_ID", reminderId);
                outgoingIntent.putExtra("NOTIFICATION_ID", notificationId);
                outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_NOTIFICATION_CLICKED");
                outgoingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                
                keyguardLocked = isKeyguardLocked();
                
                // When the device is locked or the app was visible at creation, the app is told to
                // skip its lock on return; otherwise that flag is left as it was.
                if (keyguardLocked) {
                    app.setSkipLockOnReturn(true);
                    startActivity(outgoingIntent);
                
                } else if (appVisible) {
                    app.setSkipLockOnReturn(true);
                    startActivity(outgoingIntent);
                    
                } else {
                    startActivity(outgoingIntent);
                }
                
            } else if (action != null && action.equals("com.teldemex.app.remindnote.ACTION_GREETING_CLICKED")) {
                outgoingIntent = new Intent(getApplicationContext(), MainActivity.class);
                outgoingIntent.putExtra("REMINDER_ID", reminderId);
                outgoingIntent.putExtra("NOTIFICATION_ID", notificationId);
                outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_GREETING_CLICKED");
                outgoingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                
                keyguardLocked = isKeyguardLocked();
                
                if (keyguardLocked) {
                    app.setSkipLockOnReturn(true);
                    startActivity(outgoingIntent);
                
                } else if (appVisible) {
                    app.setSkipLockOnReturn(true);
                    startActivity(outgoingIntent);
                    
                } else {
                    startActivity(outgoingIntent);
                }
                
            }
            
        } else {
            // An action matching none of the four branches leaves the service intent without an
            // action, but it is still started.
            outgoingIntent = new Intent(getApplicationContext(), NotifierService.class);
            if (action.equals("com.teldemex.app.remindnote.ACTION_DONE")) {
                outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_DONE");
            } else if (action.equals("com.teldemex.app.remindnote.ACTION_DISMISS")) {
                outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_DISMISS");
            } else if (action.equals("com.teldemex.app.remindnote.ACTION_SNOOZE")) {
                outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE");
            } else if (action.equals("com.teldemex.app.remindnote.ACTION_GREETING")) {
                outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_GREETING");
            }

            outgoingIntent.putExtra("REMINDER_ID", reminderId);
            outgoingIntent.putExtra("NOTIFICATION_ID", notificationId);
            outgoingIntent.putExtra("REMINDER_DATE_TIME", reminderDateTime);
            // Marks the request as coming from this full-screen screen rather than from the
            // notification.
            outgoingIntent.putExtra("FROM_POP_UP", "FROM_POP_UP");
            
            // From API 26 the service must be started as a foreground service.
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(getApplicationContext(), outgoingIntent);
            } else {
                startService(outgoingIntent);
            }
        } 
    }

    /**
     * Only called after onCreate has checked the phone-state permission. A ringing or off-hook
     * call sets inCall, which blocks playback, and vibrates for 1000 ms when vibrateOnCall is on.
     */
    private void handleCallState() {
        TelephonyManager tm;
        Vibrator v;
        tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        int callState = tm.getCallState();
        v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        switch (callState) {
        case TelephonyManager.CALL_STATE_IDLE:
            //all clear
            inCall = false;
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            if (vibrateOnCall) {
                v.vibrate(1000);
            }
            inCall = true;
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            if (vibrateOnCall) {
                v.vibrate(1000);
            }
            inCall = true;
            break;
        }
    }
    
    /**
     * Clears the same window flag value that setupViews adds; onStop and onDestroy call it during
     * teardown.
     */
    private void clearWindowFlags() {
        if (getWindow() != null) {
            getWindow().clearFlags(6815744);
        }
    }
    
    /**
     * Any exception from the keyguard query is reported as unlocked.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager mKeyguardManager =
                (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardActive = false;
        try {
            keyguardActive = mKeyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception ignored) {
        }
        
        return keyguardActive;
    }
    
    /**
     * Back sends the task to the background and finishes, so the same teardown path as other exits
     * runs.
     */
    @Override
    public void onBackPressed() {
         finishToBackground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The cast requires the application class to be RemindNoteApp.
        app = (RemindNoteApp) getApplicationContext();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        appPrefs = getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        // A snapshot taken at creation; handleAction and onStop read this value, not a fresh one.
        appVisible = appPrefs.getBoolean("app_visible", false);

        secureLock = defaultPrefs.getBoolean("pref_secure_lock", false);

        Window window = getWindow();

        // FLAG_SECURE keeps the reminder out of screenshots and non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        toaster = new AppHelper(this);
        notificationManager = (NotificationManager) 
                getSystemService(NOTIFICATION_SERVICE);
        setTitle("Remind Note");
        intent = getIntent();

        action = intent.getAction();

        currentTheme = appPrefs.getString("CURRENT_THEME_COLOR", defaultTheme);
        app.setThemeColor(currentTheme);

        noteFormatter = new DateFormatter(this);
        themeHelper = new ThemeHelper(this);
        resourceHelper = new DeviceHelper(this);
       
        // Defaults to the system default alarm URI; an empty stored setting later falls back to
        // the default alarm sound.
        audioSetting = defaultPrefs.getString("audio", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
        alarmNote = defaultPrefs.getBoolean("alarm_note", true);
        fullScreenSound = defaultPrefs.getBoolean("full_screen_alarm_sound", true);
        insistent = defaultPrefs.getBoolean("alarm_insistent", false);
        vibrateOnCall = defaultPrefs.getBoolean("vibrate_on_call", false);
        // Seconds from the preference times 1000; a non-numeric value throws NumberFormatException
        // here.
        buzzDuration = Integer.parseInt(defaultPrefs.
                getString("alarm_buzz_duration", "20"))*1000L;
        
        String fontName = defaultPrefs.getString("choose_font", "default");
        
        if (!fontName.equals("default")) {
            toaster.applyFontTheme(this, fontName);
        }
        
        reminderId = intent.getIntExtra("REMINDER_ID", 0);
        notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        greetingMode = intent.getBooleanExtra("CHECK_IF_GREETING", false);

        reminderDateTime = intent.getStringExtra("REMINDER_DATE_TIME");
        snoozedDateTime = intent.getStringExtra("SNOOZED_DATE_TIME");
        finishRequested = intent.getBooleanExtra("com.teldemex.app.remindnote.FINISH_ACTIVITY", false);
        
        advancedReminder = intent.getBooleanExtra("ADV_REM", false);
        
        keyguardLocked = isKeyguardLocked();
        
        // Keeps the first onStop from tearing down a screen that is meant to be shown.
        if (!finishRequested) {
            keepVisible = true;
        }
        
        if (alarmNote) {
            if (!audioSetting.equals("")) {
                chosenUri = Uri.parse(audioSetting);
                alarmUri = chosenUri;
            } else {
                alarmUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
            // When no default alarm sound exists, the default notification sound is used instead.
            if (alarmUri == null) {
                alarmUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        } else {
            alarmUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        
        // A finish request skips layout and database work and goes straight to the background.
        if (finishRequested) {
            finishToBackground();
        
        } else {
            setContentView(R.layout.activity_reminder_alarm);

            ReminderDao2 rdb = new ReminderDao2(this);

            reminder = rdb.findById(reminderId);

            if (reminder != null) {
                NoteDao ndb = new NoteDao(this);
                note = ndb.getNoteById(reminder.getNoteId());

                if (fullScreenSound) {
                    // 0 is PackageManager.PERMISSION_GRANTED. Without the permission the call
                    // state is treated as idle.
                    if (ContextCompat.checkSelfPermission(this, AppConstants.phoneStatePermission[0]) == 0) {
                        //My app has that permission.. go for it!
                        handleCallState();
                    } else {
                        inCall = false;
                    }
                    // Playback starts only with a sound URI and no active call.
                    if (alarmUri != null && !inCall) {
                        try {
                            startRingtone();

                        } catch (Exception ignored) {
                        }
                    }
                }
                
                // The views are built from the handler, after onCreate returns, rather than
                // inline.
                messageHandler.sendEmptyMessage(0);
                
                // For example, with buzzDuration 20000 a non-insistent alarm is force-stopped
                // after 20 s. An insistent alarm or a zero duration never gets this task.
                if (fullScreenSound && !insistent && buzzDuration >0) {
                    autoDismissTask = new Runnable() {

                        @Override
                        public void run() {
                            soundMuted = false;                           
                            stopRingtone(true);                        
                        }
                        
                    };
                   messageHandler.postDelayed(autoDismissTask, buzzDuration);
                }
            } else {
                // The reminder row is gone, so a toast is shown and the screen closes without ever
                // being displayed.
                toaster.showTimedToast(this, "This reminder was already deleted", 3000L);
                finishToBackground();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Removes a pending auto-stop so it cannot run after destruction, then force-stops the
        // sound.
        if (messageHandler != null && autoDismissTask !=null) {
            messageHandler.removeCallbacks(autoDismissTask);
        }
    
        soundMuted = true;
        stopRingtone(true);

        clearWindowFlags();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before the views are shown this does nothing, so keepVisible still protects the first
        // stop.
        if (reminderShown) {
            keepVisible = false;

            if (insistent) {
                soundMuted = false;
            } else {
                soundMuted = true;
            }
        }
    }
    
    @Override
    protected void onStop() {
        // With the screen on and keepVisible cleared, leaving the screen counts as muting. With
        // the screen off, an insistent alarm keeps soundMuted false, so the activity stays and
        // keeps ringing.
        boolean screenOn = isScreenOn();
        
        if (screenOn && !keepVisible) {
            soundMuted = true;
        }

        if (!keepVisible && soundMuted
                && reminderShown) {
            if (messageHandler != null && autoDismissTask !=null) {
                messageHandler.removeCallbacks(autoDismissTask);
            }
            
            stopRingtone(true);

            clearWindowFlags();

            // After a button action taken while the app was visible, MainActivity is reordered to
            // the front and the lock is skipped; otherwise the skip flag is reset to false.
            if (appVisible && actionTaken) {
                outgoingIntent = new Intent(getApplicationContext(), MainActivity.class);
                outgoingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                app.setSkipLockOnReturn(true);
                startActivity(outgoingIntent);
            } else {
                app.setSkipLockOnReturn(false);
            }
            
            // Guards against a second finish when finishToBackground already started one.
            if (!isFinishing()) {
                finish();
            }

        }

        super.onStop();
    }
    
    /**
     * Sets keepVisible false, soundMuted true and reminderShown true together, so the onStop that
     * follows always meets its teardown conditions and stops the sound.
     */
    public void finishToBackground() {
        keepVisible = false;
        soundMuted = true;

        reminderShown = true;

        moveTaskToBack(true);
        
        if (!isFinishing()) {
            finish();
        }
    }
    
    /**
     * PowerManager.isInteractive reports whether the screen is on and ready for input; onStop uses
     * it to tell leaving the screen apart from the screen turning off.
     */
    public boolean isScreenOn() {
        PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pw.isInteractive();
    }

}
