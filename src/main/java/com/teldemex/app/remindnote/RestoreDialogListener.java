/*
 * Handles the positive button of the restore dialog. It marks a restore as requested, shows the
 * activity's progress dialog, then routes by the two radio buttons and three content checkboxes. A
 * local restore runs MainActivity.restoreLocally on a new thread through RestoreRunnable, once
 * localBackupFolderReady returns true for "Restore". A Drive restore calls
 * MainActivity.startDriveRestore on the calling thread after a network check. A missing choice or
 * a missing network ends in an alert that also dismisses the progress dialog.
 */
package com.teldemex.app.remindnote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;

class RestoreDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final RadioButton localRestore;
    final RadioButton driveRestore;
    final CheckBox dbOption;
    final CheckBox scannedOption;
    final CheckBox voiceOption;

    RestoreDialogListener(MainActivity mainActivity, RadioButton localRestore, RadioButton driveRestore, CheckBox dbOption, CheckBox scannedOption, CheckBox voiceOption) {
        activity = mainActivity;
        this.localRestore = localRestore;
        this.driveRestore = driveRestore;
        this.dbOption = dbOption;
        this.scannedOption = scannedOption;
        this.voiceOption = voiceOption;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // Set before validation, so it stays true even if the click ends in an alert.
        activity.restoreRequested = true;
        activity.progressDialog.show();
        // This check does not return. With neither radio checked, both branches below are false,
        // so nothing more runs after the alert.
        if (!localRestore.isChecked() && !driveRestore.isChecked()) {
            MainActivity mainActivity = this.activity;
            mainActivity.utils.showAlert(mainActivity, mainActivity.getString(R.string.alert), this.activity.getString(R.string.select_option), true);
            Dialog progressDialog = activity.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
        // Local is tested first, so if both radios report checked, the local path is taken.
        if (localRestore.isChecked()) {
            // At least one of database, scanned or voice must be checked. With only voice checked,
            // for example, the check passes.
            if (!this.dbOption.isChecked() && !this.scannedOption.isChecked() && !this.voiceOption.isChecked()) {
                MainActivity mainActivity = this.activity;
                mainActivity.utils.showAlert(mainActivity, mainActivity.getString(R.string.alert), this.activity.getString(R.string.select_subfolder), true);
                Dialog progressDialog = activity.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            } else if (MainActivity.localBackupFolderReady(activity, "Restore", "", false)) {
                new Thread(new RestoreRunnable(this)).start();
            }
        } else if (driveRestore.isChecked()) {
            if (!dbOption.isChecked() && !scannedOption.isChecked() && !voiceOption.isChecked()) {
                MainActivity mainActivity = this.activity;
                mainActivity.utils.showAlert(mainActivity, mainActivity.getString(R.string.alert), this.activity.getString(R.string.select_subfolder), true);
                Dialog progressDialog = activity.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            } else if (this.activity.utils.isNetworkAvailable(this.activity)) {
                // The message is switched to the Drive text before the hand-off, and the dialog is
                // left showing for the restore code.
                activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.grdive_restore_progress));
                MainActivity.startDriveRestore(this.activity, this.dbOption, this.scannedOption, this.voiceOption);
            } else {
                MainActivity mainActivity = this.activity;
                mainActivity.utils.showAlert(mainActivity, mainActivity.getString(R.string.alert), this.activity.getString(R.string.network_error_gdrive), true);
                Dialog progressDialog = activity.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
        }
    }
}
