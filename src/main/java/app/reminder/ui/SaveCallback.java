/*
 * Receives compressed JPEG and PNG bytes; either array may be null.
 */
package app.reminder.ui;

public interface SaveCallback {
    void onSaved(byte[] jpegBytes, byte[] pngBytes);
}
