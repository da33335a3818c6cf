/*
 * Handles a tap on a row's status button: counts the note's tracked records older than one week
 * and, above 100, shows the adapter's erase dialog instead. Otherwise it loads all the note's
 * records into adapter.pendingRecords, shows a progress dialog and posts a DelayedListRefreshTask
 * 50 ms later, or shows a toast when there are none.
 */
package app.reminder.list;

import android.view.View;

import app.db.ActionTrackerDao;

import com.teldemex.app.remindnote.R;

import java.util.Calendar;

class ReminderRowClickListener implements View.OnClickListener {
    final ReminderListAdapter adapter;
    final int noteId;
    final ReminderListAdapter.ReminderViewHolder holder;
    final String title;

    ReminderRowClickListener(ReminderListAdapter adapter, int noteId,
                             ReminderListAdapter.ReminderViewHolder holder, String title) {
        this.adapter = adapter;
        this.noteId = noteId;
        this.holder = holder;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // Records older than one week are offered for erasing
        final Calendar today7DaysOlder = Calendar.getInstance();
        today7DaysOlder.add(Calendar.WEEK_OF_YEAR, -1);
        String todayLess7Days = adapter.formatter.formatDateTime(today7DaysOlder);
        ActionTrackerDao dao = new ActionTrackerDao(adapter.activity);
        int count = dao.countOlderThan(noteId, todayLess7Days);
        // Example: 150 old records with skipList false open the dialog and stop here; 100 or fewer
        // go straight to the list.
        if (count > 100 && !adapter.skipList) {
            adapter.showEraseOlderDialog(noteId, holder, todayLess7Days, count);
            return;
        }
        // Clearing skipList keeps the bypass to one tap; the erase dialog's skip button sets it
        // just before re-clicking.
        adapter.skipList = false;
        adapter.pendingRecords = dao.findByNote(noteId);
        if (adapter.pendingRecords.size() > 0) {
            String msg = adapter.activity.getResources().getString(R.string.get_list);
            adapter.showProgressDialog(msg);
            DelayedListRefreshTask task = new DelayedListRefreshTask(this);
            adapter.delayHandler.postDelayed(task, 50);
        } else {
            adapter.actionHelper.showTimedToast(adapter.activity,
                    adapter.activity.getResources().getString(R.string.no_rem_status_records),
                    3000L);
        }
    }
}
