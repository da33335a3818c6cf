package app.reminder.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.StartAppTest;

import org.junit.Before;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.db.NoteDao;
import app.db.ReminderDao2;
import app.helper.AppHelper;
import app.notes.list.ListScreenTest;

/**
 * After the app's start, four notes whose reminders are stored as the note editor stores them:
 * 1 due later today, 2 overdue (its time passed unseen, as the scheduler expires it),
 * 3 completed (Done from its notification), 4 repeating weekly from tomorrow.
 */
public abstract class ReminderScreens extends ListScreenTest {
    static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    String today, yesterday, tomorrow, weekOn;

    @Before public void addReminders() {
        Calendar c = Calendar.getInstance();
        today = ISO.format(c.getTime()).substring(0, 10) + " 23:59";
        c.add(Calendar.DATE, -1);
        yesterday = ISO.format(c.getTime()).substring(0, 10) + " 09:00";
        c.add(Calendar.DATE, 2);
        tomorrow = ISO.format(c.getTime()).substring(0, 10) + " 18:00";
        c.add(Calendar.DATE, 7);
        weekOn = ISO.format(c.getTime()).substring(0, 10) + " 18:00";
        note(1, "Dentist", today, "Scheduled", 1, "Onetime");
        note(2, "Pay rent", yesterday, "Scheduled", 1, "Onetime");
        note(3, "Call mum", yesterday, "Scheduled", 1, "Onetime");
        note(4, "Gym", tomorrow, "Repeat", 4, "Forever");
        AppHelper app = new AppHelper(act);
        app.expireReminder(2, 2, yesterday);
        app.markReminderDone(3, 3, yesterday, yesterday);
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
