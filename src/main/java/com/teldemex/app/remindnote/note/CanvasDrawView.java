/*
 * Implements a finger-drawing surface that composites an optional background bitmap (a solid color
 * or an image) under a separate drawing layer that holds the strokes. Touch events build a
 * smoothed Path that is painted live onto the drawing layer. When the finger lifts, the path is
 * stored as a Stroke in a list. Undo and redo move strokes between two lists, rebuild the drawing
 * layer from the saved image, and rely on onDraw to replay the remaining strokes. init must be
 * called before the view is sized, because onSizeChanged builds both layers from the bitmaps and
 * colors it supplies, and the background error path needs the activity.
 */
package com.teldemex.app.remindnote.note;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teldemex.app.remindnote.R;

import app.helper.AppHelper;
import app.helper.DeviceHelper;

import java.util.ArrayList;

// class to implement Canvas drawing.
public class CanvasDrawView extends View  {
    // variable declarations
    private Drawable backgroundDrawable;
    /**
     * Opaque bottom layer drawn first in onDraw; it stays null when the background is transparent
     * and no initial image was given.
     */
    private Bitmap backgroundBitmap;
    /**
     * Layer that holds every stroke; it is drawn over the background and replaced wholesale by
     * clearAll, undo and redo, so other code must not keep references to an old instance.
     */
    private Bitmap drawingBitmap;
    private Canvas drawingCanvas;
    private Canvas backgroundCanvas;
    /**
     * Finished Stroke objects in drawing order; undo pops from the end into undoneStrokes and redo
     * pops back, so both behave as stacks.
     */
    private ArrayList strokes = new ArrayList();
    private ArrayList undoneStrokes = new ArrayList();
    /**
     * Path of the stroke currently under the finger; it gets a fresh instance after each stroke so
     * stored strokes keep their own Path.
     */
    private Path currentPath;
    private Paint penPaint;
    /**
     * Paint used only when onDraw replays stored strokes; its color, width and transfer mode are
     * overwritten for every stroke.
     */
    private Paint eraserPaint;
    /**
     * Last accepted touch point, used both as the quadratic control point and to measure movement
     * in drawSmoothSegment.
     */
    private float lastX;
    private float lastY;
    private int bgColor = Color.WHITE;
    private int penColor = Color.BLACK;
    private int penWidth = 8;
    /**
     * Previously saved drawing passed to init; undo, redo and sizing restart the drawing layer
     * from it, so strokes replay on top of it.
     */
    private Bitmap savedBitmap;
    /**
     * Background image from init; when present it takes priority over bgColor in onSizeChanged.
     */
    private Bitmap initialBitmap;
    private Activity activity;
    /**
     * While true, onDraw skips replaying the stroke list and only the pixels already on the
     * drawing layer are shown.
     */
    boolean eraserMode = false;
    /**
     * Read only by onSizeChanged and setEraserColor, so changing it affects the next resize or the
     * next eraser selection.
     */
    boolean transparentBackground = false;

    /**
     * Created in init; drawBackground uses it to show an error when no background canvas exists
     * yet.
     */
    AppHelper messageHelper;

    // constructor of the canvas drawing class
    public CanvasDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentPath = new Path();

        // The pen and eraser paints start with identical round-joined stroke settings; penPaint
        // draws live strokes, while eraserPaint is reconfigured per stroke during replay.
        penPaint = new Paint();
        penPaint.setColor(penColor);
        penPaint.setStrokeWidth(penWidth);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint = new Paint();
        eraserPaint.setColor(penColor);
        eraserPaint.setStrokeWidth(penWidth);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Replaces the drawing layer with a blank bitmap of the same size; it needs onSizeChanged to
     * have created the first drawingBitmap.
     */
    private void resetDrawingLayer() {
        drawingBitmap = Bitmap.createBitmap(drawingBitmap.getWidth(), drawingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawingBitmap);
    }

