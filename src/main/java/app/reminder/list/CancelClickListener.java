/*
 * Handles the negative choice of a confirmation dialog by closing the dialog and unchecking the
 * button it was handed.
 */
package app.reminder.list;

import android.content.DialogInterface;
import android.widget.CompoundButton;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MarkAllDoneListener2 markAllDoneListener;
    final CompoundButton button;

    CancelClickListener(MarkAllDoneListener2 listener, CompoundButton switchButton) {
        this.markAllDoneListener = listener;
        this.button = switchButton;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // setChecked notifies the button's change listener only when the checked state actually
        // changes.
        this.button.setChecked(false);
    }
}
