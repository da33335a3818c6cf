/*
 * Carries out a confirmed mark-all-done for one note group by walking the DismissedAction entries
 * held by a MarkAllDoneListener2 and closing each one through the adapter's AppHelper. Entries
 * whose interval repeats past this occurrence only get their status set to Done. The rest are
 * marked done with the current time. Afterwards it shows a three-second toast, checks the home
 * navigation item and swaps the content frame for a fresh DashboardFragment.
 */
package app.reminder.list;

import android.content.DialogInterface;

import model.DismissedAction;

import com.teldemex.app.remindnote.R;

import java.util.Calendar;

import app.db.ReminderTypeDao;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MarkAllDoneListener2 markAllDoneListener;

    ConfirmClickListener(MarkAllDoneListener2 listener) {
        this.markAllDoneListener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Read once before the loop, so every entry closed in this pass gets the same completion
        // timestamp.
        Calendar currentCalendar = Calendar.getInstance();
        for (int i = 0; i < this.markAllDoneListener.items.size(); i++) {
            int reminderId = ((DismissedAction) this.markAllDoneListener.items.get(i)).getReminderId();
            int intevalId = ((DismissedAction) this.markAllDoneListener.items.get(i)).getReminder().getReminderIntervalId();
            int recurrenceInterval = ((DismissedAction) this.markAllDoneListener.items.get(i)).getReminder().getReminderIntervalXPeriod();
            int reminderTypeId = ((DismissedAction) this.markAllDoneListener.items.get(i)).getReminder().getReminderTypeId();
            // A new DAO for each entry turns the reminder type id into the type name that
            // nextReminderDate takes.
            ReminderTypeDao reminderTypeDao = new ReminderTypeDao(ReminderListAdapter4.getActivity(this.markAllDoneListener.adapter));
            String reminderType = reminderTypeDao.getTypeName(reminderTypeId);
            int startDayOfWeek = ((DismissedAction) this.markAllDoneListener.items.get(i)).getReminder().getReminderTypeExtraValue();
            String lastReminderDate = ((DismissedAction) this.markAllDoneListener.items.get(i)).getReminder().getReminderMeTill();
            String reminderDateTime = ((DismissedAction) this.markAllDoneListener.items.get(i)).getRemDateTime();
            // The interval name comes from the listener, so this one check applies to every entry;
            // "On Date" groups skip the repeat test and go straight to markReminderDone.
            if (!this.markAllDoneListener.intervalName.equals("On Date")) {
                String nextReminderDate = this.markAllDoneListener.adapter.reminderRepo.nextReminderDate(this.markAllDoneListener.intervalName, reminderDateTime, recurrenceInterval, reminderType, startDayOfWeek);
                // When shouldRepeatOn accepts the next date against the reminder's end date, the
                // occurrence is only flagged Done, and continue skips the final mark.
                if (this.markAllDoneListener.adapter.reminderRepo.shouldRepeatOn(lastReminderDate, nextReminderDate, this.markAllDoneListener.intervalName)) {
                    this.markAllDoneListener.adapter.reminderRepo.updateReminderStatus(this.markAllDoneListener.noteId, reminderId, reminderDateTime, "Done");
                    continue;
                }
            }
            String currentDateTime = ReminderListAdapter4.getDateFormatter(this.markAllDoneListener.adapter).formatDateTime(currentCalendar);
            this.markAllDoneListener.adapter.reminderRepo.markReminderDone(this.markAllDoneListener.noteId, reminderId, reminderDateTime, currentDateTime);
        }

        String message = ReminderListAdapter4.getActivity(this.markAllDoneListener.adapter).getString(R.string.marked_done_for_this_note);
        this.markAllDoneListener.adapter.reminderRepo.showTimedToast(ReminderListAdapter4.getActivity(this.markAllDoneListener.adapter), message, 3000L);
        this.markAllDoneListener.adapter.reminderRepo.setNavCheckedItem(ReminderListAdapter4.getActivity(this.markAllDoneListener.adapter), R.id.nav_home);
        DashboardFragment dashboardFragment = new DashboardFragment();
        // Fetched again from the activity and stored on the adapter just before the transaction.
        this.markAllDoneListener.adapter.fragmentManager = ReminderListAdapter4.getActivity(this.markAllDoneListener.adapter).getFragmentManager();
        this.markAllDoneListener.adapter.fragmentManager.beginTransaction().replace(R.id.content_frame, dashboardFragment).commit();
    }
}
