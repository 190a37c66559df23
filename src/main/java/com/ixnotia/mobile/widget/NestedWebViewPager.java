/*
 * ViewPager that decides per move whether to take a touch from its pages. It adds up, across move
 * events, how far the finger is from the down point on each axis, and intercepts as soon as the
 * horizontal sum beats the vertical one. Otherwise it asks the normal ViewPager check. If that
 * declines, the child keeps the event unless exactly two pointers are down.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestedWebViewPager extends ViewPager {

    private float downX;
    private float downY;
    private float totalDy;
    private float totalDx;

    public NestedWebViewPager(Context context) {
        super(context);
    }

    public NestedWebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();
        // Starts true, but every path except a winning horizontal move reaches the base check
        // below, which can turn it false.
        boolean intercept = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.totalDx = 0;
                this.totalDy = 0;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds the distance from the down point, not from the previous move, so
                // the sums grow quickly. Moves at (+20, +5) and then (+30, +8) give totalDx 50 and
                // totalDy 13.
                totalDx += Math.abs(downX - currentX);
                totalDy += Math.abs(downY - currentY);
                if (totalDx > totalDy) {
                    return intercept;
                }
                break;
        }
        // The base check still runs for these events so the ViewPager's own drag tracking sees
        // them. With exactly two pointers the event is intercepted even when the base check
        // declines.
        if (!super.onInterceptTouchEvent(ev)) {
            if (ev.getPointerCount() != 2) {
                intercept = false;
            }
        }
        return intercept;
    }

}
