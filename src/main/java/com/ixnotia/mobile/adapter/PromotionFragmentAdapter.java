package com.ixnotia.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 推广图片页（每页一个 Fragment）。
 */
public class PromotionFragmentAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public PromotionFragmentAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
