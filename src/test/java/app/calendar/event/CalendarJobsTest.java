/*
 * Adds further calendar tests on top of CalendarEventsTest, reaching all its helpers and fields
 * through the instance c. This class's @Before and @After call that instance's start() and
 * resetDb(), because JUnit runs lifecycle methods only of the class being run. Most tests build an
 * event with newEvent, which leaves the editor open for options such as repeat, end rule, invitees
 * or notifications before Save. They then read back Events, Instances, Attendees or Reminders
 * rows, alarms or notifications. The alarm-screen tests first run the other class's alert test,
 * then open the full-screen intent it posts.
 */
package app.calendar.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.CalendarAlarmActivity;
import com.teldemex.app.remindnote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The calendar jobs CalendarEventsTest leaves out, tried from the start with its setup. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    /**
     * JUnit creates a new test-class instance per test, so each test gets its own
     * CalendarEventsTest instance and fresh fields.
     */
    CalendarEventsTest c = new CalendarEventsTest();
    /**
     * One day in millis, 86,400,000.
     */
    long day = 86400000L;

    @Before public void start() throws Exception { c.start(); }

    @After public void end() throws Exception { c.resetDb(); }

    /**
     * Defaults the start to tomorrow at 10:00.
     */
    EventEditFragment newEvent(String title) { return newEvent(title, c.tomorrow10); }

    /** The calendar list's Add, the name, the start day and hour. */
    EventEditFragment newEvent(String title, Calendar start) {
        // The calendar is opened only when the list is not already showing. After a Save returns
        // to the list, the next newEvent starts straight from it.
        if (!(c.screen() instanceof CalendarEventListFragment)) c.openCalendar();
        shadowOf(c.main).clickMenuItem(R.id.add_note_event);
        c.settle();
        ((EditText) c.screen().getView().findViewById(R.id.etEventName)).setText(title);
        c.pickDate(R.id.ibSelectStartDate, start);
        // The minute is always 0. Only the hour is taken from start.
        c.pickTime(R.id.ibSelectStartTime, start.get(Calendar.HOUR_OF_DAY), 0);
        // Returned so callers can reach the editor's popups and item lists.
        return (EventEditFragment) c.screen();
    }

    /**
     * Turning on the repeat switch makes the interval button usable. "Weekly" is then picked by
     * its index in intervalItems.
     */
    void weekly(EventEditFragment edit) {
        ((Switch) edit.getView().findViewById(R.id.switchRepeat)).setChecked(true);
        c.settle();
        c.click(R.id.ibSelectInterval);
        edit.intervalPopup.performItemClick(edit.intervalItems.indexOf("Weekly"));
        c.settle();
    }

    /**
     * The string resource is resolved to its text, and the matching index in endOptionItems
     * selects that end rule.
     */
    void endOption(EventEditFragment edit, int label) {
        c.click(R.id.ibEndDateOptions);
        edit.endDatePopup.performItemClick(edit.endOptionItems.indexOf(c.main.getString(label)));
        c.settle();
    }

    /**
     * Moves to the first row and returns the cursor open. Callers read that row directly, which
     * fails if the query matched nothing.
     */
    Cursor rows(Uri uri, String where, String... args) {
        Cursor cur = c.app.getContentResolver().query(uri, null, where, args, null);
        cur.moveToFirst();
        return cur;
    }

    /**
     * Runs from one day before tomorrow10 to 40 days after it. An unlimited weekly event would
     * show 6 begins here (days 0 to 35).
     */
    List<Long> month() { return c.instances(c.tomorrow10.getTimeInMillis() - day, c.tomorrow10.getTimeInMillis() + 40 * day); }

    /**
     * Delivers RESULT_OK with the given data to the main activity, as the picker or recognizer
     * would.
     */
    Intent answer(Intent asked, Intent with) {
        shadowOf(c.main).receiveResult(asked, Activity.RESULT_OK, with);
        c.settle();
        return asked;
    }

    // ---- event editor -----------------------------------------------------------------------------

    @Test public void speechFillsNameAndDetails() {
        newEvent("");
        // Both speak buttons must start a speech-recognition request, each answered with the same
        // phrase.
        for (int id : new int[]{R.id.ibSpeak1, R.id.ibSpeak2}) {
            c.click(id);
            Intent asked = shadowOf(c.main).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
            answer(asked, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("buy milk"))));
        }
        // "buy milk" comes back as "Buy milk", so the screen capitalizes the first letter of the
        // recognized text.
        assertEquals("Buy milk", ((EditText) c.screen().getView().findViewById(R.id.etEventName)).getText().toString());
        assertEquals("Buy milk", ((EditText) c.screen().getView().findViewById(R.id.etEventDetails)).getText().toString());
    }

    @Test public void inviteePickedFromContactsWithGuestRightsVoiceAndAvailability() {
        // Lets the picked contact's email be read.
        shadowOf(c.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContentValues v = new ContentValues();
        v.put("display_name", "Bob");
        // A contact row first, then an email data row linked to it by contact_id. The data row's
        // URI is what the picker returns.
        long contact = Long.parseLong(c.app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v).getLastPathSegment());
        v = new ContentValues();
        v.put("contact_id", contact);
        v.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        v.put("data1", CalendarEventsTest.GUEST);
        Uri email = c.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        EventEditFragment edit = newEvent("Review");
        c.click(R.id.tvInvitePeople);
        Dialog invite = c.dialog();
        // The plus button must open the contact picker as an ACTION_PICK request.
        invite.findViewById(R.id.ibPlusEmail).performClick();
        Intent asked = shadowOf(c.main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        answer(asked, new Intent().setData(email));
        // The picked contact's address must fill the email field.
        assertEquals(CalendarEventsTest.GUEST, ((EditText) invite.findViewById(R.id.etContactEmail)).getText().toString());
        invite.findViewById(R.id.bAdd).performClick();
        ((AlertDialog) invite).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        c.settle();
        ((Switch) edit.getView().findViewById(R.id.switchGuestCanInviteOthers)).setChecked(false);
        ((Switch) edit.getView().findViewById(R.id.switchGuestCanSeeOtherGuests)).setChecked(true);
        ((Switch) edit.getView().findViewById(R.id.swVoiceAlert)).setChecked(false);
        ((Spinner) edit.getView().findViewById(R.id.spMarkAvailability)).setSelection(1);
        c.click(R.id.ibSave);
        // Exactly one event was saved.
        long id = c.onlyEventId();
        Cursor e = rows(CalendarContract.Events.CONTENT_URI, "_id=?", "" + id);
        // The switches and spinner must reach the Events row. Spinner position 1 is stored as
        // availability 1.
        assertEquals(0, e.getInt(e.getColumnIndex("guestsCanInviteOthers")));
        assertEquals(1, e.getInt(e.getColumnIndex("guestsCanSeeGuests")));
        assertEquals(1, e.getInt(e.getColumnIndex("availability")));
        // The invitee gets exactly one attendee row.
        Cursor a = rows(CalendarContract.Attendees.CONTENT_URI, "event_id=? AND attendeeEmail=?", "" + id, CalendarEventsTest.GUEST);
        assertEquals(1, a.getCount());
        // back in the editor, the stored choices show again
        c.openEvent("Review", 0);
        // Opening the editor again must restore each stored choice.
        c.click(R.id.ibEdit);
        assertFalse(((Switch) c.screen().getView().findViewById(R.id.switchGuestCanInviteOthers)).isChecked());
        assertTrue(((Switch) c.screen().getView().findViewById(R.id.switchGuestCanSeeOtherGuests)).isChecked());
        assertFalse(((Switch) c.screen().getView().findViewById(R.id.swVoiceAlert)).isChecked());
        assertEquals(1, ((Spinner) c.screen().getView().findViewById(R.id.spMarkAvailability)).getSelectedItemPosition());
    }

    @Test public void repeatEndsAfterThreeOccurrences() {
        EventEditFragment edit = newEvent("Course");
        weekly(edit);
        endOption(edit, R.string.till_num_event_occurrences);
        ((EditText) edit.getView().findViewById(R.id.etEndDateOccurrances)).setText("3");
        c.click(R.id.ibSave);
        List<Long> got = month();
        // Only 3 of the 6 weekly begins in month() may exist.
        assertEquals(got.toString(), 3, got.size());
    }

    @Test public void repeatEndsOnADate() {
        EventEditFragment edit = newEvent("Course");
        weekly(edit);
        endOption(edit, R.string.till_date);
        // The until date is 15 days after tomorrow. Begins at days 0, 7 and 14 fall before it and
        // day 21 falls after, which gives 3.
        Calendar until = (Calendar) c.tomorrow10.clone();
        until.add(Calendar.DATE, 15);     // the until date's own occurrences are left out (UNTIL is midnight)
        // Choosing the date end rule opens a DatePickerDialog directly, so it is filled here
        // without a button click.
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) c.dialog();
        d.updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        c.settle();
        c.click(R.id.ibSave);
        List<Long> got = month();
        assertEquals(got.toString(), 3, got.size());
    }

    @Test public void notificationByEmail() {
        newEvent("Mail me");
        c.click(R.id.tvAddNotification);
        c.tapRow((ListView) c.dialog().findViewById(R.id.lvEventNotificationList), "Customize");
        // The email radio changes the custom reminder's method, and the amount stays at 10
        // minutes.
        c.dialog().findViewById(R.id.rbEmail).performClick();
        c.press(DialogInterface.BUTTON_POSITIVE);
        c.click(R.id.ibSave);
        // The Reminders row must carry METHOD_EMAIL and 10 minutes.
        Cursor r = rows(CalendarContract.Reminders.CONTENT_URI, "event_id=? AND method=? AND minutes=10", "" + c.onlyEventId(), "" + CalendarContract.Reminders.METHOD_EMAIL);
        assertEquals(1, r.getCount());
    }

    @Test public void allDayReminderTwoDaysBeforeAtNine() {
        newEvent("Trip");
        // An all-day event has its own add-notification button.
        c.click(R.id.switchAllDay);
        c.click(R.id.tvAllDayAddNotification);
        c.tapRow((ListView) c.dialog().findViewById(R.id.lvEventNotificationList), "Customize");
        ((EditText) c.dialog().findViewById(R.id.etIntervalNumber)).setText("2");
        c.press(DialogInterface.BUTTON_POSITIVE);           // days, at 09:00
        c.click(R.id.ibSave);
        // An all-day reminder 2 days before at 09:00 is 2 × 1440 − 9 × 60 = 2880 − 540 = 2340
        // minutes before the day's start.
        Cursor r = rows(CalendarContract.Reminders.CONTENT_URI, "event_id=? AND minutes=?", "" + c.onlyEventId(), "" + (2 * 1440 - 9 * 60));
        assertEquals(1, r.getCount());
    }

    @Test public void repeatingEventKeepsItsLength() {
        EventEditFragment edit = newEvent("Weekend shift");
        Calendar end = (Calendar) c.tomorrow10.clone();
        end.add(Calendar.DATE, 1);
        // Only the end date is picked, so the end's time of day stays as the editor set it.
        c.pickDate(R.id.ibSelectEndDate, end);              // ends the next day at 10:30
        weekly(edit);
        c.click(R.id.ibSave);
        // A window of tomorrow10 plus or minus one day holds only the first occurrence.
        Uri.Builder b = CalendarContract.Instances.CONTENT_URI.buildUpon();
        android.content.ContentUris.appendId(b, c.tomorrow10.getTimeInMillis() - day);
        android.content.ContentUris.appendId(b, c.tomorrow10.getTimeInMillis() + day);
        Cursor i = rows(b.build(), null);
        // A length of one day and 30 minutes: (1440 + 30) × 60,000 = 88,200,000 ms.
        assertEquals((1440 + 30) * 60000L, i.getLong(i.getColumnIndex("end")) - i.getLong(i.getColumnIndex("begin")));
    }

    // ---- event view -------------------------------------------------------------------------------

    long guestEvent() {
        // Inserts an event straight into the account's calendar, organized by another address.
        // Both that address and the account are attendee rows with status 3, the provider's
        // invited status. Opening it afterwards shows it as an invitation to the account.
        Cursor cal = rows(CalendarContract.Calendars.CONTENT_URI, "account_name=?", CalendarEventsTest.ME);
        ContentValues v = new ContentValues();
        v.put("calendar_id", cal.getLong(cal.getColumnIndex("_id")));
        v.put("title", "Board meeting");
        v.put("dtstart", c.tomorrow10.getTimeInMillis());
        v.put("dtend", c.tomorrow10.getTimeInMillis() + 3600000L);
        v.put("eventTimezone", "UTC");
        v.put("organizer", "carol@example.com");
        v.put("hasAttendeeData", 1);
        // The new event id is the last segment of the inserted row's URI.
        long id = Long.parseLong(c.app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v).getLastPathSegment());
        for (String who : new String[]{"carol@example.com", CalendarEventsTest.ME}) {
            v = new ContentValues();
            v.put("event_id", id);
            v.put("attendeeEmail", who);
            v.put("attendeeStatus", 3);
            c.app.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, v);
        }
        c.openEvent("Board meeting", 0);
        return id;
    }

    /**
     * The account's own attendee status for the event, read from its first matching row.
     */
    int myStatus(long id) {
        Cursor a = rows(CalendarContract.Attendees.CONTENT_URI, "event_id=? AND attendeeEmail=?", "" + id, CalendarEventsTest.ME);
        return a.getInt(a.getColumnIndex("attendeeStatus"));
    }

    @Test public void guestRepliesYesNoMaybe() {
        long id = guestEvent();
        assertTrue(c.screenText(), c.screenText().contains("Board meeting"));
        // The reply bar shows because the account is an invited attendee, not the organizer.
        assertEquals(android.view.View.VISIBLE, c.screen().getView().findViewById(R.id.rlRespondToInvite).getVisibility());
        // Yes, No and Maybe map to 1, 2 and 4, the provider's accepted, declined and tentative
        // statuses.
        int[][] replies = {{R.id.bYes, 1}, {R.id.bNo, 2}, {R.id.bMayBe, 4}};
        for (int[] r : replies) {
            c.click(r[0]);
            assertEquals(r[1], myStatus(id));
        }
    }

    @Test public void emailTheAttendees() {
        guestEvent();
        c.click(R.id.ibEmailAttendees);
        ListView items = ((AlertDialog) c.dialog()).getListView();
        // Item 2 of the email dialog's list is the canned text checked below.
        items.performItemClick(null, 2, 2);
        c.settle();
        // The started activity carries the mail intent in Intent.EXTRA_INTENT.
        Intent mail = shadowOf(c.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The organizer must be among the recipients, and the text must start with that item's
        // sentence.
        assertTrue(Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)).contains("carol@example.com"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sorry, I can't make it."));
    }

    @Test public void deleteOnlyThisOccurrence() {
        EventEditFragment edit = newEvent("Yoga");
        weekly(edit);
        c.click(R.id.ibSave);
        // The begins before deletion, used for comparison.
        List<Long> weekly = month();
        // Still a single event row; the repeat expands only in Instances.
        c.onlyEventId();
        c.monthView();
        // Month-view row 1 is the second week's occurrence.
        c.openEvent("Yoga", 1);
        c.click(R.id.ibDelete);
        // The "this event" scope removes only the tapped occurrence.
        c.dialog().findViewById(R.id.rbThisEvent).performClick();
        c.press(DialogInterface.BUTTON_POSITIVE);
        List<Long> left = month();
        assertFalse(left.contains(weekly.get(1)));
        // Exactly one begin disappears, and it is the second one.
        assertEquals(weekly.size() - 1, left.size());
    }

    // ---- alarm screen -----------------------------------------------------------------------------

    /** Fires the event's alert with the full-screen alarm type and opens the alarm screen it posts. */
    CalendarAlarmActivity alarmScreen() throws Exception {
        // The alarm type is set and committed before the alert fires, so the posted notification
        // carries a full-screen intent.
        android.preference.PreferenceManager.getDefaultSharedPreferences(c.app).edit().putString("pref_alarm_type", "Full Screen Alarm").commit();
        // Runs the other class's test on the shared instance: it creates the event, rings its
        // alert and checks the notification.
        c.eventAlertFiresTheEventNotification();
        Notification n = dentist();
        // The full-screen PendingIntent's saved intent is what the system would launch.
        Intent open = shadowOf(n.fullScreenIntent).getSavedIntent();
        // setup() takes the alarm activity through its lifecycle to resumed.
        CalendarAlarmActivity alarm = Robolectric.buildActivity(CalendarAlarmActivity.class, open).setup().get();
        c.settle();
        return alarm;
    }

    /**
     * Returns the first notification with that title, or null when none remains.
     */
    Notification dentist() {
        for (Notification x : shadowOf((NotificationManager) c.app.getSystemService(NotificationManager.class)).getAllNotifications())
            if ("Dentist".equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE)))) return x;
        return null;
    }

    @Test public void alarmScreenSnoozes() throws Exception {
        CalendarAlarmActivity alarm = alarmScreen();
        alarm.findViewById(R.id.bSnooze).performClick();
        // Snooze must start a service with the snooze action, and that service is run to
        // completion.
        Intent toService = shadowOf(c.app).getNextStartedService();
        assertEquals("com.teldemex.app.remindnote.ACTION_SNOOZE", toService.getAction());
        CalendarEventsTest.runService(toService);
        boolean snoozed = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager) c.app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms())
            snoozed |= shadowOf(a.operation).getSavedIntent().getBooleanExtra("IS_SNOOZED", false)
                    && Math.abs(a.getTriggerAtMs() - System.currentTimeMillis() - 5 * 60000L) < 60000L;
        assertTrue(snoozed);
    }

    @Test public void alarmScreenDismisses() throws Exception {
        CalendarAlarmActivity alarm = alarmScreen();
        alarm.findViewById(R.id.bDismiss).performClick();
        Intent toService = shadowOf(c.app).getNextStartedService();
        assertEquals("com.teldemex.app.remindnote.ACTION_DISMISS", toService.getAction());
        CalendarEventsTest.runService(toService);
        // After dismissal the notification must be gone.
        assertNull(dentist());
    }

    @Test public void alarmScreenEmailsGuests() throws Exception {
        CalendarAlarmActivity alarm = alarmScreen();
        assertEquals(android.view.View.VISIBLE, alarm.findViewById(R.id.bEmailGuest).getVisibility());
        alarm.findViewById(R.id.bEmailGuest).performClick();
        // The email button must start the main screen with EMAIL_GUESTS set.
        Intent toMain = shadowOf(alarm).getNextStartedActivity();
        assertTrue(toMain.getBooleanExtra("EMAIL_GUESTS", false));
        // The class comes from the intent's component, so the activity is built from what the
        // button actually started.
        Activity main = Robolectric.buildActivity(Class.forName(toMain.getComponent().getClassName()).asSubclass(Activity.class), toMain).setup().get();
        c.settle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof EventViewFragment);
        assertEquals(4, ((AlertDialog) c.dialog()).getListView().getCount());   // the email texts, shown at once
    }

    // ---- calendar list views and search -----------------------------------------------------------

    String header() { return ((TextView) c.screen().getView().findViewById(R.id.tvMonYearText)).getText().toString(); }

    @Test public void listShowsWeekMonthAndYearAndSearches() {
        ContentValues work = new ContentValues();       // a second calendar of the account
        work.put("account_name", CalendarEventsTest.ME);
        work.put("account_type", "LOCAL");
        work.put("ownerAccount", CalendarEventsTest.ME);
        work.put("calendar_displayName", "Work");
        // The extra calendar gives the drawer a second checkbox and the search a second calendar
        // to cover.
        c.app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, work);
        Calendar later = (Calendar) c.tomorrow10.clone();
        later.add(Calendar.DATE, 14);
        newEvent("Team lunch");
        c.click(R.id.ibSave);
        newEvent("Conference", later);
        c.click(R.id.ibSave);
        // The first list shows only the coming week. The second event, 15 days from today, stays
        // out.
        assertTrue(c.screenText().contains("Team lunch"));             // the week from today
        assertFalse(c.screenText().contains("Conference"));
        c.click(R.id.ivMonth);
        Calendar today = Calendar.getInstance(), monthOn = Calendar.getInstance();   // read after the click
        monthOn.add(Calendar.MONTH, 1);
        app.helper.DateFormatter f = new app.helper.DateFormatter(c.app);
        // The month header spans today to the same day next month, each in the app's long date
        // format.
        assertEquals(f.formatDateLong(today) + " - " + f.formatDateLong(monthOn), header());
        assertTrue(c.screenText(), c.screenText().contains("Team lunch") && c.screenText().contains("Conference"));
        MenuItem search = ((androidx.appcompat.widget.Toolbar) c.main.findViewById(R.id.appToolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("conf", true);
        CalendarEventsTest.await(() -> !c.screenText().contains("Team lunch"));
        assertTrue(c.screenText().contains("Conference"));
        // unticking a calendar in the drawer shows the year of the others
        Cursor held = rows(CalendarContract.Events.CONTENT_URI, "title=?", "Team lunch");
        // The calendar that holds the first event.
        int eventsCal = held.getInt(held.getColumnIndex("calendar_id"));
        android.view.Menu cals = ((NavigationView) c.main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu();
        for (int i = 0; i < cals.size(); i++)
            if (cals.getItem(i).getItemId() != eventsCal) cals.getItem(i).getActionView().findViewById(R.id.cbCalSelect).performClick();
        c.settle();
        // With some calendars hidden, the header switches to the year.
        assertEquals(f.formatYear(today), header());
        boolean thisYear = c.tomorrow10.get(Calendar.YEAR) == today.get(Calendar.YEAR);   // not on 31 December
        // Tomorrow lies in next year when today is 31 December, and then the year view must not
        // show the event.
        assertEquals(c.screenText(), thisYear, c.screenText().contains("Team lunch"));
    }

    // ---- drawer, default notifications ------------------------------------------------------------

    @Test public void drawerCheckboxHidesACalendar() {
        c.createEvent("Hidden one");
        c.settle();
        assertTrue(c.screenText().contains("Hidden one"));
        NavigationView nav = c.main.findViewById(R.id.nav_view);
        MenuItem cal = nav.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().getItem(0);
        ((CheckBox) cal.getActionView().findViewById(R.id.cbCalSelect)).performClick();
        c.settle();
        Cursor calRow = rows(CalendarContract.Calendars.CONTENT_URI, "account_name=?", CalendarEventsTest.ME);
        // The provider's visible flag must become 0, and the list must drop the event.
        assertEquals(0, calRow.getInt(calRow.getColumnIndex("visible")));
        assertFalse(c.screenText(), c.screenText().contains("Hidden one"));
    }

    /**
     * Opens the settings screen and adds a custom default notification of the given minutes.
     */
    void addDefault(int minutes) {
        c.openCalendar();
        c.nav(R.id.nav_cal_settings);
        c.click(R.id.tvAddNotification);
        c.tapRow((ListView) c.dialog().findViewById(R.id.lvEventNotificationList), "Customize");
        ((EditText) c.dialog().findViewById(R.id.etIntervalNumber)).setText("" + minutes);
        c.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test public void settingsHidesADefaultNotification() {
        addDefault(25);
        String label = new CalendarSyncHelper(c.main).describeAlert(25, 1);
        assertTrue(c.screenText().contains(label));
        android.view.ViewGroup rows = c.screen().getView().findViewById(R.id.notification_alarm_rows_layout);
        // The new row is taken to be the last in the layout, and its remove button is clicked.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.ibDefRemoveNotificationTime).performClick();
        c.settle();
        // Reopening the screen reloads the rows from storage, so the removal must have been saved.
        c.nav(R.id.nav_cal_settings);
        assertFalse(c.screenText().contains(label));
    }

    @Test public void settingsSavesNoZeroMinuteNotification() {
        addDefault(25);
        // Counts the rows first, so a zero-minute entry that was saved would show as one more row.
        int shown = ((android.view.ViewGroup) c.screen().getView().findViewById(R.id.notification_alarm_rows_layout)).getChildCount();
        c.click(R.id.tvAddNotification);
        c.tapRow((ListView) c.dialog().findViewById(R.id.lvEventNotificationList), "Customize");
        ((EditText) c.dialog().findViewById(R.id.etIntervalNumber)).setText("0");
        c.press(DialogInterface.BUTTON_POSITIVE);
        c.nav(R.id.nav_cal_settings);
        assertEquals(shown, ((android.view.ViewGroup) c.screen().getView().findViewById(R.id.notification_alarm_rows_layout)).getChildCount());
    }

    @Test public void manageScreenDeletesADefaultNotification() {
        addDefault(25);
        String label = new CalendarSyncHelper(c.main).describeAlert(25, 1);
        c.click(R.id.tvManageAllNotifications);
        // The manage screen's list is laid out, and the row with the label is found.
        androidx.recyclerview.widget.RecyclerView list = c.screen().getView().findViewById(R.id.rvNormalNotifications);
        CalendarEventsTest.texts(list);
        android.view.View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (CalendarEventsTest.texts(list.getChildAt(i)).contains(label)) row = list.getChildAt(i);
        // The erase button asks for confirmation, which the next press gives.
        row.findViewById(R.id.ibErase).performClick();
        c.press(DialogInterface.BUTTON_POSITIVE);
        // After deletion the manage screen stays open without the label.
        assertTrue(c.screen() instanceof NotificationManageFragment);
        assertFalse(c.screenText().contains(label));
    }
}
