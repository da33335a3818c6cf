package app.reminder.list;

import static app.reminder.list.ReminderListAdapter5.getActivity;
import static app.reminder.list.ReminderListAdapter5.getDateHelper;
import static app.reminder.list.ReminderListAdapter5.showEraseOldPrompt;
import static app.reminder.list.ReminderListAdapter5.showProgress;

import android.view.View;

import app.db.ActionTrackerDao;

import com.teldemex.app.remindnote.R;

import java.util.Calendar;

/**
 * Opens a note's status history. When more than 100 records are older than one week, it first
 * offers to erase them.
 */
class StatusReportClickListener2 implements View.OnClickListener {
     final ReminderListAdapter5 adapter;

     final int noteId;

     final ReminderListAdapter5.ReminderViewHolder holder;

     final String title;

    StatusReportClickListener2(ReminderListAdapter5 ReminderListAdapter5, int noteId,ReminderListAdapter5.ReminderViewHolder holder,String title) {
        this.adapter = ReminderListAdapter5;
        this.noteId=noteId;
        this.holder=holder;
        this.title=title;
    }

    @Override
    public void onClick(View view) {
        //Show the status history of the note's reminders

        Calendar cutoffDate= Calendar.getInstance();
        // The cutoff is exactly seven days before now, formatted as the text the DAO compares
        // against.
        cutoffDate.add(Calendar.WEEK_OF_YEAR, -1);
        String earlier=getDateHelper(adapter).formatDateTime(cutoffDate);

        ActionTrackerDao tracker=new ActionTrackerDao(getActivity(adapter));
        int numOlder = tracker.countOlderThan(noteId, earlier);
        // 101 older records bring up the prompt, while 100 or fewer show the list directly.
        // skipStatusReport bypasses the prompt once.
        if (numOlder > 100 && !adapter.skipStatusReport)
            showEraseOldPrompt(adapter,noteId,holder,earlier,numOlder);
        else {
            adapter.skipStatusReport = false;
            adapter.statusRecords = tracker.findByNote(noteId);
            if (adapter.statusRecords.size() > 0) {
                String fetched = getActivity(adapter).getResources().getString(R.string.get_list);
                showProgress(adapter,fetched);

                StatusReportRunnable2 statusRunner=new StatusReportRunnable2(this);
                // Delayed 50 ms so the progress dialog appears before the status dialog is built.
                adapter.uiHandler.postDelayed(statusRunner, 50);
            } else {
                adapter.actions.showTimedToast(getActivity(adapter), getActivity(adapter).getResources().getString(R.string.no_rem_status_records), 3000);
            }
        }//end else
    }//end onClick
}
