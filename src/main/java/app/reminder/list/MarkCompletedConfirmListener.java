/*
 * Carries out a confirmed mark-completed: it reschedules the note's reminders from the current
 * time, shows a three-second toast, then reopens either the overdue screen or the scheduled list.
 * All state comes from the MarkCompletedClickListener that built the dialog, which holds the
 * adapter, noteId and reminder list.
 */
package app.reminder.list;

import static app.reminder.list.ReminderListAdapter5.getActivity;
import static app.reminder.list.ReminderListAdapter5.getDateHelper;
import static app.reminder.list.ReminderListAdapter5.openScheduledList;

import android.content.DialogInterface;

import model.Reminder2;

import com.teldemex.app.remindnote.R;

import java.util.Calendar;

class MarkCompletedConfirmListener implements DialogInterface.OnClickListener {
     final MarkCompletedClickListener listener;

    MarkCompletedConfirmListener(MarkCompletedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Calendar now=Calendar.getInstance();
        // The current time, formatted by the adapter's DateFormatter, is passed to
        // rescheduleReminders together with the note's id and reminder list.
        String remTextDate=getDateHelper(listener.adapter).formatDateTime(now);
        listener.adapter.actions.rescheduleReminders(listener.noteId,listener.r,remTextDate);
        String markedCompleted=getActivity(listener.adapter).getString(R.string.mark_complete);
        listener.adapter.actions.showTimedToast(getActivity(listener.adapter),markedCompleted,3000);
        // Reads the first reminder's status from the in-memory list after rescheduling;
        // ValidityOver opens the overdue screen, and any other status opens the scheduled list.
        String remStatus=((Reminder2) listener.r.get(0)).getReminderStatus();
        if(remStatus.equals("ValidityOver")) {
            listener.adapter.actions.setNavCheckedItem(getActivity(listener.adapter), R.id.nav_overdue);
            OverdueReminderFragment overdueFragment = new OverdueReminderFragment();
            listener.adapter.fragmentManager = getActivity(listener.adapter).getFragmentManager();
            listener.adapter.fragmentManager.beginTransaction().replace(R.id.content_frame, overdueFragment).commit();
        } else
            openScheduledList(listener.adapter);
    }
}
