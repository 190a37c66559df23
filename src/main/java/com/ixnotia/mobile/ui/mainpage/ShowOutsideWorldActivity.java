/*
 * Shows a row of text tabs above a content area, with each tab backed by its own WebPageFragment.
 * The tab list comes from a saved JSON setting, or from four default tabs when that setting is
 * missing or yields nothing. Only the first fragment is added at start; the others are added the
 * first time their tab is clicked and reloaded on later visits. Pull-to-refresh is enabled only
 * while the current page is scrolled to the top. The last tab shows the attention count badge, and
 * broadcasts can refresh that badge or run a reload script in the visible page.
 */
package com.ixnotia.mobile.ui.mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.api.ApiConstants;
import com.ixnotia.mobile.fragment.WebPageFragment;
import com.ixnotia.mobile.model.HomePageTabModel;
import com.ixnotia.mobile.ui.mainpage.fragment.AttentionFragment;
import com.ixnotia.mobile.utils.ConfigUtils;
import com.ixnotia.mobile.utils.SettingUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowOutsideWorldActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private LinearLayout tabLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebPageFragment currentFragment;

    /**
     * tabModels, fragments and the child views of tabLayout are parallel by index. Each tab view
     * is also tagged with its model's typeId so it can be found with findViewWithTag.
     */
    private ArrayList<HomePageTabModel> tabModels = null;
    private ArrayList<WebPageFragment> fragments = null;
    private ImageView logoImage;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_see_outside_world);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tabLayout = (LinearLayout) findViewById(R.id.ll_tabs);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        if (swipeRefreshLayout != null) {
            ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // pull-to-refresh is only enabled while the page is at the top
                    if ((int) currentFragment.getWebViewScrollY() == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            };
            swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        }
        registerAction("com.ixnotia.mobile.action.REFRESH_DATA");
        registerAction("extra_refresh_attention_num");
    }

    @Override
    protected void initData() {
        super.initData();
        String commonUserTabsStr = SettingUtils.get(this, "extra_common_user_tabs", String.class);
        if (commonUserTabsStr != null) {
            JSONArray userTabs = null;
            try {
                // The list is created before the loop, so a JSONException partway through keeps
                // the tabs parsed up to that point. Only JSONException is caught; a non-numeric
                // typeId throws out of this method.
                userTabs = new JSONArray(commonUserTabsStr);
                tabModels = new ArrayList<>();
                for (int i = 0; i < userTabs.length(); i++) {
                    JSONObject tab = (JSONObject) userTabs.get(i);
                    String tName = tab.getString("name");
                    String typeIdStr = tab.getString("typeId");
                    HomePageTabModel model = new HomePageTabModel(Integer.parseInt(typeIdStr), tName);
                    tabModels.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With the defaults, typeId 4 is last, so it is the tab that carries the attention badge.
        if (tabModels == null || tabModels.size() == 0) {   //如果返回的tabModel为空，则设置默认的编号1～4
            tabModels = new ArrayList<>();
            HomePageTabModel model1 = new HomePageTabModel(1, "7天");
            HomePageTabModel model2 = new HomePageTabModel(2, "今日");
            HomePageTabModel model3 = new HomePageTabModel(3, "30天");
            HomePageTabModel model4 = new HomePageTabModel(4, "关注");
            tabModels.add(model1);
            tabModels.add(model2);
            tabModels.add(model3);
            tabModels.add(model4);
        }
        // The tab views must exist first, because updateUnreadBadge finds the last tab by its tag.
        createTabViews();
        updateUnreadBadge();
        fragments = new ArrayList<>();
        for (HomePageTabModel model : tabModels) {   //生成fragment实例
            // One empty fragment is created per tab so its index matches the tab position used in
            // switchTab.
            fragments.add(new WebPageFragment());
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_content, fragments.get(0));    //添加一个fragment
        fragmentTransaction.commit();//提交事物
        currentFragment = fragments.get(0);
        Bundle bundle = new Bundle();
        // The first tab's URL is the config template filled in with the first model's typeId.
        bundle.putString("url", buildTabUrl(tabModels.get(0).typeId));
        currentFragment.setArguments(bundle);
    }

    public void updateUnreadBadge() {
        int num = AttentionFragment.attentionCount;
        // The badge always belongs to the last tab. Its view is found by the last model's typeId;
        // the Integer tag matches the boxed int through equals.
        TextView tvAttentionNum = (TextView) tabLayout.findViewWithTag(tabModels.get(tabModels.size() - 1).typeId).findViewById(R.id.tv_nums);
        // For example, a count of 3 shows "3", while a count of 0 or below hides the badge.
        if (num > 0) {
            tvAttentionNum.setText(num + "");
            tvAttentionNum.setVisibility(View.VISIBLE);
        } else {
            tvAttentionNum.setVisibility(View.GONE);
        }
    }

    private void createTabViews() {
        // With weightSum equal to the tab count and each view at weight 1, the tabs share the
        // width evenly, so 4 tabs take a quarter each. The single params object is shared by every
        // tab view.
        tabLayout.setWeightSum(tabModels.size());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        for (HomePageTabModel model : tabModels) {
            View tabView = View.inflate(this, R.layout.item_homepage_tab, null);
            tabView.setLayoutParams(params);
            TextView tvTabName = (TextView) tabView.findViewById(R.id.tv_tab_name);
            tvTabName.setText(model.name);
            tabView.setTag(model.typeId);
            tabView.setOnClickListener(this);
            tabLayout.addView(tabView);
        }
        tabLayout.findViewWithTag(tabModels.get(0).typeId).findViewById(R.id.v_line).setVisibility(View.VISIBLE);
        ((TextView) tabLayout.findViewWithTag(tabModels.get(0).typeId).findViewById(R.id.tv_tab_name))
                .setTextColor(getResources().getColor(R.color.bar_red));
    }

    @Override
    public void onClick(View v) {
        int position = 0;
        // Every tab is reset to the unselected colour with its underline hidden. The clicked tab's
        // index is found by identity and stays 0 if no child matches.
        for (int k = 0; k < tabModels.size(); k++) {
            tabLayout.getChildAt(k).findViewById(R.id.v_line).setVisibility(View.GONE);
            ((TextView) tabLayout.getChildAt(k).findViewById(R.id.tv_tab_name)).setTextColor(getResources().getColor(R.color.found_text_color));
            if (tabLayout.getChildAt(k) == v) {
                position = k;
            }
        }
        v.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
        TextView attentionNum = (TextView) tabLayout.findViewWithTag(tabModels.get(tabModels.size() - 1).typeId).findViewById(R.id.tv_nums);
        // Opening the last tab while its badge is visible counts as reading it, so the badge is
        // hidden and the shared static count is reset to 0.
        if (position == tabModels.size() - 1 && attentionNum.getVisibility() == View.VISIBLE) {
            attentionNum.setVisibility(View.GONE);
            AttentionFragment.attentionCount = 0;
        }
        ((TextView) v.findViewById(R.id.tv_tab_name)).setTextColor(getResources().getColor(R.color.bar_red));
        switchTab((Integer) v.getTag(), position);
    }

    public void switchTab(int typeId, int position) {
        WebPageFragment nextFragment = fragments.get(position);
        if (nextFragment == null) {
            nextFragment = new WebPageFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = fm.beginTransaction();
        currentFragment.onPause(); // 暂停当前tab
        // A fragment that is already added is only refreshed. A new one is added and given its URL
        // from the clicked position's typeId.
        if (nextFragment.isAdded()) {
            nextFragment.refresh();
        } else {
            mFragmentTransaction.add(R.id.fl_content, nextFragment); // 添加tab
            Bundle bundle = new Bundle();
            bundle.putString("url", buildTabUrl(tabModels.get(position).typeId));
            nextFragment.setArguments(bundle);
        }
        mFragmentTransaction.hide(currentFragment); // 隐藏当前的tab
        mFragmentTransaction.show(nextFragment); // 显示目标tab
        mFragmentTransaction.commit();
        currentFragment = nextFragment;
        // This listener replaces any earlier one. It stops the refresh spinner, which is turned on
        // below, once loading reaches 90 percent.
        currentFragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 90) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onCloseWindow(WebView view) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });
        swipeRefreshLayout.setRefreshing(true);
    }


    @Override
    public void onRefresh() {
        currentFragment.refresh();
        // Unlike the listener set in switchTab, this one waits for 100 percent before stopping the
        // spinner. It stays in place until the next tab switch.
        currentFragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onCloseWindow(WebView view) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
    }


    private String buildTabUrl(int typeId) {
        String template = ConfigUtils.getConfig(this, "URL_NEW_MAINPAGE_URL");
        // replaceAll takes regular expressions, so the braces are escaped, and every occurrence of
        // each placeholder is replaced. For example, "a?t={pagetype}&d={dr}" with typeId 3 becomes
        // "a?t=WDZSY&d=3".
        String url = template.replaceAll("\\{pagetype\\}", "WDZSY").replaceAll("\\{dr\\}", "" + typeId);
        return url;
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.ixnotia.mobile.action.REFRESH_DATA")) {
            // The script runs only when call_url matches RELOAD_LIST_URL. For proid 12 and wid 5
            // it loads "javascript:reloadInList(12,5)"; missing extras default to 0.
            if (ApiConstants.RELOAD_LIST_URL.equalsIgnoreCase(intent.getStringExtra("call_url"))) {
                String jsFunction = "javascript:reloadInList(" + intent.getIntExtra("proid", 0) + ","
                        + intent.getIntExtra("wid", 0) + ")";
                currentFragment.loadUrl(jsFunction);
            }
        } else {
            // Any other action, such as the registered attention-count action, redraws the last
            // tab's badge from AttentionFragment.attentionCount, the same way updateUnreadBadge
            // does.
            int num = AttentionFragment.attentionCount;
            TextView tvAttentionNum = (TextView) tabLayout.findViewWithTag(tabModels.get(tabModels.size() - 1).typeId).findViewById(R.id.tv_nums);
            if (num > 0) {
                tvAttentionNum.setText(num + "");
                tvAttentionNum.setVisibility(View.VISIBLE);
            } else {
                tvAttentionNum.setVisibility(View.GONE);
            }
        }
    }
}
