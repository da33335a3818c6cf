/*
 * Follows a user's first launch, with the EULA dialog, then the onboarding pages and the stored
 * first-start flag, and then checks the dashboard a returning user sees: overview tab, toolbar,
 * drawer and menu, and a reminder due today in the scheduled and upcoming lists. saveNoteDueToday
 * writes a note and its one-time reminder straight to the stores before the activity starts, so
 * the dashboard reads them during its first load. texts and saveNoteDueToday are also called from
 * CalendarDrawerSyncTest and LayoutSlipsTest.
 */
package com.teldemex.app.remindnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldemex.app.remindnote.StartAppTest.forgetDb;
import static com.teldemex.app.remindnote.StartAppTest.returning;
import static com.teldemex.app.remindnote.StartAppTest.shownAlert;
import static com.teldemex.app.remindnote.StartAppTest.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

import app.db.NoteDao;
import app.db.ReminderDao2;
import app.db.ReminderIntervalDao;
import app.helper.DateFormatter;
import app.reminder.list.DashboardFragment;

/** The first launch (EULA, intro), then the dashboard with a reminder due today. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Runs after every test so the next test starts without the notes and reminders saved here.
     */
    @After public void after() throws Exception { forgetDb(); }

    /**
     * Runs only tasks already due on the main looper, without moving its clock forward.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Collects text depth-first: a TextView, including buttons and checkboxes, gives its text plus
     * a newline, a ViewGroup joins its children's results, and any other view or null gives "".
     * For example, a row holding TextViews "A" and "B" gives "A\nB\n".
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Saves a note with a one-time reminder due in two minutes (a whole minute on), as the note editor saves it. */
    static void saveNoteDueToday(String title) {
        Context c = RuntimeEnvironment.getApplication();
        // The next free note id is one past the highest stored id.
        int id = new NoteDao(c).getMaxNoteId() + 1;
        StartAppTest.saveNote(id, title, "Call the dentist");
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MINUTE, 2);
        // The reminder takes the next free reminder id, links to the note, is due two minutes from
        // now in ISO form, and uses the interval whose name is "On Date".
        StartAppTest.saveReminder(new ReminderDao2(c).getMaxReminderId() + 1, id, new DateFormatter(c).formatIsoDateTime(due),
                "Scheduled", new ReminderIntervalDao(c).getIdByInterval("On Date"), "Onetime");
    }

    @Test public void firstLaunchShowsEulaThenIntro() throws Exception {
        MainActivity a = (MainActivity) start();
        AlertDialog eula = shownAlert();
        // The EULA title is the app name followed by " - v3.0".
        assertEquals(a.getString(R.string.app_name) + " - v3.0", shadowOf(eula).getTitle().toString());
        // Nothing else starts until the EULA is accepted.
        assertNull(shadowOf(a).getNextStartedActivity());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intro = shadowOf(a).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), intro.getComponent().getClassName());
        OnboardingActivity o = Robolectric.buildActivity(OnboardingActivity.class, intro).setup().get();
        ((ViewPager) o.findViewById(R.id.container)).setCurrentItem(4, false);
        o.findViewById(R.id.bGotIt).performClick();
        assertTrue(o.isFinishing());
        // The onboarding finish stores FIRST_TIME_STARTED as false in the "apphelper" preferences,
        // which is what keeps later launches from showing the intro.
        assertFalse(a.getSharedPreferences("apphelper", 0).getBoolean("FIRST_TIME_STARTED", true));
    }

    @Test public void thenDashboardShowsInOverviewWithToolbarDrawerAndMenu() throws Exception {
        MainActivity a = returning();
        assertNull(shownAlert());
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
        assertTrue(((RadioButton) a.findViewById(R.id.rbOverview)).isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.rlUpcomingOutside).getVisibility());
        Toolbar toolbar = a.findViewById(R.id.appToolbar);
        assertEquals(a.getString(R.string.home_page_title), toolbar.getTitle().toString());
        assertTrue(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home).isChecked());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // the toolbar's drawer button
        // Gives the drawer's open request a second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View d = a.getWindow().getDecorView(); // drawing runs the drawer's slide
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(toolbar.getMenu().findItem(R.id.about_us).isVisible());
        // showOverflowMenu returns true only when the toolbar can show its overflow.
        assertTrue(toolbar.showOverflowMenu());
    }

    @Test public void reminderDueTodayShowsInScheduledList() throws Exception {
        // Saved before the activity starts, so the dashboard's first load already includes it.
        saveNoteDueToday("Dentist");
        MainActivity a = returning();
        assertTrue(texts(a.findViewById(R.id.rvSchRem)).contains("Dentist"));
    }

    @Test public void upcomingListsItForTheChosenSpan() throws Exception {
        saveNoteDueToday("Dentist");
        MainActivity a = returning();
        a.findViewById(R.id.rbUpcoming).performClick();
        ((Spinner) a.findViewById(R.id.spReminderSpan)).setSelection(1);
        idle();
        assertEquals(a.getString(R.string.upcoming_rem_text, a.getString(R.string.two_weeks)), ((TextView) a.findViewById(R.id.tvHeadline)).getText().toString());
        assertTrue(texts(a.findViewById(R.id.rvReminders)).contains("Dentist"));
    }
}
