package app.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

/**
 * Creates the notification channels (Android 8.0 and later) that the app posts to:
 * RN_REM_CH_01 note reminders, RN_EVE_CH_01 calendar event reminders, RN_AL_SCH_CH_01 alarm-style
 * reminders whose alarm screen plays the tone itself, RN_REM_OD_CH_01 overdue reminders,
 * RN_REM_MR_CH_01 missed reminders, and RN_REM_FS_CH_01 / RN_EVE_FS_CH_01 for the reminder and
 * event services' foreground notifications. Notifications built for a channel carry no sound or
 * vibration of their own, so the channels hold them.
 */
public class OreoChannelSetup {

    private final Context context;

    public OreoChannelSetup(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Startup check: creates the channels only when one of them is missing.
     */
    public void setup() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] ids = {"RN_REM_CH_01", "RN_AL_SCH_CH_01", "RN_EVE_CH_01", "RN_REM_OD_CH_01",
                "RN_REM_MR_CH_01", "RN_REM_FS_CH_01", "RN_EVE_FS_CH_01"};
        for (String id : ids) {
            if (manager.getNotificationChannel(id) == null) {
                createChannels();
                return;
            }
        }
    }

    /**
     * Creates (or refreshes the names of) every channel. Creating an existing channel keeps the
     * user's own sound and importance choices.
     */
    public void createChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long[] vibration = {1000, 1000};

        manager.createNotificationChannel(alertChannel("RN_REM_CH_01", "Reminders",
                "Note reminders", NotificationManager.IMPORTANCE_HIGH, true, vibration));
        manager.createNotificationChannel(alertChannel("RN_EVE_CH_01", "Calendar event reminders",
                "Calendar event reminders", NotificationManager.IMPORTANCE_HIGH, true, vibration));
        // The alarm screen plays the alarm tone, so this channel stays silent.
        manager.createNotificationChannel(alertChannel("RN_AL_SCH_CH_01", "Alarms",
                "Reminders shown as a full-screen alarm", NotificationManager.IMPORTANCE_HIGH, false, null));
        manager.createNotificationChannel(alertChannel("RN_REM_OD_CH_01", "Overdue reminders",
                "Number of overdue reminders", NotificationManager.IMPORTANCE_DEFAULT, true, vibration));
        manager.createNotificationChannel(alertChannel("RN_REM_MR_CH_01", "Missed reminders",
                "Reminders missed while the device was off", NotificationManager.IMPORTANCE_DEFAULT, true, vibration));
        manager.createNotificationChannel(alertChannel("RN_REM_FS_CH_01", "Reminder service",
                "Shown while a reminder is being delivered", NotificationManager.IMPORTANCE_LOW, false, null));
        manager.createNotificationChannel(alertChannel("RN_EVE_FS_CH_01", "Event reminder service",
                "Shown while an event reminder is being delivered", NotificationManager.IMPORTANCE_LOW, false, null));
    }

    private NotificationChannel alertChannel(String id, String name, String description, int importance,
                                             boolean withSound, long[] vibration) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        if (withSound) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
            channel.enableLights(true);
            channel.setLightColor(0xFF0000FF);
        } else {
            channel.setSound(null, null);
        }
        if (vibration != null) {
            channel.enableVibration(true);
            channel.setVibrationPattern(vibration);
        } else {
            channel.enableVibration(false);
        }
        return channel;
    }
}
