package com.ixnotia.mobile.ui.mainpage.fragment;

import com.ixnotia.mobile.ExternalWebFragment;
import com.ixnotia.mobile.utils.UrlConfig;

/**
 * 子账号首页
 *
 * The only page of PlatformChildActivity. It is created without arguments and shows the
 * platform home page (config OKW_PLATFORM_MAINPAGE) that the child account works in.
 */
public class ChildHomeFragment extends ExternalWebFragment {

    @Override
    protected void initData() {
        super.initData();
        loadUrl(UrlConfig.getUrl(getActivity(), UrlConfig.PLATFORM_MAINPAGE_URL_KEY));
    }
}
