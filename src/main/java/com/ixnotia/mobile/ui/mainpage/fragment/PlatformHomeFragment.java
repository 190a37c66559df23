package com.ixnotia.mobile.ui.mainpage.fragment;

import com.ixnotia.mobile.ExternalWebFragment;

/**
 * 平台供应商首页
 *
 * The home tab of PlatformMainActivity: the web page given in the "url" argument
 * (config OKW_PLATFORM_MAINPAGE), with the app's JS bridge and pull to refresh.
 */
public class PlatformHomeFragment extends ExternalWebFragment {
}
