/*
 * Drives MainActivity through Robolectric with a secure keyguard and the app lock set to lock
 * immediately, then follows the prompt cycle. A confirm-credential intent is expected on start,
 * none on return from a successful prompt, and a new one after the app is stopped and restarted.
 * On a cancelled prompt, the main activity must finish and LockFailureActivity must show its
 * messages, an error alert and a Try again button that starts MainActivity.
 */
package com.teldemex.app.remindnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app lock: on a device with a PIN and the secure lock on, the app asks for the PIN; a failed unlock shows the lock-failure screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @After public void after() throws Exception { StartAppTest.forgetDb(); }

    /** The lock set to "Immediately"; the app, closed before, starts and asks for the PIN. */
    MainActivity lockedStart() throws Exception {
        // The shadow KeyguardManager is made to report both a secure device and a secure keyguard.
        KeyguardManager km = ctx.getSystemService(KeyguardManager.class);
        shadowOf(km).setIsDeviceSecure(true);
        shadowOf(km).setIsKeyguardSecure(true);
        // commit writes synchronously, so the lock settings are in place before the activity
        // starts; "0" is the lock-when value for locking immediately.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_secure_lock", true).putString("pref_lock_when", "0").commit();
        return StartAppTest.returning();
    }

    static Intent pinAsked(Activity a) {
        // Takes the next start-for-result from the activity's queue; if none is queued, this
        // dereferences null and the test fails.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, i.getAction());
        return i;
    }

    @Test public void locksAgainAfterTheBackground() throws Exception {
        MainActivity a = lockedStart();
        // RESULT_OK plays the part of the correct PIN being entered.
        shadowOf(a).receiveResult(pinAsked(a), Activity.RESULT_OK, null);
        Instrumentation os = InstrumentationRegistry.getInstrumentation();
        os.callActivityOnResume(a);   // back from the PIN screen: no new prompt
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        os.callActivityOnPause(a);    // home: the app goes to the background
        os.callActivityOnStop(a);
        // Stopping records in the apphelper preferences when the app left; the loop below waits
        // until the wall clock is past that moment, so the return counts as time spent away.
        long gone = ctx.getSharedPreferences("apphelper", 0).getLong("app_background_gone_time", 0);
        while (System.currentTimeMillis() <= gone) Thread.sleep(1);
        os.callActivityOnRestart(a);  // and comes back
        os.callActivityOnStart(a);
        os.callActivityOnResume(a);
        pinAsked(a);
    }

    @Test public void failedUnlockShowsTheLockFailureScreen() throws Exception {
        MainActivity a = lockedStart();
        Intent pin = pinAsked(a);
        // Clears queued starts so that the next plain start read is the one made by the failed
        // unlock.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).receiveResult(pin, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
        Intent failed = shadowOf(a).getNextStartedActivity();
        assertEquals(LockFailureActivity.class.getName(), failed.getComponent().getClassName());
        LockFailureActivity f = Robolectric.buildActivity(LockFailureActivity.class, failed).setup().get();
        // Runs posted main-looper work so that the alert checked below is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(f.getString(R.string.unlock_failure_message_one), ((TextView) f.findViewById(R.id.tvUnlockFailureMessageOne)).getText().toString());
        assertEquals(f.getString(R.string.unlock_failure_message_two), ((TextView) f.findViewById(R.id.tvUnlockFailureMessageTwo)).getText().toString());
        assertEquals(f.getString(R.string.lock_failure_error), ((TextView) StartAppTest.shownAlert().findViewById(R.id.tvMessage)).getText().toString());
        f.findViewById(R.id.bTryAgain).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
    }
}
