/*
 * Abstract FragmentPagerAdapter for tabbed screens; subclasses decide how tabs are added as pages
 * and how a tab tag maps back to its Fragment.
 */
package com.ixnotia.mobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.TabHost;

/**
 * 标签和 Fragment 页面的适配器：每个标签一页。
 */
public abstract class FragmentTabAdapter extends FragmentPagerAdapter {

    public FragmentTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Adds one page per call, built from the fragment class and its argument bundle.
     */
    public abstract void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args);

    /** 标签对应的 Fragment（还没创建时为 null） */
    public abstract Fragment getFragment(String tag);
}
