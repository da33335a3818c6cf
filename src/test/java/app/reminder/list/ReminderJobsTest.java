/*
 * Exercises the reminder screens on the four notes ReminderScreens stores before each start. Tests
 * open screens from the drawer, change spinners, radios and menu items, then read rows through
 * titles() and statuses straight from NoteDao or ReminderDao2. oldRecords seeds action tracker
 * records for the status report checks. Preview tests fire a reminder's alarm through
 * NotifierServiceTest, tap the posted notification, check the intent's extras, and build a new
 * MainActivity from that intent, which replaces act for the rest of the test.
 */
package app.reminder.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.StartAppTest;
import com.teldemex.app.remindnote.util.NotifierServiceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import app.db.ActionTrackerDao;
import app.db.NoteDao;
import app.db.ReminderDao2;
import app.helper.AppHelper;
import app.notes.list.TodoListFragment;
import app.reminder.ui.NotesListFragment;

/** Reminder jobs: dashboard, filters, bulk actions, swipe, status prompt, preview. */
public class ReminderJobsTest extends ReminderScreens {

    Fragment current() { return act.getFragmentManager().findFragmentById(R.id.content_frame); }

    String status(int noteId) { return new NoteDao(act).getNoteById(noteId).getStatus(); }

    /**
     * idle runs what the spinner's selection change posted before the caller reads the list.
     */
    void select(int spinner, int pos) { ((Spinner) act.findViewById(spinner)).setSelection(pos); idle(); }

    /** n tracker records of the note, all from the year 2000 (older than a week). */
    void oldRecords(int noteId, int n) {
        // Times come from the index as hour i / 60 and minute i % 60, so i = 75 gives 2000-01-01
        // 01:15 and up to 1440 records stay distinct; both ids of each record are the note id.
        for (int i = 0; i < n; i++) new ActionTrackerDao(act).insertRecord(noteId, noteId, String.format("2000-01-01 %02d:%02d", i / 60, i % 60), "Done");
    }

    @Test public void dashboardGridListSwitchAndShowButtons() {
        menu(R.id.grid);
        assertTrue(list(R.id.rvSchRem).getLayoutManager() instanceof StaggeredGridLayoutManager);
        Menu m = ((Toolbar) act.findViewById(R.id.appToolbar)).getMenu();
        assertTrue(m.findItem(R.id.list).isVisible());   // only the item that switches back
        assertFalse(m.findItem(R.id.grid).isVisible());
        menu(R.id.list);
        assertFalse(list(R.id.rvSchRem).getLayoutManager() instanceof StaggeredGridLayoutManager);
        // The dashboard buttons lead to the notes and to-do lists; home is reopened between them
        // because btnShowLists is looked up on the current screen.
        click(R.id.btnShowNotes);
        assertTrue(current() instanceof NotesListFragment);
        open(R.id.nav_home);
        click(R.id.btnShowLists);
        assertTrue(current() instanceof TodoListFragment);
    }

    @Test public void dashboardPickedPastDaySurvivesRefresh() {
        click(R.id.rbPickDay);
        // The day radio opens a DatePickerDialog; it is moved to yesterday and confirmed, and the
        // list checks after the refresh are for that past day.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        click(R.id.ibRefresh);
        assertEquals(1, list(R.id.rvOdRem).getAdapter().getItemCount());    // Pay rent
        assertEquals(1, list(R.id.rvDoneRem).getAdapter().getItemCount());  // Call mum
        assertEquals(View.VISIBLE, act.findViewById(R.id.tvSchEmpty).getVisibility());
    }

    @Test public void scheduledFiltersSortAndStarred() {
        open(R.id.nav_scheduled);
        select(R.id.spReminderInterval, 4);   // Weekly
        assertEquals("Gym;", titles());
        select(R.id.spReminderInterval, 1);   // On Date
        assertEquals("Dentist;", titles());
        // Interval goes back to position 0; the General check below expects both notes, so
        // position 0 keeps every interval.
        select(R.id.spReminderInterval, 0);
        select(R.id.spNoteCategory, 2);       // Birthday
        assertEquals("", titles());
        select(R.id.spNoteCategory, 1);       // General
        click(R.id.rbReminderDateTime);
        // The date sort puts Dentist, due in an hour, before Gym, due tomorrow, while the screen's
        // default order lists Gym first.
        assertEquals("Dentist;Gym;", titles());
        click(R.id.rbStarred);
        assertEquals(act.getString(R.string.no_starred_reminders), text(act.getWindow().getDecorView(), R.id.tvEmpty));
        // Starring changes only the database; the refresh button makes the screen reload it.
        new NoteDao(act).setNoteStarred(1, 1);
        click(R.id.ibRefresh);
        assertEquals("Dentist;", titles());
        click(R.id.rbReminderDateTime);       // a sort choice turns "starred only" off
        assertEquals("Dentist;Gym;", titles());
    }

