/*
 * Runs the Notes features end to end under Robolectric: each test starts MainActivity as a
 * returning user with camera, audio and notification permissions granted, then drives the drawer,
 * the notes list, the editor fragment and the note view through clicks, menu items and reflection
 * into the app's popups. Results are checked in the DAOs, in laid-out RecyclerView rows, in the
 * shadow AlarmManager's scheduled alarms and, for the drawing canvas, in the pixels it renders.
 * Helpers such as newNote, saveSimpleNote and reminderTomorrow leave the editor in a known state,
 * and most steps call idle() so posted main-looper tasks have run before the next check.
 */
package app.reminder.ui;

import com.teldemex.app.remindnote.StartAppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import app.db.DrawingDao;
import app.db.NoteDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao3;
import app.db.ReminderIntervalDao;
import app.db.VoiceFileDao;
import model.Note;
import model.Reminder2;

/** The Notes jobs, tried from the app's start: drawer -> notes list -> editor -> view. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {
    MainActivity act;

    @Before public void start() throws Exception {
        // sCache is private and static, so it is reached by reflection; if the library renamed it,
        // getDeclaredField would throw and every test would fail at setup.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();   // its roots are kept per test run; each test has new dirs
        // Granted up front so the camera, recorder and notification paths go ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the start's checks finish before the test goes on
        act = StartAppTest.returning();
        idle();
    }

    @After public void resetSingletons() throws Exception { StartAppTest.forgetDb(); }

    /**
     * Runs main-looper tasks due within the next 100 ms of shadow time; work scheduled further out
     * stays pending.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    Fragment screen() { return act.getFragmentManager().findFragmentById(R.id.content_frame); }

    void click(int id) { act.findViewById(id).performClick(); idle(); }

    void type(int id, String text) { ((EditText) act.findViewById(id)).setText(text); }

    void menu(int id) { shadowOf(act).clickMenuItem(id); idle(); }

    void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the entry with this label in the editor's attachment popup (opened by note_actions). */
    void attach(int label) throws Exception {
        // note_actions opens the popup the app keeps as RemindNoteApp's repeat popup; its adapter
        // and click listener are private, so field reads them.
        menu(R.id.note_actions);
        ListPopupWindow p = ((RemindNoteApp) act.getApplication()).getRepeatPopup();
        ListAdapter rows = (ListAdapter) field(p, "mAdapter");
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row view is built fresh from the adapter so its label can be compared with the
            // string resource.
            View row = rows.getView(i, null, new ListView(act));
            // Every row with a matching label is clicked, and the listener is called directly with
            // a null parent.
            if (((TextView) row.findViewById(R.id.tvActionItemText)).getText().toString().equals(act.getString(label))) {
                ((AdapterView.OnItemClickListener) field(p, "mItemClickListener")).onItemClick(null, row, i, i);
            }
        }
        idle();
    }

    /**
     * Looks only at fields declared on the object's own class, not its superclasses;
     * getDeclaredField throws if the name is absent there.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    void drawer(int navId) {
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        idle();
    }

    /** Tomorrow at hour:minute, to the minute. */
    static Calendar tomorrowAt(int hour, int minute) {
        // Seconds and milliseconds are zeroed so the result compares exactly with an alarm's
        // trigger; at 21:40 today, tomorrowAt(8, 15) is tomorrow 08:15:00.000.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    NoteEditFragment newNote() {
        drawer(R.id.nav_notes);
        assertTrue(screen() instanceof NotesListFragment);
        menu(R.id.add_note_event);
        // The cast fails if add_note_event did not put the editor into the content frame.
        return (NoteEditFragment) screen();
    }

    @Test public void fullNoteIsSavedAndShown() throws Exception {
        NoteEditFragment edit = newNote();
        // The id is read when the editor opens, so the lookups after saving use the id the editor
        // assigned.
        int id = edit.noteId;
        type(R.id.etNotesName, "Shopping");
        click(R.id.cbPlusDetails);
        type(R.id.etNotesDetails, "Saturday market");
        // Turning on the list adds the first item row and ibPlusListItem the second; both are
        // reached by index in noteListContainer.
        click(R.id.cbPlusList);
        ((EditText) edit.noteListContainer.getChildAt(0).findViewById(R.id.etNoteListListItemName)).setText("Milk");
        click(R.id.ibPlusListItem);
        ((EditText) edit.noteListContainer.getChildAt(1).findViewById(R.id.etNoteListListItemName)).setText("Bread");
        // photo from the camera (the camera app is outside: stand in for the file it writes)
        attach(R.string.capture_image);
        // The intent started for a result is handed back unchanged to receiveResult, so the result
        // matches that request.
        Intent cam = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // A 40 by 30 JPEG is written as temp_note.jpeg under RemindNote/Temp before the result
        // arrives, since the result intent carries no image and a stored picture is asserted
        // later.
        File shot = new File(act.getExternalFilesDir("RemindNote/Temp"), "temp_note.jpeg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(act).receiveResult(cam, Activity.RESULT_OK, new Intent());
        idle();
        // drawing
        attach(R.string.add_drawing);
        CanvasDrawDialog draw = (CanvasDrawDialog) act.getFragmentManager().findFragmentByTag("drawDialog");
        View canvas = draw.getView().findViewById(R.id.note_draw_canvas);
        // A down, one move and an up draw one line from (10, 10) to (60, 60), so the canvas has
        // content when saved.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 60, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 60, 60, 0));
        draw.getView().findViewById(R.id.ibSave).performClick();
        idle();
        // This runs delayed tasks of any delay, which idle()'s 100 ms window would leave waiting.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        idle();
        // voice note
        click(R.id.cbPlusVoiceNote);
        click(R.id.ibRecordStart);
        ok();
        click(R.id.ibRecordStop);
        // the recorder is a device: stand in for the file it writes
        new FileOutputStream(new File(act.getExternalFilesDir("RemindNote/VoiceNote"),
                NoteEditFragment.getVoiceFileName(edit))).close();
        // save
        menu(R.id.save);
        // Saving shows a dialog that must be confirmed before the editor returns to the notes
        // list.
        ok();
        assertTrue(screen() instanceof NotesListFragment);
        Note n = new NoteDao(act).getNoteById(id);
        assertEquals("Shopping", n.getTitle());
        assertEquals("Saturday market", n.getDetails());
        assertEquals(2, new NoteListItemDao(act).getItemsForNote(id).size());
        assertNotNull(new PicDao(act).getPicByNote(id));
        assertNotNull(new DrawingDao(act).getDrawingByNoteId(id));
        assertNotNull(new VoiceFileDao(act).findByNoteId(id));
        // in the list, then in the note view with each part
        View row = row(0);
        assertEquals("Shopping", text(row, R.id.tvNotesName));
        // The list row shows both checklist items as child views.
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.notelistitem_rows_layout)).getChildCount());
        row.performClick();
        idle();
        View v = ((NoteViewFragment) screen()).getView();
        assertEquals("Shopping", text(v, R.id.tvNoteName));
        assertEquals("Saturday market", text(v, R.id.tvNoteDetails));
        assertEquals(2, ((ViewGroup) v.findViewById(R.id.notelistitem_rows_layout)).getChildCount());
        for (int part : new int[]{R.id.ivNoteHintRetrieved, R.id.ivCanvasDrawing, R.id.voicePlayLayout}) {
            assertEquals(act.getResources().getResourceEntryName(part), View.VISIBLE, v.findViewById(part).getVisibility());
        }
        // ticking an item rebuilds the view; the voice note's old player is released
        android.media.MediaPlayer player = (android.media.MediaPlayer) field(screen(), "player");
        ((ViewGroup) v.findViewById(R.id.notelistitem_rows_layout)).getChildAt(0).findViewById(R.id.cbSelectNoteListItem).performClick();
        // The player was read from the view's private field before the tick, so the END check
        // below is on the old instance; END is the state ShadowMediaPlayer enters on release().
        idle();
        assertTrue(((model.ChecklistItem) new NoteListItemDao(act).getItemsForNote(id).get(0)).isChecked());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A note with a title and details, written in the editor and saved. */
    int saveSimpleNote(String title) {
        NoteEditFragment edit = newNote();
        type(R.id.etNotesName, title);
        click(R.id.cbPlusDetails);
        type(R.id.etNotesDetails, "details of " + title);
        menu(R.id.save);
        ok();
        return edit.noteId;
    }

    /** An item of the popup menu of a row of the list (notes, archive, bin). */
    void rowMenu(int list, int pos, int item) {
        row(list, pos).findViewById(R.id.ibSelectAction).performClick();
        ((RemindNoteApp) act.getApplication()).getOptionsMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    void rowMenu(int pos, int item) { rowMenu(R.id.rvNotes, pos, item); }

    /** The first note of the Archive or Bin screen, its row's popup item picked. */
    void binRow(int navId, int list, int item) {
        drawer(navId);
        click(R.id.rbNotes);
        rowMenu(list, 0, item);
    }

    /** The note of the notes list's first row, opened in its view. */
    void openFirst() {
        drawer(R.id.nav_notes);
        row(0).performClick();
        idle();
        assertTrue(screen() instanceof NoteViewFragment);
    }

    String status(int id) { return new NoteDao(act).getNoteById(id).getStatus(); }

    @Test public void noteIsEditedStarredCopiedArchivedTrashedRestored() {
        // Each step goes through the row menu, the star icon, the view's menu or the Archive and
        // Bin screens, and status() reads the result from NoteDao after it.
        int id = saveSimpleNote("Draft");
        rowMenu(0, R.id.edit);
        type(R.id.etNotesName, "Plan");
        menu(R.id.save);
        ok();
        assertEquals("Plan", text(row(0), R.id.tvNotesName));
        // The star is toggled from the list row, and getStarred must then read 1.
        row(0).findViewById(R.id.ibStar).performClick();
        idle();
        assertEquals(1, new NoteDao(act).getNoteById(id).getStarred());
        openFirst();
        menu(R.id.archive);
        assertEquals("Archived", status(id));
        // unarchive on the Archive screen's first note row must set the note back to Active.
        binRow(R.id.nav_archived, R.id.rvArchivedNotes, R.id.unarchive);
        assertEquals("Active", status(id));
        openFirst();
        menu(R.id.delete);
        ok();
        assertEquals("Deleted", status(id));
        binRow(R.id.nav_deleted, R.id.rvDeletedNotes, R.id.restore_note);
        assertEquals("Active", status(id));
        drawer(R.id.nav_notes);
        rowMenu(0, R.id.make_copy);
        // The copy is taken to be the note with the highest id; it must differ from the original
        // and keep the edited title Plan.
        int copy = new NoteDao(act).getMaxNoteId();
        assertNotEquals(id, copy);
        assertEquals("Plan", new NoteDao(act).getNoteById(copy).getTitle());
        openFirst();
        menu(R.id.delete);
        ok();
        // Which note openFirst deleted depends on list order, so the deleted one is found by its
        // status; after erase NoteDao must return null for it.
        int trashed = status(id).equals("Deleted") ? id : copy;
        binRow(R.id.nav_deleted, R.id.rvDeletedNotes, R.id.erase);
        ok();
        assertNull(new NoteDao(act).getNoteById(trashed));
    }

    /** Picks the entry with this text in one of the editor's list popups. */
    void pick(ListPopupWindow p, String label) throws Exception {
        // A throwaway ListView holds the popup's adapter so getItemAtPosition gives each entry.
        ListView parent = new ListView(act);
        parent.setAdapter((ListAdapter) field(p, "mAdapter"));
        for (int i = 0; i < parent.getCount(); i++) {
            // Entries match by toString(); the listener gets this ListView as parent and a null
            // row view.
            if (parent.getItemAtPosition(i).toString().equals(label)) {
                ((AdapterView.OnItemClickListener) field(p, "mItemClickListener")).onItemClick(parent, null, i, i);
            }
        }
        idle();
    }

    @Test public void dailyReminderArmsItsAlarm() throws Exception {
        // Lets the app schedule exact alarms under the shadow AlarmManager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        NoteEditFragment edit = newNote();
        type(R.id.etNotesName, "Pills");
        menu(R.id.add_reminder);
        click(R.id.switchRepeat);
        pick(edit.dropdownPopup, act.getString(R.string.sp_reminderInterval_daily));
        pick(edit.datePopup, act.getString(R.string.sp_date_tomorrow));
        pick(edit.timePopup, act.getString(R.string.sp_time_pick_time));
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets 08:15 in the picker, and the positive button hands it to the editor.
        clock.updateTime(8, 15);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        menu(R.id.save);
        ok();
        Calendar at = tomorrowAt(8, 15);
        Reminder2 r = (Reminder2) new ReminderDao3(act).getRemindersOfNote(edit.noteId).get(0);
        assertEquals("Daily", new ReminderIntervalDao(act).getIntervalName(r.getReminderIntervalId()));
        // The next scheduled alarm, left in place, is compared to the millisecond with tomorrow
        // 08:15.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // The alarm's PendingIntent must carry the ACTION_PING action.
        assertEquals("com.teldemex.app.remindnote.ACTION_PING", shadowOf(alarm.operation).getSavedIntent().getAction());
        // the view (opened from its Scheduled row) lists the reminder, and the editor opens it again
        drawer(R.id.nav_scheduled);
        row(R.id.rvReminders, 0).performClick();
        idle();
        assertTrue(screen() instanceof NoteViewFragment);
        assertEquals(View.VISIBLE, act.findViewById(R.id.llRemindersLayout).getVisibility());
        assertTrue(text(act.findViewById(R.id.llRemindersLayout), R.id.tvRemindDate).contains("Daily"));
        menu(R.id.edit);
        assertEquals(View.VISIBLE, act.findViewById(R.id.reminderLayout).getVisibility());
        // repeatType on the reopened editor shows the stored interval was loaded back.
        assertEquals("Daily", ((NoteEditFragment) screen()).repeatType);
    }

    /** A reminder tomorrow at 08:15 on a new note titled title; returns the editor. */
    NoteEditFragment reminderTomorrow(String title) throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        NoteEditFragment edit = newNote();
        type(R.id.etNotesName, title);
        menu(R.id.add_reminder);
        pick(edit.datePopup, act.getString(R.string.sp_date_tomorrow));
        pick(edit.timePopup, act.getString(R.string.sp_time_pick_time));
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(8, 15);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return edit;
    }

    java.util.List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test public void dateRangeReminderArmsItsAlarms() throws Exception {
        NoteEditFragment edit = reminderTomorrow("Trip");
        click(R.id.bCustomRem);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.Spinner unit = (android.widget.Spinner) d.findViewById(R.id.spRepeatInterval);
        unit.setSelection(3);
        idle();
        // A device calls onItemSelected only when the selection changes; Robolectric's
        // setSelection calls it every time, so the radio's setSelection(3) must not reach it.
        AdapterView.OnItemSelectedListener l = unit.getOnItemSelectedListener();
        unit.setOnItemSelectedListener(null);
        d.findViewById(R.id.rbCustomDateRange).performClick();
        // The listener is restored so later selections reach it again.
        unit.setOnItemSelectedListener(l);
        idle();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        menu(R.id.save);
        ok();
        // the range: tomorrow and the two days after it, each with its alarm
        assertEquals(3, new ReminderDao3(act).getRemindersOfNote(edit.noteId).size());
        // One scheduled alarm per stored reminder.
        assertEquals(3, alarms().size());
    }

    @Test public void advanceReminderArmsItsAlarm() throws Exception {
        reminderTomorrow("Call");
        // The advance reminder is expected at tomorrow 08:00, fifteen minutes before the 08:15
        // reminder.
        click(R.id.cbAdvRem);
        menu(R.id.save);
        ok();
        // Robolectric keeps the Intent object the app passes, so the shared alarmIntent's later
        // setAction(ADV_REM) makes the ping alarm's PendingIntent equal to the advance one, and only
        // the latter is seen; a device copies the Intent and keeps both. Check the advance alarm.
        Calendar at = tomorrowAt(8, 0);
        // The last alarm in the list is taken as the advance one.
        ShadowAlarmManager.ScheduledAlarm a = alarms().get(alarms().size() - 1);
        assertEquals(at.getTimeInMillis(), a.triggerAtTime);
        assertEquals("com.teldemex.app.remindnote.ACTION_ADV_REM", shadowOf(a.operation).getSavedIntent().getAction());
    }

    /** A finger drawn across the canvas at height y, from x 10 to 210. */
    static void stroke(View canvas, int y) {
        // Ten moves run from x 30 to 210 in steps of 20 at a single y, so x 110, where colour()
        // reads, lies on every stroke.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x <= 210; x += 20) canvas.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 210, y, 0));
    }

    /** The colour at (110, y) of the view as it draws now. */
    static int colour(View v, int y) {
        // The view draws into a bitmap of its own size, so (110, y) must lie inside it: at least
        // 111 px wide and more than y tall.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b.getPixel(110, y);
    }

    /**
     * NATIVE graphics make draw() put real pixels into the Bitmap, which the colour checks need.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    @Test public void canvasPenEraserUndoRedoClearAndSave() throws Exception {
        NoteEditFragment edit = newNote();
        type(R.id.etNotesName, "Sketch");
        attach(R.string.add_drawing);
        View d = act.getFragmentManager().findFragmentByTag("drawDialog").getView();
        View clear = d.findViewById(R.id.bClearCanvas);   // every tool fits on a 411dp phone
        int[] at = new int[2];
        clear.getLocationInWindow(at);
        // The Clear button must have a width and end within the dialog's view.
        assertTrue(clear.getWidth() > 0 && at[0] + clear.getWidth() <= d.getWidth());
        View canvas = d.findViewById(R.id.note_draw_canvas);
        stroke(canvas, 40);
        d.findViewById(R.id.bClearCanvas).performClick();
        // Clearing after one stroke leaves white at that stroke's height.
        assertEquals(Color.WHITE, colour(canvas, 40));
        stroke(canvas, 40);
        // Two strokes at y 40 and 200; undo removes only the second.
        stroke(canvas, 200);
        d.findViewById(R.id.bUndo).performClick();   // the last stroke goes ...
        assertEquals(Color.BLACK, colour(canvas, 40));
        assertEquals(Color.WHITE, colour(canvas, 200));
        d.findViewById(R.id.bRedo).performClick();   // ... and comes back
        assertEquals(Color.BLACK, colour(canvas, 200));
        d.findViewById(R.id.ibErase).performClick();
        // With the eraser, the stroke at y 40 is painted back to white.
        stroke(canvas, 40);
        assertEquals(Color.WHITE, colour(canvas, 40));
        d.findViewById(R.id.ibPen).performClick();
        ((RemindNoteApp) act.getApplication()).getSortPopup().getContentView().findViewById(R.id.ibPenRed).performClick();
        stroke(canvas, 120);
        assertEquals(Color.RED, colour(canvas, 120));
        d.findViewById(R.id.ibSave).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        menu(R.id.save);
        ok();
        // The drawing is stored as JPEG bytes and decoded back, so pixels are compared with
        // near().
        byte[] jpeg = new DrawingDao(act).getDrawingByNoteId(edit.noteId).getDrawingBytes();
        Bitmap saved = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(near(saved.getPixel(110, 120), Color.RED));
        assertTrue(near(saved.getPixel(110, 200), Color.BLACK));
        int erased = saved.getPixel(110, 40);
        // Either a mostly transparent pixel or one near white passes for the erased line; the
        // message shows the pixel in hex.
        assertTrue(Integer.toHexString(erased), Color.alpha(erased) < 128 || near(erased, Color.WHITE));
    }

    /** Near the colour (a JPEG keeps colours close, not exact). */
    static boolean near(int p, int c) {
        // Alpha must exceed 200 and the summed channel gaps stay under 90; (240, 30, 30) against
        // pure red gives 15 + 30 + 30 = 75, which counts as near.
        return Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 90;
    }

    @Test public void emptyNoteIsDiscarded() {
        NoteEditFragment edit = newNote();
        // With nothing typed, save shows the timed toast dialog with no confirm step, and no note
        // is stored for the editor's id.
        menu(R.id.save);
        TextView toast = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage);
        assertEquals(act.getString(R.string.empty_note_discarded), toast.getText().toString());
        assertNull(new NoteDao(act).getNoteById(edit.noteId));
    }

    /**
     * Uses the default locale and time zone; tomorrowAt(8, 15) formats as tomorrow's date followed
     * by 08:15.
     */
    static String iso(Calendar at) { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(at.getTime()); }

    /** The note of the Scheduled screen's first row, opened in its view and then in the editor. */
    void editFirstScheduled() {
        drawer(R.id.nav_scheduled);
        row(R.id.rvReminders, 0).performClick();
        idle();
        menu(R.id.edit);
    }

    @Test public void repeatingReminderWithoutEndOpensInEditor() {
        StartAppTest.saveNote(1, "Pills", "");
        // A repeating reminder with interval id 3 and a null end is saved; the editor must show
        // Forever as its end.
        StartAppTest.saveReminder(1, 1, iso(tomorrowAt(8, 15)), "Repeat", 3, null);
        editFirstScheduled();
        assertEquals("Forever", ((NoteEditFragment) screen()).repeatType2);
    }

    @Test public void pickedDateKeepsTheLoadedReminderTime() throws Exception {
        StartAppTest.saveNote(1, "Dentist", "");
        StartAppTest.saveReminder(1, 1, iso(tomorrowAt(8, 15)), "Scheduled", 1, "Onetime");
        editFirstScheduled();
        Calendar at = tomorrowAt(8, 15);
        // The picked day is one later than the stored one while the time stays 08:15, so the saved
        // value shows the date pick kept the loaded time.
        at.add(Calendar.DATE, 1);
        pick(((NoteEditFragment) screen()).datePopup, act.getString(R.string.sp_date_pick_date));
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        menu(R.id.save);
        ok();
        assertEquals(iso(at), ((Reminder2) new ReminderDao3(act).getRemindersOfNote(1).get(0)).getReminderDateTime());
    }

    @Test public void cancelledCustomRepeatStoresPeriodOne() throws Exception {
        NoteEditFragment edit = reminderTomorrow("Pills");
        click(R.id.switchRepeat);
        click(R.id.bCustomRem);
        // Cancelling the custom repeat dialog must still store a period of 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        menu(R.id.save);
        ok();
        assertEquals(1, ((Reminder2) new ReminderDao3(act).getRemindersOfNote(edit.noteId).get(0)).getReminderIntervalXPeriod());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void unreadablePickedBackgroundKeepsTheCanvasOpen() throws Exception {
        newNote();
        attach(R.string.add_drawing);
        CanvasDrawDialog draw = (CanvasDrawDialog) act.getFragmentManager().findFragmentByTag("drawDialog");
        File broken = new File(act.getCacheDir(), "broken.jpg");
        // The file holds text, not image bytes, so decoding it as a background fails.
        try (FileOutputStream out = new FileOutputStream(broken)) { out.write("not a picture".getBytes()); }
        // onActivityResult is called directly with request code 1 and the file's Uri.
        draw.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(broken)));
        idle();
        // The draw dialog must still be showing after the failed decode.
        assertTrue(draw.getDialog().isShowing());
    }

    View row(int pos) { return row(R.id.rvNotes, pos); }

    /** The row at pos of the list, laid out. */
    View row(int list, int pos) {
        // The list is laid out at 1080 by 1920 px before the holder lookup; a position outside
        // that area has no holder, and the itemView call would throw.
        RecyclerView rv = (RecyclerView) act.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
}
