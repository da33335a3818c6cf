/*
 * Drives the app's calendar pages under Robolectric, from leaving them through the drawer to
 * signing in, first sync, saving a repeating event and syncing new events into the list. signedIn
 * and calendarPage build the starting state in steps: grant calendar permissions, start a
 * returning user, answer the sign-in prompt with the ME address, then open the calendar and wait
 * for its loading dialogs to close. insert writes calendar and event rows with the same account,
 * so they belong to the signed-in user. waitFor advances the main looper while worker threads
 * answer, and choose, waitFor and calendarPage are also called from LayoutSlipsTest.
 */
package com.teldemex.app.remindnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldemex.app.remindnote.StartAppTest.returning;
import static com.teldemex.app.remindnote.FirstRunTest.texts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.reminder.ui.NotesListFragment;

/** The calendar pages from the start: leaving them through the drawer, signing in, syncing, repeats. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDrawerSyncTest {
    /**
     * Used both as the signed-in email and as the account on every sync-adapter row, so inserted
     * calendars and events share the user's account.
     */
    static final String ME = "ann@example.com";

    @After public void after() throws Exception { StartAppTest.forgetDb(); }

    /** Runs the main looper (its clock too) until the app shows what is asked, as the query threads answer. */
    static void waitFor(Callable<Boolean> shown) throws Exception {
        // The condition is checked before each round, so a true answer returns without touching
        // the looper. Otherwise each round asserts the 20 s deadline, advances the main looper 100
        // ms and sleeps 5 ms so background query threads can post their results.
        for (long end = System.nanoTime() + 20_000_000_000L; !shown.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static Menu drawer(Activity a) { return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu(); }

    /**
     * The fragment now in the content frame, which is the page the drawer last opened; null when
     * none is there.
     */
    static Fragment screen(Activity a) { return a.getFragmentManager().findFragmentById(R.id.content_frame); }

    /** A drawer item, as the user taps it. */
    static void choose(Activity a, int item) {
        // performIdentifierAction returns false when the drawer menu has no such item, so a
        // missing item fails here instead of being ignored.
        assertTrue(drawer(a).performIdentifierAction(item, 0));
        // Runs the fragment change and any other work the item posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A returning user with calendar access, signed in through the drawer header's prompt. */
    static MainActivity signedIn() throws Exception {
        // Granted before the activity starts, so any permission check made while it starts already
        // sees calendar access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity a = returning();
        ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvAccountInfo).performClick();
        // The header tap shows a prompt, and its positive button starts the sign-in activity for a
        // result.
        StartAppTest.shownAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Throws NullPointerException if no activity was started for a result.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Answers as a successful sign-in that carries ME as the email.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, ME));
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A calendar or event row as the account's sync adapter writes it. */
    static long insert(Uri table, ContentValues row) {
        // CalendarContract accepts these rows as sync-adapter writes only when
        // CALLER_IS_SYNCADAPTER comes with the account name and type as query parameters, and
        // calendars can only be inserted this way.
        Uri sync = table.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google").build();
        // The new row's id is the last path segment of the returned URI; a null URI from a failed
        // insert makes parseId throw.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(sync, row));
    }

    /**
     * choose asserts that each item exists in the drawer, so reaching nav_notes after nav_home
     * proves the main drawer menu came back after the calendar page.
     */
    @Test public void homeFromTheCalendarBringsBackTheMainDrawer() throws Exception {
        MainActivity a = returning();
        choose(a, R.id.nav_calendar);
        choose(a, R.id.nav_home);
        choose(a, R.id.nav_notes);
        assertTrue(screen(a) instanceof NotesListFragment);
    }

    @Test public void firstCalendarVisitAfterSignInSyncsEveryCalendar() throws Exception {
        MainActivity a = signedIn();
        ContentValues cal = new ContentValues();
        cal.put(CalendarContract.Calendars.ACCOUNT_NAME, ME);
        cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        cal.put(CalendarContract.Calendars.OWNER_ACCOUNT, ME);
        cal.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Team");
        // Stored hidden, so the VISIBLE check below can only pass if the first visit changed it.
        cal.put(CalendarContract.Calendars.VISIBLE, 0);
        final long team = insert(CalendarContract.Calendars.CONTENT_URI, cal);
        choose(a, R.id.nav_calendar);
        // Calendars appear in the drawer as items whose id is the calendar row id cast to int,
        // each with a checkbox that shows whether it is selected.
        waitFor(() -> drawer(a).findItem((int) team) != null
                && ((CheckBox) drawer(a).findItem((int) team).getActionView().findViewById(R.id.cbCalSelect)).isChecked());
        Cursor c = a.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, team), null, null, null, null);
        assertTrue(c.moveToFirst());
        // The stored row must now be visible, not only the checkbox ticked.
        assertEquals(1, c.getInt(c.getColumnIndex(CalendarContract.Calendars.VISIBLE)));
        c.close();
    }

    /** The signed-in user's calendar page, once its first load is done. */
    static MainActivity calendarPage() throws Exception {
        MainActivity a = signedIn();
        choose(a, R.id.nav_calendar);
        // Returns false while any progress dialog is still showing, so the wait ends only after
        // every loading dialog has closed.
        waitFor(() -> { for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false; return true; });
        return a;
    }

    @Test public void monthlySecondTuesdayIsSaved() throws Exception {
        MainActivity a = calendarPage();
        shadowOf(a).clickMenuItem(R.id.add_note_event);
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen(a).getView();
        ((EditText) form.findViewById(R.id.etEventName)).setText("Book club");
        form.findViewById(R.id.switchRepeat).performClick();
        form.findViewById(R.id.tvSelectIntervalText).performClick();
        ListPopupWindow intervals = ((RemindNoteApp) a.getApplication()).getPriorityPopup();
        // Clicks the last entry of the interval popup, whatever the list's length.
        intervals.performItemClick(intervals.getListView().getAdapter().getCount() - 1);   // Customize
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog custom = StartAppTest.shownAlert();
        ((Spinner) custom.findViewById(R.id.spRepeatInterval)).setSelection(2);   // Monthly
        shadowOf(Looper.getMainLooper()).idle();
        custom.findViewById(R.id.rbCustomDaysInMonth).performClick();
        // Each of the four week boxes is clicked only when its state differs from the wanted one,
        // which is checked for the second and unchecked for the rest. For example, if the first
        // starts checked and the second unchecked, both are clicked and only the second ends
        // checked.
        for (int box : new int[]{R.id.cbFirstOccurence, R.id.cbSecondOccurence, R.id.cbThirdOccurence, R.id.cbFourthOccurence}) {
            if (((CheckBox) custom.findViewById(box)).isChecked() != (box == R.id.cbSecondOccurence)) custom.findViewById(box).performClick();
        }
        custom.findViewById(R.id.rbTue).performClick();
        custom.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.ibSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = a.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        // Second Tuesday of every month: BYDAY=+2Tu with INTERVAL=1.
        assertEquals("FREQ=MONTHLY;INTERVAL=1;BYDAY=+2Tu", c.getString(c.getColumnIndex(CalendarContract.Events.RRULE)));
        c.close();
    }

    @Test public void syncCalendarsShowsWhatTheSyncBrought() throws Exception {
        MainActivity a = calendarPage();
        final View list = a.findViewById(R.id.rvCalEvents);
        Cursor c = a.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        ContentValues ev = new ContentValues();
        ev.put(CalendarContract.Events.CALENDAR_ID, c.getLong(c.getColumnIndex(CalendarContract.Calendars._ID)));
        c.close();
        ev.put(CalendarContract.Events.TITLE, "Planning");
        // Starts one hour from now and ends two hours from now.
        ev.put(CalendarContract.Events.DTSTART, System.currentTimeMillis() + 3_600_000L);   // within the week strip, which starts today
        ev.put(CalendarContract.Events.DTEND, System.currentTimeMillis() + 7_200_000L);
        ev.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        // Written after the page's first load, so the event only reaches the list through the
        // sync.
        insert(CalendarContract.Events.CONTENT_URI, ev);
        shadowOf(a).clickMenuItem(R.id.action_sync_cals);
        // Polls the visible texts of the event list until the synced title appears.
        waitFor(() -> texts(list).contains("Planning"));
    }
}
