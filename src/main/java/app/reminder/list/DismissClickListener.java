/*
 * Closes the dialog when clicked; it is the negative button of the mark-completed confirmation and
 * keeps the listener that built it.
 */
package app.reminder.list;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
     final MarkCompletedClickListener listener;

    DismissClickListener(MarkCompletedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
