/*
 * Forwards taps outside a dialog's content to the dialog as outside touches. A touch inside the
 * content view's rectangle, shifted by the bounds given at construction, returns false and goes on
 * to the views; any other touch is copied, rewritten and passed to dialog.onTouchEvent.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect bounds) {
        this.dialog = dialog;
        this.left = bounds.left;
        this.top = bounds.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        View view = v.findViewById(android.R.id.content);
        // Example: bounds at (100, 200) and content at (0, 0) sized 300x400 give x 100..400 and y
        // 200..600.
        int left = this.left + view.getLeft();
        int right = left + view.getWidth();
        int top = this.top + view.getTop();
        int bottom = top + view.getHeight();
        RectF rect = new RectF(left, top, right, bottom);
        if (rect.contains(ev.getX(), ev.getY())) {
            return false;
        }
        MotionEvent event = MotionEvent.obtain(ev);
        // ACTION_UP becomes ACTION_OUTSIDE; below API 28 the copy instead becomes ACTION_DOWN at
        // -1 - touchSlop on both axes, e.g. (-17, -17) for a slop of 16.
        if (ev.getAction() == 1) {
            event.setAction(4);
        }
        if (Build.VERSION.SDK_INT < 28) {
            event.setAction(0);
            event.setLocation(-1 - this.touchSlop, -1 - this.touchSlop);
        }
        v.performClick();
        return this.dialog.onTouchEvent(event);
    }
}
