/*
 * Checks, on the notes ReminderScreens stores, that each drawer screen lists the right reminders
 * and that acting on a row moves it. titles() joins the row names of rvReminders in screen order
 * with semicolons, so each check compares the whole list. Row actions go through a confirm dialog
 * accepted with ok(), and status changes are also read back from NoteDao or ReminderDao2.
 */
package app.reminder.list;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.ListView;


import com.teldemex.app.remindnote.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.NoteDao;
import app.db.ReminderDao2;

/** The reminder lists, from the app's start through the drawer. */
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
        // Row 0 is Pay rent, the only overdue reminder; after the confirm it moves to Completed,
        // listed after Call mum.
        row(list(R.id.rvReminders), 0).findViewById(R.id.cbMarkAllDone).performClick();
        ok();
        assertEquals("", titles());
        open(R.id.nav_completed);
        assertEquals("Call mum;Pay rent;", titles());
    }

    @Test public void scheduledMarkedCompletedLeavesTheList() {
        open(R.id.nav_scheduled);
        row(list(R.id.rvReminders), 0).findViewById(R.id.ibMarkCompleted).performClick();   // Gym
        ok();
        assertEquals("Completed", new ReminderDao2(act).findById(4).getReminderStatus());
        assertEquals("Dentist;", titles());
    }

    @Test public void statusDialogListsTheRecords() {
        open(R.id.nav_overdue);
        row(list(R.id.rvReminders), 0).findViewById(R.id.ibShowStatusReport).performClick();
        idle();
        ListView records = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, records.getAdapter().getCount());
        // Pay rent has a single tracker record, and its text must end with Dismissed.
        assertTrue(records.getAdapter().getItem(0).toString().endsWith("Dismissed"));
    }

    @Test public void completedNoteWithNoTitleIsListed() {
        java.util.HashMap<String, String> n = new java.util.HashMap<>();   // noteName left NULL
        n.put("noteId", "3"); n.put("noteDetails", ""); n.put("noteColor", "white"); n.put("starred", "0"); n.put("note_cat_id_fk", "1");
        new NoteDao(act).updateNote(n);
        open(R.id.nav_completed);
        assertEquals(1, list(R.id.rvReminders).getAdapter().getItemCount());
        // With a null title the row stays in the list, but its name view is gone.
        assertEquals(android.view.View.GONE, row(list(R.id.rvReminders), 0).findViewById(R.id.tvReminderName).getVisibility());
    }

    @Test public void deleteAllCompletedMovesThemToTheBin() {
        open(R.id.nav_completed);
        menu(R.id.delete_all_comp_rem);
        ok();
        assertEquals("Deleted", new NoteDao(act).getNoteById(3).getStatus());
        assertEquals("", titles());
    }

    @Test public void searchKeepsTheMatchingRow() throws Exception {
        open(R.id.nav_scheduled);
        // Submitting "dent" filters the list; awaitCount waits until only Dentist remains.
        openSearch().setQuery("dent", true);
        awaitCount(list(R.id.rvReminders), 1);
        assertEquals("Dentist;", titles());
    }
}
