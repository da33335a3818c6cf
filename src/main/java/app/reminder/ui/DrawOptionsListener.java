/*
 * Receives draw option results: background color, pen color, a confirmation flag and stroke width.
 */
package app.reminder.ui;

public interface DrawOptionsListener {

	void onBackgroundColorChanged(int color);

	void onColorChanged(int color);

	void onOptionsConfirmed(boolean value);

	void onStrokeWidthChanged(int width);

}
