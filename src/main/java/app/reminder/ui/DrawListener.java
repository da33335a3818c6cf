/*
 * Callback that receives three bitmaps together and changes to the undo-drawing toggle.
 */
package app.reminder.ui;

import android.graphics.Bitmap;

public interface DrawListener {
	void onBitmapsReady(Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3);

	void onToggle(boolean isAllowUndoDraw);
}
