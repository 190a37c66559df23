/*
 * A web fragment that exposes a MyWebAppInterface, bound to the activity and this WebView, to page
 * scripts under the name external.
 */
package com.ixnotia.mobile.ui.cloudproduct.fragment;

import android.webkit.WebView;

import com.ixnotia.mobile.SwipeWebFragment;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

public class CloudProductWebFragment extends SwipeWebFragment {

    @Override
    protected void addJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(new MyWebAppInterface(getActivity(),webView), "external");
    }

}
