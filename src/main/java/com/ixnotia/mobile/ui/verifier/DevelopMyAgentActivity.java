/*
 * Sets up four tabs, each showing a DevelopAgentListFragment whose arguments carry a status filter
 * under STATUS_KEY: -1 for all, 0 for pending, 1 for passed and 2 for rejected. The fragment sends
 * that value as the status parameter of its list request.
 */
package com.ixnotia.mobile.ui.verifier;

import android.os.Bundle;

import com.ixnotia.mobile.base.BaseTabActivity;

public class DevelopMyAgentActivity extends BaseTabActivity {
    private static final String TAB_ALL = "alll";
    private static final String TAB_WAIT_VERIFY = "wait_verify";
    private static final String TAB_PASSED = "passed";
    private static final String TAB_NO_PASS = "no_pass";

    @Override
    protected void setupTabs() {
        Bundle bundle = new Bundle();
        bundle.putInt(DevelopAgentListFragment.STATUS_KEY, -1);
        addTab(TAB_ALL, "全部", DevelopAgentListFragment.class, bundle);
        // Each tab gets a fresh Bundle, so a later putInt cannot change the arguments already
        // handed to an earlier tab.
        bundle = new Bundle();
        bundle.putInt(DevelopAgentListFragment.STATUS_KEY, 0);
        addTab(TAB_WAIT_VERIFY, "待审核", DevelopAgentListFragment.class, bundle);
        bundle = new Bundle();
        bundle.putInt(DevelopAgentListFragment.STATUS_KEY, 1);
        addTab(TAB_PASSED, "已通过", DevelopAgentListFragment.class, bundle);
        bundle = new Bundle();
        bundle.putInt(DevelopAgentListFragment.STATUS_KEY, 2);
        addTab(TAB_NO_PASS, "未通过", DevelopAgentListFragment.class, bundle);
    }
}
