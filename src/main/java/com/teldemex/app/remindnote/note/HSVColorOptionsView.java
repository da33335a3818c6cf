/*
 * Implements a color picker drawn on one canvas: a hue and saturation wheel at the top left, a
 * sample swatch with a label to its right, and a brightness bar underneath. onMeasure computes all
 * geometry from the given width and renders the wheel bitmap. onDraw rebuilds the bar and swatch
 * from the shared hsv array and places the selector squares. A touch inside the wheel sets hue and
 * saturation and resets brightness to full; a touch on the bar sets brightness. Each change is
 * reported through the ColorListener. init must run before the first draw or touch, because it
 * creates the selector paint and rectangle and stores the listener.
 */
package com.teldemex.app.remindnote.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.reminder.ui.ColorListener;

public class HSVColorOptionsView extends View {

        /**
         * Gap in pixels between the view edge and the wheel; every position below is offset by it.
         */
        private int padding = 10;
    private int optionHeight = 50;

    /**
     * Top-left corner of the square that marks the brightness on the bar; it starts at 0, which
     * makes onDraw compute the default position.
     */
    int barX,barY;
    /**
     * Top-left corner of the selected-color swatch.
     */
    int sampleX, sampleY;

    /**
     * Top-left corner of the brightness bar, directly under the wheel.
     */
    int valuePanelX,valuePanelY;


    int panelHeight = 100;
    int panelWidth;
    int satPanelWidth = 100;
    int satPanelHeight;
    /**
     * Set in onMeasure from the width; the wheel, touch test and layout all depend on it.
     */
    int wheelRadius;
    int wheelDivisor = 2;

    int measuredHeight;

    int selectorSize = 15;

    private float density;
    private RectF selectorRect;
    private Paint selectorPaint;
    private Paint valuePaint;
    private Paint satPaint;
    private Paint panelBorderPaint;
    private Paint wheelPaint;
    private Bitmap hueWheelBitmap;
    private Bitmap satBitmap;
    private Bitmap valueBitmap;
    private ColorListener listener;
    /**
     * Hue in degrees, then saturation and brightness from 0 to 1; it starts as white and is shared
     * by drawing, touch handling and getColor.
     */
    private float[] hsv = new float[]{ 0f, 0f, 1f };
    private Context context;
    private Paint textPaint;
    /**
     * Only "PEN" and "BGCOLOR" trigger listener callbacks on touch.
     */
    private String menuOption = "PEN";


