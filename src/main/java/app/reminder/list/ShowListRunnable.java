/*
 * Opens a ReminderStatusDialog for the owner's note with the adapter's pendingRecords, then
 * removes itself from delayHandler.
 */
package app.reminder.list;

class ShowListRunnable implements Runnable {

    final ShowOverdueListener owner;

    ShowListRunnable(ShowOverdueListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ReminderStatusDialog rsd = new ReminderStatusDialog(owner.adapter.activity);
        rsd.show(owner.title, owner.noteId, owner.adapter.pendingRecords);
        owner.adapter.delayHandler.removeCallbacks(this);
    }
}
