/*
 * Web tab whose URL can arrive before or after its view exists: setUrl loads at once when mWebView
 * exists and otherwise only stores it; initData loads the stored URL.
 */
package com.ixnotia.mobile.fragment;

import com.ixnotia.mobile.WebFragment;

/**
 * 限时抢购标签页：显示抢购功能（接口类型 1003）的网页，网址由主页取到后通过 setUrl 给出。
 */
public class FlashSaleFragment extends WebFragment {
    private String url;

    public void setUrl(String url) {
        this.url = url;
        if (mWebView != null) {
            loadUrl(url);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        if (url != null) {
            loadUrl(url);
        }
    }
}
