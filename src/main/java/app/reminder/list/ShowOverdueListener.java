/*
 * Handles the show-report button: it counts the note's status records older than one week and
 * diverts to the erase dialog when there are more than 100, unless skipOverdue is set. Otherwise
 * it loads all the note's records into pendingRecords, shows a progress dialog and posts
 * ShowListRunnable 50 ms later.
 */
package app.reminder.list;

import android.view.View;

import app.db.ActionTrackerDao;

import com.teldemex.app.remindnote.R;

import java.util.Calendar;

class ShowOverdueListener implements View.OnClickListener {

    final ReminderListAdapter2 adapter;
    final int noteId;
    final ReminderListAdapter2.ReminderViewHolder holder;
    final String title;

    ShowOverdueListener(ReminderListAdapter2 adapter, int noteId, ReminderListAdapter2.ReminderViewHolder holder, String title) {
        this.adapter = adapter;
        this.noteId = noteId;
        this.holder = holder;
        this.title = title;
    }

    @Override
    public void onClick(View view) {

        Calendar cWeekAgo = Calendar.getInstance();
        cWeekAgo.add(Calendar.WEEK_OF_YEAR, -1);
        String toDate = adapter.formatter.formatDateTime(cWeekAgo);
        ActionTrackerDao ar = new ActionTrackerDao(adapter.activity);
        int numRecs = ar.countOlderThan(noteId, toDate);

        // Strictly more than 100: 101 older records open the dialog and 100 do not; the dialog's
        // buttons click this button again, with skipOverdue set after a skip.
        if (numRecs > 100) {
            if (!adapter.skipOverdue) {
                adapter.showEraseOlderDialog(noteId, holder, toDate, numRecs);
                return;
            }
        }

        // One-shot flag, cleared so the next click checks the count again.
        adapter.skipOverdue = false;

        adapter.pendingRecords = ar.findByNote(noteId);

        if (adapter.pendingRecords.size() > 0) {
            adapter.showProgress(adapter.activity.getResources().getString(R.string.get_list));

            Runnable showList = new ShowListRunnable(this);
            adapter.delayHandler.postDelayed(showList, 50);

        } else {
            adapter.utilsHelper.showTimedToast(adapter.activity, adapter.activity.getResources().getString(R.string.no_rem_status_records), 3000L);
        }
    }
}
