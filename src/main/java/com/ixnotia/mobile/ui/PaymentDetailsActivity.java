/*
 * Hosts three tab pages backed by PaymentDetailFragment, BillingDetailFragment and
 * SuitcasePaymentFragment in a TabHost paired with a ViewPager through TabPagerAdapter, opening on
 * the tab given by the extra_type extra. setupTabs adds the tabs in the index order of
 * TAB_PAYMENT, TAB_BILLING and TAB_SUITCASE. It wraps the additions in reflective writes to
 * TabHost's mCurrentTab so that only the final setCurrentTab call picks the starting tab.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.TabPagerAdapter;
import com.ixnotia.mobile.fragment.BillingDetailFragment;
import com.ixnotia.mobile.fragment.PaymentDetailFragment;
import com.ixnotia.mobile.fragment.SuitcasePaymentFragment;

import java.lang.reflect.Field;

public class PaymentDetailsActivity extends BaseActivity {
    private static final String TAG_PAYMENT_DETAIL = "tab_paymentdetail";
    private static final String TAG_BILLING_DETAIL = "tab_billingdetail";
    private static final String TAG_SUITCASE = "tab_suitcase";
    public static final int TAB_PAYMENT = 0;
    public static final int TAB_BILLING = 1;
    public static final int TAB_SUITCASE = 2;
    public static final String EXTRA_TYPE = "extra_type";
    private ViewPager viewPager;
    private TabHost tabHost;
    private TabPagerAdapter tabAdapter;
    private int selectedTab;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_mywallet);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Defaults to TAB_PAYMENT (0); the value is used as a tab index, so 0 to 2 match the three
        // tabs added in setupTabs.
        selectedTab = getIntent().getIntExtra(EXTRA_TYPE, TAB_PAYMENT);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        viewPager = (ViewPager) findViewById(R.id.pager1);
        // A limit of 2 keeps all three pages alive while any one of them is shown.
        viewPager.setOffscreenPageLimit(2);
        tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager(),
                tabHost, viewPager);

        setupTabs();
    }

    private void setupTabs() {
        try {
            // TabHost.addTab selects tab 0 itself when mCurrentTab is -1; presetting the field to
            // 0 stops the additions from triggering a selection.
            Field currentTabField = tabHost.getClass().getDeclaredField("mCurrentTab");
            currentTabField.setAccessible(true);
            currentTabField.setInt(tabHost, 0);
        } catch (Exception ex) {
            // If reflection fails, the tabs are still added and TabHost keeps its own selection
            // behavior.
            ex.printStackTrace();
        }
        tabAdapter.addTab(
                tabHost.newTabSpec(TAG_PAYMENT_DETAIL).setIndicator(
                        createTabIndicator("收支明细")),
                PaymentDetailFragment.class, new Bundle());
        tabAdapter
                .addTab(tabHost
                                .newTabSpec(TAG_BILLING_DETAIL)
                                .setIndicator(
                                        createTabIndicator(
                                                "结算明细")),
                        BillingDetailFragment.class, new Bundle());
        tabAdapter.addTab(
                tabHost.newTabSpec(TAG_SUITCASE).setIndicator(
                        createTabIndicator("提现")), SuitcasePaymentFragment.class,
                new Bundle());

        try {
            Field currentTabField = tabHost.getClass().getDeclaredField("mCurrentTab");
            currentTabField.setAccessible(true);
            // Reset to -1 so the following setCurrentTab, which ignores a request equal to the
            // current index, still runs when selectedTab is 0.
            currentTabField.setInt(tabHost, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tabHost.setCurrentTab(selectedTab);
    }


    private View createTabIndicator(String string) {
        // Inflated without a parent, so the indicator is built on its own with the label set in
        // tv_tab.
        View view = LayoutInflater.from(this).inflate(
                R.layout.item_tab_indicator_top, null);
        ((TextView) view.findViewById(R.id.tv_tab)).setText(string);
        return view;
    }
}
