/*
 * Shows a financial-center screen with two tabs, trade and certificate, each backed by a
 * BrokerageFragment. onCreate builds the TabHost tabs through FragmentTabsHelper, which links them
 * to the ViewPager. It then attaches TabPagerAdapter, whose pages are
 * BrokerageFragment.newInstance(1) and newInstance(2). The selected tab's tag is saved under "tab"
 * in onSaveInstanceState and reselected in onCreate when the activity is recreated.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.FragmentTabsHelper;
import com.ixnotia.mobile.fragment.BrokerageFragment;

import java.util.Locale;

public class MySmallStoreFinancialCenterActivity extends BaseActivity {
    private TabHost tabHost;
    private ViewPager pager;

    private TabPagerAdapter pagerAdapter;

    private FragmentTabsHelper tabsHelper;

    private static final String TAB_KEY = "tab";
    private static final String TRADE_TAG = "trade";
    private static final String CERTIFICATE_TAG = "certificate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById here relies on the layout from initLayout already being in place. A TabHost
        // found this way needs setup() before any tab is added.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        pager = (ViewPager) this.findViewById(R.id.pager);

        pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager());

        tabsHelper = new FragmentTabsHelper(this, getSupportFragmentManager(), tabHost, pager);
        // Each tab gets its own empty Bundle, so the two tab entries share no arguments.
        Bundle bundle = new Bundle();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(TRADE_TAG);
        tabSpec.setIndicator(createTabIndicator(R.string.title_brokerage_trade));
        tabsHelper.addTab(tabSpec, BrokerageFragment.class, bundle);

        bundle = new Bundle();

        tabSpec = tabHost.newTabSpec(CERTIFICATE_TAG);
        tabSpec.setIndicator(createTabIndicator(R.string.title_brokerage_certificate));
        tabsHelper.addTab(tabSpec, BrokerageFragment.class, bundle);

        // Restored only on recreation; a fresh start stays on the first tab added, trade.
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_KEY));
        }
        // The adapter is set after both tabs exist, and its two pages match the two tabs by
        // position.
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TAB_KEY, tabHost.getCurrentTabTag());
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mystore_financial_center);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            BrokerageFragment fragment = null;
            // Position 0 maps to type 1 and position 1 to type 2. Any other position returns null,
            // but getCount's fixed 2 keeps the pager from asking for one.
            switch (position) {
                case 0:
                    fragment = BrokerageFragment.newInstance(1);
                    break;
                case 1:
                    fragment = BrokerageFragment.newInstance(2);
                    break;
                default:
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the tab strings upper-cased in the device's default locale.
            Locale l = Locale.getDefault();
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.title_brokerage_trade).toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.title_brokerage_certificate).toUpperCase(l);
                    break;
                default:
            }
            return title;
        }
    }

    private View createTabIndicator(int id) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View indicator = LayoutInflater.from(this).inflate(R.layout.item_tab_indicator_top, null);
        TextView tv = (TextView) indicator.findViewById(R.id.tv_tab);
        tv.setText(id);
        return indicator;
    }
}
