/*
 * Shows a cloud product special topic as two levels of category navigation above a web page.
 * Loading fetches the topic's top-level categories into tabs and opens the first category's page.
 * It then fetches that category's sub-categories into a flow layout of clickable labels. Tapping a
 * tab or label builds a templated URL and shows a web fragment tagged with the category name.
 * currentCategoryId is both the parent sent with each category request and the switch that tells a
 * response whether it holds top-level or sub-level categories. Scrolling to the bottom asks the
 * page through JavaScript to load more, and a top button scrolls back.
 */
package com.ixnotia.mobile.ui.cloudproduct;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.fragment.AdjustHeightWebFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.cloudproduct.model.TopicCategoryModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.CalculateYDistanceScrollView;
import com.ixnotia.mobile.widget.FlowLayout;
import com.ixnotia.mobile.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudProductSpecialTopicActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CalculateYDistanceScrollView.ScrollListener {
    public static final String EXTRA_TITLE_KEY = "EXTRA_TITLE";
    public static final String EXTRA_ID_KEY = "EXTRA_ID";
    private String topicTitle;
    private String topicId;
    /**
     * Parent id for the next category request: topicId for the top-level fetch, then the selected
     * tab's category id.
     */
    private String currentCategoryId;
    private ArrayList<TopicCategoryModel> categories;
    private LinearLayout contentLayout;
    private TabLayout categoryTabs;
    private FlowLayout itemsLayout;
    private ImageView topButton;
    private CalculateYDistanceScrollView scrollView;
    private MySwipeRefreshLayout refreshLayout;
    private AdjustHeightWebFragment webFragment;
    private String currentUrl;
    /**
     * Sub-categories of the selected tab; label click listeners read it by index at click time, so
     * it must match the labels currently shown.
     */
    private ArrayList<TopicCategoryModel> subCategories = new ArrayList<>();

    @Override
    protected void initViews() {
        super.initViews();
        topicTitle = getIntent().getStringExtra(EXTRA_TITLE_KEY);
        topicId = getIntent().getStringExtra(EXTRA_ID_KEY);
        // Starting equal to topicId makes the first category response take the top-level branch.
        currentCategoryId = topicId;
        setTitle(topicTitle);
        scrollView = (CalculateYDistanceScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.ll_scrollview_child);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
        // Spinner starts 20px above the top and ends at 0dp.
        refreshLayout.setProgressViewOffset(false, -20, DensityUtils.dip2px(this, 0.0F));
        refreshLayout.setOnRefreshListener(this);
        categoryTabs = (TabLayout) findViewById(R.id.product_classify);
        itemsLayout = (FlowLayout) findViewById(R.id.product_items);
        topButton = (ImageView) findViewById(R.id.top);
        topButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // Returns null because this screen issues its own category requests from loadData.
        return null;
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadCategories(0);
    }

    /**
     * The response is classified by currentCategoryId when it arrives, not when it was sent; index
     * is only forwarded to showSubCategories.
     */
    private void loadCategories(final int index) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentId", currentCategoryId);
        params.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestModel(ApiUrls.TOPIC_CATEGORY_LIST, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                if (currentCategoryId.equals(topicId)) {
                    categories = (ArrayList<TopicCategoryModel>) JSON.parseArray(result.getResult(), TopicCategoryModel.class);
                    // A topic with no categories hides both the tab bar and the sub-category area,
                    // and nothing further is requested.
                    if (null == categories || categories.size() <= 0) {
                        categoryTabs.setVisibility(View.GONE);
                        itemsLayout.setVisibility(View.GONE);
                        return;
                    }
                    showCategoryTabs();
                } else {
                    // The old list is cleared and then replaced by the parsed one; a null or empty
                    // result hides the sub-category area.
                    if (null != subCategories) {
                        subCategories.clear();
                    }
                    subCategories = (ArrayList<TopicCategoryModel>) JSON.parseArray(result.getResult(), TopicCategoryModel.class);
                    if (null != subCategories && subCategories.size() > 0) {
                        itemsLayout.setVisibility(View.VISIBLE);
                        showSubCategories(index);
                    } else {
                        itemsLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Failures are ignored, leaving whatever tabs and labels were already shown.
            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    /**
     * 显示分类标签
     */
    private void showCategoryTabs() {
        if (null != categories) {
            for (int i = 0; categories.size() > i; i++) {
                // The first tab is added already selected before the listener is attached, so no
                // onTabSelected fires for it. Its page and sub-categories are therefore loaded
                // directly below.
                if (i == 0) {
                    categoryTabs.addTab(categoryTabs.newTab().setText(categories.get(0).categoryName).setTag(categories.get(0).categoryName), true);
                } else {
                    categoryTabs.addTab(categoryTabs.newTab().setText(categories.get(i).categoryName).setTag(categories.get(i).categoryName), false);
                }
            }

            // Scrollable mode lets any number of category tabs fit the bar.
            categoryTabs.setTabMode(TabLayout.MODE_SCROLLABLE);

            // Tab pages use level 2 with the topic id and the category id as classid.
            HashMap<String, String> params = new HashMap<>();
            params.put("level", "2");
            params.put("teaId", topicId);
            params.put("classid", categories.get(0).categoryId);
            currentUrl = buildUrl(params);
            loadPage(currentUrl, categories.get(0).categoryName);
            // Sets currentCategoryId to the first category so the follow-up request returns its
            // sub-categories.
            selectCategory(0);

            categoryTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // Tabs carry the category name as tag, so the category is found by name; an
                    // unknown name falls back to index 0.
                    String item = (String) tab.getTag();
                    LogUtils.error("onTabSelected", item);
                    int index = indexOfCategory(item);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("level", "2");
                    params.put("teaId", topicId);
                    params.put("classid", categories.get(index).categoryId);
                    String url = buildUrl(params);
                    loadPage(url, item);
                    selectCategory(index);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    LogUtils.error("onTabUnselected", (String) tab.getTag());

                    String item = (String) tab.getTag();
                    // Drops the fragment tagged with the old tab's name so switching tabs does not
                    // stack web pages.
                    FragmentUtil.removeFragment(getSupportFragmentManager(), item);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    LogUtils.error("onTabReselected", (String) tab.getTag());
                }
            });
        }
    }

    /**
     * The id must be set before the request so its response takes the sub-category branch.
     */
    private void selectCategory(int index) {
        currentCategoryId = categories.get(index).categoryId;
        loadCategories(index);
    }

    private void showSubCategories(final int index) {
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
        }
        // Item spacing derives from 20dp: at density 2 that is 40px horizontal padding, a 20px
        // span and 13px vertical padding by integer division.
        int itemPadding = DensityUtils.dip2px(this, 20.0F);
        itemsLayout.setSpan(itemPadding / 2);
        for (int i = 0; i < subCategories.size(); i++) {
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams paramsW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(paramsW);
            textView.setText(subCategories.get(i).categoryName);
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setTextSize(14);
            textView.setPadding(itemPadding, itemPadding / 3, itemPadding, itemPadding / 3);
            textView.setBackgroundResource(R.drawable.bg_class_item_unselected);
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            textView.setTag(false);
            itemsLayout.addView(textView);

            // Copies the loop index into a final local so each label's listener keeps its own
            // position.
            final int subIndex = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    // Sub-category pages use level 3 with the same topic id and the sub-category
                    // id as classid.
                    params.put("level", "3");
                    params.put("teaId", topicId);
                    params.put("classid", subCategories.get(subIndex).categoryId);
                    currentUrl = buildUrl(params);
                    loadPage(currentUrl, subCategories.get(subIndex).categoryName);

                }
            });
        }
    }

    /**
     * Shows a web fragment for the URL under the given title as tag, then looks it up by that tag
     * to drive the refresh spinner from its load start and finish.
     */
    public void loadPage(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.fl_content, AdjustHeightWebFragment.class, bundle, title);
        webFragment = (AdjustHeightWebFragment) getSupportFragmentManager().findFragmentByTag(title);
        webFragment.setCallback(new AdjustHeightWebFragment.LoadCallback() {
            @Override
            public void onStart() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fills {classid}, {level} and {teaid} in the configured template, blanking any placeholder
     * whose key is absent. For level 2, teaId T and classid C each placeholder becomes 2, T and C;
     * a null or empty map returns the template untouched.
     */
    private String buildUrl(HashMap<String, String> params) {
        String url = UrlConfig.getUrl(this, "OKWWAPURL_CLOUD_PAVILION");
        if (null == params || params.size() == 0) {
            return url;
        }

        if (params.containsKey("classid")) {
            url = url.replaceAll("\\{" + "classid" + "\\}", params.get("classid"));
        } else {
            url = url.replaceAll("\\{" + "classid" + "\\}", "");
        }
        if (params.containsKey("level")) {
            url = url.replaceAll("\\{" + "level" + "\\}", params.get("level"));
        } else {
            url = url.replaceAll("\\{" + "level" + "\\}", "");
        }
        if (params.containsKey("teaId")) {
            // The map key is teaId but the placeholder in the template is lowercase {teaid}.
            url = url.replaceAll("\\{" + "teaid" + "\\}", params.get("teaId"));
        } else {
            url = url.replaceAll("\\{" + "teaid" + "\\}", "");
        }
        // Empties the caller's map, so it cannot be reused after this call.
        params.clear();
        LogUtils.debug("url", url);
        return url;
    }

    /**
     * Returns the first category with this name, or 0 when none matches, so duplicate names always
     * resolve to the earliest.
     */
    private int indexOfCategory(String item) {
        for (int i = 0; categories.size() > i; i++) {
            if (item.equals(categories.get(i).categoryName)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_cloud_special_topic);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top://回顶部
                scrollToPosition(0, 0);
                break;
        }
    }

    public void scrollToPosition(final int scrollX, final int scrollY) {
        // Posting defers the smooth scroll until after pending layout work on the scroll view.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(scrollX, scrollY);
            }
        });
        // Hidden at once; onScrollChanged shows it again if the view is still past the threshold.
        topButton.setVisibility(View.GONE);
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // The top button appears only once the scroll offset exceeds the app's stored content
        // height.
        if (scrollY > AppContext.getInstance().getContentHeight()) {
            topButton.setVisibility(View.VISIBLE);
        } else {
            topButton.setVisibility(View.GONE);
        }
        // Fires at the bottom: with content 3000px tall, a 1000px view and scrollY 2000, 3000 <=
        // 3000 triggers, and it keeps firing on further scroll events there.
        if ((contentLayout.getMeasuredHeight()) <= (scrollView.getHeight() + scrollY)) {
            loadMoreItems();
        }
    }

    private void loadMoreItems() {
        if (null != webFragment) {
            // Calls the page's loadMorePage JavaScript function in the most recently shown web
            // fragment; does nothing before any page is shown.
            webFragment.loadUrl("javascript:loadMorePage()");
        }
    }
}
