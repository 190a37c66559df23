/*
 * Web fragment that exposes a MyWebAppInterface, bound to the host activity and this WebView, to
 * page scripts as "external".
 */
package com.ixnotia.mobile.ui.cloudproduct.fragment;

import android.webkit.WebView;

import com.ixnotia.mobile.SwipeWebFragment;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

public class ExternalWebFragment extends SwipeWebFragment{

    @Override
    protected void addJavascriptInterface(WebView webview) {
        webview.addJavascriptInterface(new MyWebAppInterface(
                getActivity(), webview), "external");
    }
}
