/*
 * Linear layout manager that acts as the edge checker for a lazily created ScrollHelper.
 * attachEdgeListener swaps in the new listener each time but hooks the helper to a given view only
 * once. isAtBottom can report the bottom a few items early through preloadThreshold, so more data
 * can load before the user reaches the real end.
 */
package com.ixnotia.mobile.recyclerView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreLinearLayoutManager extends LinearLayoutManager implements
        ScrollHelper.EdgeChecker{

    private ScrollHelper scrollHelper;
    /**
     * View the helper was last attached to. Comparing against it stops repeated calls for the same
     * view from stacking listeners.
     */
    private RecyclerView attachedView;
    /** 离底部还有几个条目时就算到底（提前加载） */
    private int preloadThreshold;

    public LoadMoreLinearLayoutManager(Context context) {
        super(context);
    }

    public LoadMoreLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * A later call replaces the edge listener; the helper is attached only once per view.
     */
    public void attachEdgeListener(RecyclerView view, EdgeListener listener) {
        ensureScrollHelper();
        scrollHelper.setEdgeListener(listener);
        scrollHelper.setEdgeChecker(this);
        if (attachedView != view) {
            scrollHelper.attach(view);
            attachedView = view;
        }
    }

    /**
     * Defaults to 0, meaning only the last item counts as the bottom.
     */
    public void setPreloadThreshold(int preloadThreshold) {
        this.preloadThreshold = preloadThreshold;
    }

    private static final String TAG = LoadMoreLinearLayoutManager.class.getSimpleName();
    
    public boolean isScrolling() {
        return scrollHelper != null && scrollHelper.isScrolling();
    }

    
    public ScrollHelper getScrollHelper() {
        ensureScrollHelper();
        return scrollHelper;
    }

    private void ensureScrollHelper() {
        if (scrollHelper == null) {
            scrollHelper = new ScrollHelper();
            
        }
    }

    @Override
    public boolean isAtTop(RecyclerView view) {
        return findFirstVisibleItemPosition() == 0;
    }

    @Override
    public boolean isAtBottom(RecyclerView view) {
        // Example: with 20 items and a threshold of 3, the bottom is reported once the last
        // completely visible position is 16 or more.
        return findLastCompletelyVisibleItemPosition() >= view.getAdapter().getItemCount() - 1 - preloadThreshold;
    }
}
