/*
 * Holds back refresh-state changes made before the first measure and applies only the last of them
 * once measuring has happened.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * {@link SwipeRefreshLayout}，在首次测量之前调用的
 * {@link SwipeRefreshLayout#setRefreshing(boolean)} 会推迟到首次测量之后才生效
 */
public class SwipeRefreshExLayout extends SwipeRefreshLayout {

    private boolean measured = false;
    private boolean pendingRefreshing = false;

    public SwipeRefreshExLayout(Context context) {
        super(context);
    }

    public SwipeRefreshExLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured) {
            measured = true;
            // measured is set first so that this call reaches the parent instead of being stored
            // again.
            setRefreshing(pendingRefreshing);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (measured) {
            super.setRefreshing(refreshing);
        } else {
            // Later calls overwrite earlier ones, so only the final value before the first measure
            // is applied.
            pendingRefreshing = refreshing;
        }
    }
}
