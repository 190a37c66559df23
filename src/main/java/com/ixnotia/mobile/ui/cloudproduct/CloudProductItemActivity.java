/*
 * Shows a product listing in an embedded web fragment and lets the user narrow it with three tab
 * panels: class, sort, and a search panel with brand, source and price filters. The option lists
 * come from one request to ApiUrls.CLOUD_PRODUCT_FILTER, and each panel builds its buttons from
 * them the first time it opens and again after each response. Each page load goes through
 * buildUrl, which fills the placeholders of a configured URL template, and then showWebFragment,
 * which replaces the current fragment. Whether a panel is open is kept in the Boolean tags of the
 * tab views, and whether an option is picked is kept in the Boolean tags of its button. thirdId
 * and sortType carry the last class and sort into later searches, while scrolling drives the
 * back-to-top button and asks the page for more items through a JavaScript call.
 */
package com.ixnotia.mobile.ui.cloudproduct;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.fragment.AdjustHeightWebFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ItemProductModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.CalculateYDistanceScrollView;
import com.ixnotia.mobile.widget.FlowLayout;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @intro webview方式显示云货源product_item
 */
public class CloudProductItemActivity extends BaseAQActivity implements SwipeRefreshLayout
        .OnRefreshListener, View.OnClickListener, CalculateYDistanceScrollView.ScrollListener {

    // 进入当前Activity的来源，非0时使用云商城分类的url并隐藏品牌筛选
    public static final String EXTRA_FROM = "extra_from";

    /**
     * Full-screen backdrop shown behind an open panel; its touch listener closes the panels when
     * the press is below them.
     */
    private ImageView itemBackground;

    /**
     * itemsLayout holds either the class or the sort buttons; brandLayout and typeLayout live
     * inside searchView and are looked up again each time initSearchPanel runs.
     */
    private FlowLayout itemsLayout, brandLayout, typeLayout;

    private ScrollView searchScrollView;
    /**
     * The price inputs exist only after the search panel has been built, which is why the toggle
     * methods null-check them before clearing.
     */
    private EditText priceMaxInput, priceMinInput;

    private Button okButton, resetButton;
    // tab的组件和动态生成的选项按钮
    private List<TextView> tabViews;
    /**
     * Each Button's tag is a Boolean that marks it as selected. A list is null until its panel is
     * first built, and a filter response sets classButtons and sortButtons back to null.
     */
    private List<Button> brandButtons,
            sourceButtons, classButtons, sortButtons;
    // 搜索页的rootView
    private View searchView;
    // filter view的根容器
    private LinearLayout containerLayout;
    // 品牌筛选的容器和网页fragment的容器
    private LinearLayout brandContainer, fragmentContainer;

    /**
     * The fragment from the last showWebFragment call, replaced on every new URL; the class and
     * sort handlers check it for null before loading.
     */
    private AdjustHeightWebFragment webFragment;
    private LoadingDialog loader;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Reports scroll offsets to onScrollChanged, which toggles topButton and triggers paging.
     */
    private CalculateYDistanceScrollView scrollView;

    private ImageView topButton;

    /**
     * The three tabs, also kept in tabViews in this order, so index 0 is class, 1 is sort and 2 is
     * search in highlightTab and the toggle methods.
     */
    private TextView classTab, sortTab, searchTab;

    /**
     * Positions in brandList of the brands picked in the search panel, kept in click order;
     * applySearch turns them into the brandid value.
     */
    private List<Integer> selectedBrandIndexes;
    //品牌
    private ArrayList<ItemProductModel> brandList;

    //来源
    private ArrayList<ItemProductModel> sourceList;

    //排序方式
    private ArrayList<ItemProductModel> sortList;

    //更多分类
    private ArrayList<ItemProductModel> classList;


    // 记录最近一次使用的三级分类和排序方式
    private String thirdId = "", sortType = "";

    //进入当前页面的来源
    private int fromSource = 0;

    /**
     * Category ids read from the launching Intent. Either may be null, and the URL maps then put
     * an empty string in its place.
     */
    private String smallType, bigType;

    /**
     * Creates the option lists up front so that a panel opened before the filter response sees
     * empty lists rather than null, and simply shows no buttons.
     */
    public CloudProductItemActivity() {
        super();
        selectedBrandIndexes = new ArrayList<>();
        brandList = new ArrayList<>();
        sourceList = new ArrayList<>();
        sortList = new ArrayList<>();
        classList = new ArrayList<>();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.activity_cloud_product_item, viewGroup, false);
    }

    /**
     * Binds the views, reads the Intent extras and loads the first page with only bigtype and
     * smalltype in the map. If both extras are absent the map stays empty, so buildUrl leaves most
     * of the template's filter placeholders unreplaced.
     */
    @Override
    protected void initViews() {
        super.initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);
            toolbar.inflateMenu(R.menu.menu_cloud_goods);
        }
        loader = new LoadingDialog(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
        // Positions the refresh spinner: the start offset is -20 px and the end offset is 2 dp
        // converted to pixels.
        swipeRefresh.setProgressViewOffset(false, -20, DensityUtils.dip2px(this, 2));
        swipeRefresh.setOnRefreshListener(this);
        fragmentContainer = (LinearLayout) findViewById(R.id.ll_fragment_container);
        scrollView = (CalculateYDistanceScrollView) findViewById(R.id.sv_scrollview);
        scrollView.setOnScrollListener(this);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        classTab = (TextView) findViewById(R.id.cloud_class);
        sortTab = (TextView) findViewById(R.id.cloud_sort);
        searchTab = (TextView) findViewById(R.id.cloud_search);
        itemBackground = (ImageView) findViewById(R.id.item_bg);
        // Consumes every touch on the backdrop. Only a press below the taller of the search
        // container and the button flow closes everything; with heights of 600 and 300 px, a press
        // at y 650 closes the panels and a press at y 400 does nothing.
        itemBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // itemsLayout is assigned a few lines below; the listener reads it only when a
                    // touch arrives.
                    if (motionEvent.getY() > (containerLayout.getHeight() > itemsLayout
                            .getHeight() ? containerLayout.getHeight() : itemsLayout
                            .getHeight())) {
                        itemsLayout.setVisibility(View.GONE);
                        itemBackground.setVisibility(View.GONE);
                        containerLayout.setVisibility(View.GONE);
                        // Clearing all three tags makes the next tap on any tab open its panel
                        // instead of closing it.
                        classTab.setTag(false);
                        sortTab.setTag(false);
                        searchTab.setTag(false);

                    }
                }

                return true;
            }
        });
        itemsLayout = (FlowLayout) findViewById(R.id.items);
        // Only a nonzero value switches buildUrl to the category template and hides the brand
        // filter; without the extra, fromSource keeps its default of 0.
        if (getIntent().hasExtra(EXTRA_FROM)) {
            fromSource = getIntent().getIntExtra(EXTRA_FROM, 0);
        }
        String className = getIntent().getStringExtra("class");
        bigType = getIntent().getStringExtra("bigtype");
        smallType = getIntent().getStringExtra("smalltype");

        if (className != null) {
            setTitle(className);
        }
        tabViews = new ArrayList<>();
        tabViews.add(classTab);
        tabViews.add(sortTab);
        tabViews.add(searchTab);
        // The tags start as false so the first tap on each tab opens its panel. The toggle methods
        // cast these tags to boolean, so they must never be null.
        classTab.setTag(false);
        sortTab.setTag(false);
        searchTab.setTag(false);
        classTab.setOnClickListener(this);
        sortTab.setOnClickListener(this);
        searchTab.setOnClickListener(this);
        // Spacing for the class and sort button flow: 10 dp converted to pixels.
        itemsLayout.setSpan(DensityUtils.dip2px(this, 10));
        HashMap<String, String> map = new HashMap<>();
        if (bigType != null) {
            map.put("bigtype", bigType);
        }
        if (smallType != null) {
            map.put("smalltype", smallType);
        }
        // buildUrl empties this map after reading it.
        String filter = buildUrl(map);
        showWebFragment(filter);

        topButton = (ImageView) findViewById(R.id.top);
        topButton.setOnClickListener(this);

    }

    /**
     * Supplies no request model here; the filter data is fetched separately by loadFilterData from
     * initData3.
     */
    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    /**
     * Hands the LoadingDialog created in initViews to the base class as its progress view.
     */
    @Override
    protected Object getProgressView() {
        return loader;
    }

    @Override
    protected void initData3() {
        super.initData3();
        loadFilterData();
    }

    // 获取品牌、排序方式、更多分类和来源的筛选数据
    private void loadFilterData() {
        // Filters by smallType only, and sends type and className as empty strings. The response
        // is one JSON object whose brand, sortName, prductsClass and huoYuan arrays replace the
        // four option lists.
        HashMap<String, Object> map = new HashMap<>();
        map.put("productClassId", smallType);
        map.put("type", "");
        map.put("className", "");
        request(new AQUtil.RequestModel(ApiUrls.CLOUD_PRODUCT_FILTER, map), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                JSONObject jo = JSON.parseObject(result.getResult());
                brandList = (ArrayList<ItemProductModel>) JSON.parseArray(jo.getString("brand"),
                        ItemProductModel.class);
                sortList = (ArrayList<ItemProductModel>) JSON.parseArray(jo.getString("sortName"),
                        ItemProductModel.class);
                classList = (ArrayList<ItemProductModel>) JSON.parseArray(jo.getString
                        ("prductsClass"), ItemProductModel.class);
                sourceList = (ArrayList<ItemProductModel>) JSON.parseArray(jo.getString
                        ("huoYuan"), ItemProductModel.class);
                // Buttons built from the earlier lists are rebuilt on the next open.
                classButtons = null;
                sortButtons = null;
                // Dropping searchView makes the next opening of the search tab call
                // initSearchPanel, which also rebuilds brandButtons and sourceButtons from the new
                // lists.
                searchView = null;
            }

            // On failure nothing changes, so the panels keep their existing lists and buttons.
            @Override
            public void onError(int id, String reason) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        // Only the top button and the three tabs use this activity as their click listener; the
        // option buttons have their own handlers.
        switch (v.getId()) {
            case R.id.top:
                scrollToPosition(0, 0);
                break;
            case R.id.cloud_class:
                toggleClassPanel();
                break;
            case R.id.cloud_sort:
                toggleSortPanel();
                break;
            case R.id.cloud_search:
                toggleSearchPanel();
                break;
        }
    }

    // 平滑滚动到指定位置并隐藏回到顶部的按钮
    public void scrollToPosition(final int posX, final int posY) {
        // Posting defers the smooth scroll until the view's queued work has run. The button is
        // hidden at once, and onScrollChanged keeps resetting its visibility as the offset
        // changes.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(posX, posY);
            }
        });
        topButton.setVisibility(View.GONE);
    }


    /**
     * Shows the backdrop and the button flow first, then hides them again if the class tab's tag
     * says the panel is already open. Opening the panel resets the brand, source, sort and price
     * choices. It leaves the class buttons' tags and the thirdId and sortType fields alone, so the
     * last class pick stays highlighted.
     */
    private void toggleClassPanel() {
        itemBackground.setVisibility(View.VISIBLE);
        itemsLayout.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.GONE);
        // 再次点击已打开的tab时关闭选项，否则重置其他筛选并显示分类选项
        if ((boolean) tabViews.get(0).getTag()) {
            itemBackground.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
            tabViews.get(0).setTag(false);
        } else {
            highlightTab(0);
            // Class and sort buttons share this flow, so it must be cleared before the cached
            // Buttons are re-added; a view cannot be added while it still has a parent.
            itemsLayout.removeAllViews();
            // 重置排序方式的选项和tag
            if (sortButtons != null) {
                resetButtons(sortButtons);
            }
            // 重置品牌的选项和tag
            if (brandButtons != null) {
                resetButtons(brandButtons);
            }
            // 重置来源的选项和tag
            if (sourceButtons != null) {
                resetButtons(sourceButtons);
            }
            // 重置最大价格
            if (priceMaxInput != null) {
                priceMaxInput.setText("");
            }
            // 重置最小价格
            if (priceMinInput != null) {
                priceMinInput.setText("");
            }
            // 重置品牌选项
            if (selectedBrandIndexes != null) {
                selectedBrandIndexes.clear();
            }
            // Class buttons are built from classList at the first open, and re-added afterwards.
            // A later filter response makes the next open rebuild them.
            if (classButtons != null) {
                for (int i = 0; i < classButtons.size(); i++) {
                    itemsLayout.addView(classButtons.get(i));
                }
            } else {
                classButtons = new ArrayList<>();
                classButtons.clear();
                // A null list hides the panel again. An empty list leaves the panel open with no
                // buttons.
                if (classList == null) {
                    itemBackground.setVisibility(View.GONE);
                    itemsLayout.setVisibility(View.GONE);
                } else {
                    // populateButtons adds each button to itemsLayout as it creates it, and gives
                    // each one a handler that loads the picked class.
                    populateButtons(classButtons, classList, itemsLayout, "thirdid");
                }

            }
        }
    }

    /**
     * Works like toggleClassPanel for tab index 1. It resets the brand, source and price choices
     * but not the class buttons, and the sort buttons keep their own tags across openings.
     */
    private void toggleSortPanel() {
        itemBackground.setVisibility(View.VISIBLE);
        itemsLayout.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.GONE);
        // 再次点击已打开的tab时关闭选项，否则重置其他筛选并显示排序选项
        if ((boolean) tabViews.get(1).getTag()) {
            itemBackground.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
            tabViews.get(1).setTag(false);
        } else {
            highlightTab(1);
            // Cleared for the same reason as in toggleClassPanel: the cached buttons are re-added
            // below.
            itemsLayout.removeAllViews();
            // 重置来源的选项和tag
            if (sourceButtons != null) {
                resetButtons(sourceButtons);
            }
            // 重置品牌的选项和tag
            if (brandButtons != null) {
                resetButtons(brandButtons);
            }
            // 重置最大价格
            if (priceMaxInput != null) {
                priceMaxInput.setText("");
            }
            // 重置最小价格
            if (priceMinInput != null) {
                priceMinInput.setText("");
            }
            // 重置品牌选项
            if (selectedBrandIndexes != null) {
                selectedBrandIndexes.clear();
            }
            // Sort buttons are built from sortList at the first open, and reused on later opens
            // until a filter response arrives.
            if (sortButtons != null) {
                for (int i = 0; i < sortButtons.size(); i++) {
                    itemsLayout.addView(sortButtons.get(i));
                }
            } else {
                sortButtons = new ArrayList<>();
                sortButtons.clear();
                if (sortList == null) {
                    itemBackground.setVisibility(View.GONE);
                    itemsLayout.setVisibility(View.GONE);
                } else {
                    // Each sort handler also sends the current thirdId, so a sort applies within
                    // the last chosen class.
                    populateButtons(sortButtons, sortList, itemsLayout, "sorttype");
                }

            }
        }
    }

    /**
     * Hides the button flow and shows the search container, or closes it when the search tab's tag
     * is already true. Opening it resets nothing, so earlier brand, source and price entries are
     * still there unless a class or sort opening cleared them.
     */
    private void toggleSearchPanel() {
        itemBackground.setVisibility(View.VISIBLE);
        itemsLayout.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);
        // 再次点击已打开的tab时关闭搜索页，否则显示搜索页
        if ((boolean) tabViews.get(2).getTag()) {
            itemBackground.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            tabViews.get(2).setTag(false);
        } else {
            highlightTab(2);
            // The cached searchView keeps its parent unless the container is cleared first, so
            // removeAllViews must come before addView.
            containerLayout.removeAllViews();
            if (searchView != null) {
                containerLayout.addView(searchView);
            } else {
                initSearchPanel();
            }

        }
    }

    private void initSearchPanel() {
        // Built on the first open of the search tab, and again after a filter response. The brand
        // and source buttons use brandList and sourceList as they are at that moment.
        searchView = LayoutInflater.from(this).inflate(R.layout.item_cloud_product_search, null);
        searchScrollView = (ScrollView) searchView.findViewById(R.id.sv_scrollview);
        searchScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN is always consumed, so the ScrollView itself never receives the
                // press, while later actions return false and reach it. The keyboard is hidden
                // only when the press's y is less than the taller panel height; for example, with
                // heights of 600 and 300 px, any press above y 600 hides it.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (motionEvent.getY() < (containerLayout.getHeight() > itemsLayout
                                .getHeight() ? containerLayout.getHeight() : itemsLayout
                                .getHeight())) {
                            InputMethodManager imm = (InputMethodManager) getSystemService
                                    (INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        // 从其他来源进入时隐藏品牌筛选
        if (fromSource != 0) {
            // brandContainer is looked up only in this case; the brand buttons are still built
            // below, only hidden.
            brandContainer = (LinearLayout) searchView.findViewById(R.id.ll_brand);
            brandContainer.setVisibility(View.GONE);
        }

        brandLayout = (FlowLayout) searchView.findViewById(R.id.fl_brand);
        typeLayout = (FlowLayout) searchView.findViewById(R.id.fl_type);
        priceMaxInput = (EditText) searchView.findViewById(R.id.et_primax);
        priceMinInput = (EditText) searchView.findViewById(R.id.et_primin);
        okButton = (Button) searchView.findViewById(R.id.btn_ok);
        resetButton = (Button) searchView.findViewById(R.id.btn_reset);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySearch();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the brand and source selections and the prices, but keeps thirdId and
                // sortType, which applySearch still sends.
                resetButtons(brandButtons);
                resetButtons(sourceButtons);
                priceMaxInput.setText("");
                priceMinInput.setText("");
                selectedBrandIndexes.clear();
            }
        });

        // A fresh pair of lists for each build; the buttons of an earlier searchView are dropped
        // along with it.
        brandButtons = new ArrayList<>();
        sourceButtons = new ArrayList<>();

        // Brand and source buttons get no handler inside populateButtons, because it attaches
        // handlers only for thirdid and sorttype; their selection logic is added in the loops
        // below.
        populateButtons(brandButtons, brandList, brandLayout, "brandid");
        populateButtons(sourceButtons, sourceList, typeLayout, "source");
        // 清空已选的品牌
        selectedBrandIndexes.clear();
        // Button positions equal brandList positions, because populateButtons creates one button
        // per entry in order; that is what lets an index serve for both.
        for (int i = 0; i < brandButtons.size(); i++) {
            final int index = i;
            // 品牌可多选，用tag标记按钮是否被选中

            brandButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry with cId 0 works as a reset. It clears the picked indexes and
                    // selects button 0, not necessarily the clicked button.
                    if (brandList.get(index).cId == 0) {
                        selectedBrandIndexes.clear();
                        resetButtons(brandButtons);
                        selectButton(brandButtons, 0);
                    } else {
                        // Untagging button 0 before the repaint below makes selectSingleButton
                        // draw it as unselected, because that method keeps only buttons that are
                        // still tagged plus the given index.
                        brandButtons.get(0).setTag(false);
                        // A click on a brand already selected removes its index and unselects
                        // it; any other click appends the index.
                        if (selectedBrandIndexes.contains(index)) {
                            // Removes by Integer value, not by int position: index 3 removes the
                            // element 3 wherever it sits, not the fourth element.
                            selectedBrandIndexes.remove(Integer.valueOf(index));
                            brandButtons.get(index).setTag(false);
                            // Passing -1 adds no new selection, so only the buttons that are still
                            // tagged stay highlighted.
                            selectSingleButton(brandButtons, -1);
                        } else {
                            selectedBrandIndexes.add(index);
                            selectSingleButton(brandButtons, index);
                        }
                    }
                }
            });

        }
        for (int i = 0; i < sourceButtons.size(); i++) {
            final int index = i;
            sourceButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Source is single-choice: selectButton tags only the clicked button and
                    // untags all the others.
                    selectButton(sourceButtons, index);
                }
            });
        }
        containerLayout.addView(searchView);
    }

    /**
     * Collects every filter into one map and reloads the page. The price check runs only when both
     * fields are filled. A minimum above the maximum, such as 50 and 20, shows a toast and leaves
     * the panel open without loading. Otherwise both branches build the map in the same way.
     */
    private void applySearch() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bigtype", bigType != null ? bigType : "");
        map.put("smalltype", smallType != null ? smallType : "");
        // thirdId and sortType were recorded by the last class and sort loads, so a search keeps
        // them.
        map.put("thirdid", thirdId);
        map.put("sorttype", sortType);

        // 最小价格不能大于最大价格的拦截
        if (!TextUtils.isEmpty(priceMinInput.getText().toString()) && !TextUtils.isEmpty
                (priceMaxInput.getText().toString())) {
            if (Integer.valueOf(priceMinInput.getText().toString()) > Integer.valueOf
                    (priceMaxInput.getText().toString())) {
                ToastUtils.show(this, "请输入正确的价格区间");
            } else {
                // 如果设置了价格区间就在filter里加上
                if (priceMinInput != null && !TextUtils.isEmpty(priceMinInput.getText()
                        .toString())) {
                    map.put("primin", priceMinInput.getText().toString());
                }
                if (priceMaxInput != null && !TextUtils.isEmpty(priceMaxInput.getText()
                        .toString())) {
                    map.put("primax", priceMaxInput.getText().toString());
                }

                // 多选的品牌id用分隔符拼接
                StringBuilder sbBuilder = new StringBuilder();
                // Several brands are joined in click order. The literal separator holds caret,
                // backslash, dollar, caret, and replaceAll later reads backslash-dollar in a
                // replacement as a plain dollar. So ids 12 and 7 become 12^\$^7 here and 12^$^7 in
                // the URL.
                if (selectedBrandIndexes.size() > 1) {
                    for (int i = 0; i < selectedBrandIndexes.size(); i++) {
                        if (i == 0) {
                            sbBuilder.append(brandList.get(selectedBrandIndexes.get(0)).cId);
                        } else {
                            sbBuilder.append("^\\$^" + brandList.get(selectedBrandIndexes.get
                                    (i)).cId);
                        }
                    }
                } else if (selectedBrandIndexes.size() == 1) {
                    sbBuilder.append(brandList.get(selectedBrandIndexes.get(0)).cId);
                } else if (selectedBrandIndexes.size() == 0 && brandList != null && !brandList
                        .isEmpty()) {
                    // With no brand picked, the first entry's id is sent (normally the cId 0 "all"
                    // entry), so brandid is left blank only when there are no brands.
                    sbBuilder.append(brandList.get(0).cId);
                }
                map.put("brandid", sbBuilder.toString());
                // Only tagged buttons count, and selectButton leaves at most one of them tagged,
                // so at most one source is sent. With none tagged the key is absent and the
                // placeholder becomes empty.
                for (int i = 0; i < sourceButtons.size(); i++) {
                    if ((boolean) sourceButtons.get(i).getTag()) {
                        map.put("source", sourceList.get(i).cId + "");
                    }
                }
                String url = buildUrl(map);
                showWebFragment(url);
                // Closing the panel and clearing the search tag has the same effect as a second
                // tap on the tab, so the next tap reopens it.
                containerLayout.setVisibility(View.GONE);
                itemBackground.setVisibility(View.GONE);
                searchTab.setTag(false);
            }
        } else {
            // 如果设置了价格区间就在filter里加上
            if (priceMinInput != null && !TextUtils.isEmpty(priceMinInput.getText().toString())) {
                map.put("primin", priceMinInput.getText().toString());
            }
            if (priceMaxInput != null && !TextUtils.isEmpty(priceMaxInput.getText().toString())) {
                map.put("primax", priceMaxInput.getText().toString());
            }

            // 多选的品牌id用分隔符拼接
            StringBuilder sbBuilder = new StringBuilder();
            if (selectedBrandIndexes.size() > 1) {
                for (int i = 0; i < selectedBrandIndexes.size(); i++) {
                    if (i == 0) {
                        sbBuilder.append(brandList.get(selectedBrandIndexes.get(0)).cId);
                    } else {
                        sbBuilder.append("^\\$^" + brandList.get(selectedBrandIndexes.get(i)).cId);
                    }
                }
            } else if (selectedBrandIndexes.size() == 1) {
                sbBuilder.append(brandList.get(selectedBrandIndexes.get(0)).cId);
            } else if (selectedBrandIndexes.size() == 0 && brandList != null && !brandList
                    .isEmpty()) {
                // Same fallback as in the first branch: with no brand picked, the first entry's
                // cId is sent.
                sbBuilder.append(brandList.get(0).cId);
            }
            map.put("brandid", sbBuilder.toString());
            for (int i = 0; i < sourceButtons.size(); i++) {
                if ((boolean) sourceButtons.get(i).getTag()) {
                    map.put("source", sourceList.get(i).cId + "");
                }
            }
            String url = buildUrl(map);
            showWebFragment(url);
            containerLayout.setVisibility(View.GONE);
            itemBackground.setVisibility(View.GONE);
            searchTab.setTag(false);
        }

    }


    /**
     * 根据选项数据生成按钮并添加到容器中，分类和排序方式的按钮点击后直接刷新网页
     *
     * @param buttons   保存生成的按钮
     * @param cIds      选项数据
     * @param container 添加到的容器
     * @param type      选项对应的filter参数名
     */
    private void populateButtons(final List<Button> buttons, final ArrayList<ItemProductModel>
            cIds, FlowLayout container, final String type) {
        // A null list hides itemsLayout even when the target is a flow in the search panel, and
        // adds no buttons.
        if (cIds == null) {
            itemsLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < cIds.size(); i++) {
                final Button button = new Button(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                        .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                button.setGravity(Gravity.CENTER);
                // Each button wraps its text, with 13 dp of padding at the sides and half that at
                // top and bottom.
                int margin = DensityUtils.dip2px(this, 13);
                button.setPadding(margin, margin / 2, margin, margin / 2);
                button.setLayoutParams(params);
                button.setText(cIds.get(i).cName);
                button.setTextSize(14);
                button.setTextColor(Color.BLACK);
                // 按钮颜色初始化
                button.setBackgroundResource(R.drawable.bg_class_item_unselected);
                container.addView(button);
                // 分类和排序方式的点击事件直接更新网页的url
                if (type.equals("thirdid") || type.equals("sorttype")) {
                    // The captured index ties each handler to its own list entry and its own
                    // button in buttons.
                    final int index = i;
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectButton(buttons, index);
                            // A class pick sends only bigtype, smalltype and the class id.
                            // buildUrl records the new thirdId, the sort placeholder becomes
                            // empty, and sortType keeps its old value.
                            if (type.equals("thirdid")) {
                                String url;
                                HashMap<String, String> map = new HashMap<>();
                                map.put("bigtype", bigType != null ? bigType : "");
                                map.put("smalltype", smallType != null ? smallType : "");
                                map.put(type, cIds.get(index).cId + "");
                                url = buildUrl(map);
                                // Without a fragment already shown, the click only changes the
                                // selection, though buildUrl above has already updated thirdId.
                                if (webFragment != null) {
                                    showWebFragment(url);
                                    itemBackground.setVisibility(View.GONE);
                                    itemsLayout.setVisibility(View.GONE);
                                    containerLayout.setVisibility(View.GONE);
                                    classTab.setTag(false);
                                }
                            } else {
                                String url;
                                HashMap<String, String> map = new HashMap<>();
                                map.put("bigtype", bigType != null ? bigType : "");
                                map.put("smalltype", smallType != null ? smallType : "");
                                map.put("thirdid", thirdId);
                                // Reuses the stored thirdId, so after class 5 was picked, the URL
                                // carries thirdid 5 together with the chosen sort id.
                                map.put(type, cIds.get(index).cId + "");
                                url = buildUrl(map);
                                if (webFragment != null) {
                                    showWebFragment(url);
                                    itemBackground.setVisibility(View.GONE);
                                    itemsLayout.setVisibility(View.GONE);
                                    containerLayout.setVisibility(View.GONE);
                                    sortTab.setTag(false);
                                }
                            }
                        }
                    });
                }
                // button的tag标识的是这个button是否是被选中的，初始化是false
                button.setTag(false);
                buttons.add(button);
            }

        }

    }

    /**
     * Sets the open state of all three tabs at once. The chosen tab gets red text, a red arrow and
     * tag true; the others get black text, the plain arrow and tag false, so at most one tab
     * counts as open.
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == index) {
                tabViews.get(i).setTextColor(0xFFDC0000);
                tabViews.get(i).setTag(true);
                // The bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds
                // variant, draws with the drawable's current bounds.
                Drawable drawable = getResources().getDrawable(R.drawable
                        .ic_xiaojiantou_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                tabViews.get(i).setCompoundDrawables(null, null, drawable, null);
                tabViews.get(i).setCompoundDrawablePadding((int) getResources().getDimension(R
                        .dimen.padding_large));
            } else {
                tabViews.get(i).setTextColor(Color.BLACK);
                tabViews.get(i).setTag(false);
                Drawable drawable = getResources().getDrawable(R.drawable
                        .ic_xiajiantou);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                tabViews.get(i).setCompoundDrawables(null, null, drawable, null);
                tabViews.get(i).setCompoundDrawablePadding((int) getResources().getDimension(R
                        .dimen.padding_large));
            }

        }
    }

    // 只选中index对应的按钮，其余按钮取消选中
    private void selectButton(List<Button> buttons, int index) {
        // With an index outside the list, such as -1, every button ends up unselected.
        for (int i = 0; i < buttons.size(); i++) {
            if (i == index) {
                buttons.get(i).setBackgroundResource(R.drawable.btn_default_checked);
                buttons.get(i).setTextColor(Color.BLACK);
                buttons.get(i).setTag(true);
            } else {
                buttons.get(i).setBackgroundResource(R.drawable.bg_class_item_unselected);
                buttons.get(i).setTextColor(Color.BLACK);
                buttons.get(i).setTag(false);
            }
        }
    }

    // 选中index对应的按钮，并保留已选中按钮的状态（品牌多选）
    private void selectSingleButton(List<Button> buttons, int index) {
        // A button stays selected if its tag is already true, so a call can only add selections.
        // Deselection works by clearing a tag before the call, as the brand handler does.
        for (int i = 0; i < buttons.size(); i++) {
            if (i == index || (boolean) buttons.get(i).getTag()) {
                buttons.get(i).setBackgroundResource(R.drawable.btn_default_checked);
                buttons.get(i).setTextColor(Color.BLACK);
                buttons.get(i).setTag(true);
            } else {
                buttons.get(i).setBackgroundResource(R.drawable.bg_class_item_unselected);
                buttons.get(i).setTextColor(Color.BLACK);
                buttons.get(i).setTag(false);
            }
        }
    }

    /**
     * Untags and repaints every button. The toggle methods null-check the list before calling; the
     * reset and brand handlers call it directly, because they exist only after initSearchPanel has
     * filled both lists.
     */
    private void resetButtons(List<Button> buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setBackgroundResource(R.drawable.bg_class_item_unselected);
            buttons.get(i).setTextColor(Color.BLACK);
            buttons.get(i).setTag(false);
        }
    }

    /**
     * Picks the template by fromSource: 0 gives the product list URL and any other value the
     * category URL. Both builders empty the given map and update thirdId and sortType when those
     * keys are present.
     */
    private String buildUrl(HashMap<String, String> map) {
        String url = "";
        url = fromSource == 0 ? buildProductListUrl(map) : buildCategoryUrl(map);

        return url;
    }

    private String buildCategoryUrl(HashMap<String, String> map) {
        // Fills the category template and ignores the brandid and content keys, which fits the
        // brand filter being hidden in this mode. A null or empty map returns the template with
        // all placeholders still in place.
        String url = UrlConfig.getUrl(this, "OKWWAPURL_CLOUD_STORE_CATEGORY");

        if (map != null && map.size() != 0) {

            if (map.containsKey("bigtype")) {
                // replaceAll reads the value as a replacement pattern, so a backslash or dollar in
                // it is interpreted rather than copied.
                url = url.replaceAll("\\{class1\\}", map.get("bigtype"));
            } else {
                url = url.replaceAll("\\{class1\\}", "");
            }
            if (map.containsKey("smalltype")) {
                url = url.replaceAll("\\{class2\\}", map.get("smalltype"));
            } else {
                url = url.replaceAll("\\{class2\\}", "");
            }
            if (map.containsKey("sorttype")) {
                // Side effect: remembers the sort so that applySearch sends it again later.
                sortType = map.get("sorttype");
                url = url.replaceAll("\\{sortby\\}", map.get("sorttype"));
            } else {
                url = url.replaceAll("\\{sortby\\}", "");
            }
            if (map.containsKey("source")) {
                url = url.replaceAll("\\{from\\}", map.get("source"));
            } else {
                url = url.replaceAll("\\{from\\}", "");
            }
            if (map.containsKey("primin")) {
                url = url.replaceAll("\\{min\\}", map.get("primin"));
            } else {
                url = url.replaceAll("\\{min\\}", "");
            }
            if (map.containsKey("primax")) {
                url = url.replaceAll("\\{max\\}", map.get("primax"));
            } else {
                url = url.replaceAll("\\{max\\}", "");
            }
            if (map.containsKey("thirdid")) {
                thirdId = map.get("thirdid");
                url = url.replaceAll("\\{class3\\}", map.get("thirdid"));
            } else {
                url = url.replaceAll("\\{class3\\}", "");
            }
            // Clearing leaves the caller's map empty; each caller builds a fresh map for every
            // URL.
            map.clear();

            LogUtils.error("Url", url);
        }
        return url;
    }

    private String buildProductListUrl(HashMap<String, String> map) {
        // The pagetype, dr, st, classid and weiid placeholders are replaced before the map check,
        // so they are filled even when the map is empty; pagetype always gets the literal shown.
        String url = UrlConfig.getUrl(this, "OKWWAPURL_PRODUCTLISTURL").replaceAll("\\{" +
                "pagetype\\}", "YDCPK").replaceAll("\\{dr\\}", "").replaceAll("\\{st\\}", "")
                .replaceAll("\\{classid\\}", "").replaceAll("\\{weiid\\}", "");

        if (map != null && map.size() != 0) {
            // This activity never puts content into the map, so the placeholder becomes empty
            // whenever the map has entries.
            if (map.containsKey("content")) {
                url = url.replaceAll("\\{content\\}", map.get("content"));
            } else {
                url = url.replaceAll("\\{content\\}", "");
            }
            if (map.containsKey("bigtype")) {
                url = url.replaceAll("\\{bigtype\\}", map.get("bigtype"));
            } else {
                url = url.replaceAll("\\{bigtype\\}", "");
            }
            if (map.containsKey("smalltype")) {
                url = url.replaceAll("\\{smalltype\\}", map.get("smalltype"));
            } else {
                url = url.replaceAll("\\{smalltype\\}", "");
            }
            if (map.containsKey("sorttype")) {
                sortType = map.get("sorttype");
                url = url.replaceAll("\\{sorttype\\}", map.get("sorttype"));
            } else {
                url = url.replaceAll("\\{sorttype\\}", "");
            }
            if (map.containsKey("source")) {
                url = url.replaceAll("\\{source\\}", map.get("source"));
            } else {
                url = url.replaceAll("\\{source\\}", "");
            }
            if (map.containsKey("primin")) {
                url = url.replaceAll("\\{primin\\}", map.get("primin"));
            } else {
                url = url.replaceAll("\\{primin\\}", "");
            }
            if (map.containsKey("primax")) {
                url = url.replaceAll("\\{primax\\}", map.get("primax"));
            } else {
                url = url.replaceAll("\\{primax\\}", "");
            }
            if (map.containsKey("thirdid")) {
                thirdId = map.get("thirdid");
                url = url.replaceAll("\\{thirdid\\}", map.get("thirdid"));
            } else {
                url = url.replaceAll("\\{thirdid\\}", "");
            }
            // Only applySearch supplies brandid; class and sort picks leave it empty.
            if (map.containsKey("brandid")) {
                url = url.replaceAll("\\{brandid\\}", map.get("brandid"));
            } else {
                url = url.replaceAll("\\{brandid\\}", "");
            }

            map.clear();

            LogUtils.error("Url", url);
        }

        return url;
    }

    /**
     * Pull-to-refresh reloads the current fragment. The spinner is stopped by the progress
     * listener set in showWebFragment, not here.
     */
    @Override
    public void onRefresh() {
        if (webFragment != null) {
            webFragment.refresh();
        }
    }

    /**
     * The same tag is used to remove the old fragment and to look up the new one.
     */
    private static final String WEB_FRAGMENT_TAG = "webfragment";

    /**
     * Replaces the page fragment with a new one whose url argument is the given URL. The lookup
     * right after it expects FragmentUtil to have made the new fragment findable by this tag; the
     * progress listener is then attached to that instance.
     */
    private void showWebFragment(String url) {
        // 在生成webfragment前把原有的fragment移除
        FragmentUtil.removeFragment(getSupportFragmentManager(), WEB_FRAGMENT_TAG);

        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id
                .ll_fragment_container, AdjustHeightWebFragment.class, arguments,
                WEB_FRAGMENT_TAG);
        webFragment = (AdjustHeightWebFragment) getSupportFragmentManager().findFragmentByTag(WEB_FRAGMENT_TAG);
        webFragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress above 90 counts as loaded and stops the pull-to-refresh spinner; the
                // other callbacks do nothing.
                if (newProgress > 90) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });

    }

    /**
     * Shows the top button once the offset passes AppContext's content height. When the bottom of
     * the viewport, the visible height plus scrollY, reaches the measured height of the fragment
     * container, it asks the page to load more. For example, with a height of 1000 and scrollY of
     * 2000, a container 3000 tall or shorter triggers it. It runs on every scroll event at the
     * bottom, so the call may repeat.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        if (scrollY > AppContext.getInstance().getContentHeight()) {
            topButton.setVisibility(View.VISIBLE);
        } else {
            topButton.setVisibility(View.GONE);
        }
        if (scrollView.getHeight() + scrollY >= fragmentContainer.getMeasuredHeight()) {
            // 做加载更多的操作
            if (webFragment != null) {
                webFragment.loadUrl("javascript:loadMorePage()");
            }
        }

    }


    /**
     * The search item's action view holds the clickable image, which opens NewSearchActivity with
     * an empty smallType extra; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cloud_goods, menu);
        MenuItem itemSearch = menu.findItem(R.id.action_cloud_item);
        MenuItemCompat.getActionView(itemSearch).findViewById(R.id.iv).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudProductItemActivity.this,
                        NewSearchActivity.class);
                intent.putExtra("smallType", "");
                startActivity(intent);
            }
        });
        return true;
    }
}
