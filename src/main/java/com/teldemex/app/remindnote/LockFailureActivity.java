/*
 * Screen shown after an unlock attempt fails. It themes its two buttons, applies or clears the
 * secure-window flag from the preference, fills in the application's toolbar type if none is set,
 * and shows a 3000 ms error toast. Try again starts MainActivity with the MAIN action and leaves
 * this screen in place. Exit finishes the task's affine activities, and Back is ignored, so the
 * two buttons are the only way out.
 */
package com.teldemex.app.remindnote;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.helper.AppHelper;
import app.helper.ThemeHelper;

public class LockFailureActivity extends AppCompatActivity {

    ThemeHelper styler;
    SharedPreferences helperPrefs;
    SharedPreferences defaultPrefs;
    RemindNoteApp app;
    AppHelper messageHelper;
    TextView messageOneView;
    TextView messageTwoView;
    Button tryAgainButton;
    Button exitButton;
    boolean secureLock = false;
    boolean retryClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.styler = new ThemeHelper(this);
        this.messageHelper = new AppHelper(this);
        this.setContentView(R.layout.activity_lock_failure);
        this.messageOneView = (TextView)this.findViewById(R.id.tvUnlockFailureMessageOne);
        this.messageTwoView = (TextView)this.findViewById(R.id.tvUnlockFailureMessageTwo);
        this.tryAgainButton = (Button)this.findViewById(R.id.bTryAgain);
        this.exitButton = (Button)this.findViewById(R.id.bExitApp);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.helperPrefs = this.getApplicationContext().getSharedPreferences("apphelper", 0);
        this.secureLock = this.defaultPrefs.getBoolean("pref_secure_lock", false);
        // Unlike the alarm screen, the secure flag here follows pref_secure_lock both ways.
        if ( this.secureLock ) {
            this.getWindow().setFlags(LayoutParams.FLAG_SECURE,LayoutParams.FLAG_SECURE);
        } else {
            this.getWindow().clearFlags(LayoutParams.FLAG_SECURE);
        }

        this.app = (RemindNoteApp)this.getApplicationContext();
        this.styler.applyAccentShadeBackground(this, this.tryAgainButton);
        this.styler.applyAccentShadeBackground(this, this.exitButton);
        String toolbarType = this.helperPrefs.getString("TOOLBAR_TYPE", "WHITE_TOOLBAR");
        // Only a null toolbar type is filled, with the stored one or "WHITE_TOOLBAR".
        if ( this.app.getToolbarType() == null ) {
            this.app.setToolbarType(toolbarType);
        }

        // The toast shows every time the activity is created, including when it is re-created.
        this.messageHelper.showTimedToast(this, this.getResources().getString(R.string.lock_failure_error), 3000L);
        this.tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryClicked = true;
                Intent tryAgainIntent = new Intent(LockFailureActivity.this.getApplicationContext(), MainActivity.class);
                tryAgainIntent.setAction("android.intent.action.MAIN");
                // This activity is not finished, so it stays beneath MainActivity in the task.
                tryAgainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LockFailureActivity.this.startActivity(tryAgainIntent);
            }
        });
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity.
                LockFailureActivity.this.finishAffinity();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
