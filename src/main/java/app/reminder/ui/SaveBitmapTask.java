/*
 * Compresses up to two bitmaps off the UI thread, one to JPEG and one to PNG, both at quality 100,
 * and keeps the resulting bytes in fields. onPostExecute then hands both arrays to the
 * SaveCallback. If the application's delete dialog is showing, it then dismisses it.
 */
package app.reminder.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teldemex.app.remindnote.RemindNoteApp;

import java.io.ByteArrayOutputStream;

public class SaveBitmapTask extends AsyncTask<Void, Void, Boolean> {
    Activity activity;
    RemindNoteApp app;
    Bitmap jpegBitmap;
    Bitmap pngBitmap;
    SaveCallback callback;
    byte[] jpegBytes;

    byte[] pngBytes;

    public SaveBitmapTask(Activity activity,
                          Bitmap jpegBitmap,
                          Bitmap pngBitmap,
                          SaveCallback callback) {
        this.activity = activity;
        this.jpegBitmap = jpegBitmap;
        this.pngBitmap = pngBitmap;
        this.callback = callback;
    }

    protected Boolean doInBackground(Void... params) {
        return compressBitmaps(params);
    }

    protected void onPostExecute(Boolean success) {
        deliverResult(success);
    }

    protected Boolean compressBitmaps(Void... params) {
        // If the activity is null or finishing, nothing is compressed and both byte fields keep
        // their current values, which are null for a fresh task, yet the callback still runs.
        if (this.activity != null && !this.activity.isFinishing()) {
            if (this.jpegBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 100 = best quality
                jpegBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                this.jpegBytes = baos.toByteArray();
            } else {
                this.jpegBytes = null;
            }
            if (this.pngBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                pngBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                this.pngBytes = baos.toByteArray();
            } else {
                this.pngBytes = null;
            }
        }
        // Always null; deliverResult passes it to the superclass, while the callback only receives
        // the byte arrays.
        return null;
    }

    protected void deliverResult(Boolean success) {
        super.onPostExecute(success);
        callback.onSaved(this.jpegBytes, this.pngBytes);
        // The app is looked up lazily from the activity's application context and cast to
        // RemindNoteApp.
        if (app == null && activity != null) {
            app = (RemindNoteApp) activity.getApplicationContext();
        }
        // These null checks mean nothing fails when no delete dialog was ever set.
        if (app != null && app.getDeleteDialog() != null
        		&& app.getDeleteDialog().isShowing()) {
        	app.getDeleteDialog().dismiss();
        }
        
    }
}
