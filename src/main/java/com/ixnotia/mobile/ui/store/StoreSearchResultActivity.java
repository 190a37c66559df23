/*
 * Shows the search results for one seller's store as three tabs, each a StoreWebFragment that
 * loads a web page. Each page's URL is built from the shop, the search text and the app ticket.
 * initViews reads the intent (tab index, keyword, optional search content, shop JSON), shows the
 * keyword in a disabled search box and then builds the tabs in initTabs. Switching tabs updates
 * currentTab, bolds the chosen label and loads a freshly built URL into that tab's fragment. The
 * label TextViews captured by createTabIndicator are the ones setTabBold later changes.
 */
package com.ixnotia.mobile.ui.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.mainpage.tab.TabManager;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.fragment.StoreWebFragment;
import com.ixnotia.mobile.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.regex.Matcher;

/**
 * 卖家店铺搜索结果集
 */
public class StoreSearchResultActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TabHost tabHost;
    private TabManager tabAdapter;
    /**
     * Index of the selected tab: 0 is retail, 1 is area and 2 is agent. It is set from
     * "type_select" and updated on each tab change.
     */
    private int currentTab;

    private LinearLayout backLayout;
    private TextView retailTab, areaTab, agentTab;
    private EditText searchEdit;

    protected LayoutInflater inflater;

    // 跳转相关参数
    private WeiShop shop;
    /**
     * keyword is the text shown in the box, and searchContent is the text that goes into the URLs,
     * falling back to keyword.
     */
    private String keyword, searchContent;

    // Tag
    public static final String TAB_RETAIL = "tab_retail";
    public static final String TAB_AREA = "tab_area";
    public static final String TAB_AGENT = "tab_agent";

    public static final String EXTRA_SEARCH_CONTENT = "search_content";

    private int pendingTab = 0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_search_result, container,
                false);
    }

    @Override
    protected void initViews() {
        // A missing "type_select" gives 0, so the retail tab opens.
        currentTab = getIntent().getIntExtra("type_select", 0);
        keyword = getIntent().getStringExtra("data");
        if (getIntent() != null) {
            searchContent = getIntent().getStringExtra(EXTRA_SEARCH_CONTENT);
            // The shop arrives as a JSON string parsed with fastjson. Its user id fills weiid in
            // every URL, and its name becomes the title when it is non-empty.
            shop = JSON.parseObject(getIntent().getStringExtra("weishop"),
                    WeiShop.class);
        }

        if (!TextUtils.isEmpty(shop.getShopName()))
            setTitle(shop.getShopName());

        // Example: started from StoreSearchActivity with data "shoes" and no search_content extra,
        // every tab's URL searches for "shoes".
        if (TextUtils.isEmpty(searchContent) && !TextUtils.isEmpty(keyword)) {
            searchContent = keyword;
        }

        backLayout = (LinearLayout) findViewById(R.id.ll_linearlayout);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setText(keyword);
        // The box only displays the query; tapping the back layout finishes this screen.
        searchEdit.setEnabled(false);

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initTabs();
    }

    private void initTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabAdapter = new TabManager(this, getSupportFragmentManager(), tabHost, android.R.id.tabcontent) {

            @Override
            public void onTabChanged(String tabId) {
                super.onTabChanged(tabId);

                // The fragment is fetched by tab id and cast to StoreWebFragment, which holds
                // because initTabs adds all three tabs with that class.
                StoreWebFragment mWeb = (StoreWebFragment) tabAdapter.getFragment(tabId);
                if (tabId.equals(TAB_RETAIL)) {
                    currentTab = 0;
                    setTabBold(true, false, false);
                    mWeb.loadPage(buildUrl(TAB_RETAIL));
                } else if (tabId.equals(TAB_AREA)) {
                    currentTab = 1;
                    setTabBold(false, true, false);
                    mWeb.loadPage(buildUrl(TAB_AREA));
                } else if (tabId.equals(TAB_AGENT)) {
                    currentTab = 2;
                    setTabBold(false, false, true);
                    mWeb.loadPage(buildUrl(TAB_AGENT));
                }
            }
        };

        // 添加标签前先把当前标签置为0
        try {
            // Setting TabHost's private mCurrentTab to 0 stops addTab from selecting tab 0 by
            // itself, which it does while mCurrentTab is -1. Without this, onTabChanged would run
            // before the other tabs exist. If the reflection fails, the exception is printed and
            // setup goes on with TabHost's normal behaviour.
            Field f = tabHost.getClass().getDeclaredField("mCurrentTab");
            f.setAccessible(true);
            f.setInt(tabHost, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle retailTabArgs = new Bundle();
        // Each tab's first URL goes into its fragment arguments under "url". onTabChanged later
        // loads a newly built URL into the same fragment.
        retailTabArgs.putString("url", buildUrl(TAB_RETAIL));
        tabAdapter.addTab(tabHost.newTabSpec(TAB_RETAIL).setIndicator(createTabIndicator("零售区")),
                StoreWebFragment.class, retailTabArgs);

        Bundle areaTabArgs = new Bundle();
        areaTabArgs.putString("url", buildUrl(TAB_AREA));
        tabAdapter.addTab(tabHost.newTabSpec(TAB_AREA).setIndicator(createTabIndicator("落地店进货区")),
                StoreWebFragment.class, areaTabArgs);

        Bundle agentTabArgs = new Bundle();
        agentTabArgs.putString("url", buildUrl(TAB_AGENT));
        tabAdapter.addTab(tabHost.newTabSpec(TAB_AGENT).setIndicator(createTabIndicator("代理商进货区")),
                StoreWebFragment.class, agentTabArgs);

        // 重置为-1,使setCurrentTab一定触发切换回调
        try {
            Field f = tabHost.getClass().getDeclaredField("mCurrentTab");
            f.setAccessible(true);
            // TabHost.setCurrentTab returns early when the index equals mCurrentTab. With -1 here,
            // the call below always counts as a change, so onTabChanged runs even for tab 0 and
            // applies the first page load, the bold label and currentTab.
            f.setInt(tabHost, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tabHost.setCurrentTab(currentTab);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    // 标签
    private View createTabIndicator(String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_cloud_product_tag, null);
        // The label text decides which field keeps the TextView; any text other than the first two
        // labels is stored as agentTab.
        if (text.equals("零售区")) {
            retailTab = (TextView) view.findViewById(R.id.tv_tab);
            retailTab.setText(text);
        } else if (text.equals("落地店进货区")) {
            areaTab = (TextView) view.findViewById(R.id.tv_tab);
            areaTab.setText(text);
        } else {
            agentTab = (TextView) view.findViewById(R.id.tv_tab);
            agentTab.setText(text);
        }
        return view;
    }

    // 改变tab字体
    private void setTabBold(boolean isRetailState, boolean isAreaState, boolean isAgentState) {
        // retailTab is assigned when the first tab is added, before the first tab change runs. The
        // other two labels are checked for null.
        retailTab.getPaint().setFakeBoldText(isRetailState);
        if (areaTab != null) {
            areaTab.getPaint().setFakeBoldText(isAreaState);
        }
        if (agentTab != null) {
            agentTab.getPaint().setFakeBoldText(isAgentState);
        }
    }

    private String buildUrl(String tabTag) {
        String url = "";
        if (tabTag.equals(TAB_RETAIL)) {
            url = "http://m.shop.example/v5/shop/prolist?tiket={tiket}&pagetype=DP_5_0&weiid={weiid}&classid={classid}&class2id={class2id}&keyword={keyword}";
            // The retail page's two category placeholders are left empty in this search, giving
            // "classid=&class2id=".
            url = url.replaceAll("\\{classid\\}", "");
            url = url.replaceAll("\\{class2id\\}", "");
        } else if (tabTag.equals(TAB_AREA)) {
            url = "http://m.shop.example/v5/pph/jhlist?weiid={weiid}&type=4&shoptype=2&keyword={keyword}&tiket={tiket}";
        } else if (tabTag.equals(TAB_AGENT)) {
            url = "http://m.shop.example/v5/pph/jhlist?weiid={weiid}&type=4&shoptype=1&keyword={keyword}&tiket={tiket}";
        }
        url = url.replaceAll("\\{weiid\\}", "" + shop.getUserId());
        // searchContent is first URL-encoded as UTF-8 (a space becomes "+"), and quoteReplacement
        // makes replaceAll take any $ or \ literally. A tag other than the three constants leaves
        // url as "", and every replacement then returns "".
        url = url.replaceAll("\\{keyword\\}", Matcher.quoteReplacement(encodeParam(searchContent)));
        url = url.replaceAll("\\{tiket\\}", AppContext.getInstance().getTicket());
        // The logged copy has the tiket value replaced by asterisks, while the returned URL keeps
        // the real ticket.
        LogUtils.error("storesearchresult", url.replaceAll("tiket=[^&]*", "tiket=***"));

        return url;
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
