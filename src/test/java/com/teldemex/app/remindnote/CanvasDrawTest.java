package com.teldemex.app.remindnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldemex.app.remindnote.CalendarDrawerSyncTest.choose;
import static com.teldemex.app.remindnote.StartAppTest.returning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.reminder.ui.CanvasDrawDialog;

/** The drawing canvas, opened from a new note's attachments on a 411dp phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CanvasDrawTest {

    @After public void after() throws Exception { StartAppTest.forgetDb(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Drawer, Notes, Add, then the attachment popup's "add drawing". */
    static CanvasDrawDialog openCanvas(MainActivity a) {
        choose(a, R.id.nav_notes);
        shadowOf(a).clickMenuItem(R.id.add_note_event);
        idle();
        shadowOf(a).clickMenuItem(R.id.note_actions);
        idle();
        ListPopupWindow p = ((RemindNoteApp) a.getApplication()).getRepeatPopup();
        ListView rows = p.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView label = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvActionItemText);
            if (label.getText().toString().equals(a.getString(R.string.add_drawing))) p.performItemClick(i);
        }
        idle();
        return (CanvasDrawDialog) a.getFragmentManager().findFragmentByTag("drawDialog");
    }

    /** The colour on screen at the middle of the test stroke (10,10 to 60,60). */
    static int ink(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(35, 35);
    }

    @Test public void everyToolFitsAndUndoRedoDoWhatTheySay() throws Exception {
        MainActivity a = returning();
        CanvasDrawDialog draw = openCanvas(a);
        View root = draw.getView(), clear = root.findViewById(R.id.bClearCanvas);
        int[] at = new int[2];
        clear.getLocationInWindow(at);
        assertTrue(clear.getWidth() > 0 && at[0] + clear.getWidth() <= root.getWidth());
        View canvas = root.findViewById(R.id.note_draw_canvas);
        int blank = ink(canvas);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 60, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 60, 60, 0));
        int stroke = ink(canvas);
        assertNotEquals(blank, stroke);
        root.findViewById(R.id.bUndo).performClick();
        assertEquals(blank, ink(canvas));
        root.findViewById(R.id.bRedo).performClick();
        assertEquals(stroke, ink(canvas));
    }
}