    @Test public void deleteAllScheduledMovesThemToTheBin() {
        open(R.id.nav_scheduled);
        menu(R.id.delete_all_sch_rem);
        ok();
        // Notes 1 and 4 are scheduled and note 2 was made overdue by the start, yet all three must
        // end up Deleted.
        assertEquals("Deleted", status(1));
        assertEquals("Deleted", status(4));
        assertEquals("Deleted", status(2));
        assertEquals("", titles());
    }

    @Test public void swipeArchivesTheRow() {
        open(R.id.nav_scheduled);
        RecyclerView rv = list(R.id.rvReminders);
        // Row 0 is Gym, the first row of the default order.
        View gym = row(rv, 0);
        // The drag starts a tenth of the width in, at the row's vertical middle, and moves right
        // in eight steps of a tenth; on a 1000 px list it runs from x 100 to 900.
        float y = gym.getTop() + gym.getHeight() / 2f, x = rv.getWidth() / 10f;
        long t = android.os.SystemClock.uptimeMillis();
        // Events share downTime t and have event times 20 ms apart, so the gesture has a
        // consistent timeline.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {   // toward the end (right), past half the width
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + i * rv.getWidth() / 10f, y, 0));
        }
        // The up event lands where the last move ended, 0.8 of the width past the start.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 0.8f * rv.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the row slides out, then the swipe is reported
        assertEquals("Archived", status(4));
        assertEquals("Dentist;", titles());
    }

    @Test public void markAllOverdueDoneCompletesOneTimeAndKeepsRepeating() {
        // Note 6 repeats weekly without end and is due yesterday; expireReminder makes it overdue
        // as well.
        note(6, "Walk", yesterday, "Repeat", 4, "Forever");
        new AppHelper(act).expireReminder(6, 6, yesterday);
        open(R.id.nav_overdue);
        CheckBox box = row(list(R.id.rvReminders), 0).findViewById(R.id.cbMarkAllDone);
        // Ticking the box asks for confirmation; the negative button cancels, and the box must be
        // unticked again.
        box.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(box.isChecked());
        // Bulk mark-done must empty the Overdue list, complete the one-time reminder 2 and leave
        // the repeating reminder 6 in a status other than Completed.
        menu(R.id.mark_all_od_to_done);
        ok();
        assertEquals("", titles());
        assertEquals("Completed", new ReminderDao2(act).findById(2).getReminderStatus());
        assertNotEquals("Completed", new ReminderDao2(act).findById(6).getReminderStatus());
    }

    @Test public void eraseOldPromptOnlyPast100OlderRecords() {
        oldRecords(2, 100);   // plus its one recent record
        open(R.id.nav_overdue);
        View report = row(list(R.id.rvReminders), 0).findViewById(R.id.ibShowStatusReport);
        // 101 records are listed: the 100 old ones and the recent one, with the list dialog shown
        // rather than an erase prompt.
        report.performClick();
        idle();
        assertEquals(101, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        // A 101st old record passes the limit, so the next report click brings a prompt whose
        // positive button erases the old records, leaving only the recent one.
        oldRecords(2, 1);
        report.performClick();
        idle();
        ok();   // erase them
        idle();
        assertEquals(1, new ActionTrackerDao(act).findByNote(2).size());
    }

    /** The reminder's alarm (armed by the start) fires, its notification is posted and the user taps it. */
    void preview(int reminderId, String when, boolean validForFuture) {
        NotifierServiceTest.fire(act.getApplication(), reminderId);
        // The notification is looked up with the reminder id as its notification id.
        Notification n = shadowOf(act.getSystemService(NotificationManager.class)).getNotification(reminderId);
        // Earlier started activities are cleared so getNextStartedActivity returns the one the
        // notification's PendingIntent starts.
        shadowOf(act.getApplication()).clearNextStartedActivities();
        try { n.contentIntent.send(); } catch (PendingIntent.CanceledException e) { throw new AssertionError(e); }
        Intent tap = shadowOf(act.getApplication()).getNextStartedActivity();
        assertEquals(when, tap.getStringExtra("REMINDER_DATE_TIME"));
        // The default given to getBooleanExtra is the opposite of the expected value, so an intent
        // without the extra fails.
        assertEquals(validForFuture, tap.getBooleanExtra("IS_VALID_FOR_FUTURE", !validForFuture));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A new MainActivity built from the tapped intent replaces act, so later helpers work on
        // the preview screen.
        act = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        assertTrue(current() instanceof NotificationPreviewFragment);
    }

    @Test public void previewSnoozesForTheSetMinutes() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(act).edit().putInt("prefCustomSnoozeInterval", 10).commit();
        preview(1, soon, false);
        // The snooze time is taken during the click, so now plus 10 minutes is computed before and
        // after it; matching either one allows for a minute boundary crossed during the click.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MINUTE, 10);
        click(R.id.bSnooze);
        Calendar after = Calendar.getInstance();
        after.add(Calendar.MINUTE, 10);
        assertEquals("Snoozed", new ReminderDao2(act).findById(1).getReminderStatus());
        String snoozed = new ReminderDao2(act).findById(1).getSnoozedDateTime();
        assertTrue(snoozed, snoozed.equals(ISO.format(before.getTime())) || snoozed.equals(ISO.format(after.getTime())));
        assertTrue(current() instanceof DashboardFragment);
    }

    @Test public void previewOfANoteWithNoDetailsOpens() {
        java.util.HashMap<String, String> n = new java.util.HashMap<>();   // noteDetails left NULL
        n.put("noteId", "1"); n.put("noteName", "Dentist"); n.put("noteColor", "white"); n.put("starred", "0"); n.put("note_cat_id_fk", "1");
        // Note 1 is rewritten with no noteDetails key; the preview must still open and hide the
        // details view.
        new NoteDao(act).updateNote(n);
        preview(1, soon, false);
        assertEquals(View.GONE, act.findViewById(R.id.tvReminderDetails).getVisibility());
    }

    @Test public void previewDoneOfRepeatingListsItAsOverdue() {
        // Reminder 4 is the weekly Gym, due tomorrow, so its notification carries
        // IS_VALID_FOR_FUTURE true; Done from the preview then lists Gym as overdue ahead of Pay
        // rent.
        preview(4, tomorrow, true);
        click(R.id.bDone);
        open(R.id.nav_overdue);
        assertEquals("Gym;Pay rent;", titles());
    }

    @Test public void overdueRowRecycledForANoteNotPastItsDismissalLosesTheRedIcon() {
        preview(4, tomorrow, true);
        click(R.id.bDone);
        open(R.id.nav_overdue);
        RecyclerView rv = list(R.id.rvReminders);
        // Two seconds of idle let work posted for the rows finish before the icon is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ImageView icon = row(rv, 1).findViewById(R.id.ivOdCompSchRedBlueGreen);   // Pay rent: dismissed yesterday
        assertNotNull(icon.getDrawable());
        rv.getAdapter().onBindViewHolder(rv.getChildViewHolder(row(rv, 1)), 0);   // its holder now shows Gym
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The icon view first bound for Pay rent was rebound to Gym and must have no drawable.
        assertNull(icon.getDrawable());
    }

    @Test public void dashboardListsANoteWithSnoozedAndOpenRemindersOnce() throws Exception {
        StartAppTest.saveReminder(5, 1, soon, "Snoozed", 1, "Onetime");   // Dentist's second reminder, snoozed
        click(R.id.rbPickDay);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // The picker is set to the day of soon, parsed from its text, so that day holds both of
        // Dentist's reminders.
        c.setTime(ISO.parse(soon));
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        click(R.id.ibRefresh);
        // One row is expected for note 1 although two of its reminders fall on that day.
        assertEquals(1, list(R.id.rvSchRem).getAdapter().getItemCount());
    }

    @Test public void completedStarredListKeepsTheChosenCategory() {
        open(R.id.nav_completed);
        click(R.id.rbReminderDateTime);
        click(R.id.rbStarred);               // the date sort goes off: last-modified order, starred only
        select(R.id.spNoteCategory, 2);      // Birthday; Call mum is in General
        // An empty list shows the Birthday category still applies together with the starred
        // filter.
        assertEquals("", titles());
    }
}
