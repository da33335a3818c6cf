/*
 * Opens the ReminderStatusDialog for the clicked note with the records StatusRefreshClickListener
 * stored on the adapter, then removes itself from refreshHandler.
 */
package app.notes.list;

import app.reminder.list.ReminderStatusDialog;

class StatusRefreshRunnable implements Runnable {
    final StatusRefreshClickListener listener;

    StatusRefreshRunnable(StatusRefreshClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ReminderStatusDialog dialog = new ReminderStatusDialog(NoteListAdapter.getActivity(listener.adapter));
        dialog.show(listener.title, listener.noteId, listener.adapter.statusRecords);
        listener.adapter.refreshHandler.removeCallbacks(this);
    }
}
