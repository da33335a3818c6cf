/*
 * Handles the positive button of the backup dialog. It marks the activity as having a backup
 * requested and shows the shared progress dialog, then reads the checkboxes to choose a local
 * backup, a Drive backup or an alert. A local backup runs on a new thread through BackupRunnable,
 * which reads this listener's checkbox fields. A Drive backup is handed to
 * MainActivity.startDriveBackup on the calling thread. Every alert path dismisses the progress
 * dialog that onClick showed at its start.
 */
package com.teldemex.app.remindnote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

class BackupDialogListener implements DialogInterface.OnClickListener {
    /**
     * The checkbox references are kept as fields so that BackupRunnable can read their state
     * later, from its worker thread.
     */
    final MainActivity activity;
    final CheckBox driveOption;
    final CheckBox localOption;
    final CheckBox overwriteOption;
    final CheckBox dbOption;
    final CheckBox voiceOption;
    final CheckBox scannedOption;

    /**
     * The parameter order (drive, local, db, scanned, voice, overwrite) differs from the field
     * order, and callers must follow it. Swapping two CheckBox arguments still compiles.
     */
    BackupDialogListener(MainActivity mainActivity, CheckBox driveOption, CheckBox localOption, CheckBox dbOption, CheckBox scannedOption, CheckBox voiceOption, CheckBox overwriteOption) {
        activity = mainActivity;
        this.driveOption = driveOption;
        this.localOption = localOption;
        this.dbOption = dbOption;
        this.scannedOption = scannedOption;
        this.voiceOption = voiceOption;
        this.overwriteOption = overwriteOption;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // Set before any validation, so it stays true even when the click ends in an alert.
        activity.backupRequested = true;
        // Shown before the checks. Each alert branch below dismisses it again, while the local and
        // Drive paths leave it open for the backup code.
        activity.progressDialog.show();
        // Example: with only Drive checked and enabled and db checked, the Drive path runs. With
        // nothing checked, control reaches the outer else and the select_option alert.
        if (this.driveOption.isChecked() || this.localOption.isChecked()) {
            if (this.localOption.isChecked()) {
                // Local takes precedence. If both boxes were checked, Drive is unchecked so that
                // the dialog state matches a local-only backup.
                this.driveOption.setChecked(false);
                // The local backup thread starts only when localBackupFolderReady returns true for
                // "BackUp".
                if (MainActivity.localBackupFolderReady(activity, "BackUp", "", false)) {
                    new Thread(new BackupRunnable(this)).start();
                }
            } else if (this.driveOption.isEnabled() && this.driveOption.isChecked()) {
                // Reached only when Drive is both checked and enabled. Only the database, scanned
                // and voice boxes count here; overwriteOption is passed on but cannot satisfy this
                // check by itself.
                if (this.dbOption.isChecked() || this.scannedOption.isChecked() || this.voiceOption.isChecked()) {
                    // Tested only after the content choice, so a user who selected no content sees
                    // select_subfolder even when offline.
                    if (this.activity.utils.isNetworkAvailable(this.activity)) {
                        // The message is switched to the Drive text before the hand-off. The local
                        // path keeps whatever message the dialog already had.
                        activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.grdive_backup_progress));
                        MainActivity.startDriveBackup(this.activity, this.localOption, this.dbOption, this.scannedOption, this.voiceOption, this.overwriteOption);
                        // Returns so that the alert-and-dismiss code below does not run while the
                        // Drive backup is under way.
                        return;
                    }
                    MainActivity mainActivity = this.activity;
                    mainActivity.utils.showAlert(mainActivity, mainActivity.getString(R.string.alert), this.activity.getString(R.string.network_error_gdrive), true);
                    Dialog progressDialog = activity.progressDialog;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                } else {
                    MainActivity mainActivity = this.activity;
                    mainActivity.utils.showAlert(mainActivity, mainActivity.getString(R.string.alert), this.activity.getString(R.string.select_subfolder), true);
                    Dialog progressDialog = activity.progressDialog;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                }
            } else {
                MainActivity mainActivity = this.activity;
                mainActivity.utils.showAlert(mainActivity, mainActivity.getString(R.string.alert), this.activity.getString(R.string.select_option), true);
                Dialog progressDialog = activity.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
        } else {
            MainActivity mainActivity = this.activity;
            mainActivity.utils.showAlert(mainActivity, mainActivity.getString(R.string.alert), this.activity.getString(R.string.select_option), true);
            Dialog progressDialog = activity.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
    }
}
