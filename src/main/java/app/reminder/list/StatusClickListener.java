/*
 * Handles a tap on a row's status button. It loads the status records for the note and date into
 * the adapter, shows a progress dialog and, 50 ms later, runs StatusRefreshTask to open the status
 * dialog. When no records exist, it shows a toast instead.
 */
package app.reminder.list;

import android.view.View;

import com.teldemex.app.remindnote.R;

import app.db.ActionTrackerDao;

class StatusClickListener implements View.OnClickListener {
    final ReminderListAdapter3 adapter;
    final int noteId;
    final String date;
    final String noteName;

    StatusClickListener(ReminderListAdapter3 adapter, int id, String date,
                        String name) {
        this.adapter = adapter;
        this.noteId = id;
        this.date = date;
        this.noteName = name;
    }

    public void onClick(View v) {
        ActionTrackerDao actionTrackerDao = new ActionTrackerDao(ReminderListAdapter3.getActivity(adapter));
        // The date is the first reminder's ISO date given by bindItemSummary, and the result is
        // stored in the adapter so StatusRefreshTask can read it later.
        adapter.statusRecords = actionTrackerDao.findByNoteAndDateLike(noteId, date);

        if (adapter.statusRecords.size() > 0) {
            ReminderListAdapter3.showProgress(adapter, ReminderListAdapter3.getActivity(adapter).getResources().getString(R.string.get_list));
            // show the status dialog shortly after the progress dialog
            StatusRefreshTask refreshTask = new StatusRefreshTask(this);
            adapter.refreshHandler.postDelayed(refreshTask, 50);

        } else {
            // The 3000 is passed to showTimedToast together with the no-records message.
            adapter.reminderHelper.showTimedToast(ReminderListAdapter3.getActivity(adapter),
                    ReminderListAdapter3.getActivity(adapter).getResources().getString(
                            R.string.no_rem_status_records),3000);
        }

    }
}
