/*
 * Runs when the user confirms marking a note completed. It stamps the current time with the
 * adapter's formatter, hands that time with the note id and reminders to
 * AppHelper.rescheduleReminders, shows the mark_complete toast for 3000 ms and rebuilds the list
 * through reloadTodoList.
 */
package app.notes.list;

import android.content.DialogInterface;

import com.teldemex.app.remindnote.R;

import java.util.Calendar;

class MarkCompletedConfirmListener implements DialogInterface.OnClickListener {
    final MarkCompletedClickListener listener;

    MarkCompletedConfirmListener(MarkCompletedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar now = Calendar.getInstance();
        String formattedDate = NoteListAdapter.getDateFormatter(listener.adapter).formatDateTime(now);
        listener.adapter.appHelper.rescheduleReminders(listener.noteId, listener.reminders, formattedDate);
        String message = NoteListAdapter.getActivity(listener.adapter).getString(R.string.mark_complete);
        listener.adapter.appHelper.showTimedToast(NoteListAdapter.getActivity(listener.adapter), message, 3000);
        NoteListAdapter.reloadTodoList(listener.adapter);
    }
}
