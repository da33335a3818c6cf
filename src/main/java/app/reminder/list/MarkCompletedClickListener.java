/*
 * Opens a yes/no confirmation for marking a note's reminders completed. Yes hands this listener to
 * MarkCompletedConfirmListener, which reads adapter, noteId and r from it; no only closes the
 * dialog.
 */
package app.reminder.list;

import static app.reminder.list.ReminderListAdapter5.getActivity;

import android.app.AlertDialog;
import android.view.View;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;

class MarkCompletedClickListener implements View.OnClickListener {
    final ReminderListAdapter5 adapter;

    final int noteId;

    final ArrayList r;

    MarkCompletedClickListener(ReminderListAdapter5 ReminderListAdapter5, int noteId, ArrayList reminders) {
        this.adapter = ReminderListAdapter5;
        this.noteId=noteId;
        this.r=reminders;
    }

    @Override
    public void onClick(View view) {
        AlertDialog alert= new AlertDialog.Builder(getActivity(adapter))
                .setTitle(R.string.mark_reminder_completed)
                .setMessage(R.string.alert_reminder_completed)
                .setPositiveButton(R.string.alert_yes, new app.reminder.list.MarkCompletedConfirmListener(this))
                .setNegativeButton(R.string.alert_no, new DismissClickListener(this))
                .create();
        alert.show();
        // Styled after show(), since an AlertDialog creates its views, such as its buttons, only
        // when it is first shown.
        adapter.actions.styleDialog(alert,getActivity(adapter),true);
    }
}
