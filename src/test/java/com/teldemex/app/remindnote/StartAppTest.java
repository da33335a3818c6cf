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
import android.preference.PreferenceManager;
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
import java.util.HashMap;

import app.db.NoteDao;
import app.db.ReminderDao2;
import app.helper.NoteDatabaseHelper;
import app.helper.StorageCleaner;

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

    /** NoteDatabaseHelper and StorageCleaner keep their instances across tests; each test starts with a fresh app. */
    public static void forgetDb() throws Exception {
        for (Class<?> c : new Class<?>[]{NoteDatabaseHelper.class, StorageCleaner.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A user who accepted the EULA and went through the intro before (what both store), at the start. */
    public static MainActivity returning() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("EULA_ACCEPTED_STATUS", true).commit();
        c.getSharedPreferences("apphelper", 0).edit().putBoolean("FIRST_TIME_STARTED", false).commit();
        return (MainActivity) start();
    }

    /** Note id in category 1 (General), stored as the note editor stores it. */
    public static void saveNote(int id, String title, String details) {
        HashMap<String, String> n = new HashMap<>();
        n.put("noteId", "" + id); n.put("noteName", title); n.put("noteDetails", details);
        n.put("noteColor", "white"); n.put("starred", "0"); n.put("note_cat_id_fk", "1");
        new NoteDao(RuntimeEnvironment.getApplication()).insertNote(n);
    }

    /** Reminder id (its notification id the same) of note noteId, due when; interval 1 On Date, 3 Daily, 4 Weekly. */
    public static void saveReminder(int id, int noteId, String when, String status, int interval, String till) {
        HashMap<String, String> r = new HashMap<>();
        r.put("reminderId", "" + id); r.put("notificationId", "" + id); r.put("noteId", "" + noteId);
        r.put("reminderDateTime", when); r.put("nextReminderDateTime", when); r.put("reminderStatus", status);
        r.put("reminderMeTill", till); r.put("reminder_interval_id_fk", "" + interval);
        r.put("reminderIntervalXPeriod", "1"); r.put("reminder_type_id_fk", "1");
        r.put("reminder_type_extra_value", "0"); r.put("reminder_voice_alert", "1"); r.put("inAdvRemMinutes", "0");
        new ReminderDao2(RuntimeEnvironment.getApplication()).insertReminder(r, null);
    }

    @After public void after() throws Exception { forgetDb(); }

    @Test public void startOpensMainActivity() throws Exception {
        Activity a = start();
        assertTrue(a instanceof MainActivity);
        shot(a, shownAlert(), "target/start.png");
    }
}
