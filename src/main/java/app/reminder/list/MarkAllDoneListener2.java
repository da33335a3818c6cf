package app.reminder.list;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;

/**
 * Asks for confirmation when the mark-all-done box is checked. Unchecking does nothing.
 */
class MarkAllDoneListener2 implements CompoundButton.OnCheckedChangeListener {
    final ReminderListAdapter4 adapter;
    final String message;
    final ArrayList items;
    final String intervalName;
    final int noteId;

    MarkAllDoneListener2(ReminderListAdapter4 adapter, String message, ArrayList times, String intervalName, int noteId) {
        this.adapter = adapter;
        this.message = message;
        this.items = times;
        this.intervalName = intervalName;
        this.noteId = noteId;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AlertDialog builder =
                    new AlertDialog.Builder(ReminderListAdapter4.getActivity(this.adapter)).setTitle(R.string.mark_all_od_as_done_for_this_note).setMessage(this.message).setPositiveButton(R.string.alert_yes, new ConfirmClickListener(this)).setNegativeButton(R.string.alert_no, new CancelClickListener(this, buttonView)).create();
            builder.show();
            // Styled after show(), because the dialog creates its views and buttons when it is
            // shown.
            this.adapter.reminderRepo.styleDialog(builder, ReminderListAdapter4.getActivity(this.adapter), true);
        }
    }
}
