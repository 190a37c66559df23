/*
 * Web page fragment on SwipeWebFragment. It registers MyWebAppInterface for page scripts under the
 * name "external", calls setRefresh(true) after view setup and lets callers load a URL.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.view.View;
import android.webkit.WebView;

import com.ixnotia.mobile.SwipeWebFragment;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

public class StoreWebFragment extends SwipeWebFragment {
	@Override
	protected void addJavascriptInterface(WebView webView) {
		webView.addJavascriptInterface(new MyWebAppInterface(getActivity(), webView), "external");
	}

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);

		setRefresh(true);
	}

	public void loadPage(String url) {
		// A call made before mWebView exists is silently ignored.
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}
}
