package com.teldemex.app.remindnote;

class BackupRunnable implements Runnable {
    final BackupDialogListener listener;

    BackupRunnable(BackupDialogListener backupDialogListener) {
        listener = backupDialogListener;
    }

    /**
     * Runs on the worker thread started by BackupDialogListener, off the UI thread.
     */
    public void run() {
        MainActivity.updateButton(listener.activity, listener.subfolderOne, listener.subfolderTwo, listener.subfolderThree, listener.subfolderFour);
    }
}
