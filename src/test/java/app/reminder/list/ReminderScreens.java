package app.reminder.list;

import androidx.recyclerview.widget.RecyclerView;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.StartAppTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.notes.list.ListScreenTest;

/**
 * Four notes whose reminders are stored as the note editor stores them, then the app's start:
 * 1 due in an hour, 2 and 3 due yesterday (the start expires them: overdue), 3 then marked done on
 * the Overdue screen (completed), 4 repeating weekly from tomorrow.
 */
public abstract class ReminderScreens extends ListScreenTest {
    static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    String soon, yesterday, tomorrow, weekOn;

    @Override @Before public void start() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 1);
        soon = ISO.format(c.getTime());
        c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        yesterday = ISO.format(c.getTime()).substring(0, 10) + " 09:00";
        c.add(Calendar.DATE, 2);
        tomorrow = ISO.format(c.getTime()).substring(0, 10) + " 18:00";
        c.add(Calendar.DATE, 7);
        weekOn = ISO.format(c.getTime()).substring(0, 10) + " 18:00";
        note(1, "Dentist", soon, "Scheduled", 1, "Onetime");
        note(2, "Pay rent", yesterday, "Scheduled", 1, "Onetime");
        note(3, "Call mum", yesterday, "Scheduled", 1, "Onetime");
        note(4, "Gym", tomorrow, "Repeat", 4, "Forever");
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        super.start();
        open(R.id.nav_overdue);
        RecyclerView rv = list(R.id.rvReminders);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (text(row(rv, i), R.id.tvReminderName).equals("Call mum")) row(rv, i).findViewById(R.id.cbMarkAllDone).performClick();
        }
        ok();
        open(R.id.nav_home);
    }

    /** Note id with one reminder id (same number); interval 1 "On Date", 4 "Weekly". */
    void note(int id, String title, String when, String status, int interval, String till) {
        StartAppTest.saveNote(id, title, "");
        StartAppTest.saveReminder(id, id, when, status, interval, till);
    }

    /** Titles of the rows of the screen's list. */
    String titles() {
        RecyclerView rv = list(R.id.rvReminders);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            s.append(text(row(rv, i), R.id.tvReminderName)).append(';');
        }
        return s.toString();
    }
}
