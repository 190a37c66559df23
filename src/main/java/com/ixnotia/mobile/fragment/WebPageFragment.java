/*
 * Extends WebFragment with one accessor that reads the scrollY of the inherited mWebView and
 * returns it as a float.
 */
package com.ixnotia.mobile.fragment;

import com.ixnotia.mobile.WebFragment;

/**
 * 首页一个标签页里的网页（参数 "url"），同 {@link WebFragment}
 */
public class WebPageFragment extends WebFragment {

    /**
     * 网页当前的纵向滚动位置（未加载时为 0）
     */
    public float getWebViewScrollY() {
        return mWebView == null ? 0 : mWebView.getScrollY();
    }
}
