/*
 * Full-screen alarm for a calendar event reminder. onCreate reads preferences and launch extras,
 * picks a sound URI and plays it on a loop unless a phone call is active. It then posts message 0,
 * whose handler builds the views and marks the alarm finished. Buttons route through handleAction,
 * which cancels the notification, stops the sound, and either forwards snooze or dismiss to
 * CalendarEventReminderService or opens MainActivity. The shared flags keepAlive, soundStopped,
 * alarmFinished and actionTaken decide in onStop whether the screen stops its sound and finishes.
 * A delayed runnable stops the sound after the buzz duration.
 */
package com.teldemex.app.remindnote;

import android.app.KeyguardManager;
import android.app.NotificationManager;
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.calendar.event.CalendarSyncHelper;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import com.teldemex.app.remindnote.events.CalendarEventReminderService;

public class CalendarAlarmActivity extends AppCompatActivity {

    /**
     * Used only in handleAction, which cancels the notification whose id is the event id cast to
     * int.
     */
    private NotificationManager notificationManager;

    View rootView;
    Intent launchIntent;
    String action;
    Uri alarmUri;
    Uri savedAlarmUri;
    SharedPreferences defaultPrefs;
    SharedPreferences appPrefs;
    String audioSetting;
    MediaPlayer mediaPlayer;
    Button dismissButton;
    Button snoozeButton;
    Button emailButton;
    TextView eventNameView;
    TextView dateTimeTextView;
    TextView dateTimeView;
    DateFormatter alarmHelper;
    ThemeHelper buttonHelper;
    DeviceHelper eventHelper;
    RemindNoteApp app;
    Intent outgoingIntent;
    CalendarSyncHelper lockHelper;
    /**
     * Set only when a timed stop is scheduled; onStop and onDestroy check it for null before
     * removing it.
     */
    Runnable autoStopRunnable;
    boolean alarmNoteEnabled = true;
    boolean fullScreenSound = true;
    /**
     * stopRingtone(false) acts only while this is true. With insistent alarms the handler sets it
     * false, which keeps onStop from tearing the screen down.
     */
    boolean soundStopped = true;
    /**
     * True from onCreate, unless the finish extra is present, until onResume runs after the alarm
     * has finished. While it is true, onStop neither stops the sound nor finishes.
     */
    boolean keepAlive = false;
    boolean secureLock = false;
    boolean finishActivity = false;
    boolean keyguardLocked = false;
    boolean insistent = true;
    boolean vibrateOnCall = false;
    boolean callActive = false;
    /**
     * Set by the handler once the views are built, or by moveToBackAndFinish. onStop tears down
     * only after this is true.
     */
    boolean alarmFinished = false;
    boolean appVisible = false;
    /**
     * Only snooze and dismiss set this. Together with appVisible it makes onStop bring
     * MainActivity back to the front.
     */
    boolean actionTaken = false;
    boolean alarmSilenced = false;
    Uri eventData;
    String alertUriSegment = null;
    AppHelper messageHelper;
    String eventTitle;
    String eventDateTime;
    String eventMessage;
    String defaultThemeColor = "indigo";
    String themeColor = "indigo";
    long pendingTime = 0;
    long eventId = 0;
    long eventBegin = 0;
    long eventEnd = 0;
    /**
     * onCreate replaces this with the preference value in seconds times 1000, so it holds
     * milliseconds when used.
     */
    long buzzDuration = 20;
    int hasAttendees = 0;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity. It
     * handles message 0 and also runs the delayed auto-stop runnable.
     */
    private Handler alarmHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    app.setDarkThemeEnabled(true);
                    // Building the views from a message wires them on a later turn of the main
                    // looper, after onCreate has returned.
                    setupViews();
                    alarmFinished = true;
                    if (insistent) {
                        soundStopped = false;
                    } else {
                        soundStopped = true;
                    }
                    break;
            }
        }
    };

    private void stopRingtone(boolean force) {
        // force skips the soundStopped check. The timer, onStop and onDestroy all pass true.
        if ( this.soundStopped || force ) {
            MediaPlayer player = this.mediaPlayer;
            if ( player != null ) {
                try {
                    player.stop();
                } catch ( Exception ignored ) {
                }

                // This is a separate try block, so release is still attempted when stop throws,
                // for example on a player that was never prepared. Setting the field to null makes
                // later calls do nothing.
                try {
                    this.mediaPlayer.reset();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                } catch ( Exception ignored ) {
                }

            }
        }

    }

    private void setupViews() {
        this.rootView = this.findViewById(R.id.rlMain);
        this.buttonHelper.applyThemeBackground(this, this.rootView);
        Window window = this.getWindow();
        // Show the alarm over the lock screen and wake the device
        window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);
        // Lays content out full screen, hiding the status bar and the navigation bar.
        this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        this.snoozeButton = (Button)this.findViewById(R.id.bSnooze);
        this.dismissButton = (Button)this.findViewById(R.id.bDismiss);
        this.emailButton = (Button)this.findViewById(R.id.bEmailGuest);
        // The email button shows only when HAS_ATTENDEE_DATA is exactly 1. The default 0, or any
        // other value, hides it.
        if ( this.hasAttendees == 1 ) {
            this.emailButton.setVisibility(View.VISIBLE);
        } else {
            this.emailButton.setVisibility(View.GONE);
        }

        this.buttonHelper.applyAccentShadeBackground(this, this.snoozeButton);
        this.buttonHelper.applyAccentShadeBackground(this, this.dismissButton);
        this.buttonHelper.applyAccentShadeBackground(this, this.emailButton);
        this.eventNameView = (TextView)this.findViewById(R.id.tvEventName);
        this.dateTimeTextView = (TextView)this.findViewById(R.id.tvDateTimeText);
        this.dateTimeView = (TextView)this.findViewById(R.id.tvDateTime);
        this.eventNameView.setText(eventTitle);
        this.dateTimeTextView.setText(eventDateTime);
        this.snoozeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snooze and dismiss set actionTaken; the email and background taps do not.
                CalendarAlarmActivity.this.actionTaken = true;
                CalendarAlarmActivity.this.handleAction("com.teldemex.app.remindnote.ACTION_SNOOZE");
            }
        });
        this.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarAlarmActivity.this.actionTaken = true;
                CalendarAlarmActivity.this.handleAction("com.teldemex.app.remindnote.ACTION_DISMISS");
            }
        });
        this.emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarAlarmActivity.this.handleAction("com.teldemex.app.remindnote.ACTION_EMAIL_ATTENDEES_CLICKED");
            }
        });
        // A tap anywhere on the background opens the event in MainActivity.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarAlarmActivity.this.handleAction("com.teldemex.app.remindnote.ACTION_EVENT_NOTIFICATION_CLICKED");
            }
        });
    }

    private void playRingtone() {
        this.mediaPlayer = new MediaPlayer();

        try {
            this.mediaPlayer.setDataSource(this, this.alarmUri);
            // Looping keeps the sound going until stopRingtone or the auto-stop timer ends it.
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.prepare();
        } catch ( Exception e ) {
            // On failure a toast shows for 3000 ms. start is still tried on the unprepared player
            // and any exception is swallowed. The field stays set, so stopRingtone can still
            // release the player.
            this.messageHelper.showTimedToast(this, this.getResources().getString(R.string.sound_issue), 3000L);
        }

        try {
            MediaPlayer player = this.mediaPlayer;
            if ( player != null ) {
                player.start();
            }
        } catch ( Exception ignored ) {
        }

    }

    private void handleAction(String requestedAction) {
        // The cast keeps the low 32 bits of the event id; for example, id 5 cancels notification
        // 5.
        this.notificationManager.cancel((int)this.eventId);
        // soundStopped is set first so that stopRingtone(false) actually stops the player.
        this.soundStopped = true;
        this.stopRingtone(false);
        // Snooze and dismiss take this branch. Any other non-null action besides the two
        // MainActivity ones also lands here and is sent to the service with no action set.
        if ( requestedAction != null && !requestedAction.equals("com.teldemex.app.remindnote.ACTION_EVENT_NOTIFICATION_CLICKED")
                && !requestedAction.equals("com.teldemex.app.remindnote.ACTION_EMAIL_ATTENDEES_CLICKED") ) {
            this.outgoingIntent = new Intent(this.getApplicationContext(), CalendarEventReminderService.class);
            if ( requestedAction.equals("com.teldemex.app.remindnote.ACTION_DISMISS") ) {
                this.outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_DISMISS");
            } else if ( requestedAction.equals("com.teldemex.app.remindnote.ACTION_SNOOZE") ) {
                this.outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE");
            }

            this.outgoingIntent.putExtra("FROM_POP_UP", "FROM_POP_UP");
            this.outgoingIntent.putExtra("EVENT_ID", this.eventId);
            this.outgoingIntent.setData(this.eventData);
            // From API 26 the service is started through startForegroundService; older versions
            // use a plain startService.
            if ( Build.VERSION.SDK_INT >= 26 ) {
                ContextCompat.startForegroundService(this.getApplicationContext(), this.outgoingIntent);
            } else {
                this.startService(this.outgoingIntent);
            }
        } else if ( requestedAction.equals("com.teldemex.app.remindnote.ACTION_EVENT_NOTIFICATION_CLICKED") ) {
            this.outgoingIntent = new Intent(this.getApplicationContext(), MainActivity.class);
            this.outgoingIntent.putExtra("EVENT_ID", this.eventId);
            this.outgoingIntent.putExtra("BEGIN", this.eventBegin);
            this.outgoingIntent.putExtra("END", this.eventEnd);
            this.outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_EVENT_NOTIFICATION_CLICKED");
            this.outgoingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The skip-lock flag is set when the device is locked or the app was visible.
            // Otherwise MainActivity starts and the flag keeps whatever value it had.
            this.keyguardLocked = this.isKeyguardRestricted();
            if ( this.keyguardLocked ) {
                this.app.setSkipLockOnReturn(true);
                this.startActivity(this.outgoingIntent);
            } else if ( this.appVisible ) {
                this.app.setSkipLockOnReturn(true);
                this.startActivity(this.outgoingIntent);
            } else {
                this.startActivity(this.outgoingIntent);
            }
        } else if ( requestedAction.equals("com.teldemex.app.remindnote.ACTION_EMAIL_ATTENDEES_CLICKED") ) {
            this.outgoingIntent = new Intent(this.getApplicationContext(), MainActivity.class);
            this.outgoingIntent.putExtra("EVENT_ID", this.eventId);
            this.outgoingIntent.putExtra("BEGIN", this.eventBegin);
            this.outgoingIntent.putExtra("END", this.eventEnd);
            // Same as the notification-click path, plus EMAIL_GUESTS set to true.
            this.outgoingIntent.putExtra("EMAIL_GUESTS", true);
            this.outgoingIntent.setAction("com.teldemex.app.remindnote.ACTION_EMAIL_ATTENDEES_CLICKED");
            this.outgoingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.keyguardLocked = this.isKeyguardRestricted();
            if ( this.keyguardLocked ) {
                this.app.setSkipLockOnReturn(true);
                this.startActivity(this.outgoingIntent);
            } else if ( this.appVisible ) {
                this.app.setSkipLockOnReturn(true);
                this.startActivity(this.outgoingIntent);
            } else {
                this.startActivity(this.outgoingIntent);
            }
        }

    }

    /**
     * Reads the call state once. State 0 clears callActive, while 1 or 2 sets it, after an
     * optional 1000 ms vibration. Any other value leaves callActive unchanged.
     */
    private void checkCallState() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        Vibrator vibrator = (Vibrator)this.getSystemService(VIBRATOR_SERVICE);
        int callState = telephonyManager.getCallState();
        switch ( callState ) {
            case 0:
                this.callActive = false;
                break;
            case 1:
                if ( this.vibrateOnCall ) {
                    vibrator.vibrate(1000L);
                }

                this.callActive = true;
                break;
            case 2:
                if ( this.vibrateOnCall ) {
                    vibrator.vibrate(1000L);
                }

                this.callActive = true;
        }

    }

    /**
     * Undoes the flags added in setupViews, so the window stops showing over the lock screen and
     * turning the screen on.
     */
    private void clearWindowFlags() {
        if ( this.getWindow() != null ) {
            this.getWindow().clearFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
                    | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);
        }

    }

    /**
     * If the keyguard query throws, the exception is swallowed and the result is false.
     */
    private boolean isKeyguardRestricted() {
        KeyguardManager keyguardManager = (KeyguardManager)this.getSystemService(KEYGUARD_SERVICE);

        boolean restricted = false;
        try {
            restricted = keyguardManager.inKeyguardRestrictedInputMode();
        } catch ( Exception ignored ) {
        }

        return restricted;
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen and hides the task without telling the service or cancelling
        // the notification.
        this.moveToBackAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (RemindNoteApp)this.getApplicationContext();
        this.lockHelper = new CalendarSyncHelper(this);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.appPrefs = this.getApplicationContext().getSharedPreferences("apphelper", 0);
        // app_visible comes from the "apphelper" preferences; ExitAndReLaunchActivity writes false
        // there.
        this.appVisible = this.appPrefs.getBoolean("app_visible", false);
        this.secureLock = this.defaultPrefs.getBoolean("pref_secure_lock", false);
        // The window is marked secure here whatever secureLock holds, which blocks screenshots of
        // the alarm.
        this.getWindow().setFlags(LayoutParams.FLAG_SECURE,LayoutParams.FLAG_SECURE);
        this.messageHelper = new AppHelper(this);
        this.notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        this.setTitle("Remind Note");
        this.launchIntent = this.getIntent();
        this.action = this.launchIntent.getAction();
        this.themeColor = this.appPrefs.getString("CURRENT_THEME_COLOR", this.defaultThemeColor);
        this.app.setThemeColor(this.themeColor);
        this.alarmHelper = new DateFormatter(this);
        this.buttonHelper = new ThemeHelper(this);
        this.eventHelper = new DeviceHelper(this);
        // An empty string chooses the default URI of type 4 in the block below.
        this.audioSetting = this.defaultPrefs.getString("audio", "content://settings/system/alarm_alert");
        this.alarmNoteEnabled = this.defaultPrefs.getBoolean("alarm_note", true);
        this.fullScreenSound = this.defaultPrefs.getBoolean("full_screen_alarm_sound", true);
        this.insistent = this.defaultPrefs.getBoolean("alarm_insistent", false);
        this.vibrateOnCall = this.defaultPrefs.getBoolean("vibrate_on_call", false);
        // For example, "20" gives 20000 ms, and "0" gives 0, which schedules no timer. A value
        // that is not a whole number makes parseInt throw a NumberFormatException.
        this.buzzDuration = Integer.parseInt(this.defaultPrefs.getString("alarm_buzz_duration", "20")) * 1000L;
        String fontName = this.defaultPrefs.getString("choose_font", "default");
        if ( !fontName.equals("default") ) {
            this.messageHelper.applyFontTheme(this, fontName);
        }

        this.eventData = this.launchIntent.getData();
        this.eventId = this.launchIntent.getLongExtra("EVENT_ID", 0L);
        this.eventBegin = this.launchIntent.getLongExtra("BEGIN", 0L);
        this.eventEnd = this.launchIntent.getLongExtra("END", 0L);
        this.eventTitle = this.launchIntent.getStringExtra("CAL_EVE_TITLE");
        this.eventDateTime = this.launchIntent.getStringExtra("CAL_EVE_DATE_TIME");
        this.eventMessage = this.launchIntent.getStringExtra("CAL_EVE_MSG");
        this.hasAttendees = this.launchIntent.getIntExtra("HAS_ATTENDEE_DATA", 0);
        this.alertUriSegment = this.launchIntent.getStringExtra("CAL_ALERT_URI_LP_SEG");
        this.finishActivity = this.launchIntent.getBooleanExtra("com.teldemex.app.remindnote.FINISH_ACTIVITY", false);
        this.keyguardLocked = this.isKeyguardRestricted();
        if ( !this.finishActivity ) {
            this.keepAlive = true;
        }

        // With alarm_note on, the stored URI or the type 4 default is used, falling back to type 2
        // if that is null. With it off, type 2 is always used.
        if ( this.alarmNoteEnabled ) {
            if ( !this.audioSetting.equals("") ) {
                this.savedAlarmUri = Uri.parse(this.audioSetting);
                this.alarmUri = this.savedAlarmUri;
            } else {
                this.alarmUri = RingtoneManager.getDefaultUri(4);
            }

            if ( this.alarmUri == null ) {
                this.alarmUri = RingtoneManager.getDefaultUri(2);
            }
        } else {
            this.alarmUri = RingtoneManager.getDefaultUri(2);
        }

        // With the finish extra set, no content view is shown and no sound plays.
        if ( this.finishActivity ) {
            this.moveToBackAndFinish();
        } else {
            this.setContentView(R.layout.activity_calendar_alarm);
            // An event id of 0, which is also the default when the extra is missing, gets no sound
            // and no views, only a toast.
            if ( this.eventId != 0L ) {
                if ( this.fullScreenSound ) {
                    this.checkCallState();
                    // During a ringing or active call the sound is skipped, but the screen is
                    // still shown.
                    if ( this.alarmUri != null && !this.callActive ) {
                        try {
                            this.playRingtone();
                        } catch ( Exception ignored ) {
                        }
                    }
                }

                // The views are built whether or not sound is playing.
                this.alarmHandler.sendEmptyMessage(0);
                // Stop the sound after the configured buzz duration unless the alarm is insistent
                if ( this.fullScreenSound && !this.insistent && this.buzzDuration > 0L ) {
                    this.autoStopRunnable = new Runnable() {
                        @Override
                        public void run() {
                            CalendarAlarmActivity.this.stopRingtone(true);
                        }
                    };
                    // For example, 20000 ms later stopRingtone(true) runs, even though
                    // soundStopped may be false.
                    this.alarmHandler.postDelayed(this.autoStopRunnable, this.buzzDuration);
                }
            } else {
                this.messageHelper.showTimedToast(this, this.getResources().getString(R.string.check_playstore), 3000L);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The pending auto-stop is removed so it cannot run after the activity is destroyed.
        if ( this.alarmHandler != null && this.autoStopRunnable != null ) {
            this.alarmHandler.removeCallbacks(this.autoStopRunnable);
        }

        this.soundStopped = true;
        this.stopRingtone(true);
        this.clearWindowFlags();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This does nothing until the handler has marked the alarm finished.
        if ( this.alarmFinished ) {
            this.keepAlive = false;
            if ( this.insistent ) {
                this.soundStopped = false;
            } else {
                this.soundStopped = true;
            }
        }

    }

    @Override
    protected void onStop() {
        // With the screen on and keepAlive false, the sound is marked stopped. When the screen is
        // off, an insistent alarm keeps soundStopped false, so the sound goes on.
        if ( this.isScreenInteractive() && !this.keepAlive ) {
            this.soundStopped = true;
        }

        if ( !this.keepAlive && this.soundStopped && this.alarmFinished ) {
            if ( this.alarmHandler != null && this.autoStopRunnable != null ) {
                this.alarmHandler.removeCallbacks(this.autoStopRunnable);
            }

            this.stopRingtone(true);
            this.clearWindowFlags();
            // For example, dismiss tapped while the app was visible reorders MainActivity to the
            // front with skip-lock set. Otherwise skip-lock is cleared.
            if ( this.appVisible && this.actionTaken ) {
                this.outgoingIntent = new Intent(this.getApplicationContext(), MainActivity.class);
                this.outgoingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.app.setSkipLockOnReturn(true);
                this.startActivity(this.outgoingIntent);
            } else {
                this.app.setSkipLockOnReturn(false);
            }

            // The isFinishing check avoids a second finish after moveToBackAndFinish or back has
            // already finished the screen.
            if ( !this.isFinishing() ) {
                this.finish();
            }
        }

        super.onStop();
    }

    /**
     * Sets the flags so that the following onStop passes its teardown test, which stops the sound
     * and clears the window flags.
     */
    public void moveToBackAndFinish() {
        this.keepAlive = false;
        this.soundStopped = true;
        this.alarmFinished = true;
        this.moveTaskToBack(true);
        if ( !this.isFinishing() ) {
            this.finish();
        }

    }

    public boolean isScreenInteractive() {
        PowerManager powerManager = (PowerManager)this.getSystemService("power");
        return powerManager.isInteractive();
    }
}
