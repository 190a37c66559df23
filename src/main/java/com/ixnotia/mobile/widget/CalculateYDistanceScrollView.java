/*
 * Reports the vertical scroll position to a ScrollListener, including positions reached by a fling
 * after the finger lifts. It declines to intercept gestures that are mostly horizontal, so
 * children can handle them. It also ignores focus requests from WebView children.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * 计算y轴垂直滚动距离ScrollView 防止触摸移动时方向为y轴同时x轴有分弦距离
 */

public class CalculateYDistanceScrollView extends ScrollView {

	private int lastScrollY;
	private float verticalDistance, horizontalDistance, lastX, lastY;

	public CalculateYDistanceScrollView(Context context) {
		super(context);
	}

	public CalculateYDistanceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalculateYDistanceScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	private ScrollListener scrollListener;
	/**
	 * Polls getScrollY every 5 ms while the value keeps changing and reports each one. Once two
	 * reads match, the fling has ended, a final report is sent and polling stops.
	 */
	private Handler scrollHandler = new Handler() {

		public void handleMessage(Message msg) {
			int scrollY = getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
						5);
			}
			if (scrollListener != null) {
				scrollListener.onScrollChanged(scrollY);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (scrollListener != null) {
				lastScrollY = getScrollY();
				scrollListener.onScrollChanged(lastScrollY);
				// The first poll is scheduled only when a listener is set.
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		float curX = ev.getX();
		float curY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			verticalDistance = horizontalDistance = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The distances add up absolute movement since ACTION_DOWN, so a swipe that drifts
			// sideways more than it moves vertically is left to the child.
			horizontalDistance += Math.abs(curX - lastX);
			verticalDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			if (horizontalDistance > verticalDistance) {
				return false;
			}
			break;
		}

		// Otherwise, a gesture with two pointers is intercepted even when the base class would not
		// intercept it.
		return super.onInterceptTouchEvent(ev) || ev.getPointerCount() == 2;
	}

	public static interface ScrollListener {
		public void onScrollChanged(int scrollY);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// ScrollView normally scrolls to a newly focused child. Skipping that for a WebView keeps
		// the position from jumping when the WebView takes focus.
		if (!(focused instanceof WebView))
			super.requestChildFocus(child, focused);
	}

}
