/*
 * A ScrollView whose touch handling can be turned off with setDispatch(false). While it is off,
 * dispatchTouchEvent returns false without passing the event on, so neither scrolling nor the
 * children react until it is turned back on.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 设置滑动控制的ScrollView
 */
public class PostAndEditProScrollView extends ScrollView {

	private boolean dispatchEnabled=true;

	public PostAndEditProScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PostAndEditProScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setDispatch(boolean dispatch) {
		this.dispatchEnabled = dispatch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dispatchEnabled) {
			return super.dispatchTouchEvent(ev);
		} else {
			return false;
		}
	}
}
