/*
 * Checks the prompts a returning user meets when MainActivity starts under Robolectric. Each test
 * sets EULA_ACCEPTED_STATUS to true and FIRST_TIME_STARTED to false, seeds the "apprater" launch
 * values, then starts the activity with AsyncTask work run inline. Dialogs are then found by how
 * their tvMessage text begins and driven by their buttons, and StartAppTest.forgetDb runs after
 * each test.
 */
package app.helper;

import com.teldemex.app.remindnote.StartAppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.compose.AlarmSettingsFragment;

/** The prompts a returning user gets on start: rate the app (AppRater) and turn on the secure lock (StartupChecksTask). */
@RunWith(RobolectricTestRunner.class)
public class StartupPromptsTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The "apprater" preference file, where the tests seed launch_count and date_first_launch
     * before a start.
     */
    SharedPreferences rater = ctx.getSharedPreferences("apprater", 0);

    @After public void resetSingletons() throws Exception { StartAppTest.forgetDb(); }

    MainActivity start() {
        // AsyncTask bodies run on the calling thread, so work the start hands to AsyncTask has
        // finished by the time start() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            return (MainActivity) StartAppTest.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first recorded dialog that is still showing and whose tvMessage text begins with
     * message, or null; dialogs without a tvMessage view are skipped.
     */
    Dialog shown(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(R.id.tvMessage);
            if (d.isShowing() && tv != null && tv.getText().toString().startsWith(message)) return d;
        }
        return null;
    }

    @Test public void ratePromptAndLockSuggestionUntilAnswered() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("EULA_ACCEPTED_STATUS", true).commit();
        ctx.getSharedPreferences("apphelper", 0).edit().putBoolean("FIRST_TIME_STARTED", false).commit();
        // tenth launch, eight days after the first
        rater.edit().putLong("launch_count", 9).putLong("date_first_launch", System.currentTimeMillis() - 8 * 86400000L).commit();
        MainActivity act = start();
        Dialog rate = shown(act.getString(R.string.rate_our_app_message));
        // getNextStartedActivity yields the intent the tap started, so the action and market
        // scheme checks test the button's effect, not just the dialog.
        rate.findViewById(R.id.bPositive).performClick();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        Dialog lock = shown("Keep your notes private");
        lock.findViewById(R.id.bNegative).performClick(); // Don't show again
        // ShadowDialog keeps every dialog ever shown, and only isShowing separates a live one, so
        // the rating dialog is dismissed to keep shown() on the second start from matching it.
        rate.dismiss();

        // Second start on the same preferences: neither prompt may come back after the store was
        // opened and Don't show again was chosen.
        act = start();
        assertNull(shown(act.getString(R.string.rate_our_app_message)));
        assertNull(shown("Keep your notes private"));
    }

    @Test public void lockSuggestionOpensSettings() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("EULA_ACCEPTED_STATUS", true).commit();
        ctx.getSharedPreferences("apphelper", 0).edit().putBoolean("FIRST_TIME_STARTED", false).commit();
        // Only date_first_launch is seeded here, three hours back; the test relies on the lock
        // suggestion alone.
        rater.edit().putLong("date_first_launch", System.currentTimeMillis() - 3 * 3600000L).commit();
        MainActivity act = start();
        shown("Keep your notes private").findViewById(R.id.bPositive).performClick();
        // Idling the main looper runs whatever the click posted, such as a fragment transaction,
        // before the content frame is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.getFragmentManager().findFragmentById(R.id.content_frame) instanceof AlarmSettingsFragment);
    }
}
