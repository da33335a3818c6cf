/*
 * Shows the status dialog for the tapped note's title, id and the adapter's pendingRecords, then
 * removes itself from the adapter's delayHandler queue.
 */
package app.reminder.list;

class DelayedListRefreshTask implements Runnable {
    final ReminderRowClickListener listener;

    DelayedListRefreshTask(ReminderRowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ReminderStatusDialog dlg = new ReminderStatusDialog(listener.adapter.activity);
        dlg.show(listener.title, listener.noteId, listener.adapter.pendingRecords);
        listener.adapter.delayHandler.removeCallbacks(this);
    }
}
