/*
 * Draws a thick horizontal bar one tab wide that slides under a row of count equal tabs, placed by
 * moveCursor from a tab index and a scroll fraction.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 动画移动的红色光标
 */
public class RedCursorView extends View {
	/**
	 * Paint
	 */
	private Paint paint;
	/**
	 * 颜色，这里默认为红色
	 */
	private int color = -2152664;
	/**
	 * Tab数量
	 */
	private int count = 2;
	private float offset = 0;
	private int padding = 0;

	public RedCursorView(Context context) {
		super(context);
		this.initPaint();
	}

	public RedCursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}

	public RedCursorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initPaint();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Tab数量
	 * 
	 * @param count
	 */
	public void setCounts(int count) {
		this.count = count;
	}

	/**
	 * 移动游标
	 * 
	 * @param index
	 * @param percent
	 */
	public void moveCursor(int index, float percent) {
		// Example: a measured width of 720 and count 2 give length 360; index 0 with percent 0.5
		// puts offset at 180, halfway between the tabs. count must not be zero.
		float length = (float) this.getMeasuredWidth() / count;
		this.offset = length * percent + index * length;
		invalidate();
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = this.getMeasuredHeight();
		paint.setStrokeWidth(height + 5);
		// The bar is 2 px shorter than a full tab slot, and both of its ends are inset by padding.
		int length = (this.getMeasuredWidth() / count) - 2;
		canvas.drawLine(offset + padding, 0, length + offset - padding, 0, paint);
	}
}
