package app.reminder.list;

import static app.reminder.list.ReminderListAdapter5.getActivity;

/**
 * Shows the status dialog with the records the click listener fetched.
 */
class StatusReportRunnable2 implements Runnable {
     final StatusReportClickListener2 listener;

    StatusReportRunnable2(StatusReportClickListener2 listener) {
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
