/*
 * Shows a shop's goods split into retail, area and agent sections, each a StoreWebFragment in a
 * TabHost; the agent section is left out when EXTRA_IS_AGENT is true. A scrollable row of category
 * chips sits above the sections. initFindView reads the arguments and creates the TabManager;
 * initData then requests the shop's categories. Only a successful response builds the chips and
 * then the section tabs, so a failed request leaves the screen with neither. Tab changes update
 * selectedTab and restyle the chips, and selecting a chip reloads the current section's page with
 * that chip's category id.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.mainpage.tab.TabManager;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreSearchActivity;
import com.ixnotia.mobile.ui.store.model.ShopCategoryModel;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UrlConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreCategoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Intent extra key that carries selectedTab to the search screen.
     */
    public static final String TYPE_SELECT = "type_select";
    public static final String TAB_RETAIL = "tab_retail";
    public static final String TAB_AREA = "tab_area";
    public static final String TAB_AGENT = "tab_agent";

    /**
     * Argument key; when it is true, setupTabs leaves out the agent section.
     */
    public static final String EXTRA_IS_AGENT = "extra_isagent";

    private AQuery aQuery;
    private LayoutInflater inflater;

    private WeiShop shop;
    private boolean isAgent;
    /**
     * Index of the visible section (0 retail, 1 area, 2 agent), matching the order tabs are added;
     * it starts from the extra_select_tab argument.
     */
    private int selectedTab;

    private LinearLayout searchBar;
    private TabHost tabHost;
    private TabManager tabAdapter;
    private TabLayout tabLayout;
    private TextView retailTab, areaTab, agentTab;
    /**
     * Every chip label made by createChildTab; setChildBackgrounds restyles them all together.
     */
    private List<TextView> childTabs = new ArrayList<>();

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        aQuery = new AQuery(getActivity());
        shop = JSON.parseObject(getArguments().getString("weishop"), WeiShop.class);
        isAgent = getArguments().getBoolean(EXTRA_IS_AGENT, false);
        selectedTab = getArguments().getInt("extra_select_tab", 0);
        searchBar = (LinearLayout) view.findViewById(R.id.ll_search);
        searchBar.setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();
        // onTabChanged keeps selectedTab and the chip backgrounds in step with the section; a tab
        // id outside the three leaves both unchanged.
        tabAdapter = new TabManager(getActivity(), getChildFragmentManager(), tabHost, android.R.id.tabcontent) {
            @Override
            public void onTabChanged(String tabId) {
                super.onTabChanged(tabId);
                if(tabId.equals(TAB_RETAIL)){
                    selectedTab = 0;
                    setChildBackgrounds(true, false, false);
                } else if(tabId.equals(TAB_AREA)){
                    selectedTab = 1;
                    setChildBackgrounds(false, true, false);
                }else if(tabId.equals(TAB_AGENT)){
                    selectedTab = 2;
                    setChildBackgrounds(false, false, true);
                }
            }
        };
    }

    /**
     * Adds two or three section tabs, each starting on its category page with class id "0", then
     * selects selectedTab.
     */
    private void setupTabs() {
        // Reset the private current tab so that adding tabs does not trigger a tab change
        try {
            Field f = tabHost.getClass().getDeclaredField("mCurrentTab");
            f.setAccessible(true);
            f.setInt(tabHost, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle argsRetail = new Bundle();
        argsRetail.putString("url", buildCategoryUrl(TAB_RETAIL, "0"));
        tabAdapter.addTab(tabHost.newTabSpec(TAB_RETAIL).setIndicator(createTabView("零售区")), StoreWebFragment.class, argsRetail);
        Bundle argsArea = new Bundle();
        argsArea.putString("url", buildCategoryUrl(TAB_AREA, "0"));
        tabAdapter.addTab(tabHost.newTabSpec(TAB_AREA).setIndicator(createTabView("落地区")), StoreWebFragment.class, argsArea);
        if(!isAgent) {
            Bundle argsAgent = new Bundle();
            argsAgent.putString("url", buildCategoryUrl(TAB_AGENT, "0"));
            tabAdapter.addTab(tabHost.newTabSpec(TAB_AGENT).setIndicator(createTabView("代理区")), StoreWebFragment.class, argsAgent);
        }
        // Storing -1 makes the following setCurrentTab differ from the stored index, so the switch
        // and onTabChanged run even when selectedTab is 0.
        try {
            Field f = tabHost.getClass().getDeclaredField("mCurrentTab");
            f.setAccessible(true);
            f.setInt(tabHost, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabHost.setCurrentTab(selectedTab);
    }

    @Override
    protected void initData() {
        super.initData();
        loadCategories();
    }

    /**
     * Categories from the last successful response; chip tags index into this list.
     */
    private ArrayList<ShopCategoryModel> categories;

    private void loadCategories() {
        Map<String, String> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("parentId", "0");
        params.put("shopWeiId", "" + shop.getUserId());
        aQuery.ajax(ApiUrls.GET_SHOP_CATEGORY, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, json, status);
                // Any other status or a failed parse leaves categories unset and builds nothing,
                // so setupTabs is never reached.
                if (response != null && response.getStatus() == 1) {
                    categories = (ArrayList<ShopCategoryModel>) JSON.parseArray(response.getResult(), ShopCategoryModel.class);
                    buildCategoryTabs();
                }
            }
        });
    }

    private void buildCategoryTabs() {
        // The first chip is tagged -1 and selected before any listener exists, so it loads no
        // page; the section pages already start with class id "0", the same id -1 maps to.
        tabLayout.addTab(tabLayout.newTab().setCustomView(createChildTab("全部")).setTag(-1), true);
        if (categories != null && categories.size() > 0) {
            for (int i = 0; categories.size() > i; i++) {
                if (i == 0) {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createChildTab(categories.get(i).className)).setTag(i), false);
                } else {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createChildTab(categories.get(i).className)).setTag(i), false);
                }
                // The listener is installed inside the loop, so with no categories the chip row
                // gets no listener at all.
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int position = (Integer) tab.getTag();
                        StoreWebFragment fragment;
                        String tabTag;
                        // Picks the section fragment from selectedTab; any value other than 0 or 1
                        // falls through to the agent tab.
                        if(selectedTab == 0){
                            tabTag = TAB_RETAIL;
                            fragment = (StoreWebFragment) tabAdapter.getFragment(TAB_RETAIL);
                        }
                        else if(selectedTab == 1){
                            tabTag = TAB_AREA;
                            fragment = (StoreWebFragment) tabAdapter.getFragment(TAB_AREA);
                        }else{
                            tabTag = TAB_AGENT;
                            fragment = (StoreWebFragment) tabAdapter.getFragment(TAB_AGENT);
                        }
                        // Tag -1 reloads the section with class id "0"; any other tag is an index
                        // into categories, whose classId is used.
                        if (position != -1) {
                            fragment.loadPage(buildCategoryUrl(tabTag, categories.get(position).classId));
                        } else {
                            fragment.loadPage(buildCategoryUrl(tabTag, "0"));
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }
        // Section tabs are added after the chips so the tab switch in setupTabs can style chips
        // that already exist.
        setupTabs();
    }

    @Override
    public void onClick(View v) {
        // The search screen receives the shop JSON and the visible section index.
        if (v.equals(searchBar)) {
            Intent intent = new Intent(getActivity(), StoreSearchActivity.class);
            intent.putExtra("weishop", JSON.toJSONString(shop));
            intent.putExtra(TYPE_SELECT, selectedTab);
            startActivity(intent);
        }
    }

    private View createHeaderTab(String text){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop_categroy_tag, null);
        if(text.equals("零售区")){
            retailTab = (TextView) view.findViewById(R.id.tv_tab);
            retailTab.setText(text);
        }else if(text.equals("落地区")){
            areaTab = (TextView) view.findViewById(R.id.tv_tab);
            areaTab.setText(text);
        }else{
            agentTab = (TextView) view.findViewById(R.id.tv_tab);
            agentTab.setText(text);
        }
        return view;
    }

    /**
     * Inflates the indicator layout that matches the label and keeps its TextView in the matching
     * field; any label other than the retail and area ones gets the agent layout.
     */
    private View createTabView(String text) {
        View view;
        if(text.equals("零售区")){
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_store_categroy_retail_tag, null);
            retailTab = (TextView) view.findViewById(R.id.tv_tab);
            retailTab.setText(text);
        }else if(text.equals("落地区")){
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_store_categroy_area_tag, null);
            areaTab = (TextView) view.findViewById(R.id.tv_tab);
            areaTab.setText(text);
        }else{
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_store_categroy_agent_tag, null);
            agentTab = (TextView) view.findViewById(R.id.tv_tab);
            agentTab.setText(text);
        }

        return view;
    }

    private void setBoldTitles(boolean isRetail, boolean isArea, boolean isAgent){
        retailTab.getPaint().setFakeBoldText(isRetail);
        if(areaTab != null){
            areaTab.getPaint().setFakeBoldText(isArea);
        }
        if(agentTab != null){
            agentTab.getPaint().setFakeBoldText(isAgent);
        }
    }

    /**
     * Each chip goes into childTabs so later section switches restyle it.
     */
    private View createChildTab(String text){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_store_categroy_child_tag, null);
        TextView tab = (TextView) view.findViewById(R.id.tv_tabs);
        tab.setText(text);
        if(childTabs != null){
            childTabs.add(tab);
        }
        return view;
    }

    /**
     * The first true flag picks the drawable; with all flags false the id stays 0, which clears
     * every chip's background.
     */
    private void setChildBackgrounds(boolean isRetail, boolean isArea, boolean isAgent){
        int background = 0;
        if(isRetail){
            background = R.drawable.bg_store_categroy_child_retail;
        }else if(isArea){
            background = R.drawable.bg_store_categroy_child_tag;
        }else if(isAgent){
            background = R.drawable.bg_store_categroy_child_agent;
        }
        for(TextView tab : childTabs){
            tab.setBackgroundResource(background);
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Keeps the inflater in a field; attachToRoot false leaves attaching the view to the
        // caller.
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_store_category, container, false);
    }

    /**
     * The retail template takes classId in {classid}, the area and agent templates take it in
     * {class1}, and any weiid=... query value becomes the shop user id. Example:
     * "p?weiid=x&c={class1}" with classId "12" and user id 7 gives "p?weiid=7&c=12".
     */
    private String buildCategoryUrl(String tabTag, String classId) {
        String url;
        if(tabTag.equals(TAB_RETAIL)){
            url = UrlConfig.getUrl(getActivity(), "OKWWAPURL_SHOP_RETAIL")
                    .replaceAll("\\{classid\\}", classId)
                    .replaceAll("(weiid=[^&]*)", "weiid=" + shop.getUserId());
        }else{
            url = tabTag.equals(TAB_AREA) ? UrlConfig.getUrl(getActivity(), "OKWWAPURL_SHOP_STORE") : UrlConfig.getUrl(getActivity(), "OKWWAPURL_SHOP_AGENT");
            url = url.replaceAll("\\{class1\\}", classId)
                    .replaceAll("(weiid=[^&]*)", "weiid=" + shop.getUserId());
        }
        LogUtils.error("url", url);
        return url;
    }

}
