/*
 * Reuses CloudProductResultFragment for keyword search by copying the "search_keyword" argument
 * under SEARCH_CONTENT_KEY before the parent builds its views. setKeyword stores a new keyword
 * and, while the fragment is added, detaches and reattaches it so that its views are built again
 * with the new keyword.
 */
package com.ixnotia.mobile.fragment;

import android.view.View;

import com.ixnotia.mobile.ui.cloudproduct.fragment.CloudProductResultFragment;

/**
 * 云产品搜索结果（同 CloudProductResultFragment），关键字在参数 "search_keyword" 中；
 * setKeyword 换关键字后重建页面重新搜索。
 */
public class SearchResultFragment extends CloudProductResultFragment {
    private static final String KEYWORD_KEY = "search_keyword";

    @Override
    protected void initFindView(View view) {
        // The copy comes before super.initFindView so the parent reads the current keyword; an
        // arguments Bundle must already be set.
        getArguments().putString(SEARCH_CONTENT_KEY, getArguments().getString(KEYWORD_KEY));
        super.initFindView(view);
    }

    public void setKeyword(String keyword) {
        getArguments().putString(KEYWORD_KEY, keyword);
        if (isAdded()) {
            // Detach followed by attach rebuilds the view hierarchy, which calls initFindView
            // again.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }
}
