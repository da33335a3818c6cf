/*
 * Gives CursorAdapter subclasses view creation from one layout resource, used for both list items
 * and drop-down entries. Subclasses still supply bindView to fill the views from cursor rows.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

abstract public class LayoutCursorAdapter extends CursorAdapter {

	private int dropDownLayout;

	private int itemLayout;

	private LayoutInflater inflater;

	public LayoutCursorAdapter(Context context, int layout, Cursor cursor,
			boolean autoRequery) {
		super(context, cursor, autoRequery);
		itemLayout = layout;
		dropDownLayout = layout;
		// The inflater is fetched once here and reused for every new view.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/*
	 * Overriding to inflate item-xml to View.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false so the adapter view attaches the row itself, while parent still
		// supplies the layout parameters.
		return inflater.inflate(itemLayout, parent, false);
	}

	/*
	 * Overriding to inflate the drop down xml to View
	 */
	@Override
	public View newDropDownView(Context context, Cursor cursor,
			ViewGroup parent) {
		return inflater.inflate(dropDownLayout, parent, false);
	}
}
