/*
 * A TextView that, unless switched off, draws a diagonal line over its text from top-left to
 * bottom-right, inset 10 pixels from each edge. The line uses the text's own paint, so it takes
 * the text color.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyInvalidTextView extends TextView {
    private boolean noInvalidLine;

    public MyInvalidTextView(Context context) {
        super(context);
        this.noInvalidLine = false;
    }

    public MyInvalidTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.noInvalidLine = false;
    }

    public MyInvalidTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.noInvalidLine = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn after the text, so it lies on top.
        if (this.noInvalidLine) {
            return;
        }
        drawInvalidLine(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void drawInvalidLine(Canvas canvas) {
        TextPaint paint = getPaint();
        // This changes the stroke width on the text paint itself, so the width stays set for later
        // drawing with that paint.
        paint.setStrokeWidth(3.0f);
        canvas.drawLine(10.0f, 10.0f, getWidth() - 10, getHeight() - 10, paint);
    }

    /**
     * The new value applies at the next draw; this setter does not request a redraw.
     */
    public void setNoInvalidLine(boolean noInvalidLine) {
        this.noInvalidLine = noInvalidLine;
    }
}
