/*
 * A LinearLayout whose touch dispatch can be switched off from outside; while it is disabled,
 * every touch event is reported as unhandled and never reaches this layout or its children.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 滑动控制的父容器
 */
public class PostAndEditProParentView extends LinearLayout {

	private boolean dispatchEnabled=true;
	public PostAndEditProParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isDispatchEnabled() {
		return dispatchEnabled;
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
