/*
 * Marks the app as gone and restarts MainActivity as a fresh task. onCreate writes "apphelper"
 * preferences saying the app is not visible, not loaded and destroyed, with the current time. It
 * then builds a launcher intent carrying this activity's extras and posts a runnable that fires
 * 500 ms later. The runnable applies the secure-window preference, dismisses any showing sync
 * dialog and starts that intent. onDestroy drops the runnable if it has not run yet.
 */
package com.teldemex.app.remindnote;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class ExitAndReLaunchActivity extends AppCompatActivity {

    Intent relaunchIntent;
    Handler handler;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences helperPrefs;
    SharedPreferences defaultPrefs;
    RemindNoteApp app;
    boolean secureLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_relaunch);
        this.app = (RemindNoteApp)this.getApplicationContext();
        Bundle extras = this.getIntent().getExtras();
        this.handler = new Handler();
        this.helperPrefs = this.getApplicationContext().getSharedPreferences("apphelper", 0);
        this.prefsEditor = this.helperPrefs.edit();
        this.prefsEditor.putBoolean("app_visible", false);
        this.prefsEditor.putBoolean("app_load_completed", false);
        this.prefsEditor.putLong("app_background_gone_time", Calendar.getInstance().getTimeInMillis());
        this.prefsEditor.putBoolean("app_destroyed", true);
        // commit writes synchronously, so the stored values are in place before the relaunch is
        // scheduled.
        this.prefsEditor.commit();
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.secureLock = this.defaultPrefs.getBoolean("pref_secure_lock", false);
        this.relaunchIntent = new Intent(this, MainActivity.class);
        this.relaunchIntent.addCategory("android.intent.category.LAUNCHER");
        this.relaunchIntent.setAction("android.intent.action.MAIN");
        // MainActivity receives the same extras that started this activity.
        this.relaunchIntent.replaceExtras(extras);
        // CLEAR_TASK together with NEW_TASK clears any existing task for MainActivity before it
        // starts, so it opens as a fresh root.
        this.relaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The secure flag follows the preference read in onCreate and is applied only when
                // the runnable runs.
                if ( ExitAndReLaunchActivity.this.secureLock ) {
                    ExitAndReLaunchActivity.this.getWindow().setFlags(LayoutParams.FLAG_SECURE,LayoutParams.FLAG_SECURE);
                } else {
                    ExitAndReLaunchActivity.this.getWindow().clearFlags(LayoutParams.FLAG_SECURE);
                }

                // The sync dialog held by the application object is dismissed only if it exists
                // and is showing.
                if ( ExitAndReLaunchActivity.this.app.getSyncDialog() != null && ExitAndReLaunchActivity.this.app.getSyncDialog().isShowing() ) {
                    ExitAndReLaunchActivity.this.app.getSyncDialog().dismiss();
                }

                ExitAndReLaunchActivity.this.startActivity(ExitAndReLaunchActivity.this.relaunchIntent);
            }
        };
        // If the activity is destroyed within these 500 ms, onDestroy removes the runnable and no
        // relaunch happens.
        this.handler.postDelayed(r, 500L);
    }

    @Override
    protected void onDestroy() {
        if ( this.handler != null ) {
            // A null token removes every pending callback and message on this handler.
            this.handler.removeCallbacksAndMessages(( Object )null);
        }

        super.onDestroy();
    }
}
