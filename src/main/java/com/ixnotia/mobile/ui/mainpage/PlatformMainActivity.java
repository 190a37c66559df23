/*
 * Builds the four-tab main screen for platform shops on top of MainActivity: home, channel, order
 * and mine. The home and channel tabs get web page URLs from config keys and the mine tab gets the
 * shop as JSON. A TabManager subclass sets a shop-name title with a per-tab suffix on each change.
 * The order and channel broadcasts select tabs by their position.
 */
package com.ixnotia.mobile.ui.mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.ChannelFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.mainpage.tab.TabManager;
import com.ixnotia.mobile.ui.mainpage.fragment.MineFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.OrderFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.PlatformHomeFragment;
import com.ixnotia.mobile.utils.ConfigUtils;

public class PlatformMainActivity extends MainActivity {
    public static final String homePlatformTab = "tab_home_platform";
    public static final String channelTab = "tab_channel";
    public static final String orderTab = "tab_order";
    public static final String minePlatformTab = "tab_mine_platform";

    @Override
    protected void initTabs() {
        registerAction("action_order_tab");
        // super.onTabChanged runs first so the fragment switch still happens. The title is then
        // built from the shop name, with suffixes for the channel, order and mine tabs; an unknown
        // tab id keeps the current title.
        tabManager = new TabManager(this, getSupportFragmentManager(), tabHost, android.R.id.tabcontent) {
            @Override
            public void onTabChanged(String tabId) {
                super.onTabChanged(tabId);
                if (tabId.equals(homePlatformTab)) {
                    setTitle(weiShop.getShopName());
                } else if (tabId.equals(channelTab)) {
                    setTitle(weiShop.getShopName() + "-渠道管理");
                } else if (tabId.equals(orderTab)) {
                    setTitle(weiShop.getShopName() + "-订单管理");
                } else if (tabId.equals(minePlatformTab)) {
                    setTitle(weiShop.getShopName() + "-" + getString(R.string.tab_mine));
                }
            }
        };
        Bundle pBundle = new Bundle();
        pBundle.putString("url", ConfigUtils.getConfig(this, "OKW_PLATFORM_MAINPAGE"));
        // Adding order fixes the indexes home 0, channel 1, order 2, mine 3. onReceive depends on
        // these indexes when it calls setCurrentTab.
        tabManager.addTab(tabHost.newTabSpec(homePlatformTab).setIndicator(createTabIndicator(R.string.tab_home_page, R.drawable.bg_tab_home_page)), PlatformHomeFragment.class, pBundle);
        Bundle uBundle = new Bundle();
        uBundle.putString("url", ConfigUtils.getConfig(this, "OKW_PLATFOR_CHANNEL"));
        tabManager.addTab(tabHost.newTabSpec(channelTab).setIndicator(createTabIndicator(R.string.tab_channel, R.drawable.bg_tab_channel)), ChannelFragment.class, uBundle);
        Bundle cBundle = new Bundle();
        cBundle.putString("weishop", JSON.toJSONString(weiShop));
        tabManager.addTab(tabHost.newTabSpec(orderTab).setIndicator(createTabIndicator(R.string.tab_order, R.drawable.bg_tab_order)), OrderFragment.class, null);
        Bundle mBundle = new Bundle();
        mBundle.putString("weishop", JSON.toJSONString(weiShop));
        tabManager.addTab(tabHost.newTabSpec(minePlatformTab).setIndicator(createTabIndicator(R.string.tab_mine, R.drawable.bg_tab_mine)), MineFragment.class, mBundle);

        tabManager.setTabFlag(minePlatformTab, true);
        tabManager.setTabFlag(orderTab, true);
        // Registers the second action handled in onReceive, which opens the channel tab at index
        // 1.
        registerAction("action_channel_tab");
    }

    @Override
    protected void refreshMessageBadge() {
        // The platform screen shows no badge here; it only hides the navigation view.
        navigationView.setVisibility(View.GONE);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // For the order action, the type extra is parsed as an int and handed to the order
        // fragment before switching to index 2. A missing or non-numeric extra makes parseInt
        // throw, and the tab is not changed.
        if (intent.getAction().equals("action_order_tab")) {
            ((OrderFragment) tabManager.getFragment(orderTab)).setOrderType(Integer.parseInt(intent.getStringExtra("type")));
            OrderFragment.selectedIndex = 0;
            tabHost.setCurrentTab(2);
        } else if (intent.getAction().equals("action_channel_tab")) {
            tabHost.setCurrentTab(1);
        }
    }
}
