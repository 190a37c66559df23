package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView with a vertical scroll check and a touch-down nudge; subclassed by
 * ExtendedYDistanceWebView.
 */
public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Negative i asks about scrolling up, anything else about scrolling down. Returns false both
     * ways when the content fits the view (range 0).
     */
    public boolean canScrollInDirection(int i) {
        boolean z = true;
        boolean z2 = false;
        int computeVerticalScrollOffset = computeVerticalScrollOffset();
        int computeVerticalScrollRange = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (computeVerticalScrollRange != 0) {
            if (i < 0) {
                if (computeVerticalScrollOffset <= 0) {
                    z = false;
                }
                z2 = z;
            } else {
                // The bottom counts as reached one pixel early: with range 1000 and extent 400,
                // down is false from offset 599 on.
                computeVerticalScrollRange--;
                if (computeVerticalScrollOffset >= computeVerticalScrollRange) {
                    z = false;
                }
                z2 = z;
            }
        }
        return z2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            // Scroll by one pixel and back on touch down
            int scrollY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), scrollY);
        }
        return super.onTouchEvent(motionEvent);
    }
}
