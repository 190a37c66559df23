/*
 * A TextView that paints a filled pill behind its text whenever the text is not blank, in the
 * color from the pointColor attribute or red by default.
 */
package com.ixnotia.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixnotia.mobile.R;

/**
 * 含有小红点的TextView
 */
public class RedPointText extends TextView {

	private int color = Color.RED;
	private Paint paint;

	public RedPointText(Context context) {
		super(context);
		this.initPaint();
	}

	public RedPointText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// loadColor must run before initPaint because the paint copies the color field when it is
		// created; the one-argument constructor has no attributes and keeps red.
		this.loadColor(context, attrs);
		this.initPaint();
	}

	public RedPointText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.loadColor(context, attrs);
		this.initPaint();
	}

	@SuppressLint("Recycle")
	private void loadColor(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedPointText);
		color = typedArray.getColor(R.styleable.RedPointText_pointColor, Color.RED);
		typedArray.recycle();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(this.color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = this.getText().toString();
		if (text != null && !text.trim().equals("")) {
			// The pill is as tall as the text size. For example, text size 20 in a 60×30 view
			// gives end circles of radius 10 at x 10 and 50, joined by a rectangle from y 5 to 25.
			float radius = this.getTextSize() / 2;
			float width = this.getMeasuredWidth();
			float height = this.getMeasuredHeight();
			canvas.drawCircle(radius, height / 2, radius, paint);
			canvas.drawCircle(width - radius, height / 2, radius, paint);
			canvas.drawRect(radius, height / 2 - radius, width - radius, height / 2 + radius, paint);
		}
		// Called after the pill is drawn so the text lands on top of it.
		super.onDraw(canvas);
	}
}
