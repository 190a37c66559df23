/*
 * Builds a shop's bottom tab bar in initFindView with a home tab showing StoreHomepageFragment, a
 * merchants web page, a company introduction web page and a share tab with no fragment. The home
 * tab receives values forwarded from this fragment's arguments, and the web pages get configured
 * URLs carrying the shop user id. After all four tabs are added, the tab named by
 * extra_select_bottom_tab is selected. Tapping the share tab's indicator starts
 * SharePrefectureActivity instead of showing content.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.mainpage.tab.TabManager;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.utils.UrlConfig;

import java.lang.reflect.Field;

/**
 * 店铺公共页：首页、加盟、公司介绍和分享专区。
 */
public class StoreInfoFragment extends BaseFragment {

    /**
     * Argument key under which the home-tab banner string is forwarded unchanged to
     * StoreHomepageFragment.
     */
    public static final String EXTRA_BANNER = "extra_banner";
    private static final String TAB_HOMEPAGE = "tab_homepage";
    private static final String TAB_MERCHANTS = "tab_merchants";
    /**
     * Used only to pick the URL for agent shops; the tab itself is always registered under
     * TAB_MERCHANTS.
     */
    private static final String TAB_AREA_MERCHANTS = "tab_area_merchants";
    private static final String TAB_INTRODUCTION = "tab_introduction";
    private static final String TAB_SHARE_PREFECTURE = "tab_share_prefecture";

    private TabHost tabHost;
    private TabManager tabAdapter;

    private WeiShop shop;
    /**
     * Index of the tab shown first, from the extra_select_bottom_tab argument, default 0.
     */
    private int bottomTab;

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        shop = JSON.parseObject(getArguments().getString("weishop"), WeiShop.class);
        bottomTab = getArguments().getInt("extra_select_bottom_tab", 0);
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabAdapter = new TabManager(getActivity(), getChildFragmentManager(), tabHost, android.R.id.tabcontent);
        // Reset the private current tab so that adding tabs does not trigger a tab change
        try {
            Field f = tabHost.getClass().getDeclaredField("mCurrentTab");
            f.setAccessible(true);
            f.setInt(tabHost, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle argsHome = new Bundle();
        // The home tab gets the banner, the shop JSON, its own selected section and the agent flag
        // (false when absent), all taken from this fragment's arguments.
        argsHome.putString(StoreInfoFragment.EXTRA_BANNER, getArguments().getString(StoreInfoFragment.EXTRA_BANNER));
        argsHome.putString("weishop", getArguments().getString("weishop"));
        argsHome.putInt("extra_select_tab", getArguments().getInt("extra_select_tab", 0));
        argsHome.putBoolean(StoreCategoryFragment.EXTRA_IS_AGENT, getArguments().getBoolean(StoreCategoryFragment.EXTRA_IS_AGENT));
        tabAdapter.addTab(tabHost.newTabSpec(TAB_HOMEPAGE).setIndicator(createIndicatorView("首页")), StoreHomepageFragment.class, argsHome);

        Bundle argsMerchants = new Bundle();
        // Agent shops get the area-merchant page and its label; other shops get the general
        // merchants page, under the same tab id.
        if (shop.isAgent()){
            argsMerchants.putString("url", getTabUrl(TAB_AREA_MERCHANTS));
            tabAdapter.addTab(tabHost.newTabSpec(TAB_MERCHANTS).setIndicator(createIndicatorView("落地店加盟")), StoreWebFragment.class, argsMerchants);
        }else{
            argsMerchants.putString("url", getTabUrl(TAB_MERCHANTS));
            tabAdapter.addTab(tabHost.newTabSpec(TAB_MERCHANTS).setIndicator(createIndicatorView("招商加盟")), StoreWebFragment.class, argsMerchants);
        }
        Bundle argsIntro = new Bundle();
        argsIntro.putString("url", getTabUrl(TAB_INTRODUCTION));
        tabAdapter.addTab(tabHost.newTabSpec(TAB_INTRODUCTION).setIndicator(createIndicatorView("公司介绍")), StoreWebFragment.class, argsIntro);
        // Registered with no fragment class and no arguments; the click listener below handles its
        // indicator.
        tabAdapter.addTab(tabHost.newTabSpec(TAB_SHARE_PREFECTURE).setIndicator(createIndicatorView("分享专区")), null, null);
        // Index 3 is the share indicator, the fourth tab added. Setting a listener replaces the
        // widget's own click handling, so a tap opens SharePrefectureActivity with the shop user
        // id instead of switching tabs.
        tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SharePrefectureActivity.class);
                intent.putExtra("share_one", shop.getUserId());
                startActivity(intent);
            }
        });
        // Storing -1 makes setCurrentTab(bottomTab) differ from the stored index, so the chosen
        // tab is switched to even when it is 0.
        try {
            Field f = tabHost.getClass().getDeclaredField("mCurrentTab");
            f.setAccessible(true);
            f.setInt(tabHost, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabHost.setCurrentTab(bottomTab);
        setHasOptionsMenu(true);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_platform_and_brand, null);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private View createIndicatorView(String text) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_indicator_store, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_tab);
        textView.setText(text);
        return view;
    }

    /**
     * Maps a tab id to its configured URL, using the introduction URL for every id other than the
     * two merchant ones, then replaces any weiid=... value with the shop user id.
     */
    private String getTabUrl(String tab) {
        String url = "";
        if (tab.equals(TAB_MERCHANTS)) {
            url = UrlConfig.getUrl(getActivity(), "OKWWAPURL_ZSJM");
        } else if(tab.equals(TAB_AREA_MERCHANTS)){
            url = UrlConfig.getUrl(getActivity(), "OKWWAPURL_LDJM");
        }else {
            url = UrlConfig.getUrl(getActivity(), "OKWWAPURL_GSJS");
        }
        url = url.replaceAll("(weiid=[^&]*)", "weiid=" + shop.getUserId());
        return url;
    }

}
