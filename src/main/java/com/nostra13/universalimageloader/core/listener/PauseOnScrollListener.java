/*
 * An AbsListView scroll listener that pauses the given ImageLoader while the list moves and
 * resumes it when the list stops. pauseOnScroll and pauseOnFling choose which kinds of movement
 * pause it. Every callback is then passed on to the optional external listener, so a caller can
 * keep its own scroll handling.
 */
package com.nostra13.universalimageloader.core.listener;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final AbsListView.OnScrollListener externalListener;

	private ImageLoader imageLoader;

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling) {
		this(imageLoader, pauseOnScroll, pauseOnFling, null);
	}

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
		// imageLoader must be non-null, because each handled scroll state calls it without a
		// check.
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		externalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Idle always resumes, even if neither flag is set. The loader is never paused in that
		// case, so the resume call does nothing.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			imageLoader.resume();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				imageLoader.pause();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			if (pauseOnFling) {
				imageLoader.pause();
			}
			break;
		}
		// The external listener runs after the loader has been paused or resumed, and it also
		// receives states not handled above.
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll positions do not affect loading, so they are only forwarded.
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

}
