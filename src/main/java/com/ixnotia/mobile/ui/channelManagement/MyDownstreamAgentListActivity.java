/*
 * Shows downstream agents grouped by audit status in four swipeable tabs, with a dismissible
 * banner above them that reports unpaid agent reward fees. initViews joins a TabHost and a
 * ViewPager through TabPagerAdapter. It then adds four tabs, each using the same
 * DownstreamAgentListFragment class with a different "status" int in its arguments. The EXTRA_TYPE
 * intent extra picks the tab shown first. loadData asks for the unpaid-reward counts and passes
 * the result, or null on error, to showPayReminder, which alone decides whether the banner is
 * visible.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.TabPagerAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.ui.channelManagement.fragment.DownstreamAgentListFragment;
import com.ixnotia.mobile.ui.channelManagement.model.NotPayModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

public class MyDownstreamAgentListActivity extends BaseAQActivity {
    /**
     * Intent extra key whose int value is the index of the first selected tab, 0 to 3 in the order
     * the tabs are added below, defaulting to 0 when absent.
     */
    public static final String EXTRA_TYPE = "type";
    private static final String TAB_WAIT_AUDIT = "tab_waitaudit";
    private static final String TAB_PASSED = "tab_passed";
    private static final String TAB_NOT_PASS = "tab_notpass";
    private static final String TAB_CANCEL = "tab_cancel";
    ViewPager viewPager;
    TabPagerAdapter pagerHelper;
    private TabHost tabHost;
    private int initialTab;
    private LinearLayout llHint;
    private Button btnClose;
    private TextView tvHintContent;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_my_downstream_agent_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        registerAction("com.ixnotia.mobile.action.REFRESH_DATA");
        initialTab = getIntent().getIntExtra(EXTRA_TYPE, 0);
        llHint = (LinearLayout) findViewById(R.id.ll_hint);
        btnClose = (Button) findViewById(R.id.btn_close);
        tvHintContent = (TextView) findViewById(R.id.tv_hint_content);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById must have setup() called before any tab is added to
        // it.
        tabHost.setup();
        viewPager = (ViewPager) findViewById(R.id.pager1);
        // Keeps up to two pages on each side of the current one alive, so neighbouring tabs'
        // fragments stay created while swiping.
        viewPager.setOffscreenPageLimit(2);
        pagerHelper = new TabPagerAdapter(this, getSupportFragmentManager(), tabHost, viewPager);
        Bundle waitAuditBundle = new Bundle();
        // Each tab passes only the "status" key; this first tab uses a literal 0 where the other
        // three use DownstreamAgentListFragment constants.
        waitAuditBundle.putInt("status",0);
        pagerHelper.addTab(
                tabHost.newTabSpec(TAB_WAIT_AUDIT)
                        .setIndicator(createTabView("待审核")),DownstreamAgentListFragment.class,
                waitAuditBundle);
        Bundle passpedBundle = new Bundle();
        passpedBundle.putInt("status",DownstreamAgentListFragment.STATUS_APPROVED);
        pagerHelper.addTab(
                tabHost.newTabSpec(TAB_PASSED)
                        .setIndicator(createTabView("审核通过")),DownstreamAgentListFragment.class,
                passpedBundle);
        Bundle notPassBundle = new Bundle();
        notPassBundle.putInt("status",DownstreamAgentListFragment.STATUS_REJECTED);
        pagerHelper.addTab(
                tabHost.newTabSpec(TAB_NOT_PASS)
                        .setIndicator(createTabView("审核不通过")),DownstreamAgentListFragment.class,
                notPassBundle);
        Bundle cancledBundle = new Bundle();
        cancledBundle.putInt("status",DownstreamAgentListFragment.STATUS_CANCELLED);
        pagerHelper.addTab(
                tabHost.newTabSpec(TAB_CANCEL)
                        .setIndicator(createTabView("已取消")),DownstreamAgentListFragment.class,
                cancledBundle);
        // Runs only after all four tabs exist, because the TabHost can select only an index that
        // has already been added.
        tabHost.setCurrentTab(initialTab);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // No request description is supplied here; the only request this activity makes is built
        // in loadData.
        return null;
    }

    @Override
    protected void loadData() {
        super.loadData();
        Map<String, Object> params = new HashMap<>();
        // Sends the session ticket from AppContext under the key "tiket", the same key the other
        // screens in these files use.
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.NOT_PAY_REWARD, params);
        request(requestInfo, NotPayModel.class, new AQUtil.ObjectCallback<NotPayModel>() {
            @Override
            public void onSuccess(NotPayModel result) {
                showPayReminder(result);
            }

            @Override
            public void onError(int status, String errorMsg) {
                // A failed request is handled like a zero count, so the banner is hidden rather
                // than left in its earlier state.
                showPayReminder(null);
            }
        });

    }

    /**
     * Hides the banner when results is null or the agent-reward count is zero or less. Otherwise
     * it puts the count into the message (a count of 3 reads as 3 unpaid fees), shows the banner
     * and sets the close button to hide it. The listener is set again on each visible call.
     */
    private void showPayReminder(NotPayModel results) {
        if (results==null||results.getNoPayAgentReward() <= 0) {
            llHint.setVisibility(View.GONE);
        } else {
            tvHintContent.setText("您有" + results.getNoPayAgentReward() + "笔悬赏费未支付，请及时支付，以免影响您的正常业务");
            llHint.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llHint.setVisibility(View.GONE);
                }
            });
        }
    }
    private View createTabView(String text) {
        // Inflated with no parent, so the TabWidget supplies layout params when the TabHost
        // attaches it as a tab indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab_indicator_top, null);
        TextView tvTab = (TextView) view.findViewById(R.id.tv_tab);
        tvTab.setText(text);
        return view;
    }
}
