/*
 * ViewPager whose swiping can be turned off with setCanScroll(false), after which both touch
 * handling and interception return false, so it neither pages nor takes touches from its children.
 * setCurrentItem(int) always jumps without animation, while the two-argument form still allows a
 * smooth scroll.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    /**
     * Swiping is on by default.
     */
    private boolean canScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean scroll) {
        canScroll = scroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            // Not consuming the event lets it return up the parent chain.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Passes smoothScroll through unchanged; only the one-argument form forces false.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Always switches without smooth scrolling, via setCurrentItem(item, false).
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
