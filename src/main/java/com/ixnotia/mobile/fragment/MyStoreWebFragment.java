/*
 * Web page fragment that passes vertical scroll distances from its ExtendedYDistanceWebView to an
 * outside ScrollListener. It also exposes a MyWebAppInterface to page scripts under the name
 * "external".
 */
package com.ixnotia.mobile.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.SwipeWebFragment;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;
import com.ixnotia.mobile.widget.ExtendedYDistanceWebView;

public class MyStoreWebFragment extends SwipeWebFragment implements
		ExtendedYDistanceWebView.OnScrollListener {
	private ExtendedYDistanceWebView webView;
	/**
	 * Callback for the y-distance the web view reports on each scroll change.
	 */
	public interface ScrollListener {
		public void onScrolled(int deltaY);
	}
	
	private ScrollListener scrollListener;
	
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_mystore_web, container, false);
	}
	
	@Override
	protected void initFindView(View root) {
		super.initFindView(root);
		webView = (ExtendedYDistanceWebView) root.findViewById(R.id.webView1);
		webView.setOnScrollListener(this);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		MyWebAppInterface ji = new MyWebAppInterface(getActivity(), mWebView);
		// Page scripts reach this object as the global "external".
		webView.addJavascriptInterface(ji, "external");
	}
	
	@Override
	public void onScrollChanged2(int deltaY) {
		// deltaY is passed on unchanged; setScrollListener needs to have been called before the
		// page scrolls.
		scrollListener.onScrolled(deltaY);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
