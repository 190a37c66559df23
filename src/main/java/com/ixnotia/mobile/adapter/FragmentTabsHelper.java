package com.ixnotia.mobile.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

/**
 * TabPagerAdapter under the name some screens use: TabHost tabs joined to ViewPager pages.
 */
public class FragmentTabsHelper extends TabPagerAdapter {

    public FragmentTabsHelper(FragmentActivity activity, FragmentManager fragmentManager, TabHost tabHost, ViewPager pager) {
        super(activity, fragmentManager, tabHost, pager);
    }
}
