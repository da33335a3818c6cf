/*
 * Tests scan and share with its file browser. The test stands in for the camera by writing a JPEG
 * to the path named in the capture intent, and it supplies the speech result. capture() and
 * scanTwo() save one PDF and one JPEG under Scanned. browseScanned() opens the file-list dialog,
 * keeps its view in browser, and enters Scanned. rows() and row() then read the list, so browser
 * must be set before they are used. Each test gets new dirs, which is why FileProvider's root
 * cache is cleared first.
 */
package app.filebrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.teldemex.app.remindnote.R;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.notes.list.ListScreenTest;
import model.FileItem;

/** Scan and share (drawer item nav_scan) and the file browser it opens; the test answers camera and speech. */
public class ScanShareFragmentTest extends ListScreenTest {
    /**
     * The file-list dialog's root view; it is null until browseScanned runs.
     */
    View browser;

    @Before public void openScan() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();   // its roots are kept per test run; each test has new dirs
        // Camera permission lets the Capture button start the camera intent.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(open(R.id.nav_scan) instanceof ScanShareFragment);
    }

    File scanned(String name) { return new File(act.getExternalFilesDir("RemindNote/Scanned"), name); }

    EditText nameField() { return (EditText) act.findViewById(R.id.etFN); }

    /** Presses Capture (with a type unless 0); the camera writes a JPEG where it was told; then a draw pass. */
    void capture(int typeRadio) throws Exception {
        if (typeRadio != 0) click(typeRadio);
        click(R.id.bCaptureImage);
        Intent cam = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The file name comes from the output URI the screen passed to the camera, so the JPEG is
        // written where the screen will look for it.
        String name = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // A 300 x 400 solid blue image is written into Temp under that name, as the camera would.
        try (FileOutputStream out = new FileOutputStream(new File(act.getExternalFilesDir("RemindNote/Temp"), name))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(act).receiveResult(cam, Activity.RESULT_OK, new Intent());
        idle();
        act.findViewById(R.id.ivScan).getViewTreeObserver().dispatchOnDraw(); // the host draws no frames
        idle();
    }

    /** Names the file "receipt" by voice and saves it as PDF, then types "photo" and saves a JPEG. */
    void scanTwo() throws Exception {
        click(R.id.ibSpeakFileName);
        Intent speech = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(act).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(" receipt "))));
        assertEquals("receipt", nameField().getText().toString());
        capture(R.id.rbPdf);
        nameField().setText("photo");
        capture(R.id.rbJpeg);
    }

    /** Show files, then into the Scanned folder. */
    void browseScanned() {
        click(R.id.bShowFiles);
        browser = act.getFragmentManager().findFragmentByTag("fileListDialog").getView();
        row("Scanned").performClick();
        idle();
    }

    /**
     * The adapter of the browser's list; browser must already be set.
     */
    ListAdapter rows() { return ((ListView) browser.findViewById(R.id.lvFiles)).getAdapter(); }

    View row(String name) {
        for (int i = 0; i < rows().getCount(); i++) {
            // Returns a new row view from getView, not the one on screen, so clicks go through
            // that view's own listeners. Returns null when no item has the name.
            if (((FileItem) rows().getItem(i)).getName().equals(name)) return rows().getView(i, null, null);
        }
        return null;
    }

    /**
     * ISO-8859-1 maps each byte to one char, so the first four chars are the file's first four
     * bytes. Files shorter than four bytes throw.
     */
    static String head(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").substring(0, 4); }

    /**
     * Bytes to KB rounded to two places: 2560 bytes gives 2.5 KB, and 1000 bytes gives 97.66
     * rounded to 98, then 0.98 KB.
     */
    static String size(File f) { return Math.round(f.length() / 1024.0 * 100) / 100.0 + " KB"; }

    @Test public void cameraResultSavedAsPdfAndJpeg() throws Exception {
        scanTwo();
        assertEquals("%PDF", head(scanned("receipt.pdf")));
        act.findViewById(R.id.ivScan).getViewTreeObserver().dispatchOnDraw(); // a later frame leaves the JPEG alone
        assertEquals("\u00ff\u00d8\u00ff", head(scanned("photo.jpeg")).substring(0, 3));
        // Both saves are done and Temp holds no files.
        assertEquals(0, act.getExternalFilesDir("RemindNote/Temp").list().length);
    }

    @Test public void bothShowInBrowserWithSizes() throws Exception {
        scanTwo();
        browseScanned();
        assertEquals(2, rows().getCount());
        for (String name : new String[]{"receipt.pdf", "photo.jpeg"}) {
            String detail = ((android.widget.TextView) row(name).findViewById(R.id.tvLastModified)).getText().toString();
            // The detail must be a day, a month word, a four-digit year, two spaces and anything
            // else, ending with the file's size.
            assertTrue(detail, detail.matches("\\d+ \\w+ \\d{4}  .*") && detail.endsWith(size(scanned(name))));
        }
        browser.findViewById(R.id.ibFolderUp).performClick();   // back to the root
        idle();
        assertNotNull(row("Scanned"));
        // The root lists the Scanned folder but not the files inside it.
        assertNull(row("receipt.pdf"));
    }

    @Test public void deletingJpegInBrowserRemovesFile() throws Exception {
        scanTwo();
        browseScanned();
        // Ticking the row's checkbox selects that file for the delete.
        row("photo.jpeg").findViewById(R.id.cbSelect).performClick();
        browser.findViewById(R.id.ibDelete).performClick();
        ok();
        assertFalse(scanned("photo.jpeg").exists());
        assertTrue(scanned("receipt.pdf").exists());
        assertEquals(1, rows().getCount());
    }

    @Test public void sharingPdfSendsTheFile() throws Exception {
        scanTwo();
        browseScanned();
        // Clears the camera and speech intents, so the next started activity is the share.
        shadowOf(act).clearNextStartedActivities();
        row("receipt.pdf").findViewById(R.id.cbSelect).performClick();
        browser.findViewById(R.id.ibShare).performClick();
        // The started intent carries the send intent in EXTRA_INTENT; that inner intent is
        // checked.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("RemindNote/Scanned/receipt.pdf"));
    }

    @Test public void emptyNameSavesUnderAutoScanName() throws Exception {
        // No type and no name are given, so the screen must choose both: a name starting with SCAN
        // and the year, and JPEG.
        capture(0);
        String name = nameField().getText().toString();
        assertTrue(name, name.startsWith("SCAN" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));
        assertTrue(((android.widget.RadioButton) act.findViewById(R.id.rbJpeg)).isChecked());
        assertEquals("\u00ff\u00d8\u00ff", head(scanned(name + ".jpeg")).substring(0, 3));
    }
}
