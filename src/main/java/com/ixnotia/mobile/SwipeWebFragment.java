/*
 * Web fragment inside a pull-to-refresh layout. The spinner turns on when a page starts loading
 * and off when it finishes, and a pull reruns initData, which reloads the argument URL. While
 * started, a scroll listener enables pulling only when the web view is scrolled to the top, unless
 * setRefresh has turned pulling off.
 */
package com.ixnotia.mobile;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixnotia.mobile.base.R;

public  class SwipeWebFragment extends WebFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeLayout;

    /**
     * When false, the scroll listener leaves the layout's enabled state alone, so
     * setRefresh(false) stays in force while the page scrolls.
     */
    private boolean refreshEnalbe = true;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;


    @Override
    protected View getContentView(LayoutInflater inflater,
                                  ViewGroup container) {
        return inflater.inflate(R.layout.fragment_webex, container, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        // The refresh layout is optional; every use checks it for null, so a layout without it
        // simply has no pulling or spinner.
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
        }
    }

    @Override
    protected void onLoadStarted() {
        super.onLoadStarted();
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
        }
    }


    @Override
    protected void onLoadFinished() {
        // A subclass that calls super first, as ExternalWebFragment does, gets the spinner stopped
        // before its own work runs.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        super.onLoadFinished();
    }


    @Override
    public void onRefresh() {
        initData();
    }


    @Override
    public void onStart() {
        super.onStart();
        if (swipeLayout != null) {

            mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (refreshEnalbe) {
                        // Scroll offset 0 means the top of the page; pulling anywhere else is
                        // disabled so the gesture scrolls the page instead.
                        if (mWebView.getScrollY() == 0) {
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setEnabled(false);
                        }
                    }
                }
            };
            swipeLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    @Override
    public void onStop() {
        if (swipeLayout != null) {
            // Removes the same listener instance added in onStart, so each start and stop pair
            // leaves no listener behind.
            swipeLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
        super.onStop();
    }

    public void setRefresh(boolean enable) {
        refreshEnalbe = enable;
        if (swipeLayout != null) {
            swipeLayout.setEnabled(enable);
        }
    }
}
