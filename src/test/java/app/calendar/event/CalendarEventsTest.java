/*
 * Drives the app's calendar features through Robolectric, from sign-in to the calendar provider,
 * alarms and notifications. Each test clicks views, picks dates and presses dialog buttons as a
 * user would, then checks provider rows, scheduled alarms or posted notifications. The helpers
 * share the fields set in start(): the application, the main activity and tomorrow at 10:00. Most
 * UI steps end in settle(), which pumps the main looper until no progress dialog shows, so the
 * next lookup sees the finished screen. screen() always reads the fragment currently in the
 * content frame, so each helper acts on whatever screen the previous step left.
 */
package app.calendar.event;

import com.teldemex.app.remindnote.StartAppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.helper.NoteDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Calendar events, tried from the start as a new user signed in through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    /**
     * ME is the account email that the sign-in result hands back, and later lookups find the
     * account's calendar by it. GUEST is the address typed into the invite and share dialogs.
     */
    static final String ME = "ann@example.com", GUEST = "bob@example.com";
    Application app;
    MainActivity main;
    /**
     * Tomorrow at exactly 10:00:00.000 in the default time zone. Tests compare provider millis
     * against it with equality, so the sub-minute fields must be zero.
     */
    Calendar tomorrow10;

    @Before public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the calendar screens' provider reads and writes pass the runtime
        // permission checks without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Lets the shadow alarm manager allow exact alarms, so event reminders get scheduled and
        // their trigger times can be read back.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        main = StartAppTest.returning();
        // Sign-in has two steps: the header click opens a prompt, and its positive button must
        // then start an activity for a result.
        main.findViewById(R.id.tvAccountInfo).performClick();   // the drawer header's "Sign in", then its prompt
        settle();
        press(DialogInterface.BUTTON_POSITIVE);
        // The request code is asserted as it stands. The result is delivered as RESULT_OK with the
        // account email in GoogleSignIn.EXTRA_EMAIL, which is how the test signs in.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(111, asked.requestCode);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, ME));
        settle();
        // Built from the current time, one day ahead, then every field below the hour cleared, so
        // it matches a date-picker plus 10:00 time-picker choice exactly.
        tomorrow10 = Calendar.getInstance();
        tomorrow10.add(Calendar.DATE, 1);
        tomorrow10.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow10.set(Calendar.MINUTE, 0);
        tomorrow10.set(Calendar.SECOND, 0);
        tomorrow10.set(Calendar.MILLISECOND, 0);
    }

    /**
     * JUnit runs this after every test, including failed ones, so the database handling in
     * StartAppTest happens between tests.
     */
    @After public void resetDb() throws Exception { StartAppTest.forgetDb(); }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Runs the main looper until the condition holds, while worker threads (queries, filters, services) answer. */
    static void await(BooleanSupplier done) {
        // At most 1000 rounds, each advancing the looper clock 20 ms and sleeping 10 ms of real
        // time. A test therefore waits about 10 s of real time and 20 s of looper time before
        // giving up.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));   // the sync monitor polls every 100 ms
            // The real sleep lets background threads finish their work. An interruption just ends
            // that sleep early.
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        // A last idle runs anything posted during the final round, so the assertion sees settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test if the condition is still false after all rounds.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until no progress dialog shows: the calendar list hides its own once the background query filled it. */
    void settle() {
        // Returning false while any progress dialog still shows keeps await looping. An idle with
        // no dialog open passes at once.
        await(() -> {                                        // the looper first: a click's screen starts its query there
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    /**
     * Looked up on every call, because navigation replaces the fragment in the content frame.
     */
    Fragment screen() { return main.getFragmentManager().findFragmentById(R.id.content_frame); }

    /**
     * An id missing from the current screen fails with a NullPointerException.
     */
    void click(int id) { screen().getView().findViewById(id).performClick(); settle(); }

    /**
     * The most recently shown dialog. Helpers rely on the step just taken being the one that
     * opened it.
     */
    Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * The cast fails if the latest dialog is not an AlertDialog.
     */
    void press(int which) { ((AlertDialog) dialog()).getButton(which).performClick(); settle(); }

    /** Every text shown under a view, with lists laid out first. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A RecyclerView creates its row views only during layout, so measuring and laying it out
        // at 1080 by 4000 px gives it children to walk.
        if (v instanceof RecyclerView) { v.measure(1080, 4000); v.layout(0, 0, 1080, 4000); }
        // Only visible TextViews count, including subclasses such as EditText and Button. Each
        // contributes one line.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        // Depth-first, so the text comes out in child order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    String screenText() { return texts(screen().getView()); }

    /** The picked row of a dialog list, as the user taps it. */
    void tapRow(ListView list, String label) {
        // Each row view is built fresh from the adapter for index i. The click passes i as both
        // position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(label)) { list.performItemClick(row, i, i); settle(); return; }
        }
        // Fails when no row contains the label.
        fail("no row " + label);
    }

    void pickDate(int buttonId, Calendar c) {
        click(buttonId);
        DatePickerDialog d = (DatePickerDialog) dialog();
        // Calendar months are zero-based, and updateDate takes the same numbering, so the value
        // passes through unchanged.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the picked date to the screen's listener.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    void pickTime(int buttonId, int hour, int minute) {
        click(buttonId);
        TimePickerDialog d = (TimePickerDialog) dialog();
        // The hour is 0–23, so 10 means 10:00 in the morning.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Picks the drawer item, as the user does. */
    void nav(int id) {
        // performIdentifierAction is true only when the drawer handled the item, so an unknown id
        // fails here.
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0));
        settle();
    }

    void openCalendar() { nav(R.id.nav_calendar); }

    /** Calendar list, Add, name, tomorrow 10:00, one invitee, a 10-minute alert, Save. */
    void createEvent(String title) {
        openCalendar();
        shadowOf(main).clickMenuItem(R.id.add_note_event);
        settle();
        // Add must replace the list with the editor, otherwise the field lookups below would fail.
        assertTrue(screen() instanceof EventEditFragment);
        ((EditText) screen().getView().findViewById(R.id.etEventName)).setText(title);
        pickDate(R.id.ibSelectStartDate, tomorrow10);
        pickTime(R.id.ibSelectStartTime, 10, 0);
        // In the invite dialog, the address must be added to its list with Add before the positive
        // button accepts it.
        click(R.id.tvInvitePeople);
        Dialog invite = dialog();
        ((EditText) invite.findViewById(R.id.etContactEmail)).setText(GUEST);
        invite.findViewById(R.id.bAdd).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        click(R.id.tvAddNotification);
        // The notification dialog's "Customize" row opens the custom-amount dialog that the next
        // press accepts.
        tapRow((ListView) dialog().findViewById(R.id.lvEventNotificationList), "Customize");
        press(DialogInterface.BUTTON_POSITIVE);           // custom dialog: 10 minutes, as notification
        // Saving returns to the calendar list, which the first test asserts.
        click(R.id.ibSave);
    }

    /** Instances of the event in the provider between two times. */
    List<Long> instances(long from, long to) {
        // The Instances URI takes the window's begin and end millis as two path segments. The
        // provider expands recurring events into one row per occurrence inside that window.
        Uri.Builder b = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(b, from);
        ContentUris.appendId(b, to);
        List<Long> begins = new ArrayList<>();
        // Sorted by begin, so index 0 is the earliest occurrence.
        Cursor c = app.getContentResolver().query(b.build(), null, null, null, "begin");
        while (c.moveToNext()) begins.add(c.getLong(c.getColumnIndex("begin")));
        c.close();
        return begins;
    }

    /** Taps the n-th row with the title in the calendar list (opened first from the drawer when not on screen). */
    void openEvent(String title, int n) {
        if (!(screen() instanceof CalendarEventListFragment)) openCalendar();
        RecyclerView rows = screen().getView().findViewById(R.id.rvCalEvents);
        // Lays out the list first so its rows exist as children.
        texts(rows);
        // Because of &&, n is decremented only on matching rows. For n=1, the first match yields 1
        // and leaves n at 0, and the second match yields 0, so that row is tapped.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(title) && n-- == 0) {
                // The click goes to the inner layout rlCalEventLayout, not to the row view itself.
                rows.getChildAt(i).findViewById(R.id.rlCalEventLayout).performClick();
                settle();
                assertTrue(screen() instanceof EventViewFragment);
                return;
            }
        fail("no row " + title + " in " + screenText());
    }

    /** The month view, from the list's header. */
    void monthView() {
        // The month icon sits in the list's header, so the list must be showing first.
        if (!(screen() instanceof CalendarEventListFragment)) openCalendar();
        click(R.id.ivMonth);
    }

    long onlyEventId() {
        Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        // Asserts exactly one event row exists. Callers use this to confirm an edit or a share did
        // not create a duplicate.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    /** The armed alarm goes off: its broadcast reaches the receiver the manifest names for it, whose service runs. */
    void ring(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The intent the alarm's PendingIntent would broadcast when it fires.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        List<ResolveInfo> to = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // Exactly one manifest receiver must match the broadcast.
        assertEquals(1, to.size());
        try {
            ((BroadcastReceiver) Class.forName(to.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        // The receiver is expected to start a service. It is run until it stops itself, so its
        // notification is posted before the assertions.
        runService(shadowOf(app).getNextStartedService());
    }

    /** Runs the started service as the OS does, until it stops itself (its work done). */
    static void runService(Intent started) {
        assertNotNull("no service started", started);
        Service s;
        try {
            // Built with the started intent, created, then given onStartCommand with flags 0 and
            // start id 1.
            s = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) { throw new AssertionError(e); }
        // The only start id is 1, so stopSelf() and stopSelf(1) both mean the work is done.
        await(() -> shadowOf(s).isStoppedBySelf() || shadowOf(s).getStopSelfId() == 1);
    }

    // ---- jobs -------------------------------------------------------------------------------------

    @Test public void eventForTomorrowShowsInWeekListAndView() {
        createEvent("Team lunch");
        assertTrue(screen() instanceof CalendarEventListFragment);
        // A second settle covers the list's refresh after returning from the editor.
        settle();
        assertTrue(screenText(), screenText().contains("Team lunch"));
        openEvent("Team lunch", 0);
        String shown = screenText();
        assertTrue(shown, shown.contains("Team lunch"));
        assertTrue(shown, shown.contains(GUEST));
        // The expected label comes from CalendarSyncHelper.describeAlert(10, 1), so the check
        // follows that helper's wording rather than a fixed string.
        assertTrue(shown, shown.contains(new CalendarSyncHelper(main).describeAlert(10, 1)));
    }

    @Test public void editedToWeeklyThenDeletedFromAnOccurrenceOn() {
        createEvent("Standup");
        // Exactly one event before the edit, so the later call proves the edit changed it in
        // place.
        onlyEventId();
        // One day in millis: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 86400000L;
        openEvent("Standup", 0);
        click(R.id.ibEdit);
        assertTrue(screen() instanceof EventEditFragment);
        ((android.widget.Switch) screen().getView().findViewById(R.id.switchRepeat)).setChecked(true);
        settle();
        click(R.id.ibSelectInterval);
        EventEditFragment edit = (EventEditFragment) screen();
        // "Weekly" is chosen by its index in the editor's interval items.
        edit.intervalPopup.performItemClick(edit.intervalItems.indexOf("Weekly"));
        settle();
        click(R.id.ibSave);
        press(DialogInterface.BUTTON_POSITIVE);           // edit scope: All (a one-time event)
        // The window runs from one day before the first start to 29 days after it. Weekly begins
        // at days 0, 7, 14, 21 and 28 give 5 rows, so the check of at least 4 holds.
        long from = tomorrow10.getTimeInMillis() - day, to = from + 30 * day;
        List<Long> weekly = instances(from, to);
        assertTrue(weekly.toString(), weekly.size() >= 4);
        assertEquals(tomorrow10.getTimeInMillis(), (long) weekly.get(0));
        // The one-hour tolerance (3,600,000 ms) lets a daylight-saving change between the two
        // weeks still pass.
        assertEquals(7 * day, weekly.get(1) - weekly.get(0), 3600000L);
        // delete from the second occurrence on
        onlyEventId();
        // The month view lists each occurrence separately, so row 1 with the title is the second
        // week.
        monthView();
        openEvent("Standup", 1);
        click(R.id.ibDelete);
        // The delete dialog's "this and following" scope is chosen before confirming.
        dialog().findViewById(R.id.rbThisAndFollowingEvents).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Only the first begin must remain in the same window.
        assertEquals(weekly.subList(0, 1), instances(from, to));
    }

    @Test public void defaultNotificationAddedInSettingsShowsOnManageScreen() {
        openCalendar();
        nav(R.id.nav_cal_settings);
        assertTrue(screen() instanceof CalendarSettingsFragment);
        // The settings screen's add button opens the same notification list as the editor.
        click(R.id.tvAddNotification);
        tapRow((ListView) dialog().findViewById(R.id.lvEventNotificationList), "Customize");
        EditText amount = dialog().findViewById(R.id.etIntervalNumber);
        // The amount 25 replaces the dialog's default before the dialog is accepted.
        amount.setText("25");
        press(DialogInterface.BUTTON_POSITIVE);
        String label = new CalendarSyncHelper(main).describeAlert(25, 1);
        assertTrue(screenText(), screenText().contains(label));
        // The manage screen must list the same label as the settings screen.
        click(R.id.tvManageAllNotifications);
        assertTrue(screen() instanceof NotificationManageFragment);
        assertTrue(screenText(), screenText().contains(label));
    }

    @Test public void eventAlertFiresTheEventNotification() throws Exception {
        createEvent("Dentist");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alert = null;
        // Scans every scheduled alarm for the event-reminder action and keeps the earliest one.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (CalendarContract.ACTION_EVENT_REMINDER.equals(shadowOf(a.operation).getSavedIntent().getAction())
                    && (alert == null || a.getTriggerAtMs() < alert.getTriggerAtMs())) alert = a;   // the first to ring
        // Ten minutes before the start: tomorrow10 minus 600,000 ms. If no reminder alarm exists,
        // alert is null and this line fails.
        assertEquals(tomorrow10.getTimeInMillis() - 10 * 60000L, alert.getTriggerAtMs());
        ring(alert);
        boolean posted = false;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications())
            posted |= "Dentist".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(posted);
    }

    /** A note with a reminder tomorrow at 10, opened from its row in the Scheduled list and shared with the guest. */
    void shareNoteFromScheduledList() {
        // The due text is formatted by the app's own DateFormatter, so the stored reminder uses
        // the app's format.
        String due = new app.helper.DateFormatter(app).formatDateTime(tomorrow10);
        // Note id 1 and its reminder are stored through StartAppTest's helpers, with the arguments
        // as they stand.
        StartAppTest.saveNote(1, "Pay rent", "Flat 4");
        StartAppTest.saveReminder(1, 1, due, "Scheduled", 1, "Onetime");
        nav(R.id.nav_scheduled);                             // its row in the Scheduled list opens the note
        RecyclerView rows = screen().getView().findViewById(R.id.rvReminders);
        texts(rows);
        View row = null;
        // Keeps the last row with the title. If there is none, the click below fails with a
        // NullPointerException.
        for (int i = 0; i < rows.getChildCount(); i++) if (texts(rows.getChildAt(i)).contains("Pay rent")) row = rows.getChildAt(i);
        row.performClick();
        settle();
        assertTrue(screen() instanceof app.reminder.ui.NoteViewFragment);
        // Shares the opened note with GUEST through collaborate().
        collaborate();
    }

    /** The note view's Collaborate, the guest added, OK. */
    void collaborate() {
        // The Collaborate menu item belongs to the note view, so the note must be open first.
        shadowOf(main).clickMenuItem(R.id.collaborate);
        settle();
        Dialog share = dialog();
        ((EditText) share.findViewById(R.id.etContactEmail)).setText(GUEST);
        share.findViewById(R.id.bAdd).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test public void notesReminderSharedAsEventShowsInList() {
        shareNoteFromScheduledList();
        openCalendar();
        // The shared note's title must appear in the calendar list.
        assertTrue(screenText(), screenText().contains("Pay rent"));
    }

    @Test public void sharingANoteAgainUpdatesItsOneEventAtTheReminderTime() {
        shareNoteFromScheduledList();
        // an older link row of the note whose calendar entry is gone
        NoteDatabaseHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO REM_SHARED_EVENT "
                + "(id, eventId, attendeesList, hasReminders, note_id_fk, acc_owner, calExPropId) VALUES (0, 99, ?, 1, 1, ?, 'gone')", new Object[]{GUEST, ME});
        shadowOf(main).clickMenuItem(R.id.collaborate);      // the guest is listed already
        settle();
        // The share dialog is confirmed without adding anyone.
        press(DialogInterface.BUTTON_POSITIVE);
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, onlyEventId()), null, null, null, null);
        c.moveToFirst();
        // The single event's DTSTART must equal the reminder time, tomorrow at 10:00.
        assertEquals(tomorrow10.getTimeInMillis(), c.getLong(c.getColumnIndex(CalendarContract.Events.DTSTART)));
        c.close();
    }

    @Test public void endBeforeStartIsRefused() {
        openCalendar();
        shadowOf(main).clickMenuItem(R.id.add_note_event);
        settle();
        ((EditText) screen().getView().findViewById(R.id.etEventName)).setText("Backwards");
        // The start goes to three days from today and the end stays tomorrow, so the end falls
        // before the start.
        Calendar later = (Calendar) tomorrow10.clone();
        later.add(Calendar.DATE, 2);
        pickDate(R.id.ibSelectStartDate, later);
        pickDate(R.id.ibSelectEndDate, tomorrow10);
        click(R.id.ibSave);
        // The save is refused, so the editor stays on screen.
        assertTrue(screen() instanceof EventEditFragment);
        // The refusal shows its reason in a dialog, whose message must be the R.string.date_check
        // text.
        assertEquals(main.getString(R.string.date_check), ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString());
        Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        // No event reached the provider.
        assertEquals(0, c.getCount());
        c.close();
    }
}
