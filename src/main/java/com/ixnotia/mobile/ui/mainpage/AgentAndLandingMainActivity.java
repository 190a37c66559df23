/*
 * Builds the four-tab main screen for agent shops on top of MainActivity. The home and channel
 * tabs get a web page URL from config keys, the order tab gets no arguments, and the mine tab gets
 * the shop serialized as JSON. A TabManager subclass retitles the screen with the shop name
 * whenever the tab changes. Two broadcast actions let other screens jump straight to the order or
 * purchase tab.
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
import com.ixnotia.mobile.ui.mainpage.fragment.HomeFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.MineFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.OrderFragment;
import com.ixnotia.mobile.utils.ConfigUtils;

public class AgentAndLandingMainActivity extends MainActivity {

    public static final String homeAgentTab = "tab_home_agent";
    public static final String channelTab = "tab_channel";
    public static final String orderTab = "tab_order";
    public static final String mineAgentTab = "tab_mine_agent";


    @Override
    protected void initTabs() {
        registerAction("action_order_tab");
        // The anonymous subclass calls super first so the manager still swaps fragments, then
        // picks a title from the tab id. An unrecognised id leaves the title unchanged. weiShop is
        // dereferenced on every change, so it must be set before any tab is shown.
        tabManager = new TabManager(this, getSupportFragmentManager(), tabHost, android.R.id.tabcontent) {
            @Override
            public void onTabChanged(String tabId) {
                super.onTabChanged(tabId);
                if (tabId.equals(homeAgentTab)) {
                    setTitle(weiShop.getShopName());
                } else if (tabId.equals(channelTab)) {
                    setTitle(weiShop.getShopName());
                } else if (tabId.equals(orderTab)) {
                    setTitle(weiShop.getShopName() + "-订单管理");
                } else if (tabId.equals(mineAgentTab)) {
                    setTitle(weiShop.getShopName() + "-" + getString(R.string.tab_mine));
                }
            }
        };
        Bundle pBundle = new Bundle();
        pBundle.putString("url", ConfigUtils.getConfig(this, "OKW_AGENT_MAINPAGE"));
        // Tabs are added in the order home, channel, order, mine, which gives them indexes 0 to 3.
        // onReceive switches tabs by these positions, so reordering these calls changes which tab
        // each broadcast opens.
        tabManager.addTab(tabHost.newTabSpec(homeAgentTab).setIndicator(createTabIndicator(R.string.tab_home_page, R.drawable.bg_tab_home_page)), HomeFragment.class, pBundle);
        Bundle uBundle = new Bundle();
        uBundle.putString("url", ConfigUtils.getConfig(this, "OKW_AGENT_BUY"));
        tabManager.addTab(tabHost.newTabSpec(channelTab).setIndicator(createTabIndicator(R.string.tab_jinhuo, R.drawable.bg_tab_channel)), ChannelFragment.class, uBundle);
        Bundle cBundle = new Bundle();
        cBundle.putString("weishop", JSON.toJSONString(weiShop));
        tabManager.addTab(tabHost.newTabSpec(orderTab).setIndicator(createTabIndicator(R.string.tab_order, R.drawable.bg_tab_order)), OrderFragment.class, null);
        Bundle mBundle = new Bundle();
        mBundle.putString("weishop", JSON.toJSONString(weiShop));
        tabManager.addTab(tabHost.newTabSpec(mineAgentTab).setIndicator(createTabIndicator(R.string.tab_mine, R.drawable.bg_tab_mine)), MineFragment.class, mBundle);

        tabManager.setTabFlag(mineAgentTab, true);

        tabManager.setTabFlag(orderTab, true);
        registerAction("action_purchase_tab");
    }

    @Override
    protected void refreshMessageBadge() {
        // In this variant no badge is drawn; the navigation view is just hidden each time a
        // refresh is requested.
        navigationView.setVisibility(View.GONE);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The order tab sits at index 2 and the purchase (channel) tab at index 1. The type extra
        // goes through Integer.parseInt, so a missing or non-numeric value throws before any
        // switch happens. The cast also requires the fragment stored for orderTab to be an
        // OrderFragment.
        if (intent.getAction().equals("action_order_tab")) {
            ((OrderFragment) tabManager.getFragment(orderTab)).setOrderType(Integer.parseInt(intent.getStringExtra("type")));
            // Resets the static selectedIndex shared by OrderFragment to 0 before the order tab is
            // brought forward.
            OrderFragment.selectedIndex = 0;
            tabHost.setCurrentTab(2);
        } else if (intent.getAction().equals("action_purchase_tab")) {
            tabHost.setCurrentTab(1);
        }
    }
}
