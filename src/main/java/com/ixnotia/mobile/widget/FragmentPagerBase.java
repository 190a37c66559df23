/*
 * Base for state pager adapters whose pages change. Returning POSITION_NONE for every page makes
 * notifyDataSetChanged destroy and rebuild all of them.
 */
package com.ixnotia.mobile.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 页面数可变的 Fragment 分页适配器：notifyDataSetChanged 后按新的 getCount 重建页面。
 */
public abstract class FragmentPagerBase extends FragmentStatePagerAdapter {

    public FragmentPagerBase(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
