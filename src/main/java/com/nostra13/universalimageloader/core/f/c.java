package com.nostra13.universalimageloader.core.f;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class c implements AbsListView.OnScrollListener {

	private final boolean b;
	private final boolean c;
	private final AbsListView.OnScrollListener d;

	private ImageLoader a;

	public c(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling) {
		this(imageLoader, pauseOnScroll, pauseOnFling, null);
	}

	public c(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
		this.a = imageLoader;
		this.b = pauseOnScroll;
		this.c = pauseOnFling;
		d = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			a.resume();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (b) {
				a.pause();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			if (c) {
				a.pause();
			}
			break;
		}
		if (d != null) {
			d.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (d != null) {
			d.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

}
