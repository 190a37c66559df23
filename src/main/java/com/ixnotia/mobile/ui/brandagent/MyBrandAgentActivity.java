/*
 * Lists the user's brands as tabs and shows an AgentDistributorFragment for the selected brand.
 * initViews reads the scope from the intent and wires up the tab listener. initData3 requests the
 * brand list, and populateTabs rebuilds the tabs from it and selects the first one, which makes
 * the listener load that brand's fragment. brands is shared by the listener and the pager adapter,
 * so tab positions index into it.
 */
package com.ixnotia.mobile.ui.brandagent;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.brandagent.model.MyBrandShopModel;
import com.ixnotia.mobile.ui.brandagent.shop.AgentDistributorFragment;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBrandAgentActivity extends BaseAQActivity {

    public static final String EXTRA_SCOPE = "scope";
    private TabLayout tabLayout;
    private BrandPagerAdapter pagerAdapter;
    private List<MyBrandShopModel> brands = new ArrayList<>();
    /**
     * -1 when the intent has no EXTRA_SCOPE. It picks the title, hides the tabs in populateTabs
     * when it is 8, and is passed on to each fragment.
     */
    private int scope = -1;

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        return new AQUtil.RequestInfo(ApiUrls.MY_BRAND_SHOPS, params);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.activity_distributors, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        scope = getIntent().getIntExtra(EXTRA_SCOPE, -1);
        // Only scopes 8, 4 and 1 through 3 set a title; any other value, including the default -1,
        // leaves the title unchanged.
        if (scope == 8) {
            setTitle("城主管理");
        } else if(scope == 4) {
            setTitle("城主候选人管理");
        } else if(scope >= 1 && scope <= 3) {
            setTitle("代理商管理");
        }
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Bundle bundle = new Bundle();
                // Each selection replaces the fragment under the same tag with one built from that
                // brand's user id and the current scope.
                bundle.putInt("brand_wid", brands.get(tab.getPosition()).getUserId());
                bundle.putInt("scope", scope);
                FragmentUtil.showFragmentByClass(MyBrandAgentActivity.this, getSupportFragmentManager(), R.id.ll_fragment_container, AgentDistributorFragment.class, bundle, "duckManagementfragment");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Because reselection delegates to onTabSelected, calling select() on a tab that
                // is already selected still shows its fragment.
                onTabSelected(tab);
            }
        });
    }

    @Override
    protected void initData3() {
        AQUtil.RequestInfo requestInfo = getRequestParams();
        AQUtil.requestList(aQuery, requestInfo, MyBrandShopModel.class,  new AQUtil.ListCallback() {
            @Override
            public void onSuccess(List data, PagingInfo pagingInfo) {
                // Replaces the list instead of appending, so a repeated request leaves one tab per
                // returned brand.
                brands.clear();
                brands.addAll(data);
                populateTabs();
            }

            @Override
            public void onError(int msg, String text) {
                Toast.makeText(MyBrandAgentActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void populateTabs(){
        tabLayout.setVisibility(View.GONE);
        pagerAdapter = new BrandPagerAdapter(getSupportFragmentManager());
        // The adapter supplies only the tab count and titles through setTabsFromPagerAdapter; no
        // pager is attached to it here.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // With scope 8 the tabs stay hidden, but the first brand is still selected below, so its
        // fragment is shown.
        if(scope == 8) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        // With no brands, no tab is selected and no fragment is shown.
        if(brands.size() > 0) {
            tabLayout.getTabAt(0).select();
        }

    }

    private class BrandPagerAdapter extends FragmentPagerAdapter {

        public BrandPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return brands.get(position).getBrandName();
        }
    }
}
