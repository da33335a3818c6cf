package com.teldemex.app.remindnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.drive.server.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.db.NoteDao;

/**
 * The host for the backup jobs: mounted primary storage with its documents provider stand-in, the local Drive
 * server stand-in (its root URL given to the app), then the app started as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackupHostTest {
    public static final String DOCS = "com.android.externalstorage.documents";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected LocalDriveServer drive;
    protected MainActivity act;

    @Before public void host() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class))
                .addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setFsUuid(null).build());
        Robolectric.setupContentProvider(ExternalStorageProvider.class, DOCS);
        drive = LocalDriveServer.start(tmp.newFolder("drive"));
        System.setProperty("remindnote.drive.rootUrl", drive.rootUrl());
        act = StartAppTest.returning();
        idle();
    }

    @After public void stop() throws Exception {
        drive.stop();
        StartAppTest.forgetDb();
    }

    protected void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    /** Runs the main looper until the condition holds (worker threads and AsyncTasks do their part meanwhile). */
    protected void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) { idle(); Thread.sleep(50); }
        idle();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    protected void addNote(int id, String name) { StartAppTest.saveNote(id, name, "details"); }

    protected String noteName(int id) {
        model.Note note = new NoteDao(act).getNoteById(id);
        return note == null ? null : note.getTitle();
    }

    protected void menu(int id) { shadowOf(act).clickMenuItem(id); idle(); }

    /** The dialog on screen, shown last, that shows the view (the app's timed toasts may sit on top of others). */
    protected AlertDialog dialog(int viewId) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog) ? d.findViewById(viewId) : null;
            if (v != null && v.isShown()) found = (AlertDialog) d;
        }
        return found;
    }

    protected void ok() { dialog(android.R.id.button1).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle(); }

    protected String message() { return shadowOf(dialog(android.R.id.message)).getMessage().toString(); }

    /** Text of the app's timed toast (a small dialog) on screen. */
    protected String lastToast() { return ((TextView) dialog(R.id.tvMessage).findViewById(R.id.tvMessage)).getText().toString(); }

    /** True once the app's timed toast has shown the text: the app's signal that a local job ended. */
    protected boolean toasted(int textId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.tvMessage);
            if (t != null && t.getText().toString().equals(act.getString(textId))) return true;
        }
        return false;
    }

    /** Title of the titled dialog on screen, shown last ("" when none). */
    protected String title() {
        String title = "";
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            CharSequence t = d.isShowing() ? shadowOf(d).getTitle() : null;
            if (t != null && t.length() > 0) title = t.toString();
        }
        return title;
    }

    /** A voice note as the recorder leaves it. */
    protected void addVoiceNote(String name) throws java.io.IOException {
        java.nio.file.Files.write(new java.io.File(act.getExternalFilesDir("RemindNote/VoiceNote"), name).toPath(), new byte[]{1, 2, 3});
    }

    /** Ticks the named options in the dialog shown last, then presses OK. */
    protected void choose(int... ids) {
        AlertDialog d = dialog(ids[0]);
        for (int id : ids) ((CompoundButton) d.findViewById(id)).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The activity the app started for a result: checks its request code and answers it (null: grants what it asks). */
    protected void answer(int requestCode, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        if (started == null || started.requestCode != requestCode) throw new AssertionError("no request " + requestCode);
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, result != null ? result : new Intent(started.intent));
        idle();
    }

    /** Signs in through the drawer header's "Sign in" and the sign-in stand-in (with Drive app-folder access). */
    protected void signIn(String email) {
        act.findViewById(R.id.tvAccountInfo).performClick();
        ok();
        answer(111, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
    }

    /** Picks (creating) RemindNote_LocalBackUp in the picker, then grants the tree, as a user does on first use. */
    protected void pickBackupFolder(int treeRequestCode) throws Exception {
        Uri docUri = DocumentsContract.createDocument(act.getContentResolver(), DocumentsContract.buildDocumentUri(DOCS, "primary:"),
                DocumentsContract.Document.MIME_TYPE_DIR, "RemindNote_LocalBackUp");
        answer(919, new Intent().setData(docUri));
        ok(); // "select the backup folder" -> the tree picker
        answer(treeRequestCode, new Intent().setData(DocumentsContract.buildTreeDocumentUri(DOCS, "primary:RemindNote_LocalBackUp"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }

    protected String text(int id) { return ((TextView) act.findViewById(id)).getText().toString(); }
}
