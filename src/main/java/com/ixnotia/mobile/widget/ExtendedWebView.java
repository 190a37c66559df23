/*
 * A WebView that can report whether its content can still scroll up or down. At the start of each
 * touch it also moves the view one pixel down and back, and then hands the event to the normal
 * WebView touch handling.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Negative direction asks about scrolling up, anything else about scrolling down. Returns false both
     * ways when the content fits the view (range 0).
     */
    public boolean canScrollInDirection(int direction) {
        boolean hasRoom = true;
        boolean canScroll = false;
        int scrollOffset = computeVerticalScrollOffset();
        // The largest reachable offset is the total content range minus the visible extent. For
        // example, a range of 1500 with an extent of 1000 gives 500.
        int maxScrollOffset = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (maxScrollOffset != 0) {
            if (direction < 0) {
                if (scrollOffset <= 0) {
                    hasRoom = false;
                }
                canScroll = hasRoom;
            } else {
                // With a maximum of 500 the check compares against 499, so an offset of 499
                // already returns false.
                maxScrollOffset--;
                if (scrollOffset >= maxScrollOffset) {
                    hasRoom = false;
                }
                canScroll = hasRoom;
            }
        }
        return canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Scroll by one pixel and back on touch down
            int scrollY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), scrollY);
        }
        return super.onTouchEvent(motionEvent);
    }
}
