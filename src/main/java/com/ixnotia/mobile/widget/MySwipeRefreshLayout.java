/*
 * Pull-to-refresh layout that adds load-more for a ListView found as its first child during
 * layout. It watches that list's scroll and the vertical drag of touches. When the last adapter
 * item is visible, no load is running and the finger has moved up by at least the touch slop, it
 * adds a footer and calls the LoadMoreListener. Loading stays true until the caller passes false
 * to setLoading, which removes the footer and resets the drag distance. Touch moves that go more
 * sideways than vertically skip the base layout's interception.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixnotia.mobile.R;

/**
 * 可下拉刷新、上拉加载更多的布局
 */
public class MySwipeRefreshLayout extends SwipeRefreshExLayout implements
        AbsListView.OnScrollListener {

    /**
     * Found during layout; null until then, and looked up again on each layout while child 0 is
     * not a ListView.
     */
    private ListView listView;
    /**
     * currentY and startY are raw screen Y values at the latest move and at the touch-down; downX
     * and downY are view-relative and used only for the direction test.
     */
    private float currentY;
    private float downX;
    private float downY;
    private float startY;
    private int touchSlop;
    /**
     * Blocks further load triggers until setLoading(false) is called.
     */
    private boolean loading = false;
    private LoadMoreListener loadMoreListener;
    private ScrollListener scrollListener;
    private View footerView;

    /**
     * 设置加载更多监听器
     */
    public void setOnloadListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 设置滚动监听器
     */
    public void setScroll(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface LoadMoreListener {

        void onLoadMore();
    }

    public interface ScrollListener {
        void onScrollUpdate();
    }

    /**
     * 构造函数
     */
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 构造函数
     */
    public MySwipeRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化方法
     */
    private void initView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated once and reused for every add and remove of the load-more footer.
        footerView = LayoutInflater.from(context).inflate(
                R.layout.load_more_footer, null);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // setOnScrollListener replaces any scroll listener already set on that ListView, because a
        // ListView holds only one.
        if (listView == null) {
            getListView();
        }
    }

    /**
     * 获取ListView对象
     */
    private void getListView() {
        int childs = getChildCount();
        if (childs > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ListView) {
                listView = (ListView) childView;
                // 设置滚动监听器给ListView
                listView.setOnScrollListener(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;// true由自身处理，false交给子控件处理

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                currentY = ev.getRawY();
                startY = currentY;

                break;
            case MotionEvent.ACTION_MOVE:
                currentY = ev.getRawY();
                // A move more horizontal than vertical returns false at once, skipping the base
                // layout's interception for this event.
                if (Math.abs(ev.getY() - downY) < Math.abs(ev.getX() - downX)) {
                    return intercept;
                }
                break;

            case MotionEvent.ACTION_UP:
                // The load check runs before the direction test, so a sideways release can still
                // start a load.
                if (shouldLoadMore()) {
                    triggerLoad();

                }
                if (Math.abs(ev.getY() - downY) < Math.abs(ev.getX() - downX)) {
                    return intercept;
                }
                break;
        }
        if (!intercept) {
            intercept = super.onInterceptTouchEvent(ev);
        }
        return intercept;
    }

    /**
     * 判断 滚动到底部，是否可以上拉加载更多
     */
    private boolean shouldLoadMore() {
        return isAtListEnd() && !loading && isPulledEnough();
    }

    /**
     * 判断是否滚动到最底部
     */
    private boolean isAtListEnd() {
        // For example, with 20 items the last visible position must be 19. An empty or missing
        // adapter never counts as the end.
        return listView != null
                && listView.getAdapter() != null
                && listView.getAdapter().getCount() > 0
                && listView.getLastVisiblePosition() == listView.getAdapter()
                .getCount() - 1;
    }

    /**
     * 判断上拉加载的距离
     */
    private boolean isPulledEnough() {
        // Upward travel is startY - currentY. For example, down at raw Y 900 and now 860 with a
        // slop of 16 gives 40 ≥ 16. After both are reset to 0 this fails until a new touch-down
        // sets startY.
        return startY - currentY >= touchSlop;
    }

    /**
     * 触发加载的动作
     */
    private void triggerLoad() {
        // Without a listener nothing happens and loading stays false.
        if (loadMoreListener != null) {
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 设置是否加载 【True时加载Foot】
     */
    public void setLoading(boolean loading) {
        // True adds the footer when the list is known. False removes it, printing and ignoring any
        // failure, then clears the drag distance so a new pull is needed.
        this.loading = loading;

        if (loading) {
            if (listView!=null){
                listView.addFooterView(footerView);
            }
        } else {
            if (listView != null && listView.getAdapter() != null) {
                try {
                    listView.removeFooterView(footerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startY = 0;
            currentY = 0;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 当滑动时触发
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScrollUpdate();
        }
        // Also checked on scroll, so a fling that reaches the end after an upward drag can start a
        // load without a further touch.
        if (shouldLoadMore()) {
            triggerLoad();
        }
    }
}
