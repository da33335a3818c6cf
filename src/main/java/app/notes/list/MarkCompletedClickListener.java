/*
 * Asks for confirmation before a note's reminders are marked completed. Each click builds a yes/no
 * AlertDialog on the adapter's activity, wiring yes to MarkCompletedConfirmListener and no to
 * MarkCompletedCancelListener; both read the adapter, note id and reminder list back from this
 * object.
 */
package app.notes.list;

import android.app.AlertDialog;
import android.view.View;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;

class MarkCompletedClickListener implements View.OnClickListener {
    final NoteListAdapter adapter;
    final int noteId;
    final ArrayList reminders;

    MarkCompletedClickListener(NoteListAdapter adapter, int noteId, ArrayList reminders) {
        this.adapter = adapter;
        this.noteId = noteId;
        this.reminders = reminders;
    }

    @Override
    public void onClick(View v) {
        AlertDialog mcDialog = new AlertDialog.Builder(NoteListAdapter.getActivity(adapter))
                .setTitle(R.string.mark_reminder_completed)
                .setMessage(R.string.alert_reminder_completed)
                .setPositiveButton(R.string.alert_yes, new MarkCompletedConfirmListener(this))
                .setNegativeButton(R.string.alert_no, new MarkCompletedCancelListener( this))
                .create();
        mcDialog.show();
        // The dialog is styled only after show(), on the dialog that is already displayed.
        adapter.appHelper.styleDialog(mcDialog, NoteListAdapter.getActivity(adapter), true);
    }
}