    /**
     * Starts the layer over from the saved image if there is one, or else from a blank bitmap; the
     * strokes are painted back by the next onDraw.
     */
    private void rebuildDrawingLayer() {
        if (savedBitmap != null) {
            savedBitmap = savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawingBitmap = Bitmap.createBitmap(savedBitmap, 0, 0, savedBitmap.getWidth(), savedBitmap.getHeight());
        } else {
            drawingBitmap = Bitmap.createBitmap(drawingBitmap.getWidth(), drawingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        drawingCanvas = new Canvas(drawingBitmap);
    }

    private void drawBackground() {
        if (backgroundCanvas != null) {
            // Discards any half-built path before repainting the background.
            currentPath.reset();
            // The drawable is stretched to the full background canvas, so an image of any size
            // fills it.
            backgroundDrawable.setBounds(0, 0, backgroundCanvas.getWidth(), backgroundCanvas.getHeight());
            backgroundDrawable.draw(backgroundCanvas);
            invalidate();
        } else {
            // Reached when the background is set before onSizeChanged created the canvas, or when
            // the background is transparent and no image was given.
            String msg = activity.getResources().getString(R.string.error_setting_bg);
            messageHelper.showTimedToast(activity, msg, 5500L);
        }
    }

    /**
     * Ignores jitter: with last (10,10), a move to (12,12) is dropped because both offsets are
     * below 4, while (13,16) passes because dy is 6.
     */
    private void drawSmoothSegment(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if(dx >= 4 || dy >= 4) {
            // The curve ends at the midpoint between the previous and new points; for (10,10) to
            // (13,16) that is (11.5,13), with (10,10) as the control point, which gives a smooth
            // line.
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
            // The whole path so far is redrawn on the layer at each accepted move, not just the
            // new segment.
            drawingCanvas.drawPath(currentPath, penPaint);

        }
    }

    /**
     * Called on ACTION_DOWN; it resets the shared path so the new stroke does not continue the
     * previous one.
     */
    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void finishStroke() {
        // Closes the path at the last accepted point; a tap with no accepted move is stored as a
        // zero-length line and is drawn only when onDraw replays the list.
        currentPath.lineTo(lastX, lastY);
        Stroke st = new Stroke();
        st.setPath(currentPath);
        // The color comes from penPaint, so strokes made after setEraserColor record TRANSPARENT
        // or bgColor, which onDraw reads back to decide on erasing.
        st.setColor(penPaint.getColor());
        st.setWidth(penPaint.getStrokeWidth());
        strokes.add(st);
        // A new Path is needed because the Stroke keeps a reference to the old one.
        currentPath = new Path();
    }

    // function that sets the Transparent Background
    public void setTransparentBackground(boolean transparent){
        transparentBackground = transparent;
    }

    // function that clears all items
    public void clearAll(){
        // Empties both stroke lists, so neither undo nor redo can bring the strokes back.
        currentPath.reset();
        strokes.clear();
        undoneStrokes.clear();
        resetDrawingLayer();
        invalidate();
    }

    // function that initializes the drawing canvas
    public void init(Activity act, Bitmap backG, Bitmap saved, int penColor, int penWidth, int bgColor) {
        // Only stores values; no bitmap is built until onSizeChanged or an undo or redo.
        initialBitmap = backG;
        savedBitmap = saved;
        strokes.clear();
        undoneStrokes.clear();
        activity = act;
        messageHelper =  new AppHelper(act);
        this.penColor = penColor;
        this.bgColor = bgColor;
        this.penWidth = penWidth;
        // Only penPaint is updated here, because eraserPaint takes its settings from each stored
        // stroke.
        penPaint.setColor(penColor);
        penPaint.setStrokeWidth(penWidth);
    }

    // function that restores the most recently removed stroke
    public int redo() {
        // With 3 strokes, after one undo and then redo, the last stroke returns to the list and
        // the method returns 0.
        if (undoneStrokes.size() > 0) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            rebuildDrawingLayer();
            invalidate();
        }
        // Returns how many strokes can still be redone, which callers can use to enable a redo
        // control.
        return undoneStrokes.size();
    }

    // function that returns the drawing cache
    public Bitmap getDrawingAfterFinish() {
        // Returns the view's drawing cache, which onSizeChanged enables.
        return getDrawingCache();
    }

    // function that removes the most recent stroke
    public int undo() {
        // With 3 strokes, the last one moves to undoneStrokes and the method returns 2, the number
        // of strokes still shown.
        if (strokes.size() > 0) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            // The removed stroke disappears only because the layer is rebuilt without it before
            // the remaining strokes replay.
            rebuildDrawingLayer();
            invalidate();
        }
        return strokes.size();
    }

    // function overriden that draws the appropriate strokes
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is skipped when its canvas was never created, which is the case for a
        // transparent background with no image.
        if(backgroundCanvas != null && !backgroundBitmap.isRecycled()) {
            // draw background
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }

        // Replays every stored stroke onto the drawing layer on each draw, which is how undo, redo
        // and the saved-image restore show the strokes again.
        if (!eraserMode) {
            for (int x = 0; x < strokes.size(); x++) {
                // A TRANSPARENT stroke uses CLEAR mode, which wipes drawing-layer pixels so the
                // background shows through; other strokes draw with normal blending.
                if (((Stroke) strokes.get(x)).getColor() == Color.TRANSPARENT ) {
                    eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    eraserPaint.setColor(Color.TRANSPARENT);
                }else {
                    eraserPaint.setXfermode(null);
                }
                eraserPaint.setColor(((Stroke) strokes.get(x)).getColor());
                eraserPaint.setStrokeWidth(((Stroke) strokes.get(x)).getWidth());

                drawingCanvas.drawPath(((Stroke) strokes.get(x)).getPath(), eraserPaint);

            }
        }

