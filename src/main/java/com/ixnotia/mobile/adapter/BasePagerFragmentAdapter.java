/*
 * Base pager adapter that reports every fragment page as gone, so after notifyDataSetChanged
 * FragmentStatePagerAdapter rebuilds each page through the subclass's getItem.
 */
package com.ixnotia.mobile.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Fragment 页面适配器的基类：子类给出 getCount 和 getItem；页数变化后 notifyDataSetChanged 会重建页面。
 */
public abstract class BasePagerFragmentAdapter extends FragmentStatePagerAdapter {

    public BasePagerFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no existing page kept its position, so all pages are
        // recreated, at the cost of rebuilding fragments on every change.
        return POSITION_NONE;
    }
}
