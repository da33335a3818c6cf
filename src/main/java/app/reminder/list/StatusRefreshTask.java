/*
 * Opens ReminderStatusDialog with the records that StatusClickListener left in the adapter, then
 * removes any further posts of itself from refreshHandler.
 */
package app.reminder.list;

class StatusRefreshTask implements Runnable {
    final StatusClickListener listener;

    StatusRefreshTask(StatusClickListener listener) {
        this.listener = listener;
    }

    public void run() {
        new ReminderStatusDialog(ReminderListAdapter3.getActivity(listener.adapter)).show(
                listener.noteName,
                listener.noteId,
                listener.adapter.statusRecords);
        listener.adapter.refreshHandler.removeCallbacks(this);
    }
}
