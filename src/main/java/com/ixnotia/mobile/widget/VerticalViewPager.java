/*
 * Turns ViewPager's horizontal paging into vertical paging. A page transformer cancels each page's
 * horizontal offset and moves the page down by its position times its height. Incoming touch
 * events have their x and y swapped, scaled to the view's size, before ViewPager sees them, so a
 * vertical drag reads as a horizontal one. The scroll-direction queries are swapped the same way,
 * so the view reports vertical scrolling and no horizontal scrolling.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的 ViewPager：页面按纵向摆放，触摸事件的横纵坐标互换后交给 ViewPager 处理
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true draws later pages over earlier ones, which the vertical slide in
        // VerticalPageTransformer relies on.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page width away are hidden instead of being moved.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                // 抵消 ViewPager 的横向位移，再按位置纵向平移
                view.setTranslationX(view.getWidth() * -position);
                // Worked example: at position 0.5 with height 800, the page moves 400 pixels down,
                // which is half a page below its slot.
                view.setTranslationY(position * view.getHeight());
            }
        }
    }

    /**
     * 交换触摸事件的 x、y 坐标（按控件尺寸换算）
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // The coordinates are scaled, not just swapped, because the view is usually not square.
        // With width 400 and height 800, a touch at (100, 400) becomes (200, 200).
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        // The event is changed in place. The same object comes back, so callers that pass the
        // event on must undo the swap themselves.
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swapping twice restores the original point, since each axis is scaled back by the
        // inverse ratio. The event is swapped back here so children receiving it after a
        // non-intercepting pass still see real coordinates.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is not swapped back, because it ends in this view's own touch handling.
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Vertical scrollability is reported from ViewPager's horizontal check, because paging now
        // runs along the swapped axis.
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Returns false for every direction, so a parent asking about horizontal scroll never sees
        // this view as able to scroll sideways.
        return false;
    }
}
