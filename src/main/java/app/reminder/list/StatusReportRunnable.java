/*
 * Shows a ReminderStatusDialog for the clicked note, using the records stored on the adapter, then
 * removes any further pending posts of itself from uiHandler.
 */
package app.reminder.list;

class StatusReportRunnable implements Runnable {
    final StatusReportClickListener clickListener;

    StatusReportRunnable(StatusReportClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        ReminderStatusDialog statusDialog =  new ReminderStatusDialog(ReminderListAdapter4.getActivity(clickListener.adapter));
        statusDialog.show(this.clickListener.noteName, this.clickListener.noteId, this.clickListener.adapter.statusRecords);
        this.clickListener.adapter.uiHandler.removeCallbacks(this);
    }
}
