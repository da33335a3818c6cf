/*
 * Checks layout slips on a 411 by 891 dp screen with Robolectric's native graphics, so views get
 * real positions and draw real pixels. Each test opens a screen as a user would, through the
 * drawer, a menu item or a button, and then measures it. gap gives the horizontal space between
 * two views in window coordinates, and row finds a list row by its visible text. Views sitting
 * side by side must have a positive gap, fields must carry hints, the theme picker must paint
 * opaque pixels at its edge, and the event detail text must sit below the account box's outline.
 * Drawer and calendar steps come from CalendarDrawerSyncTest.
 */
package com.teldemex.app.remindnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldemex.app.remindnote.CalendarDrawerSyncTest.choose;
import static com.teldemex.app.remindnote.CalendarDrawerSyncTest.waitFor;
import static com.teldemex.app.remindnote.StartAppTest.returning;
import static com.teldemex.app.remindnote.FirstRunTest.texts;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import app.db.ReminderDao2;

/** Layout slips on a 411dp phone, on the screens a user opens from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class LayoutSlipsTest {

    @After public void after() throws Exception { StartAppTest.forgetDb(); }

    /** Runs the main looper through the next frames (layout passes included). */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    /** Pixels between a view's right edge and the next one's left edge, on screen. */
    static int gap(View left, View right) {
        // Both positions are taken in the same window, so the two x values can be compared
        // directly.
        int[] l = new int[2], r = new int[2];
        left.getLocationInWindow(l);
        right.getLocationInWindow(r);
        // Right's left x minus left's right edge. For example, a checkbox at x=16 and 48 px wide
        // ends at 64; a name at x=72 gives 8. Views that overlap give zero or less.
        return r[0] - (l[0] + left.getWidth());
    }

    /** The list's first row on screen whose texts hold the label, or null. */
    static View row(ViewGroup list, String label) {
        // Only rows that exist as children are searched, which for a list are the rows laid out on
        // screen; a null list gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) return list.getChildAt(i);
        }
        return null;
    }

    @Test public void checklistRowCheckboxHasNoLabel() throws Exception {
        MainActivity a = returning();
        choose(a, R.id.nav_notes);
        shadowOf(a).clickMenuItem(R.id.add_note_event);
        idle();
        a.findViewById(R.id.cbPlusList).performClick();
        idle();
        // The row's checkbox must carry an empty label.
        assertEquals("", ((CheckBox) a.findViewById(R.id.cbSelectNoteListItem)).getText().toString());
    }

    @Test public void fileBrowserSelectKeepsClearOfTheName() throws Exception {
        MainActivity a = returning();
        choose(a, R.id.nav_scan);
        // The file is made before the browser opens, so the listing already holds it.
        new File(a.getExternalFilesDir("RemindNote/Scanned"), "receipt.pdf").createNewFile();
        a.findViewById(R.id.bShowFiles).performClick();
        idle();
        View browser = a.getFragmentManager().findFragmentByTag("fileListDialog").getView();
        // Tapping the "Scanned" folder row opens that folder, and its rows then replace the list's
        // children.
        row(browser.findViewById(R.id.lvFiles), "Scanned").performClick();
        idle();
        View file = row(browser.findViewById(R.id.lvFiles), "receipt.pdf");
        // A positive gap means the checkbox ends before the file name begins.
        assertTrue(gap(file.findViewById(R.id.cbSelect), file.findViewById(R.id.tvFileOrFolder)) > 0);
    }

    @Test public void overdueMarkAllDoneKeepsClearOfTheCategoryIcon() throws Exception {
        FirstRunTest.saveNoteDueToday("Pay rent");
        // Moves reminder 1 to a past time, so this relies on the reminder saved just above having
        // id 1.
        new ReminderDao2(RuntimeEnvironment.getApplication()).updateNextReminderDateTime(1, "2020-01-06 09:00"); // passed unseen
        MainActivity a = returning();
        choose(a, R.id.nav_overdue);
        assertTrue(gap(a.findViewById(R.id.cbMarkAllDone), a.findViewById(R.id.ivCatImage)) > 0);
    }

    @Test public void greetingFieldsSayWhatGoesInThem() throws Exception {
        MainActivity a = returning();
        choose(a, R.id.nav_sms_or_chat);
        for (int field : new int[]{R.id.etContactName, R.id.etContactNumber, R.id.etEMailId, R.id.etSMSText}) {
            // A field with no hint has a null hint and fails here with an error rather than an
            // assertion failure.
            assertTrue(((EditText) a.findViewById(field)).getHint().length() > 0);
        }
    }

    @Test public void themePickerCoversTheScreenBehindIt() throws Exception {
        MainActivity a = returning();
        shadowOf(a).clickMenuItem(R.id.add_theme);
        idle();
        View picker = ((DialogFragment) a.getFragmentManager().findFragmentByTag("themeSelectorDialog")).getView();
        // A new ARGB bitmap starts fully transparent, so any pixel the picker leaves unpainted
        // keeps alpha 0.
        Bitmap b = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(b));
        assertEquals(255, Color.alpha(b.getPixel(1, 1)));   // the margin around the first swatch
    }

    @Test public void accountBoxHoldsItsContentInsideTheOutline() throws Exception {
        // The calendar page of a signed-in user, once its loading dialogs have closed.
        MainActivity a = CalendarDrawerSyncTest.calendarPage();
        shadowOf(a).clickMenuItem(R.id.add_note_event);
        idle();
        // The new event's form shows an account image.
        assertNotNull(((ImageView) a.findViewById(R.id.ivAccount)).getDrawable());
        ((EditText) a.findViewById(R.id.etEventName)).setText("Book club");
        a.findViewById(R.id.ibSelectStartDate).performClick();   // tomorrow: at minute 30 the form's own start is already past
        idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar and DatePickerDialog both count months from 0, so the month passes through
        // unchanged.
        d.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.findViewById(R.id.ibSave).performClick();
        // Polls until the saved event shows as a row in the calendar's event list.
        waitFor(() -> row(a.findViewById(R.id.rvCalEvents), "Book club") != null);
        // Opening the event shows its details, where the account box appears.
        row(a.findViewById(R.id.rvCalEvents), "Book club").findViewById(R.id.rlCalEventLayout).performClick();
        idle();
        TextView email = a.findViewById(R.id.tvAccountOwnerEmail);
        int[] box = new int[2], text = new int[2];
        // Both tops are taken in window coordinates, so their difference is the text's offset
        // inside the box.
        a.findViewById(R.id.fl_account_content).getLocationInWindow(box);
        email.getLocationInWindow(text);
        assertTrue(text[1] - box[1] > 5);   // below the outline's 5 px stroke
    }
}
