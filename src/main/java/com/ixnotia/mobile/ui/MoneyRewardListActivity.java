/*
 * Builds two tabs that both host UnpaidRewardFragment and differ only in the int stored under
 * STATE_KEY: 0 for the not-pay tab and 1 for the pay tab.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;

import com.ixnotia.mobile.base.BaseTabActivity;
import com.ixnotia.mobile.fragment.UnpaidRewardFragment;

public class MoneyRewardListActivity extends BaseTabActivity {
    public static final String TAB_NOT_PAY = "notpay";
    public static final String TAB_PAY = "pay";

    public static final String STATE_KEY = "state";

    @Override
    protected void setupTabs() {
        Bundle b = new Bundle();
        b.putInt(STATE_KEY, 0);
        addTab(TAB_NOT_PAY, "未支付", UnpaidRewardFragment.class, b);

        // A new Bundle is made so that the first tab's arguments keep state 0.
        b = new Bundle();
        b.putInt(STATE_KEY, 1);
        addTab(TAB_PAY, "已支付", UnpaidRewardFragment.class, b);
    }
}
