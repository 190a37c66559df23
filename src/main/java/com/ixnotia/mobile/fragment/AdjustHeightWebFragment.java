/*
 * Shows a web page in a WebView inflated from item_webview and lets the page's script resize that
 * view through a JavaScript bridge registered as "external". The bridge acts only while
 * adjustHeight is true and an activity is attached, and it applies the new height on the UI
 * thread. Load start and finish events from WebFragment are passed to an optional LoadCallback.
 */
package com.ixnotia.mobile.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

public class AdjustHeightWebFragment extends WebFragment {

	public interface LoadCallback {
		public void onStart();

		public void onFinish();
	}

	public boolean adjustHeight = false;
	private LoadCallback callback;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.item_webview, container, false);
	}
	
	@Override
	protected void initData() {
		super.initData();
		MyWebAppInterface myWebAppInterface = new MyWebAppInterface(getActivity(), mWebView) {
			@Override
			@JavascriptInterface
			public void adjustHeight(final float height) {
				// Bridge methods are invoked on a WebView background thread, so the layout change
				// is posted to the UI thread; calls that arrive while adjustHeight is false are
				// dropped.
				if (AdjustHeightWebFragment.this.adjustHeight && AdjustHeightWebFragment.this.getActivity() != null) {
					AdjustHeightWebFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The page reports the height in density-independent units, so it is
							// scaled to pixels and truncated, e.g. 300.5 at density 2.0 gives 601.
							int tempHeight = (int) (height * AdjustHeightWebFragment.this.getActivity().getResources().getDisplayMetrics().density);
							ViewGroup.LayoutParams layoutParams = AdjustHeightWebFragment.this.mWebView.getLayoutParams();
							layoutParams.height = tempHeight;
							AdjustHeightWebFragment.this.mWebView.setLayoutParams(layoutParams);
						}
					});
				}
			}
		};
		mWebView.addJavascriptInterface(myWebAppInterface, "external");
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Every load goes to the network instead of reading the WebView cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onLoadStarted() {
		if (callback != null) {
			callback.onStart();
		}
	}

	@Override
	protected void onLoadFinished() {
		if (callback != null) {
			callback.onFinish();
		}
	}

	public float getScrollOffset() {
		// Falls back to 0 before the web view exists.
		return mWebView != null ? mWebView.getScrollY() : 0;
	}

	/**
	 * 设置是否调整WebView高度
	 */
	public void setAdjustHeight(boolean adjustHeight) {
		this.adjustHeight = adjustHeight;
	}
}
