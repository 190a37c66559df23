/*
 * Grid layout manager that acts as the edge checker for a ScrollHelper it creates lazily.
 * attachEdgeListener passes the listener and this manager to the helper and hooks the helper to
 * the RecyclerView. After that, the helper calls isAtTop and isAtBottom each time scrolling goes
 * idle.
 */
package com.ixnotia.mobile.recyclerView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreGridLayoutManager extends GridLayoutManager implements
        ScrollHelper.EdgeChecker{

    private ScrollHelper scrollHelper;

    public LoadMoreGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public LoadMoreGridLayoutManager(Context context, int spanCount, int orientation,
                                     boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Each call attaches again, so calling it twice on one view adds a second internal listener
     * and fires the edge callbacks twice per idle.
     */
    public void attachEdgeListener(RecyclerView view, EdgeListener listener) {
        ensureScrollHelper();
        scrollHelper.setEdgeListener(listener);
        scrollHelper.setEdgeChecker(this);
        scrollHelper.attach(view);
    }

    private static final String TAG = LoadMoreGridLayoutManager.class.getSimpleName();

    /**
     * Returns false while no helper exists yet.
     */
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
        // The view must have an adapter. Example: with 10 items, position 9 must be completely
        // visible.
        return findLastCompletelyVisibleItemPosition() == view.getAdapter().getItemCount() - 1;
    }
}
