/*
 * Web fragment variant that exposes a JavaScript bridge named external and, when the change_href
 * argument is true, rewrites links after each page load.
 */
package com.ixnotia.mobile;

import android.webkit.WebView;

import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

public class ExternalWebFragment extends SwipeWebFragment {
    public static final String KEY_CHANGE_HREF = "change_href";

    @Override
    protected void addJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(new MyWebAppInterface(getActivity(), webView), "external");
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        if (getArguments() != null && getArguments().containsKey(KEY_CHANGE_HREF)) {
            if (getArguments().getBoolean(KEY_CHANGE_HREF)) {
                this.loadUrl(
                    "javascript:" +
                        "var allLinks = document.getElementsByTagName('a'); " +
                        "if (allLinks) {" +
                        "var i;" +
                        "for (i=0; i<allLinks.length; i++) {" +
                        "var link = allLinks[i];" +
                        "var href = link.getAttribute('href');" +
                        "var target = link.getAttribute('target'); " +
                        "if (href && href.toLowerCase().indexOf('okwp://') != 0 && href.toLowerCase().indexOf('javascript:') != 0 && target && target == '_blank') {" +
                        "link.setAttribute('target','_self');" +
                        "link.setAttribute('href','okwp://com.ixnotia.mobile/openurl?url='+encodeURIComponent(link.href));" +
                        "}" +
                        "}" +
                        "}");
            }
        }
    }

    @Override
    public void onRefresh() {
        // With history to go back to, the current page reloads; otherwise the base refresh reloads
        // the argument URL.
        if (mWebView.canGoBack()) {
            mWebView.reload();
        } else {
            super.onRefresh();
        }
    }
}
