/*
 * Carries a RestoreDialogListener onto a worker thread and calls MainActivity.restoreLocally with
 * its activity and its database, scanned and voice checkboxes.
 */
package com.teldemex.app.remindnote;

class RestoreRunnable implements Runnable {
    final RestoreDialogListener listener;

    RestoreRunnable(RestoreDialogListener restoreDialogListener) {
        listener = restoreDialogListener;
    }

    public void run() {
        MainActivity.restoreLocally(listener.activity, listener.dbOption, listener.scannedOption, listener.voiceOption);
    }
}
