package app.calendar.event;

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
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.android.providers.calendar.CalendarProvider2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.events.CalendarEventReminderReceiver;
import com.teldemex.app.remindnote.events.CalendarEventReminderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.helper.AppHelper;
import app.helper.NoteDatabaseHelper;

/** Calendar events, tried from the start as a new user signed in through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    static final String ME = "ann@example.com", GUEST = "bob@example.com";
    Application app;
    MainActivity main;
    Calendar tomorrow10;

    @Before public void start() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarContract.AUTHORITY);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHelper helper = new AppHelper(main);      // sign in as the app does, through the stand-in
        helper.startSignInIntent(main, helper.initSignInClient(main), 111);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, ME));
        settle();
        tomorrow10 = Calendar.getInstance();
        tomorrow10.add(Calendar.DATE, 1);
        tomorrow10.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow10.set(Calendar.MINUTE, 0);
        tomorrow10.set(Calendar.SECOND, 0);
        tomorrow10.set(Calendar.MILLISECOND, 0);
    }

    @After public void resetDb() throws Exception {
        java.lang.reflect.Field f = NoteDatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Runs the main looper and gives the query handlers' worker thread time to answer. */
    void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));   // the sync monitor polls every 100 ms
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment screen() { return main.getFragmentManager().findFragmentById(R.id.content_frame); }

    void click(int id) { screen().getView().findViewById(id).performClick(); settle(); }

    Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    void press(int which) { ((AlertDialog) dialog()).getButton(which).performClick(); settle(); }

    /** Every text shown under a view, with lists laid out first. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof RecyclerView) { v.measure(1080, 4000); v.layout(0, 0, 1080, 4000); }
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    String screenText() { return texts(screen().getView()); }

    /** The picked row of a dialog list, as the user taps it. */
    void tapRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(label)) { list.performItemClick(row, i, i); settle(); return; }
        }
        fail("no row " + label);
    }

    void pickDate(int buttonId, Calendar c) {
        click(buttonId);
        DatePickerDialog d = (DatePickerDialog) dialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    void pickTime(int buttonId, int hour, int minute) {
        click(buttonId);
        TimePickerDialog d = (TimePickerDialog) dialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    void openCalendar() { main.openScreen(R.id.nav_calendar); settle(); }

    /** Calendar list, Add, name, tomorrow 10:00, one invitee, a 10-minute alert, Save. */
    void createEvent(String title) {
        openCalendar();
        shadowOf(main).clickMenuItem(R.id.add_note_event);
        settle();
        assertTrue(screen() instanceof EventEditFragment);
        ((EditText) screen().getView().findViewById(R.id.etEventName)).setText(title);
        pickDate(R.id.ibSelectStartDate, tomorrow10);
        pickTime(R.id.ibSelectStartTime, 10, 0);
        click(R.id.tvInvitePeople);
        Dialog invite = dialog();
        ((EditText) invite.findViewById(R.id.etContactEmail)).setText(GUEST);
        invite.findViewById(R.id.bAdd).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        click(R.id.tvAddNotification);
        tapRow((ListView) dialog().findViewById(R.id.lvEventNotificationList), "Customize");
        press(DialogInterface.BUTTON_POSITIVE);           // custom dialog: 10 minutes, as notification
        click(R.id.ibSave);
    }

    /** Instances of the event in the provider between two times. */
    List<Long> instances(long from, long to) {
        Uri.Builder b = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(b, from);
        ContentUris.appendId(b, to);
        List<Long> begins = new ArrayList<>();
        Cursor c = app.getContentResolver().query(b.build(), null, null, null, "begin");
        while (c.moveToNext()) begins.add(c.getLong(c.getColumnIndex("begin")));
        c.close();
        return begins;
    }

    void openEvent(long eventId, long begin, long end) {
        Fragment view = new EventViewFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("eventId", eventId);
        args.putLong("beginTime", begin);
        args.putLong("endTime", end);
        view.setArguments(args);
        main.getFragmentManager().beginTransaction().replace(R.id.content_frame, view).commit();
        settle();
    }

    long onlyEventId() {
        Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    // ---- jobs -------------------------------------------------------------------------------------

    @Test public void eventForTomorrowShowsInWeekListAndView() {
        createEvent("Team lunch");
        assertTrue(screen() instanceof CalendarEventListFragment);
        settle();
        assertTrue(screenText(), screenText().contains("Team lunch"));
        // open it from its row, as the user does
        RecyclerView rows = screen().getView().findViewById(R.id.rvCalEvents);
        texts(rows);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains("Team lunch")) row = rows.getChildAt(i).findViewById(R.id.rlCalEventLayout);
        row.performClick();
        settle();
        assertTrue(screen() instanceof EventViewFragment);
        String shown = screenText();
        assertTrue(shown, shown.contains("Team lunch"));
        assertTrue(shown, shown.contains(GUEST));
        assertTrue(shown, shown.contains(new CalendarSyncHelper(main).describeAlert(10, 1)));
    }

    @Test public void editedToWeeklyThenDeletedFromAnOccurrenceOn() {
        createEvent("Standup");
        long id = onlyEventId();
        long day = 86400000L, end = tomorrow10.getTimeInMillis() + 30 * 60000L;
        openEvent(id, tomorrow10.getTimeInMillis(), end);
        click(R.id.ibEdit);
        assertTrue(screen() instanceof EventEditFragment);
        ((android.widget.Switch) screen().getView().findViewById(R.id.switchRepeat)).setChecked(true);
        settle();
        click(R.id.ibSelectInterval);
        EventEditFragment edit = (EventEditFragment) screen();
        edit.intervalPopup.performItemClick(edit.intervalItems.indexOf("Weekly"));
        settle();
        click(R.id.ibSave);
        press(DialogInterface.BUTTON_POSITIVE);           // edit scope: All (a one-time event)
        long from = tomorrow10.getTimeInMillis() - day, to = from + 30 * day;
        List<Long> weekly = instances(from, to);
        assertTrue(weekly.toString(), weekly.size() >= 4);
        assertEquals(tomorrow10.getTimeInMillis(), (long) weekly.get(0));
        assertEquals(7 * day, weekly.get(1) - weekly.get(0), 3600000L);
        // delete from the second occurrence on
        id = onlyEventId();
        openEvent(id, weekly.get(1), weekly.get(1) + 30 * 60000L);
        click(R.id.ibDelete);
        dialog().findViewById(R.id.rbThisAndFollowingEvents).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(weekly.subList(0, 1), instances(from, to));
    }

    @Test public void defaultNotificationAddedInSettingsShowsOnManageScreen() {
        openCalendar();
        main.openScreen(R.id.nav_cal_settings);
        settle();
        assertTrue(screen() instanceof CalendarSettingsFragment);
        click(R.id.tvAddNotification);
        tapRow((ListView) dialog().findViewById(R.id.lvEventNotificationList), "Customize");
        EditText amount = dialog().findViewById(R.id.etIntervalNumber);
        amount.setText("25");
        press(DialogInterface.BUTTON_POSITIVE);
        String label = new CalendarSyncHelper(main).describeAlert(25, 1);
        assertTrue(screenText(), screenText().contains(label));
        click(R.id.tvManageAllNotifications);
        assertTrue(screen() instanceof NotificationManageFragment);
        assertTrue(screenText(), screenText().contains(label));
    }

    @Test public void eventAlertFiresTheEventNotification() throws Exception {
        createEvent("Dentist");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alert = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (CalendarContract.ACTION_EVENT_REMINDER.equals(shadowOf(a.operation).getSavedIntent().getAction())
                    && (alert == null || a.getTriggerAtMs() < alert.getTriggerAtMs())) alert = a;   // the first to ring
        assertEquals(tomorrow10.getTimeInMillis() - 10 * 60000L, alert.getTriggerAtMs());
        // the armed broadcast goes to the app's receiver (Robolectric's manifest filters drop <data>)
        new CalendarEventReminderReceiver().onReceive(app, shadowOf(alert.operation).getSavedIntent());
        settle();
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(CalendarEventReminderService.class.getName(), toService.getComponent().getClassName());
        IntentService service = Robolectric.buildService(CalendarEventReminderService.class, toService).create().get();
        Method handle = CalendarEventReminderService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, toService);
        boolean posted = false;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications())
            posted |= "Dentist".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(posted);
    }

    @Test public void notesReminderSharedAsEventShowsInList() {
        String due = new app.helper.DateFormatter(app).formatDateTime(tomorrow10);
        java.util.HashMap<String, String> n = new java.util.HashMap<>();
        n.put("noteId", "1"); n.put("noteName", "Pay rent"); n.put("noteDetails", "Flat 4");
        n.put("noteColor", "white"); n.put("starred", "0"); n.put("note_cat_id_fk", "1");
        new app.db.NoteDao(app).insertNote(n);
        java.util.HashMap<String, String> r = new java.util.HashMap<>();
        r.put("reminderId", "1"); r.put("notificationId", "1"); r.put("noteId", "1");
        r.put("reminderDateTime", due); r.put("nextReminderDateTime", due); r.put("reminderStatus", "Scheduled");
        r.put("reminderMeTill", "Onetime"); r.put("reminder_interval_id_fk", "1");
        r.put("reminderIntervalXPeriod", "1"); r.put("reminder_type_id_fk", "1");
        r.put("reminder_type_extra_value", "0"); r.put("reminder_voice_alert", "1"); r.put("inAdvRemMinutes", "0");
        new app.db.ReminderDao2(app).insertReminder(r, null);
        Fragment note = new app.reminder.ui.NoteViewFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("noteId", 1);
        note.setArguments(args);
        main.getFragmentManager().beginTransaction().replace(R.id.content_frame, note).commit();
        settle();
        shadowOf(main).clickMenuItem(R.id.collaborate);
        settle();
        Dialog share = dialog();
        ((EditText) share.findViewById(R.id.etContactEmail)).setText(GUEST);
        share.findViewById(R.id.bAdd).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        openCalendar();
        assertTrue(screenText(), screenText().contains("Pay rent"));
    }

    @Test public void endBeforeStartIsRefused() {
        openCalendar();
        shadowOf(main).clickMenuItem(R.id.add_note_event);
        settle();
        ((EditText) screen().getView().findViewById(R.id.etEventName)).setText("Backwards");
        Calendar later = (Calendar) tomorrow10.clone();
        later.add(Calendar.DATE, 2);
        pickDate(R.id.ibSelectStartDate, later);
        pickDate(R.id.ibSelectEndDate, tomorrow10);
        click(R.id.ibSave);
        assertTrue(screen() instanceof EventEditFragment);
        assertEquals(main.getString(R.string.date_check), ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString());
        Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
