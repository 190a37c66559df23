/*
 * Adds a scroll listener to the scroll-aware WebView. The listener gets the vertical position when
 * a finger lifts and keeps getting it while the content settles. ACTION_UP stores the current
 * position and schedules the handler. Each handler run compares the live position with the stored
 * one and reschedules itself every 5 ms while they differ. Every run, including the final one that
 * finds no change, reports the position to the listener. The touch path and the handler share
 * lastScrollY and the listener field.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtendedYDistanceWebView extends ExtendedWebView {
    /**
     * Holds the position seen on the previous check. The handler stops rescheduling once a check
     * finds the view still at this value.
     */
    private int lastScrollY;
    private OnScrollListener scrollListener;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int scrollY = ExtendedYDistanceWebView.this.getScrollY();
            // Keep polling while the scroll position is still changing
            if (ExtendedYDistanceWebView.this.lastScrollY != scrollY) {
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5L);
            }
            if (scrollListener != null) {
                // This runs after the reschedule decision, so the run that detects no movement
                // still reports the final position.
                scrollListener.onScrollChanged2(scrollY);
            }
        }
    };

    public interface OnScrollListener {
        void onScrollChanged2(int scrollY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public ExtendedYDistanceWebView(Context context) {
        super(context);
    }

    public ExtendedYDistanceWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Same rule as the parent: negative direction means up, no scroll range means false, and the bottom
     * counts as reached one pixel early.
     */
    @Override
    public boolean canScrollInDirection(int direction) {
        boolean hasRoom = true;
        boolean canScroll = false;
        int scrollOffset = computeVerticalScrollOffset();
        int maxScrollOffset = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (maxScrollOffset != 0) {
            if (direction < 0) {
                if (scrollOffset <= 0) {
                    hasRoom = false;
                }
                canScroll = hasRoom;
            } else {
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
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int scrollY = getScrollY();
                scrollTo(getScrollX(), getScrollY() + 1);
                scrollTo(getScrollX(), scrollY);
                break;
            // On ACTION_UP the position is reported and stored in lastScrollY, and the polling
            // handler is started to compare against it.
            case MotionEvent.ACTION_UP:
                try {
                    // With no listener set, nothing is stored or scheduled, so polling never
                    // starts.
                    if (this.scrollListener != null) {
                        this.lastScrollY = getScrollY();
                        this.scrollListener.onScrollChanged2(this.lastScrollY);
                        this.scrollHandler.sendMessageDelayed(this.scrollHandler.obtainMessage(), 5L);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
        }
        return super.onTouchEvent(motionEvent);
    }
}
