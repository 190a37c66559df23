/*
 * A MySwipeListView whose right action area is fixed at 180dp, converted to pixels once at
 * construction, and which can scroll every shown row back to its start.
 */
package com.ixnotia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixnotia.imkit.util.ViewUtils;
import com.ixnotia.mobile.widget.MySwipeListView;

/**
 * 可左滑显示右侧操作区的列表。每行是一个横向布局：item_left 占满整行，item_right 宽度为
 * getRightViewWidth()；滑动由 MySwipeListView 处理。
 */
public class SwipeListView extends MySwipeListView {
    /** 右侧操作区宽度(dp) */
    private static final float RIGHT_VIEW_WIDTH_DP = 180;

    private int rightViewWidth;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // At density 2 this gives 360px.
        rightViewWidth = ViewUtils.dip2px(context, RIGHT_VIEW_WIDTH_DP);
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    /**
     * 收起所有已滑开的行。
     */
    public void hideRightView() {
        // Only rows that are current child views get reset; a row counts as opened when its
        // scrollX is not zero.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getScrollX() != 0) {
                child.scrollTo(0, 0);
            }
        }
    }
}
