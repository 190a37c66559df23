package com.ixnotia.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ixnotia.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost 和 ViewPager 联动：每个标签对应 ViewPager 的一页（一个 Fragment）；点标签翻页，翻页时切换标签。
 */
public class TabPagerAdapter extends FragmentTabAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();

    static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager, TabHost tabHost, ViewPager pager) {
        super(fragmentManager);
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = pager;
        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 用 TabHost 中的容器（containerId）放一个 ViewPager。
     */
    public TabPagerAdapter(Context context, FragmentActivity activity, FragmentManager fragmentManager,
                           TabHost tabHost, int containerId) {
        this(activity, fragmentManager, tabHost, createPager(context, tabHost, containerId));
    }

    private static ViewPager createPager(Context context, TabHost tabHost, int containerId) {
        View container = tabHost.findViewById(containerId);
        ViewPager pager = new ViewPager(context);
        pager.setId(R.id.pager);
        if (container instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) container).addView(pager, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return pager;
    }

    @Override
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(context));
        tabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        tabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    /** 标签对应的 Fragment（还没创建时为 null） */
    @Override
    public Fragment getFragment(String tag) {
        for (TabInfo info : tabs) {
            if (info.tag.equals(tag)) {
                return info.fragment;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        return Fragment.instantiate(context, info.clss.getName(), info.args);
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        tabs.get(position).fragment = fragment;
        return fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 切换标签时不让 TabWidget 抢走焦点
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
