/*
 * Runs many small library classes in one Robolectric test on input built in place, and prints each
 * outcome as a padded label and value without asserting anything. Several steps drive a piece
 * through helpers of the other tests, such as CredentialsClientTest, CoroutineStarterTest, NamesDb
 * and the adapter and parcel tests. Steps that wait on the main looper or a background result idle
 * it in bounded loops. The telemetry step prints a pending task instead of failing. Native
 * graphics mode makes text widths come from glyph measurement.
 */
package examples;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.OutsideTouchListener;
import app.parcel.ParcelWriterTest;
import app.random.ThreadLocalRandomProvider;
import app.telemetry.ClientTelemetryClient;
import app.theme.ScrimOverlay;
import app.theme2.ThemeColors;
import app.ui.LayoutCursorAdapter;
import app.ui.LayoutCursorAdapterTest;
import app.util.ArrayUtils;
import app.util.Clock;
import app.util.ImmutableCollections;
import app.util.SystemClockSource;
import contract.RequestMultiplePermissions;
import coroutine.CoroutineStarter;
import coroutine.CoroutineStarterTest;
import credentials.CredentialsClientTest;
import credentials.TokenGenerator;
import db.query.NamesDb;
import db.query.QueryStatement;
import documentfile.DocumentFile;
import com.google.android.material.internal.TextHelperTest;
import material.ThemedCheckBox;
import random.RandomSource;
import random.StorageRandom;

