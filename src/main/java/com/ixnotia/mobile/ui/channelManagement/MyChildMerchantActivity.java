/*
 * Hosts two supplier lists as swipeable tabs: suppliers the user added, shown by
 * ChildAccountListFragment, and recommended suppliers, shown by ChildMerchantListFragment.
 * initViews sets up the TabHost and ViewPager, links them through TabPagerAdapter and adds both
 * tabs at once. The EXTRA_TYPE extra chooses which tab is shown first.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.TabPagerAdapter;
import com.ixnotia.mobile.ui.channelManagement.fragment.ChildAccountListFragment;
import com.ixnotia.mobile.ui.channelManagement.fragment.ChildMerchantListFragment;

/**
 * Description: 供应商列表（我添加的 / 推荐的）
 */
public class MyChildMerchantActivity extends BaseActivity  {

    /**
     * Tags of the two tab specs, used only as tab identifiers.
     */
    private static final String TAB_PAYMENT_DETAIL = "tab_paymentdetail";
    private static final String TAB_BILLING_DETAIL = "tab_billingdetail";
    public static final String EXTRA_TYPE = "extra_type";

    TabPagerAdapter tabAdapter;
    ViewPager pager;
    private TabHost tabHost;
    private int initialTab;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_common_tab_ch);
    }

    @Override
    protected void initViews() {
        super.initViews();

        initialTab = getIntent().getIntExtra(EXTRA_TYPE, 0);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        pager = (ViewPager) findViewById(R.id.pager1);
        // With only two tabs, a limit of 2 keeps both fragments alive.
        pager.setOffscreenPageLimit(2);

        tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabHost, pager);

        showTabs();
    }

    private void showTabs() {
        tabAdapter.addTab(tabHost.newTabSpec(TAB_PAYMENT_DETAIL).setIndicator(createTabIndicator("我添加的供应商")),
                ChildAccountListFragment.class, new Bundle());

        tabAdapter.addTab(tabHost.newTabSpec(TAB_BILLING_DETAIL).setIndicator(createTabIndicator("推荐的供应商")),
                ChildMerchantListFragment.class, new Bundle());


        // Selection happens after both tabs exist; index 0 is the added-suppliers tab and 1 the
        // recommended one.
        tabHost.setCurrentTab(initialTab);
    }

    /**
     * Public so that callers outside the activity can switch back to the tab the activity opened
     * on.
     */
    public void resetCurrentTab() {
        tabHost.setCurrentTab(initialTab);
    }

    private View createTabIndicator(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab_indicator_top, null);
        ((TextView) view.findViewById(R.id.tv_tab)).setText(title);
        return view;
    }
}
