/*
 * Carries a BackupDialogListener onto a worker thread and runs MainActivity.backupLocally with
 * that listener's activity and its database, scanned, voice and overwrite checkboxes.
 */
package com.teldemex.app.remindnote;

class BackupRunnable implements Runnable {
    final BackupDialogListener listener;

    BackupRunnable(BackupDialogListener backupDialogListener) {
        listener = backupDialogListener;
    }

    public void run() {
        MainActivity.backupLocally(listener.activity, listener.dbOption, listener.scannedOption, listener.voiceOption, listener.overwriteOption);
    }
}
