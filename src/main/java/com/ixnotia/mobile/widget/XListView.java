/*
 * A ListView with a pull-down header that triggers a refresh and a pull-up footer that triggers
 * loading more. At the top or bottom of the list, onTouchEvent grows the header's visible height
 * or the footer's bottom margin by each finger move divided by 1.8. On release, it calls onRefresh
 * or onLoadMore if the pull passed its threshold, then starts the Scroller, which computeScroll
 * applies to the part chosen by scrollMode. The list registers itself as its own scroll listener
 * and forwards to the one callers set.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ixnotia.mobile.R;

/**
 * 下拉刷新、加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener{
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	private static final int PULL_LOAD_THRESHOLD = 50;
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * -1 means no gesture is being tracked, so the next touch event starts from its own raw y.
	 */
	private float lastY = -1;
	/**
	 * Height of the header content, read after the first layout and 0 until then; a release with
	 * the header pulled past it starts a refresh.
	 */
	private int headerHeight;
	private AbsListView.OnScrollListener scrollListener;
	private OnXListViewListener xListViewListener;
	private XListViewHeader header;
	private XListViewFooter footer;
	private RelativeLayout headerContent;
	private Scroller scroller;
	/**
	 * Item count from the last onScroll, including the header and footer rows, used to tell when
	 * the last row is showing.
	 */
	private int totalItemCount;
	private boolean enablePullLoad;
	private boolean pullLoading;
	private int scrollMode;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;
	private boolean adapterSet = false;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.scroller = new Scroller(context, new DecelerateInterpolator());
		// Goes to super because the overridden setOnScrollListener only stores the caller's
		// listener for forwarding.
		super.setOnScrollListener(this);
		this.header = new XListViewHeader(context);
		this.headerContent = (RelativeLayout) this.header.findViewById(R.id.xlistview_header_content);
		this.addHeaderView(this.header);
		this.footer = new XListViewFooter(context);
		ViewTreeObserver viewTreeObserver = this.header.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				XListView.this.headerHeight = XListView.this.headerContent.getHeight();
				// Removed after the first call so that later layouts do not change headerHeight.
				XListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter reaches ListView, so repeated setAdapter
		// calls do not stack footers.
		if (!this.adapterSet) {
			this.adapterSet = true;
			this.addFooterView(this.footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		this.enablePullRefresh = enable;
		if (!this.enablePullRefresh) {
			this.headerContent.setVisibility(INVISIBLE);
		} else {
			this.headerContent.setVisibility(VISIBLE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		this.enablePullLoad = enable;
		if (!this.enablePullLoad) {
			this.footer.hide();
			this.footer.setOnClickListener(null);
		} else {
			// Re-enabling clears any unfinished load, so the footer returns to its normal state
			// and accepts clicks.
			this.pullLoading = false;
			this.footer.show();
			this.footer.setState(XListViewFooter.STATE_NORMAL);
			this.footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!XListView.this.pullLoading) {
						XListView.this.startLoadMore();
					}
				}
			});
		}
	}

	public void stopRefresh() {
		if (this.pullRefreshing) {
			this.pullRefreshing = false;
			this.resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (this.pullLoading) {
			this.pullLoading = false;
			this.footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void invokeScrollListener() {
		if (this.scrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) this.scrollListener).onScrollChanged(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// Caps the visible height at 20 px above headerHeight: with headerHeight 100, a current
		// height of 110 and a delta of 15, the result 125 is over 120, so 120 is set.
		if((int) delta + this.header.getVisiableHeight() > headerHeight+20){
			this.header.setVisiableHeight(headerHeight+20);
		}else{
			this.header.setVisiableHeight((int) delta + this.header.getVisiableHeight());
		}

		if (this.enablePullRefresh && !this.pullRefreshing) {
			if (this.header.getVisiableHeight() > this.headerHeight) {
				this.header.setState(XListViewHeader.STATE_READY);
			} else {
				this.header.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int visibleHeight = this.header.getVisiableHeight();
		if (visibleHeight == 0) {
			return;
		}
		// While refreshing, a header at or below its full height is left as it is; a taller one
		// scrolls back to headerHeight. When not refreshing, the header scrolls to 0, e.g. from
		// 120 by -120 over 400 ms.
		if (this.pullRefreshing && visibleHeight <= this.headerHeight) {
			return;
		}

		int finalDistance = 0;
		if (this.pullRefreshing && visibleHeight > this.headerHeight) {
			finalDistance = this.headerHeight;
		}

		this.scrollMode = SCROLL_BACK_HEADER;
		this.scroller.startScroll(0, visibleHeight, 0, finalDistance - visibleHeight, SCROLL_DURATION);

		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// delta is positive for an upward pull, because onTouchEvent negates the finger movement
		// before calling.
		int height = this.footer.getBottomMargin() + (int) delta;

		if (this.enablePullLoad && !this.pullLoading) {
			if (height > PULL_LOAD_THRESHOLD) {
				this.footer.setState(XListViewFooter.STATE_READY);
			} else {
				this.footer.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		this.footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = this.footer.getBottomMargin();

		if (bottomMargin > 0) {
			this.scrollMode = SCROLL_BACK_FOOTER;
			this.scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		this.pullLoading = true;
		this.footer.setState(XListViewFooter.STATE_LOADING);

		if (this.xListViewListener != null) {
			this.xListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.lastY == -1) {
			this.lastY = event.getRawY();
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float delta = event.getRawY() - this.lastY;
				this.lastY = event.getRawY();
				// At the top, the header follows the finger if it is already showing or the finger
				// moves down; otherwise, at the last row, an upward move or an already stretched
				// footer grows the footer.
				if (this.getFirstVisiblePosition() == 0 && (this.header.getVisiableHeight() > 0 || delta > 0)) {
					this.updateHeaderHeight(delta / OFFSET_RATIO);
					this.invokeScrollListener();
				} else if (this.getLastVisiblePosition() == this.totalItemCount - 1 && (this.footer.getBottomMargin() > 0 || delta < 0)) {
					this.updateFooterHeight(-delta / OFFSET_RATIO);
				}
				break;
			// Every action other than down and move, including up and cancel, ends the gesture and
			// chooses between refresh, load more and simply springing back.
			default:
				this.lastY = -1;
				if (this.getFirstVisiblePosition() == 0) {
					if (this.enablePullRefresh && this.header.getVisiableHeight() > headerHeight) {
						this.pullRefreshing = true;
						this.header.setState(XListViewHeader.STATE_REFRESHING);
						if (this.xListViewListener != null) {
							this.xListViewListener.onRefresh();
						}
					}
					this.resetHeaderHeight();
				} else if (this.getLastVisiblePosition() == this.totalItemCount - 1) {
					// Loading starts only when the footer was pulled more than 50 px and no load
					// is already running.
					if (this.enablePullLoad && this.footer.getBottomMargin() > PULL_LOAD_THRESHOLD && !this.pullLoading){
						this.startLoadMore();
					}
					this.resetFooterHeight();
				}
				break;
		}
		// The event is still passed on, so the list scrolls normally outside the pull areas.
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			if (this.scrollMode == SCROLL_BACK_HEADER) {
				// Caps the animated header height at 20 px above the header view's current height.
				if(this.scroller.getCurrY()-this.header.getHeight()>=20){
					this.header.setVisiableHeight(this.header.getHeight()+20);
				}else{
					this.header.setVisiableHeight(this.scroller.getCurrY());
				}

			} else {
				this.footer.setBottomMargin(this.scroller.getCurrY());
			}
			// Posting another redraw makes computeScroll run again until the Scroller reports that
			// it has finished.
			this.postInvalidate();
			this.invokeScrollListener();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		this.scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.scrollListener != null) {
			this.scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Saved for the last-row checks in onTouchEvent before the caller's listener is notified.
		this.totalItemCount = totalItemCount;
		if (this.scrollListener != null) {
			this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(OnXListViewListener l) {
		this.xListViewListener = l;
	}

	/**
	 * An OnScrollListener that is also notified while the header/footer is pulled or scrolls back.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onScrollChanged(View view);
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface OnXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
