package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that only steals gestures running more vertically than horizontally.
 */
public class HomePageScrollView extends ScrollView {
    View.OnTouchListener touchListener;
    private GestureDetector gestureDetector;

    public HomePageScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // & does not short-circuit, so the detector sees every event of the gesture, including
        // the down event it measures scroll distances from.
        return super.onInterceptTouchEvent(motionEvent) & this.gestureDetector.onTouchEvent(motionEvent);
    }

    // Only intercepts gestures that are more vertical than horizontal
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            // distanceX is the horizontal distance and distanceY the vertical one.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
