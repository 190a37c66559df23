/*
 * Shows platform service charges in two tabs, unpaid and paid, which both use
 * PlatformNotPaidFragment. The fragment tells them apart by the IS_PAY_REWARD integer passed in
 * its arguments.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;

import com.ixnotia.mobile.base.BaseTabActivity;
import com.ixnotia.mobile.fragment.PlatformNotPaidFragment;

/**
 * 平台服务费Activity，分未支付和已支付两个标签页
 */
public class PlatformServiceChargeActivity extends BaseTabActivity {

    private static final String NOT_PAID_TAB = "notpay";
    private static final String PAID_TAB = "pay";

    /**
     * Argument key read by the fragment: 0 means the unpaid tab and 1 means the paid tab.
     */
    public static final String IS_PAY_REWARD = "isPayReward";

    @Override
    protected void setupTabs() {
        Bundle bundle = new Bundle();
        bundle.putInt(IS_PAY_REWARD, 0);
        addTab(NOT_PAID_TAB, "未支付", PlatformNotPaidFragment.class, bundle);
        // A separate Bundle is built for the paid tab, so the two tabs never share one arguments
        // object.
        bundle = new Bundle();
        bundle.putInt(IS_PAY_REWARD, 1);
        addTab(PAID_TAB, "已支付", PlatformNotPaidFragment.class, bundle);
    }

}
