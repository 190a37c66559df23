/*
 * Builds a tabbed screen. setContentView finds or creates a TabLayout and a ViewPager around the
 * subclass's content. initViews attaches a FragmentPagerAdapter backed by the tabs list and then
 * calls setupTabs, whose addTab calls append entries and notify the adapter. addTab needs
 * pagerAdapter, so it only works once initViews has created it, i.e. from setupTabs or later.
 */
package com.ixnotia.mobile.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分标签的界面：TabLayout 加 ViewPager，每个标签一页（一个 Fragment），由子类在 setupTabs 中 addTab。
 * 子类的内容布局（createContentView）里没有 ViewPager 时，标签和页面接在它的下面。
 */
public abstract class BaseTabActivity extends BaseAQActivity {
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    /**
     * Tab order equals page order; the adapter reads this list directly.
     */
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private FragmentPagerAdapter pagerAdapter;

    private static final class TabInfo {
        final String tag;
        final String label;
        final Class<? extends Fragment> clss;
        final Bundle args;

        TabInfo(String tag, String label, Class<? extends Fragment> clss, Bundle args) {
            this.tag = tag;
            this.label = label;
            this.clss = clss;
            this.args = args;
        }
    }

    /** 在这里调用 addTab 添加各个标签 */
    protected abstract void setupTabs();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The default content is an empty vertical LinearLayout; setContentView gives it height 0,
        // so the pager takes the space.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        return content;
    }

    @Override
    public void setContentView(View view) {
        // Both are searched depth-first through the whole given view.
        viewPager = BaseListFragment.findView(view, ViewPager.class);
        tabLayout = BaseListFragment.findView(view, TabLayout.class);
        if (viewPager == null) {
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            // An empty LinearLayout gets height 0, anything else wrap_content; the default
            // createContentView result gets 0.
            content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    view instanceof LinearLayout && ((LinearLayout) view).getChildCount() == 0
                            ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT));
            // A TabLayout found in the content is reused; otherwise a fixed, filling tab bar goes
            // below the content.
            if (tabLayout == null) {
                tabLayout = new TabLayout(this);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                content.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            viewPager = new ViewPager(this);
            viewPager.setId(android.R.id.tabcontent);
            // Height 0 with weight 1 fills the remaining height.
            content.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            view = content;
        }
        super.setContentView(view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TabInfo info = tabs.get(position);
                // Builds a new instance from the class name and the tab's arguments.
                return Fragment.instantiate(BaseTabActivity.this, info.clss.getName(), info.args);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).label;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        if (tabLayout != null) {
            // Links the tabs to the pager; the tab titles come from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }
        // Runs after the adapter is set, because addTab notifies it.
        setupTabs();
    }

    protected void addTab(String tag, String label, Class<? extends Fragment> clss, Bundle args) {
        tabs.add(new TabInfo(tag, label, clss, args));
        // Each addTab notifies the pager right away.
        pagerAdapter.notifyDataSetChanged();
    }

}
