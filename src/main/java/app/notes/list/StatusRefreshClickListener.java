/*
 * Opens a note's reminder-status history from the row's show-status button. A click counts
 * ActionTrackerDao records older than one week. Above 100, it diverts to the adapter's erase-older
 * dialog, whose buttons click this button again. Otherwise it loads all records into
 * adapter.statusRecords and posts StatusRefreshRunnable 50 ms later behind a progress dialog.
 * skipEraseDialog lets one click bypass the count check, and every click that gets past the check
 * resets it.
 */
package app.notes.list;

import android.view.View;

import com.teldemex.app.remindnote.R;

import java.util.Calendar;

import app.db.ActionTrackerDao;

 class StatusRefreshClickListener implements View.OnClickListener {
    final NoteListAdapter adapter;
    final int noteId;
    final NoteListAdapter.NoteViewHolder holder;
    final String title;

     StatusRefreshClickListener(
            NoteListAdapter adapter,
            int noteId,
            NoteListAdapter.NoteViewHolder holder,
            String title) {
        this.adapter = adapter;
        this.noteId = noteId;
        this.holder = holder;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        String date = NoteListAdapter.getDateFormatter(adapter).formatDateTime(cal);
        ActionTrackerDao dao = new ActionTrackerDao(NoteListAdapter.getActivity(adapter));
        int count = dao.countOlderThan(noteId, date);
        if (count > 100 && !adapter.skipEraseDialog) {
            NoteListAdapter.requestEraseOlderDialog(adapter, noteId, holder, date, count);
            return;
        }
        adapter.skipEraseDialog = false;
        adapter.statusRecords = dao.findByNote(noteId);
        if (adapter.statusRecords.size() > 0) {
            NoteListAdapter.startProgressDialog(adapter, NoteListAdapter.getActivity(adapter).getResources().getString(R.string.get_list));
            Runnable r = new StatusRefreshRunnable( this);
            // refreshHandler is not the countdown handler, so cancelRefresh does not cancel this
            // post.
            adapter.refreshHandler.postDelayed(r, 50);
        } else {
            adapter.appHelper.showTimedToast(
                    NoteListAdapter.getActivity(adapter),
                    NoteListAdapter.getActivity(adapter).getResources().getString(R.string.no_rem_status_records),
                    3000);
        }
    }
}
