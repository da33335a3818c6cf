package app.calendar.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.helper.AppHelper;

/** Calendar events, tried as a new user signed in through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    static final String ME = "ann@example.com";
    Application app;
    MainActivity main;

    @Before public void start() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarContract.AUTHORITY);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHelper helper = new AppHelper(main);
        helper.startSignInIntent(main, helper.initSignInClient(main), 111);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, ME));
        idle();
    }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test public void smoke() {
        main.openScreen(R.id.nav_calendar);
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CalendarEventListFragment);
    }
}
