/*
 * Dismisses the mark-completed confirmation dialog when its negative button is pressed, so no
 * reminder is changed.
 */
package app.notes.list;

import android.content.DialogInterface;

class MarkCompletedCancelListener implements DialogInterface.OnClickListener {
    final MarkCompletedClickListener listener;

    MarkCompletedCancelListener(MarkCompletedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