        // The drawing layer goes last so strokes appear over the background.
        if(drawingBitmap != null && !drawingBitmap.isRecycled()) {
            canvas.drawBitmap(drawingBitmap, 0, 0, null);
        }
    }

    // function overriden when the canvas size changes
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // A zero size falls back to the values held by DeviceHelper so the bitmaps can still be
        // created.
        if( w == 0 ) w = DeviceHelper.screenWidth;
        if( h == 0 ) h = DeviceHelper.screenHeight;

        super.onSizeChanged(w, h, oldw, oldh);

        // The initial image wins; otherwise a solid bgColor layer is made unless the background is
        // transparent, in which case no background layer exists.
        if( initialBitmap != null ){
            initialBitmap = initialBitmap.copy(Bitmap.Config.ARGB_8888, true);
            backgroundBitmap = Bitmap.createBitmap(initialBitmap, 0, 0, initialBitmap.getWidth(), initialBitmap.getHeight());
            backgroundCanvas = new Canvas(backgroundBitmap);
        }else if(!transparentBackground) {
            backgroundBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            backgroundCanvas = new Canvas(backgroundBitmap);
            // Fills the new background through drawBackground, which now finds a canvas and does
            // not show the error.
            setBgColor(bgColor);
        }
        // The drawing layer starts from the saved drawing when there is one, or else from a blank
        // bitmap the size of the view.
        if( savedBitmap != null ){
            savedBitmap = savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawingBitmap = Bitmap.createBitmap(savedBitmap, 0, 0, savedBitmap.getWidth(), savedBitmap.getHeight());
            drawingCanvas = new Canvas(drawingBitmap);
        }else {
            drawingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(drawingBitmap);
        }
        setDrawingCacheEnabled(true);

    }

    // function overriden for when the canvas is touched
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, MOVE and UP build strokes; redraws are requested on MOVE and UP, where the
        // layer changed.
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawSmoothSegment(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                break;
            default:
                break;
        }
        // Returning true keeps the gesture, so the following MOVE and UP events arrive.
        return true;
    }
    // function that sets the background color of the drawing canvas
    public void setBgColor(int c) {
        // Called before onSizeChanged, this stores the color but shows the error toast, which
        // requires init to have run.
        bgColor = c;
        backgroundDrawable = new ColorDrawable(bgColor);
        drawBackground();
    }
    // function that sets the image for the background
    public void setBgImage(Bitmap bgImage) {
        // Only the background layer changes; the strokes on the drawing layer are untouched.
        backgroundDrawable = new BitmapDrawable(bgImage);
        drawBackground();
    }
    // function taht sets the eraser color
    public void setEraserColor(int c) {
        // Switches live drawing to erasing. On an opaque background, CLEAR with TRANSPARENT wipes
        // drawing-layer pixels. On a transparent background, the pen simply paints bgColor.
        eraserMode = true;

        if(!transparentBackground) {
            penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            penPaint.setColor(Color.TRANSPARENT);

        }else {
            penPaint.setXfermode(null);
            penPaint.setColor(bgColor);
        }
    }
    // function that sets the width of the eraser
    public void setEraserWidth(int w) {
        // Shares penWidth with the pen, so the eraser width and the pen width are the same value.
        penWidth = w;
        penPaint.setStrokeWidth(penWidth);
    }
    // function which sets the pen color on the canvas
    public void setPenColor(int c) {
        // Leaves eraser mode and drops CLEAR so the pen blends normally again.
        penColor = c;
        eraserMode = false;
        penPaint.setXfermode(null);
        penPaint.setColor(penColor);

    }
    // function which sets the width of the pen and changes it in the paint
    public void setPenWidth(int w) {
        penWidth = w;
        penPaint.setStrokeWidth(penWidth);
    }
    // function that returns the canvas background image
    public Bitmap getBackGroundBitmap(){
        return backgroundBitmap;
    }

    public int getBgColor(){
        return bgColor;
    }
    // function which returns the pen color in the canvas
    public int getCurrentDrawColor(){
        // Returns the last pen color even while the eraser is active, since setEraserColor leaves
        // penColor unchanged.
        return penColor;
    }
    // function which returns base width of the stroke
    public int getCurrentDrawWidth(){
        return penWidth;
    }
    // function that returns the drawing bitmap or the latest item drawn onto the canvas.
    public Bitmap getDrawingBitmap(){
        return drawingBitmap;
    }
    // class which represents the stroke object
    private class Stroke {
        /**
         * Values copied from penPaint at finishStroke; onDraw reads them to configure eraserPaint
         * for replay.
         */
        Path path;
        int color;
        float width;

        public Path getPath() {
            return path;
        }

        public int getColor() {
            return color;
        }

        public float getWidth() {
            return width;
        }

        public void setPath(Path p) {
            path = p;
        }

        public void setColor(int c) {
            color = c;
        }

        public void setWidth(float w) {
            width = w;
        }
    }
}
