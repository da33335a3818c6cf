/*
 * Abstract touch listener that turns a finished drag into onSwipeForward or onSwipeBackward. Move
 * positions are recorded during the gesture; on release the first recorded move is the start point
 * and the release point the end. The larger axis decides, and the swipe counts only beyond 200
 * pixels. Leftward or upward counts as forward, and rightward or downward as backward. Cancel or
 * release clears the recorded state.
 */
package app.helper;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class SwipeGestureListener implements View.OnTouchListener{
    private static float swipeThreshold = 200.0f;
    ArrayList xPositions = new ArrayList();
    ArrayList yPositions = new ArrayList();
    /**
     * A value of 0 means "not set", so a gesture whose first recorded move lies exactly on x = 0
     * or y = 0 is never reported as a swipe.
     */
    float startX = 0, startY = 0, endX = 0, endY = 0;

    public abstract void onSwipeForward();
    public abstract void onSwipeBackward();

    public SwipeGestureListener() {
        reset();
    }

    public void reset() {
        xPositions.clear();
        startX = 0;
        yPositions.clear();
        startY = 0;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_MOVE:
                xPositions.add(event.getX());
                yPositions.add(event.getY());
            break;
            case MotionEvent.ACTION_UP:
                endX = event.getX();
                endY = event.getY();
                // A tap with no move events leaves the start at 0, which the check below treats as
                // no swipe.
                if ((xPositions.size()>0) && startX==0) {
                    startX = (Float)xPositions.get(0);
                }
                if ((yPositions.size()>0) && startY==0){
                    startY = (Float)yPositions.get(0);
                }
                // Positive values mean the finger moved left (x) or up (y). Example: first move at
                // (500, 300) and release at (250, 320) give 250 and -20; x dominates, 250 > 200,
                // so it is forward.
                float xMovement = startX - endX;
                float yMovement = startY - endY;
                boolean swipeBackward = false;
                boolean swipeForward = false;
                if (startX != 0 && startY != 0) {
                    if (Math.abs(xMovement) > Math.abs(yMovement)) {
                        if (Math.abs(xMovement) > swipeThreshold) {
                            if (xMovement > 0) {
                                swipeForward = true;
                            }
                            else { 
                                swipeBackward = true;
                            }
                        }
                    }
                    else {
                        if (Math.abs(yMovement) > swipeThreshold) {
                            if (yMovement > 0) {
                                swipeForward = true;
                            }
                            else { 
                                swipeBackward = true;
                            }
                        }
                    }   
                }
                // State is cleared before the callbacks run, so a callback starts from a clean
                // gesture.
                reset();
                if (swipeBackward) {
                    onSwipeBackward();
                }
                else if (swipeForward) {
                    onSwipeForward();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
            }

        // Returning false for every event, including ACTION_DOWN, means later move and up events
        // reach this listener only if the view or another handler consumes the gesture.
        return false;
    }
}
