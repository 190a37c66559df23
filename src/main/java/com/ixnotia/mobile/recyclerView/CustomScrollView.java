/*
 * ScrollView that intercepts a touch gesture once the finger has moved vertically farther than the
 * system touch slop from where it went down. Horizontal distance is not checked here. Every other
 * case falls through to ScrollView's own interception logic.
 */
package com.ixnotia.mobile.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * Raw screen coordinates stored on ACTION_DOWN. Only downY is read afterwards.
     */
    private int downX;
    private int downY;
    /**
     * Density-scaled distance in pixels that a move must exceed before it counts as a vertical
     * scroll.
     */
    private int touchSlop;

    public CustomScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // getAction() is compared without masking, so pointer-down and pointer-up events for extra
        // fingers reach the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getRawY();
                if (Math.abs(moveY - downY) > touchSlop) {
                    //纵向滑动超过阈值时，当前view拦截事件
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
