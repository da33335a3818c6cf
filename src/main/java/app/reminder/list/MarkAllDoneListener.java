/*
 * Reacts to the per-row mark-all-done checkbox. Checking it opens a styled confirmation dialog
 * whose yes button runs ConfirmMarkDoneListener and whose no button runs CancelUncheckListener
 * with the same checkbox; unchecking does nothing.
 */
package app.reminder.list;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;

class MarkAllDoneListener implements CompoundButton.OnCheckedChangeListener {

    final ReminderListAdapter2 adapter;
    /**
     * The note's reminder entries, handed to updateReminderStatuses when the user confirms.
     */
    final ArrayList actions;
    final int noteId;

    MarkAllDoneListener(ReminderListAdapter2 adapter, ArrayList reminders, int noteId) {
        this.adapter = adapter;
        this.actions = reminders;
        this.noteId = noteId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking, including the one CancelUncheckListener performs, falls through without
        // opening a dialog.
        if (isChecked) {
            AlertDialog dialog = new AlertDialog.Builder(adapter.activity)
                    .setTitle(R.string.mark_all_od_as_done_for_this_note)
                    .setMessage(R.string.alert_rem_mark_all_od_to_done)
                    .setPositiveButton(R.string.alert_yes, new ConfirmMarkDoneListener(this))
                    .setNegativeButton(R.string.alert_no, new CancelUncheckListener(this, buttonView)).create();

            dialog.show();
            adapter.utilsHelper.styleDialog(dialog, adapter.activity, true);
        }
    }
}
