/*
 * Positive-button handler for the mark-all-done dialog: it marks the owner's reminder entries done
 * for the note, shows a three-second toast, highlights the overdue navigation item and replaces
 * the content frame with a new OverdueReminderFragment.
 */
package app.reminder.list;

import android.content.DialogInterface;

import com.teldemex.app.remindnote.R;

class ConfirmMarkDoneListener implements DialogInterface.OnClickListener {

    final MarkAllDoneListener owner;

    ConfirmMarkDoneListener(MarkAllDoneListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        owner.adapter.utilsHelper.updateReminderStatuses(owner.actions, owner.noteId, true);
        String toast = owner.adapter.activity.getString(R.string.marked_done_for_this_note);
        owner.adapter.utilsHelper.showTimedToast(owner.adapter.activity, toast, 3000L);
        owner.adapter.utilsHelper.setNavCheckedItem(owner.adapter.activity, R.id.nav_overdue);

        OverdueReminderFragment overdueFragment = new OverdueReminderFragment();
        // Overwrites the adapter's shared fragmentManager field before using it, as the adapter's
        // own listeners also do.
        owner.adapter.fragmentManager = owner.adapter.activity.getFragmentManager();
        owner.adapter.fragmentManager.beginTransaction().replace(R.id.content_frame, overdueFragment).commit();
    }
}
