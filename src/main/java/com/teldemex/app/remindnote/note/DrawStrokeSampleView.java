package com.teldemex.app.remindnote.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

// class to display the sample view for canvas
public class DrawStrokeSampleView extends View {

    private int strokeWidth = 8;
    private int strokeColor = Color.BLACK;
    private Paint samplePaint;

    // constructor
    public DrawStrokeSampleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        samplePaint = new Paint();
        samplePaint.setColor(Color.BLACK);
        samplePaint.setStyle(Style.FILL);
        samplePaint.setStrokeWidth(strokeWidth);
    }
    // function to sets the stroke width and color of the next to draw
    public void setWidthAndColor(int w, int c) {
        strokeWidth = w;
        strokeColor = c;
        samplePaint.setColor(strokeColor);
        samplePaint.setStrokeWidth(strokeWidth);
    }
    // function that draws the correct stroke on canvas
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setStyle(Style.STROKE);
        p.setStrokeWidth(5);
        p.setColor(Color.BLACK);
        canvas.drawRect(0,0,getWidth(),getHeight(),p);
        // The circle's diameter matches the stroke width, so width 8 gives radius 4; odd widths
        // round down, so 9 also gives 4.
        canvas.drawCircle(getWidth()/2, getHeight()/2, strokeWidth / 2, samplePaint);
        // Calling invalidate inside onDraw schedules another draw, so the view redraws
        // continuously.
        invalidate();
    }
    // function that sets the default measurement of the drawing
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always 150 by 150 px, whatever the parent's measure spec.
        setMeasuredDimension(150,150);
    }
    // what happens on the drawing when the size changes
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        samplePaint.setStrokeWidth(strokeWidth);
    }
}