    public HSVColorOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);


        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setDither(true);

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        satPaint = new Paint();
        satPaint.setAntiAlias(true);
        satPaint.setDither(true);

        panelBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelBorderPaint.setStyle(Paint.Style.STROKE);
        panelBorderPaint.setStrokeWidth(1);
    }


    /**
     * Renders a disc whose angle gives the hue and whose distance from the center gives the
     * saturation.
     */
    private Bitmap createHueWheel(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int colors[] = new int[13];
        float h = 0;
        float hsv[] = { h, 1f, 1f };
        for(int i = 0; i < 13; i++) {
            // Hue is offset by 180, so the gradient's angle-0 direction (right of center) gets hue
            // 180 and hues rise clockwise; the 13th entry wraps to 180 again.
            hsv[0] = (h+180) % 360;
            colors[i] = Color.HSVToColor(hsv);
            h += 30;
        }
        colors[12] = colors[0]; /* Back to the first color, so that it's a circle. */

        float cx = width / 2;
        float cy = height / 2;

        SweepGradient sweepGradient = new SweepGradient(cx, cy, colors, null);

        // An opaque-white-to-clear radial fade layered over the sweep makes the center white and
        // leaves full color at the rim.
        RadialGradient radialGradient = new RadialGradient(cx, cy, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, wheelRadius, wheelPaint);

        return bitmap;
    }


    /**
     * Relies on onDraw having set the gradient shader on valuePaint first.
     */
    private Bitmap createValuePanel() {
        Bitmap bitmap = Bitmap.createBitmap(panelWidth, panelHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, panelWidth, panelHeight, valuePaint);
        canvas.drawRect(0, 0, panelWidth, panelHeight, panelBorderPaint);

        return bitmap;

    }

    /**
     * Fills the swatch with satPaint, whose color onDraw sets to the current color.
     */
    private Bitmap createSatPanel() {
        Bitmap bitmap = Bitmap.createBitmap(satPanelWidth, satPanelHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, satPanelWidth, satPanelHeight, satPaint);
        canvas.drawRect(0, 0, satPanelWidth, satPanelHeight, panelBorderPaint);

        return bitmap;

    }

    /**
     * Puts the bar marker at the right end, halfway down the bar; with width 900 and radius 270
     * that is (875, 650).
     */
    private void computeBarPosition() {

        barX = getWidth() - padding - selectorSize;
        barY = padding + wheelRadius*2 + optionHeight + panelHeight / 2;
    }



    /**
     * The color is loaded into hsv but no redraw is requested.
     */
    public void init( ColorListener callBack, int color){
        density = this.context.getResources().getDisplayMetrics().density;
        this.listener = callBack;
        float densityMultiplier = context.getResources().getDisplayMetrics().density;



        selectorRect = new RectF();
        selectorPaint = new Paint();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(4);
        selectorPaint.setColor(Color.WHITE);
        setColor(color);
    }

    public int getColor(){
        return Color.HSVToColor(hsv);
    }

    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap(hueWheelBitmap, padding, padding, null);

        /*Creating gradient view for Color View*/
        int colors[] = { 0xFF000000, Color.HSVToColor( new float[]{ hsv[0], hsv[1], 1f} ) };
        // Runs from black at the left to the current hue and saturation at full brightness,
        // matching the brightness that a bar touch maps from x.
        LinearGradient colorGradient = new LinearGradient(0, 0, panelWidth, panelHeight, colors, null, Shader.TileMode.REPEAT);
        valuePaint.setShader(colorGradient);
        // The bar and swatch bitmaps are created anew on each draw so they follow hsv.
        valueBitmap = createValuePanel();

        canvas.drawBitmap(valueBitmap, this.valuePanelX, this.valuePanelY, this.valuePaint);

        String TEXT = "Selected Color";

        satPaint.setStyle(Paint.Style.FILL);
        float textSizeInDp = 15;
        float scaleFactor = getResources().getDisplayMetrics().scaledDensity;
        float fontSize = scaleFactor * textSizeInDp;
        textPaint.setTextSize(fontSize);
        // The label sits 50 pixels above the swatch's top edge.
        canvas.drawText(TEXT, sampleX, sampleY - 50, textPaint);
        satPaint.setColor(getColor());
        satBitmap = createSatPanel();

        canvas.drawBitmap(satBitmap, sampleX, sampleY, satPaint);


        // Inverts the touch mapping: hue 180 with saturation 1 and radius 270 gives angle π, so x
        // = 270 + 270 = 540 and y = 270, the wheel's right edge.
        double angle = (hsv[0]/180) * (float) Math.PI;
        int x = (int) (hsv[1] * -Math.cos(angle) * wheelRadius) + wheelRadius;
        int y = (int) (hsv[1] * -Math.sin(angle) * wheelRadius) + wheelRadius;

        selectorRect.set(x, y, x+selectorSize, y+selectorSize);
        canvas.drawRect(selectorRect, selectorPaint);

        // barY still 0 means no position has been set, so the default one at the right end is
        // used.
        if(barY > wheelRadius){
            canvas.drawRect(barX, barY, barX + selectorSize, barY + selectorSize, selectorPaint);
        } else {
            computeBarPosition();
            canvas.drawRect(barX, barY, barX + selectorSize, barY + selectorSize, selectorPaint);
        }


    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);


        // For width 900, width*2/3 is 600, so the radius is (600 - 50 - 10) / 2 = 270.
        wheelRadius = (width * 2/3 - optionHeight - padding) / wheelDivisor;

        // The sample panel takes the remaining width: 900-10-540-50-10 = 290; its height is min(270,
        // 290) = 270.
        satPanelWidth = width - padding - wheelRadius * 2 - optionHeight - padding;
        satPanelHeight = Math.min(wheelRadius, satPanelWidth);

        panelWidth = width - padding * 2;
        hueWheelBitmap = createHueWheel(wheelRadius * 2, wheelRadius * 2);


        // With width 900 and radius 270, the bar and swatch both start at 600 (bar y, swatch x);
        // the swatch y is 10 + 270 - 135 = 145.
        valuePanelY = padding + wheelRadius * 2 + optionHeight;
        valuePanelX = padding;

        sampleX = padding + wheelRadius * 2 + optionHeight;
        sampleY = padding + (wheelRadius - satPanelHeight / 2);

        // Total height of wheel, gap and bar; for radius 270 it is 10 + 540 + 50 + 100 = 700. The
        // measured width is kept as given.
        measuredHeight = padding + wheelRadius * 2 + optionHeight + panelHeight;


        setMeasuredDimension(width, measuredHeight);
    }


    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean onTouchEvent(MotionEvent event)
    {


        // Only ACTION_DOWN changes the selection; other actions just fall through.
        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touch offsets are taken from the wheel center (padding + wheelRadius, padding + wheelRadius).
        int cx = x - padding - wheelRadius;
        int cy = y - padding - wheelRadius;
        // Distance from the wheel center decides which control was hit.
        double d = Math.sqrt(cx*cx + cy*cy);

        switch(action) {

            case MotionEvent.ACTION_DOWN:
                if((float) d <= wheelRadius) {
                    // atan2 gives -180 to 180 degrees and adding 180 shifts that to 0 to 360; a
                    // touch straight below the center (cx 0, cy 100) gives 90 + 180 = 270,
                    // matching the wheel color at that point.
                    hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180f);
                    // Saturation is the distance as a fraction of the radius, clamped to 0–1.
                    hsv[1] = Math.max(0f, Math.min(1f, (float)d / wheelRadius));
                    // Choosing a hue resets brightness to full, so the bar marker is moved back to
                    // its right end.
                    hsv[2] = 1f;

                    // Both menu options report the same callback; any other option value changes
                    // hsv without notifying.
                    if(menuOption.equals("PEN")){
                        listener.onColorSelected(getColor());
                    }else if(menuOption.equals("BGCOLOR")){
                        listener.onColorSelected(getColor());
                    }


                    computeBarPosition();
                } else if(x >= valuePanelX && x <= panelWidth && y >= valuePanelY && y <= valuePanelY + panelHeight && d >= wheelRadius) {
                    // Brightness is x over the bar width; with width 880, a touch at x 440 gives
                    // 0.5.
                    hsv[2] = Math.max(0f, Math.min(1f, (float)x / panelWidth));
                    // The marker is placed at the touch point.
                    barX = x;
                    barY = y;


                    if (menuOption.equals("PEN")) {
                        listener.onColorValueSelected(getColor());
                    } else if (menuOption.equals("BGCOLOR")) {
                        listener.onColorValueSelected(getColor());
                    }


                }
                invalidate();
                break;


        }
        // The result of the base View handling is returned, not a fixed true.
        return super.onTouchEvent(event);
    }

    public void setColor(int color){
        // Overwrites all three hsv entries; a redraw must be requested separately.
        Color.colorToHSV(color,hsv);
    }
    public void setMenuOptionSelected(String selected){
        // Compared as plain strings on touch to decide whether the listener is called.
        this.menuOption = selected;
    }
}
