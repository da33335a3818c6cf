/*
 * Negative-button handler for the mark-all-done dialog: it closes the dialog and unchecks the
 * checkbox that opened it, which MarkAllDoneListener then ignores because it only reacts to
 * checking.
 */
package app.reminder.list;

import android.content.DialogInterface;
import android.widget.CompoundButton;

class CancelUncheckListener implements DialogInterface.OnClickListener {

    final MarkAllDoneListener owner;
    final CompoundButton button;

    CancelUncheckListener(MarkAllDoneListener owner, CompoundButton button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        button.setChecked(false);
    }
}
