package app.reminder.list;

import static app.reminder.list.ReminderListAdapter5.getActivity;

/**
 * Shows the status dialog with the records the click listener fetched.
 */
class StatusReportRunnable implements Runnable {
     final StatusReportClickListener listener;

    StatusReportRunnable(StatusReportClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ReminderStatusDialog reminderStatusDialog = new ReminderStatusDialog(getActivity(listener.adapter));
        reminderStatusDialog.show(listener.title,listener.noteId,listener.adapter.statusRecords);
        // Removes any further queued copies of itself from uiHandler.
        listener.adapter.uiHandler.removeCallbacks(this);
    }
}