/**
 * Calls the library pieces of the small folders on input it makes and prints what they return.
 * Run: mvn -B test -Dtest=LibraryPiecesExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesExample {
    /** A documents provider with one document, "report.pdf". */
    public static final class OneDocProvider extends ContentProvider {
        /**
         * The provider answers every query with one row holding only _display_name and reports
         * application/pdf for every URI; insert, delete and update change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_display_name"});
            c.addRow(new Object[] {"report.pdf"});
            return c;
        }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void show(String what, Object value) {
        // %-34s left-aligns the label in 34 columns so that the printed values line up.
        System.out.println(String.format("%-34s %s", what, value));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // text is measured by its glyphs, as on a device
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Material Components theme lets attributes such as colorSurface resolve and lets the
        // material widgets be built.
        Context material = new ContextThemeWrapper(app, com.google.android.material.R.style.Theme_MaterialComponents);

        RequestMultiplePermissions permissions = new RequestMultiplePermissions();
        String[] asked = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        android.content.Intent request = permissions.createIntent(app, asked);
        show("permission request intent", request.getAction() + " " + Arrays.toString(request.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")));
        show("granted already?", permissions.getSynchronousResult(app, asked));
        // The result is parsed from the request intent itself, which already carries the
        // permission names; only the grant results are added, 0 for granted and -1 for denied.
        request.putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, -1});
        show("permission result parsed", permissions.parseResult(-1, request));

        show("session token", TokenGenerator.generateToken());
        show("credentials client session token", CredentialsClientTest.sessionToken(CredentialsClientTest.newClient(app)));

        // Each source gets a bound of 6 and the result is shifted by 1, so, as the labels say, it
        // reads as a die roll from 1 to 6.
        show("random 1..6 (Kotlin default)", 1 + RandomSource.Companion.nextIntBounded(6));
        show("random 1..6 (fallback)", 1 + new StorageRandom().nextIntBounded(6));
        show("random 1..6 (thread-local)", 1 + new ThreadLocalRandomProvider().nextIntBounded(6));

        com.google.android.material.internal.w_2 text = new com.google.android.material.internal.w_2(new TextHelperTest.Host());
        // The text size is set before measuring, since the measured width depends on it.
        text.getTextPaint().setTextSize(32f);
        show("text helper width of \"Remind me\"", text.getTextWidth("Remind me"));

        // Cursor adapters need a column named _id, so the rows carry one next to the name.
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "name"});
        rows.addRow(new Object[] {1, "Buy milk"});
        rows.addRow(new Object[] {2, "Call Ann"});
        LayoutCursorAdapter adapter = LayoutCursorAdapterTest.nameAdapter(app, rows);
        FrameLayout parent = new FrameLayout(app);
        // Passing a null convertView makes the adapter build a new row view for each position.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = adapter.getView(i, null, parent).findViewById(android.R.id.text1);
            show("cursor adapter row " + i, row.getText());
        }
        rows.close();

        show("parcel written and read back", Arrays.toString(ParcelWriterTest.roundTrip(42, "note", true, Arrays.asList(3, 1, 4), 1L << 40)));

        Clock clock = SystemClockSource.getInstance();
        show("clock now / since boot (ms)", clock.currentTimeMillis() + " / " + clock.elapsedRealtime());
        show("ArrayUtils.contains([4,8], 8)", ArrayUtils.contains(new int[] {4, 8}, 8));
        show("ArrayUtils.containsObject([a], b)", ArrayUtils.containsObject(new Object[] {"a"}, "b"));
        // The repeated key a and the repeated x show how each collection treats duplicates.
        show("ImmutableCollections.mapOf", ImmutableCollections.mapOf("a", 1, "b", 2, "a", 3));
        show("ImmutableCollections.setOfArray", ImmutableCollections.setOfArray("x", "y", "x"));

        NamesDb db = NamesDb.open(app);
        db.nameWriter().insert("Ann");
        db.nameWriter().insert("Bob");
        // Capacity 1 matches the one placeholder; group_concat joins the names of all rows with id
        // >= 1 into a single comma-separated value.
        QueryStatement query = QueryStatement.acquire("SELECT group_concat(name) FROM names WHERE id >= ?", 1);
        query.bindLong(1, 1);
        try (Cursor c = db.query(query)) {
            c.moveToFirst();
            show("RowWriter inserts, query reads", c.getString(0));
        }
        query.release();
        db.close();

        CoroutineStarterTest.Kept kept = new CoroutineStarterTest.Kept();
        // The block runs inside start, so kept.result is already "started with 42" when the next
        // line reads it.
        CoroutineStarter.start((Function2<Object, Object, Object>) (r, cont) -> "started with " + r, "42", kept);
        show("coroutine started undispatched", kept.result);

        ScrimOverlay overlay = new ScrimOverlay(material);
        int surface = ThemeColors.getThemeColorOrDefault(material, com.google.android.material.R.attr.colorSurface, 0);
        // Prints the theme's surface colour and the colour the overlay returns for it at 8 px
        // elevation, both as eight hex digits.
        show("surface colour at 8px elevation", String.format("#%08X -> #%08X", surface, overlay.applyIfEnabled(surface, 8f)));
        show("isLightColor(white)", ThemeColors.isLightColor(Color.WHITE));
        ThemedCheckBox box = new ThemedCheckBox(material, null);
        box.setUseMaterialThemeColors(true);
        // The tint list is read for the enabled and checked state, with 0 as the default if that
        // state has no entry.
        show("checkbox tint (checked)", String.format("#%08X", CompoundButtonCompat.getButtonTintList(box)
                .getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0)));

        new app.log.TaggedLogger("RemindNote", "lib").warn("logged %d items", 3);
        // Takes the first log entry recorded under the tag, giving its level and its formatted
        // message.
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("RemindNote").get(0);
        show("tagged logger", "level " + logged.type + ": " + logged.msg);

        Task<Void> sent = new ClientTelemetryClient(app, TelemetryLoggingOptions.builder().setApi("remindnote").build())
                .log(new TelemetryData(7, null));
        // Polls up to 50 times at 100 ms each, about 5 s, idling the main looper so that
        // completion callbacks can run.
        for (int i = 0; i < 50 && !sent.isComplete(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Prints done, failed with the exception, or pending if the task has not completed within
        // the loop.
        show("telemetry client log task", sent.isComplete()
                ? (sent.isSuccessful() ? "done" : "failed: " + sent.getException()) : "pending (no Play services)");

        // Registering the provider under docs.example makes content URIs with that authority
        // resolve to OneDocProvider.
        Robolectric.setupContentProvider(OneDocProvider.class, "docs.example");
        DocumentFile doc = DocumentFile.fromSingleUri(app, Uri.parse("content://docs.example/document/7"));
        // The name printed comes from the provider's _display_name column.
        show("document file name", doc.getName() + " at " + doc.getUri());

        Dialog dialog = new Dialog(app);
        dialog.setContentView(new TextView(app));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Idling lets the dialog's show work run, so its window and decor view exist before the
        // touch.
        ShadowLooper.idleMainLooper();
        OutsideTouchListener outside = new OutsideTouchListener(dialog, new Rect(40, 40, 40, 40));
        // A single ACTION_UP at (1, 1) with down time and event time 0 is passed to the listener
        // with the dialog's decor view.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0);
        outside.onTouch(dialog.getWindow().getDecorView(), up);
        show("dialog after a tap outside", dialog.isShowing() ? "still showing" : "cancelled");
    }

}
