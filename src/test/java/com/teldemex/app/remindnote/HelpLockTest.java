package com.teldemex.app.remindnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.teldemex.app.remindnote.StartAppTest.returning;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Help page and the lock-failure screen, as a returning user meets them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class HelpLockTest {

    @After public void after() throws Exception { StartAppTest.forgetDb(); }

    @Test public void helpExplainsItsIcons() throws Exception {
        MainActivity a = returning();
        shadowOf(a).clickMenuItem(R.id.help);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.help_text), ((TextView) a.findViewById(R.id.tvHelp)).getText().toString());
        assertNotNull(((ImageView) a.findViewById(R.id.ivShowStatus)).getDrawable());
    }

    @Test public void failedUnlockShowsWhy() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        shadowOf((KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("pref_secure_lock", true).commit();
        MainActivity a = returning();
        Intent unlock = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(unlock, Activity.RESULT_CANCELED, null);
        Activity failure = Robolectric.buildActivity(LockFailureActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.unlock_failure_message_one), ((TextView) failure.findViewById(R.id.tvUnlockFailureMessageOne)).getText().toString());
        assertEquals(a.getString(R.string.unlock_failure_message_two), ((TextView) failure.findViewById(R.id.tvUnlockFailureMessageTwo)).getText().toString());
    }
}
