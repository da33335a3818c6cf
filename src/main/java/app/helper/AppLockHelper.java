/*
 * Decides whether the app must show its lock screen. Timing and lifecycle markers come from the
 * private "apphelper" preferences, and the lock settings come from the default shared preferences.
 * updateLockState is the main entry: it first forces the secure-lock setting off when the device
 * has no secure keyguard, then combines that setting with shouldLockNow's timeout and process
 * checks. isLockRequiredOnResume is an independent check with a fixed five-minute window. Apart
 * from resetting pref_secure_lock, the class only reads these markers.
 */
package app.helper;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldemex.app.remindnote.RemindNoteApp;

import java.util.Calendar;

public class AppLockHelper {

    Context context;
    boolean lockSupported;
    SharedPreferences appPrefs;
    SharedPreferences defaultPrefs;
    SharedPreferences.Editor prefsEditor;
    RemindNoteApp app;
    
    /**
     * Shadowed by the local of the same name in isLockRequiredOnResume, so that method never
     * touches this field.
     */
    boolean lockRequired =false;
    boolean secureLockEnabled=false;
    boolean lockActive = false;
    boolean lockOnStart=false;
    boolean timedOut = false;

        
    public AppLockHelper(Context context) {
        this.context = context;
        initPrefs();
        app = (RemindNoteApp)this.context.getApplicationContext();
    }
    /**
     * Returns true unconditionally, so the lockSupported term in updateLockState always passes.
     */
    private boolean isLockSupported() {
                return true;
    }

        
     private void initPrefs() {
         appPrefs = context.getSharedPreferences("apphelper", Context.MODE_PRIVATE);
         defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
     }

        private boolean isDeviceSecure() {
            KeyguardManager km = (KeyguardManager)context.getSystemService(context.KEYGUARD_SERVICE);
            return km.isKeyguardSecure();   
            
        }
    private boolean shouldLockNow() {
            Calendar now;
        boolean shouldLock;
        // The delay is stored as a string and parsed here, defaulting to five minutes; a value
        // that is not an integer makes parseInt throw NumberFormatException.
        int lockWhenMinutes =  Integer.parseInt(defaultPrefs.getString("pref_lock_when","5"));
        long appBackgroundGoneTime = appPrefs.getLong("app_background_gone_time", 0);
        // A missing marker defaults to true, so with no recorded state the app is treated as
        // destroyed and the else branch locks.
        boolean appDestroyed = appPrefs.getBoolean("app_destroyed", true);
        int processId = android.os.Process.myPid();
        // Defaulting to the current pid means a missing key counts as the same process rather than
        // forcing a lock.
        int previousProcessId = appPrefs.getInt("previous_process_id", android.os.Process.myPid());
        long currentTimeMilliseconds = Calendar.getInstance().getTimeInMillis();
            // Only a live, not-destroyed session in the same process with a real delay is judged
            // by elapsed time. For example, with a 5 minute delay and a recorded background time
            // T, now = T + 301000 ms exceeds T + 300000 and locks. A stored time of 0 means no
            // background time was recorded, so it does not lock.
            if ((lockWhenMinutes != -1) && (!appDestroyed) && (processId == previousProcessId)) {
            // Short delay is requested
            // Was app destroyed, if so, ask for PIN
            // App was only in background, ask for PIN if not visible for the requested duration 
            shouldLock = (appBackgroundGoneTime == 0) ? false : (currentTimeMilliseconds > appBackgroundGoneTime + (60000*lockWhenMinutes));
        }
        else {
            // The first term is covered by the second, so this is true exactly when the app was
            // destroyed or the process id changed. With -1, not destroyed and the same pid, it
            // returns false.
            shouldLock = (((lockWhenMinutes == -1) && (appDestroyed))||
                        (appDestroyed)||
                        (!(processId == previousProcessId)));
        }
        return shouldLock;
    }

    public boolean isLockRequiredOnResume() {
        boolean lockRequired;
        boolean appVisible = appPrefs.getBoolean("app_visible", false);
        int lockWhenMinutes =  Integer.parseInt(defaultPrefs.getString("pref_lock_when","5"));
        long appBackgroundGoneTime = appPrefs.getLong("app_background_gone_time", 0);
        long currentTimeMilliseconds = Calendar.getInstance().getTimeInMillis();
        // Only applies when the application object asks to skip the lock on return and the stored
        // visibility flag says the app is hidden. The 300000 ms (five minutes) window ignores
        // pref_lock_when.
        if (app.isSkipLockOnReturn() && !appVisible) {
            lockRequired = (currentTimeMilliseconds > appBackgroundGoneTime + 300000);
        }
        else
        {
            lockRequired = false;
        }
        return lockRequired;
        }
    public boolean updateLockState() {
        // commit writes synchronously, so the reread on the next statement already sees false and
        // secure lock cannot stay enabled without a secure keyguard.
        if (!isDeviceSecure()) {
            prefsEditor = defaultPrefs.edit();
            prefsEditor.putBoolean("pref_secure_lock", false);
            prefsEditor.commit();
        }                   
        secureLockEnabled = defaultPrefs.getBoolean("pref_secure_lock",false);
        timedOut = shouldLockNow();
        lockSupported = isLockSupported();
        // All four conditions must hold; the result is cached in lockActive and also returned.
        if (lockSupported && secureLockEnabled && isDeviceSecure() && timedOut) {
            lockActive = true;
        }
        else {
            lockActive=false;
        }
        return lockActive;
    }
}
