package com.teldemex.app.remindnote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.calendar.CalendarProvider2;
import com.android.providers.contacts.ContactsProvider2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.helper.NoteDatabaseHelper;

/**
 * The start: launches the manifest's launcher activity as the home screen would (MAIN/LAUNCHER), with the
 * calendar and contacts provider stand-ins from stubs/, and writes what a new user sees to target/start.png.
 * Run it with: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartAppTest {

    /** Registers the stand-in providers and starts the launcher activity resolved from the package manager. */
    public static Activity start() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        String name = ctx.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(ctx, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The activity's window, with the dialog on top of it (centred, as a dialog window is), as a PNG. */
    static void shot(Activity a, Dialog dialog, String file) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            c.drawARGB(128, 0, 0, 0);
            c.translate((v.getWidth() - d.getWidth()) / 2f, (v.getHeight() - d.getHeight()) / 2f);
            d.draw(c);
        }
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The alert dialog on screen (the progress dialogs aside), or null. */
    public static AlertDialog shownAlert() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
        }
        return null;
    }

    /** NoteDatabaseHelper keeps its instance across tests; each test starts with a fresh app. */
    public static void forgetDb() throws Exception {
        java.lang.reflect.Field f = NoteDatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After public void after() throws Exception { forgetDb(); }

    @Test public void startOpensMainActivity() throws Exception {
        Activity a = start();
        assertTrue(a instanceof MainActivity);
        shot(a, shownAlert(), "target/start.png");
    }
}
