/*
 * Checks that a LayoutCursorAdapter subclass inflates the framework one-line layout for each
 * cursor row and binds it through its own bindView. It checks both list views and drop-down views,
 * and that the row count and row ids come from the cursor.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutCursorAdapterTest {
    /** An adapter showing column 1 of each row in a framework one-line row layout. */
    public static LayoutCursorAdapter nameAdapter(Context context, Cursor cursor) {
        return new LayoutCursorAdapter(context, android.R.layout.simple_list_item_1, cursor, false) {
            @Override
            public void bindView(View view, Context ctx, Cursor c) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(c.getString(1));
            }
        };
    }

    @Test
    public void bindsEachRowToTheLayout() {
        Context context = RuntimeEnvironment.getApplication();
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
        cursor.addRow(new Object[] {7, "Milk"});
        cursor.addRow(new Object[] {9, "Bread"});
        LayoutCursorAdapter adapter = nameAdapter(context, cursor);
        FrameLayout parent = new FrameLayout(context);
        assertEquals(2, adapter.getCount());
        // Position 1 is the second row, whose _id is 9, so getItemId reads the _id column.
        assertEquals(9, adapter.getItemId(1));
        // With a null convertView a fresh row is inflated and bound to the cursor's row at
        // position 1.
        assertEquals("Bread", ((TextView) adapter.getView(1, null, parent).findViewById(android.R.id.text1)).getText().toString());
        // Drop-down views go through the same bindView as list views.
        assertEquals("Milk", ((TextView) adapter.getDropDownView(0, null, parent).findViewById(android.R.id.text1)).getText().toString());
        cursor.close();
    }
}
