package com.ixnotia.mobile.fragment;

import com.ixnotia.mobile.WebFragment;

/**
 * 首页一个标签页里的网页（参数 "url"），同 {@link WebFragment}
 */
public class WebPageFragment extends WebFragment {
}
