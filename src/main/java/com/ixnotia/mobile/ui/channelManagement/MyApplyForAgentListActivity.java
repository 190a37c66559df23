/*
 * Shows the signed-in user's agent applications as four status tabs, or a prompt to apply when
 * there are none. initViews hides both the tab host and the empty layout, then requestApplyStatus
 * asks the list endpoint for a single record across all statuses only to learn the total count. A
 * positive count makes showTabs add one DownstreamAgentFragment per status code, passing the code
 * in its bundle. A zero count or any error shows the empty layout instead. The tab chosen by the
 * EXTRA_TYPE extra is selected only after the tabs exist.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.TabPagerAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.channelManagement.fragment.DownstreamAgentFragment;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 我的代理申请列表
 */
public class MyApplyForAgentListActivity extends BaseAQActivity {
    /**
     * Intent extra holding the index of the tab to open first; 0, the all-statuses tab, when
     * absent.
     */
    public static final String EXTRA_TYPE = "extra_type";

    /**
     * Tags of the four tab specs, one per application status filter.
     */
    private static final String TAB_ALL = "tab_all";
    private static final String TAB_WAITAUDIT = "tab_waitaudit";
    private static final String TAB_PASSED = "tab_passed";
    private static final String TAB_NOPASS = "tab_nopass";

    TabPagerAdapter tabAdapter;
    ViewPager pager;
    private TabHost tabHost;
    private int initialTab;
    private LoadingDialog loadingDialog;

    private LinearLayout emptyLayout;
    private TextView emptyHintView;
    private TextView emptyLinkView;
    private PagingInfo pagingInfo;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_common_tab_ch);
    }

    @Override
    protected void initViews() {
        super.initViews();

        loadingDialog = new LoadingDialog(this);

        // Read now but applied at the end of showTabs, because setCurrentTab needs the tabs to be
        // added first.
        initialTab = getIntent().getIntExtra(EXTRA_TYPE, 0);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        pager = (ViewPager) findViewById(R.id.pager1);
        // Keeps up to two pages on each side of the visible one alive, so with four tabs at most
        // one page is ever torn down, such as page 3 while page 0 is shown.
        pager.setOffscreenPageLimit(2);

        tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabHost, pager);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyHintView = (TextView) findViewById(R.id.tv_empty_hint);
        emptyLinkView = (TextView) findViewById(R.id.tv_empty_link);

        // Both views stay hidden until the count request answers, so neither one shows before the
        // outcome is known.
        emptyLayout.setVisibility(View.GONE);
        tabHost.setVisibility(View.GONE);
        requestApplyStatus();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // Returns no request model; the only request on this screen is built in
        // requestApplyStatus.
        return null;
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        tabHost.setVisibility(View.GONE);

        emptyHintView.setText("您还没有提交过代理申请，");
        emptyLinkView.setText("去申请成为代理；");
        emptyLinkView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplyForAgentListActivity.this, HomePageCloudGoodsActivity.class);
                // Passes 2 as type_select; the store-application list sends 1 to the same screen.
                intent.putExtra("type_select", 2);
                startActivity(intent);
            }
        });
    }

    private void requestApplyStatus() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // One record on page one is enough, since only the paging total is read from the reply.
        // Status -1 asks across all statuses, the same code the All tab uses.
        params.put("pageSize", 1);
        params.put("pageIndex", 1);
        params.put("status", -1);

        request(new AQUtil.RequestModel(ApiUrls.MY_AGENT_APPLY_LIST, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Example: a total of 3 builds the tabs, and a total of 0 shows the empty prompt.
                // The loading dialog is closed on both paths.
                pagingInfo = response.getPagingInfo();
                if(pagingInfo.getTotalCount() > 0) {
                    showTabs();
                } else {
                    showEmptyView();
                }
                loadingDialog.cancel();
            }

            @Override
            public void onError(int errno, String errmsg) {
                // A failed count request is treated the same as having no applications.
                showEmptyView();
                loadingDialog.cancel();
            }
        });

    }

    /**
     * Called only from the success callback of the single count request, so the four tabs are
     * added once per activity.
     */
    private void showTabs() {
        emptyLayout.setVisibility(View.GONE);
        tabHost.setVisibility(View.VISIBLE);

        Bundle bundle;

        bundle = new Bundle();
        // Status codes -1, 0, 1 and 2 go to the all, awaiting-review, passed and not-passed tabs
        // in that order; each fragment gets its filter under the key status.
        bundle.putInt("status", -1);
        tabAdapter.addTab(tabHost.newTabSpec(TAB_ALL).setIndicator(createTabIndicator("全部")),
                DownstreamAgentFragment.class, bundle);

        bundle = new Bundle();
        bundle.putInt("status", 0);//待审核
        tabAdapter.addTab(tabHost.newTabSpec(TAB_WAITAUDIT).setIndicator(createTabIndicator("待审核")),
                DownstreamAgentFragment.class, bundle);

        bundle = new Bundle();
        bundle.putInt("status", 1);
        tabAdapter.addTab(tabHost.newTabSpec(TAB_PASSED).setIndicator(createTabIndicator("已通过")),
                DownstreamAgentFragment.class, bundle);

        bundle = new Bundle();
        bundle.putInt("status", 2);
        tabAdapter.addTab(tabHost.newTabSpec(TAB_NOPASS).setIndicator(createTabIndicator("未通过")),
                DownstreamAgentFragment.class, bundle);

        tabHost.setCurrentTab(initialTab);
    }

    /**
     * Inflates a fresh indicator view for each tab and sets the given title on it.
     */
    private View createTabIndicator(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab_indicator_top, null);
        ((TextView) view.findViewById(R.id.tv_tab)).setText(title);
        return view;
    }
}
