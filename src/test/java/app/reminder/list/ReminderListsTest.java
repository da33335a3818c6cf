package app.reminder.list;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.teldemex.app.remindnote.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.NoteDao;
import app.db.ReminderDao2;
import model.Reminder2;

/** The "Done when" jobs of issue 4, from the app's start through the drawer. */
public class ReminderListsTest extends ReminderScreens {

    @Test public void eachReminderShowsOnItsScreen() {
        assertTrue(open(R.id.nav_scheduled) instanceof ReminderListFragment);
        assertEquals("Gym;Dentist;", titles());
        assertTrue(open(R.id.nav_overdue) instanceof OverdueReminderFragment);
        assertEquals("Pay rent;", titles());
        assertTrue(open(R.id.nav_completed) instanceof CompletedRemindersFragment);
        assertEquals("Call mum;", titles());
    }

    @Test public void overdueMarkedDoneMovesToCompleted() {
        open(R.id.nav_overdue);
        row(list(R.id.rvReminders), 0).findViewById(R.id.cbMarkAllDone).performClick();
        ok();
        assertEquals("", titles());
        open(R.id.nav_completed);
        assertEquals("Call mum;Pay rent;", titles());
    }

    @Test public void weeklyMarkedCompletedMovesAWeekOn() {
        open(R.id.nav_scheduled);
        row(list(R.id.rvReminders), 0).findViewById(R.id.ibMarkCompleted).performClick();   // Gym
        ok();
        Reminder2 gym = new ReminderDao2(act).findById(4);
        assertEquals(weekOn, gym.getNextReminderDateTime());
        assertEquals("Repeat", gym.getReminderStatus());
        assertEquals("Gym;Dentist;", titles());
    }

    @Test public void statusDialogListsTheRecords() {
        open(R.id.nav_overdue);
        row(list(R.id.rvReminders), 0).findViewById(R.id.ibShowStatusReport).performClick();
        idle();
        ListView records = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, records.getAdapter().getCount());
        assertTrue(records.getAdapter().getItem(0).toString().endsWith("Dismissed"));
    }

    @Test public void deleteAllCompletedMovesThemToTheBin() {
        open(R.id.nav_completed);
        menu(R.id.delete_all_comp_rem);
        ok();
        assertEquals("Deleted", new NoteDao(act).getNoteById(3).getStatus());
        assertEquals("", titles());
    }

    @Test public void searchMatchingNothingShowsTheEmptyText() {
        for (int screen : new int[]{R.id.nav_scheduled, R.id.nav_overdue, R.id.nav_completed}) {
            open(screen);
            SearchView search = (SearchView) ((Toolbar) act.findViewById(R.id.appToolbar)).getMenu().findItem(R.id.search).getActionView();
            search.setIconified(false);
            search.setQuery("zzz", true);
            idle();
            assertEquals(View.VISIBLE, act.findViewById(R.id.tvEmpty).getVisibility());
            assertTrue(text(act.getWindow().getDecorView(), R.id.tvEmpty).startsWith("No "));
            assertEquals(0, list(R.id.rvReminders).getAdapter().getItemCount());
        }
    }
}
