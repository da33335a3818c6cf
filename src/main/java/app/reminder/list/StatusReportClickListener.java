/*
 * Opens the status report for a note's reminders. On click it loads the note's action-tracker
 * records that match the stored date. If there are any, it shows a progress dialog and schedules a
 * StatusReportRunnable; otherwise it shows a three-second toast saying there are none.
 */
package app.reminder.list;

import android.view.View;

import com.teldemex.app.remindnote.R;

import app.db.ActionTrackerDao;

class StatusReportClickListener implements View.OnClickListener {
    final ReminderListAdapter4 adapter;
    final int noteId;
    final String date;
    final String noteName;

    StatusReportClickListener(ReminderListAdapter4 adapter, int id, String reminderDate, String name) {
        this.adapter = adapter;
        this.noteId = id;
        this.date = reminderDate;
        this.noteName = name;
    }

    public void onClick(View view) {
        ActionTrackerDao actionTrackerdao = new ActionTrackerDao(ReminderListAdapter4.getActivity(this.adapter));
        // Stored on the adapter because StatusReportRunnable reads the records from there when it
        // runs, so a later click replaces them.
        this.adapter.statusRecords = actionTrackerdao.findByNoteAndDateLike(this.noteId, this.date);
        if (this.adapter.statusRecords.size() > 0) {
            ReminderListAdapter4.openProgressDialog(this.adapter, ReminderListAdapter4.getActivity(this.adapter).getResources().getString(R.string.get_list));
            Runnable runnable = new StatusReportRunnable(this);
            this.adapter.uiHandler.postDelayed(runnable, 50L);
        }else {
            this.adapter.reminderRepo.showTimedToast(ReminderListAdapter4.getActivity(this.adapter), ReminderListAdapter4.getActivity(this.adapter).getResources().getString(R.string.no_rem_status_records), 3000L);
        }
    }
}
