/*
 * Starts MainActivity as a returning user and works through settings jobs from there: the landing
 * page, note title size, theme colours, greetings by SMS, help with its intro replay, and feedback
 * mail. Before each test, AsyncTask work is made to run inline so the start-up checks are done
 * when the test begins. After each test, StartAppTest.forgetDb runs. The helpers drive the UI
 * through Robolectric shadows: menu clicks, settings rows and the latest dialog. Each step is
 * followed by a short idle so that posted work runs. Tests that restart the activity replace act,
 * so later helpers act on the new instance.
 */
package app.compose;

import com.teldemex.app.remindnote.StartAppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.OnboardingActivity;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.time.Duration;

import app.reminder.ui.NotesListFragment;

/** Settings jobs, tried from the app's start: settings, theme, greetings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Reassigned whenever a test restarts the activity, so that screen(), menu() and click() act
     * on the newest instance.
     */
    MainActivity act;

    @Before public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the start's checks finish before the test goes on
        act = StartAppTest.returning();
        idle();
    }

    @After public void resetSingletons() throws Exception { StartAppTest.forgetDb(); }

    /**
     * Runs the paused main looper for 100 ms of fake time: posted tasks and delays due within that
     * window run, and longer delays stay queued.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    /**
     * The fragment in the content frame, which tells which screen a navigation step opened.
     */
    Fragment screen() { return act.getFragmentManager().findFragmentById(R.id.content_frame); }

    void menu(int id) { shadowOf(act).clickMenuItem(id); idle(); }

    void click(int id) { act.findViewById(id).performClick(); idle(); }

    /**
     * The most recent dialog shown in this test run, cast to the platform AlertDialog.
     */
    AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestDialog(); }

    /** Opens Settings from the overflow menu and taps the row of this preference. */
    void tapSetting(String key) {
        menu(R.id.action_settings);
        AlarmSettingsFragment settings = (AlarmSettingsFragment) screen();
        Preference pref = settings.findPreference(key);
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        // Rows are matched to the Preference by identity, so the click lands on the row that
        // belongs to the key. If no row matches, nothing is clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == pref) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Needs a laid-out window, because createBitmap rejects a width or height of zero. The PNG is
     * written under target/ for viewing after the run.
     */
    void screenshot(String name) throws Exception {
        View v = act.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/" + name)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test public void landingPageNotesOpensNotesOnNextStart() throws Exception {
        tapSetting("pref_landing_page");
        // Item 1 is the second choice in the list, which the comment names as Notes.
        shadowOf(dialog()).clickOnItem(1); // "Notes"
        idle();
        // A new returning start shows that the choice was stored and is read at start-up, not just
        // applied to the current screen.
        act = StartAppTest.returning();
        idle();
        assertTrue(screen() instanceof NotesListFragment);
    }

    @Test public void customTitleSizeShowsInNotesList() {
        StartAppTest.saveNote(1, "Groceries", "milk");
        tapSetting("prefCustomNoteTitleSize");
        AlertDialog d = dialog();
        d.findViewById(R.id.rbFontCustom).performClick();
        NumberPicker picker = d.findViewById(R.id.npCustomTextSize);
        // setValue does not notify the change listener, so the listener is called by hand with the
        // new value 20.
        picker.setValue(20); // the user scrolls the picker to 20
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 15, 20);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notes, 0);
        idle();
        RecyclerView rv = act.findViewById(R.id.rvNotes);
        // Measuring and laying out the RecyclerView makes it bind its rows; without this,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        TextView title = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvNotesName);
        assertEquals("Groceries", title.getText().toString());
        // 20 sp converted with the current display metrics; at a scale of 1.0 that is 20 px. A
        // tolerance of 0.01 allows for float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, act.getResources().getDisplayMetrics()), title.getTextSize(), 0.01);
    }

    /**
     * Native graphics draws real pixels, so the screenshots show the theme.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void tealThemeRestartsInItsColours() throws Exception {
        menu(R.id.add_theme);
        ThemeSelectorDialog picker = (ThemeSelectorDialog) act.getFragmentManager().findFragmentByTag("themeSelectorDialog");
        View root = picker.getView();
        root.findViewById(R.id.rbNightMode).performClick();
        // Night mode offers only the colours with a dark style; teal is not one of them.
        assertEquals(View.GONE, root.findViewById(R.id.ic_teal_theme).getVisibility());
        // With the themed-toolbar option chosen, the teal icon can be clicked.
        root.findViewById(R.id.rbThemedToolbar).performClick();
        root.findViewById(R.id.ic_teal_theme).performClick();
        idle();
        // Picking a colour asks for a restart with an intent carrying the colour. The test builds
        // the new activity from that intent itself, because the host does not start it.
        Intent restart = shadowOf(act).getNextStartedActivity();
        assertEquals("teal", restart.getStringExtra("NEW_THEME_COLOR"));
        act = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        screenshot("theme-teal.png");
        // The cast requires the toolbar background to be a ColorDrawable; the test then compares
        // its colour with teal_600.
        assertEquals(act.getResources().getColor(R.color.teal_600),
                ((android.graphics.drawable.ColorDrawable) act.findViewById(R.id.appToolbar).getBackground()).getColor());
        // The night toolbar with a colour it offers (green).
        menu(R.id.add_theme);
        root = act.getFragmentManager().findFragmentByTag("themeSelectorDialog").getView();
        root.findViewById(R.id.rbNightMode).performClick();
        root.findViewById(R.id.ic_green_theme).performClick();
        idle();
        act = Robolectric.buildActivity(MainActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        idle();
        screenshot("theme-night.png");
        // Mode 0 is MODE_PRIVATE; the stored toolbar type shows that the night choice was saved
        // for later starts.
        assertEquals("DARK_MODE_TOOLBAR", act.getSharedPreferences("apphelper", 0).getString("TOOLBAR_TYPE", null));
    }

    @Test public void greetingToPickedContactOpensSmsWithPresetText() {
        // Contact reads need this permission, or the picked contact's name and number cannot be
        // looked up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContentValues c = new ContentValues();
        c.put("display_name", "Ann Lee");
        Uri ann = act.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, c);
        ContentValues p = new ContentValues();
        p.put("contact_id", ann.getLastPathSegment());
        p.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // data1 and data2 are the Phone.NUMBER and Phone.TYPE columns, so this row gives the
        // contact a mobile number.
        p.put("data1", "+15550100"); p.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        act.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, p);

        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sms_or_chat, 0);
        idle();
        click(R.id.ibPickContact);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the inserted contact's URI as the pick result, as a contacts picker would.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ann));
        idle();
        assertEquals("Ann Lee", ((EditText) act.findViewById(R.id.etContactName)).getText().toString());
        click(R.id.ibGreetingTemplate);
        // Item 0 is the first greeting; the SMS body is later compared with entry 0 of
        // select_greeting.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        click(R.id.bSMS);
        Intent sms = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number comes from the contact's phone row, not from the name field.
        assertEquals("smsto:+15550100", sms.getDataString());
        assertEquals(act.getResources().getStringArray(R.array.select_greeting)[0], sms.getStringExtra("sms_body"));
    }

    @Test public void helpReplaysTheIntro() {
        assertTrue(((androidx.appcompat.widget.Toolbar) act.findViewById(R.id.appToolbar)).getMenu().findItem(R.id.help).isVisible());
        menu(R.id.help);
        assertTrue(screen() instanceof HelpFragment);
        assertEquals(act.getString(R.string.help_text), ((TextView) act.findViewById(R.id.tvHelp)).getText().toString());
        assertNotNull(((ImageView) act.findViewById(R.id.ivShowStatus)).getDrawable());
        click(R.id.bPlayIntro);
        Intent replay = shadowOf(act).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), replay.getComponent().getClassName());
        OnboardingActivity intro = Robolectric.buildActivity(OnboardingActivity.class, replay).setup().get();
        ((androidx.viewpager.widget.ViewPager) intro.findViewById(R.id.container)).setCurrentItem(4, false);
        intro.findViewById(R.id.bGotIt).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(((RemindNoteApp) act.getApplication()).isSkipLockOnReturn());   // back to Help with no lock prompt
    }

    @Test public void emptyFeedbackAsksForTextAndSendsNothing() {
        menu(R.id.feedback);
        click(R.id.ibSubmit);
        // With an empty field, no mail activity is started; a dialog asks for text instead.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(act.getString(R.string.enter_fb),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage)).getText().toString());
        ((EditText) act.findViewById(R.id.etFeedback)).setText("Nice app");
        click(R.id.ibSubmit);
        // After text is entered, the mail intent is started for a result with a mailto: address
        // and the fixed recipient.
        Intent mail = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
