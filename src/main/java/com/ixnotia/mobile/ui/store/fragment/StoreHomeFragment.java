/*
 * Shows a shop's home page: a header with logo, name, business text, market and brand tags, a row
 * of tabs whose pages are web views, and a bottom bar that differs for the shop's owner and for
 * other viewers. Loading runs as a chain. initData calls loadShopInfo, whose success callback
 * stores the owner id, follow state and market link, binds the header, and then loads either
 * server-defined modules or the shop's own categories, depending on the type passed in the
 * arguments. Either list becomes one MyStoreWebFragment per tab, held in pageFragments next to
 * tabTitles, and currentTabIndex tracks the visible page. Scroll reports from those pages go
 * through a Handler that slides the header out of view or back, while pull-to-refresh and the
 * refresh broadcast reload shop info or the current page.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.adapter.PageFragmentAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.fragment.MyStoreWebFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MyStoreCateModel;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.StoreCategoryActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationActivity;
import com.ixnotia.mobile.ui.productmanage.ProductEditActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.ui.store.model.ShopCategoryModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.MySwipeRefreshLayout;
import com.ixnotia.mobile.widget.NestedWebViewPager;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新版小店主页
 */
public class StoreHomeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        PageFragmentAdapter.OnPageSelectedListener, MyStoreWebFragment.ScrollListener {
    /**
     * Passed in EXTRA_WEISHOP_TYPE to pick the plain-shop category path in loadShopInfo, and also
     * sent as the type parameter of the module request.
     */
    public static final int STORE_TYPE_DEFAULT = 1;//普通小店
    /**
     * Message codes for scrollHandler; onScrolled posts them, and initScrollHandler and
     * animateHeader switch on them.
     */
    private final int MSG_HIDE_HEADER = 0x1001;
    private final int MSG_SHOW_HEADER = 0x1002;
    /**
     * Argument keys read in initFindView: the shop as a JSON string and the shop type as an int.
     */
    public static final String EXTRA_WEISHOP = "weishop";
    public static final String EXTRA_WEISHOP_TYPE = "weishop_type";
    /**
     * The shop being shown, parsed from the arguments in initFindView; its user id keys the info
     * and module requests, while server data fills shopUserId.
     */
    private WeiShop shop;

    private AQuery aq;
    private MySwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from the shop info response; 0 when the response has no marketId.
     */
    private int marketId = 0;
    /**
     * Link broadcast when the market address is tapped; it stays empty when the response has no
     * marketUrl, which makes that tap do nothing.
     */
    private String marketUrl = "";
    /**
     * Stays -1 until the first shop info response, so owner checks and requests that use it must
     * run after loadShopInfo's callback.
     */
    private int shopUserId = -1;//店主Id
    private List<MyStoreCateModel> storeCategories = new ArrayList<>();//小店模块数据
    private List<ShopCategoryModel> shopCategories = new ArrayList<>();//普通小店分类数据
    /**
     * Bitmap handed to AQuery as the preset image while each brand tag icon loads.
     */
    private BitmapDrawable productPlaceholder;
    private ImageView shopImageView;
    private TextView shopNameView, shopSignatureView, marketNameView, marketAddressView;
    private ViewGroup shopTagContainer;
    private int headerTopMargin = 0;
    /**
     * Index of the visible tab. It is reset to 0 whenever tabs are rebuilt and updated by
     * onPageSelected2, and refreshAll and onReceive use it to reach the matching page fragment.
     */
    private int currentTabIndex = 0;
    /**
     * Parallel lists: entry i of tabTitles names the page fragment at entry i of pageFragments,
     * and both are handed to PageFragmentAdapter.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<MyStoreWebFragment> pageFragments = new ArrayList<>();
    private TabLayout tabLayout;
    private NestedWebViewPager viewPager;
    private LinearLayout headerLayout, storeHeaderLayout,
            othersNoDataLayout, mineNoDataLayout;
    private View othersStoreNoDataView;
    private LinearLayout.LayoutParams headerLayoutParams;
    /**
     * Delivers delayed show and hide messages on the thread that created it in initScrollHandler.
     */
    private Handler scrollHandler;
    /**
     * Holds the state the header is heading toward, so onScrolled posts a single hide or show
     * message per change instead of one per scroll event.
     */
    private boolean headerVisible = true;
    private View distributionBottomView;
    private TextView distributorNoDataView;
    private ViewGroup myStoreBottomView, othersBottomView;
    //我的店铺
    private Button putOnProductButton, upProButton;
    private TextView cloudProductView, attentionView, storeSettingBottomView
            , storeSharePageView, putOnProBottomView, proManageBottomView
            , attentionBottomView, distributionBottomTextView
            , contactSellerBottomView, otherSharePageView;
    private LinearLayout putOnProBottomLayout, proManageBottomLayout;

    /**
     * Read once from the arguments; 0 when absent, which differs from STORE_TYPE_DEFAULT and so
     * selects the module path.
     */
    private int shopType;
    /**
     * Copied from the attented field of the shop info; 1 selects the followed label, hides the
     * others' no-data view and makes the follow buttons do nothing.
     */
    private int attentionState;//关注状态

    @Override
    protected void initFindView(View v) {
        super.initFindView(v);
        // This AQuery instance is shared by every request and image load in the class.
        aq = new AQuery(getActivity());
        productPlaceholder = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);

        swipeRefreshLayout = (MySwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        headerLayout = (LinearLayout) v.findViewById(R.id.ll_header);
        storeHeaderLayout = (LinearLayout) v.findViewById(R.id.mystore_header);
        viewPager = (NestedWebViewPager) v.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);

        // getArguments() must be non-null here, since both keys are read from it without a check.
        shopType = getArguments().getInt(EXTRA_WEISHOP_TYPE, 0);
        shop = JSON.parseObject(getArguments().getString(EXTRA_WEISHOP), WeiShop.class);
        // When the argument yields no shop, the logged-in user's record stands in, so requests are
        // then keyed by that user's id.
        if (shop == null) {
            shop = AppContext.getInstance().getLoginUser();
        }
        // Suppliers and batch-verifier-port accounts are titled by shop name, falling back to user
        // name when it is empty; all others by user name, until loadShopInfo replaces the title
        // with a non-empty shop name from the server.
        if (shop.isSupplier() || shop.isBatchVerifierPort()) {
            getActivity().setTitle(TextUtils.isEmpty(shop.getShopName()) ? shop.getUserName() : shop.getShopName());
        } else {
            getActivity().setTitle(shop.getUserName());
        }

        shopImageView = (ImageView) v.findViewById(R.id.shopImage);
        shopNameView = (TextView) v.findViewById(R.id.shopName);
        shopSignatureView = (TextView) v.findViewById(R.id.shopSignature);
        shopTagContainer = (ViewGroup) v.findViewById(R.id.shopTagContainer);
        marketNameView = (TextView) v.findViewById(R.id.tv_market);
        marketAddressView = (TextView) v.findViewById(R.id.tv_market_address);

        shopImageView.setOnClickListener(this);
        marketAddressView.setOnClickListener(this);

        othersNoDataLayout = (LinearLayout) v.findViewById(R.id.ll_others_nodata);
        mineNoDataLayout = (LinearLayout) v.findViewById(R.id.ll_mine_nodata);
        othersStoreNoDataView = v.findViewById(R.id.ll_others_store_no_data);
        distributorNoDataView = (TextView) v.findViewById(R.id.tv_distributor_not_data);
        myStoreBottomView = (ViewGroup) v.findViewById(R.id.ll_my_store_bottom);
        othersBottomView = (ViewGroup) v.findViewById(R.id.ll_others_bottom);
        distributionBottomView = v.findViewById(R.id.ll_distribution_bottom);
        attentionBottomView = (TextView) v.findViewById(R.id.tv_store_attention_bottom);
        putOnProBottomView = (TextView) v.findViewById(R.id.tv_put_on_pro_bottom);
        // The publish label follows the same account checks as the title; updateBottomBar repeats
        // this choice.
        if (shop.isSupplier() || shop.isBatchVerifierPort()) {
            putOnProBottomView.setText(getString(R.string.fragment_home_page_post_new_pro));
        } else {
            putOnProBottomView.setText(getString(R.string.up_pro));
        }

        putOnProductButton = (Button) v.findViewById(R.id.btn_put_on_product);
        upProButton = (Button) v.findViewById(R.id.btn_up_pro);
        attentionView = (TextView) v.findViewById(R.id.tv_attention);
        cloudProductView = (TextView) v.findViewById(R.id.tv_cloud_product);
        proManageBottomView = (TextView) v.findViewById(R.id.tv_pro_manage_bottom);
        storeSettingBottomView = (TextView) v.findViewById(R.id.tv_store_setting_bottom);
        storeSharePageView = (TextView) v.findViewById(R.id.tv_store_share_page);
        distributionBottomTextView = (TextView) v.findViewById(R.id.tv_store_distribution_bottom);
        contactSellerBottomView = (TextView) v.findViewById(R.id.tv_store_contact_seller_bottom);
        otherSharePageView = (TextView) v.findViewById(R.id.tv_other_share_page);

        putOnProBottomLayout = (LinearLayout) v.findViewById(R.id.ll_put_on_pro_bottom);
        proManageBottomLayout = (LinearLayout) v.findViewById(R.id.ll_pro_manage_bottom);

        // Each of these views routes to onClick, which dispatches on the view id.
        attentionView.setOnClickListener(this);
        cloudProductView.setOnClickListener(this);
        putOnProductButton.setOnClickListener(this);
        upProButton.setOnClickListener(this);
        putOnProBottomView.setOnClickListener(this);
        proManageBottomView.setOnClickListener(this);
        storeSettingBottomView.setOnClickListener(this);
        storeSharePageView.setOnClickListener(this);
        attentionBottomView.setOnClickListener(this);
        distributionBottomTextView.setOnClickListener(this);
        contactSellerBottomView.setOnClickListener(this);
        otherSharePageView.setOnClickListener(this);

        // Must run before any scroll report arrives, since onScrolled posts to scrollHandler
        // without a null check.
        initScrollHandler();
    }

    /**
     * Rebuilds the tab pages from storeCategories, one MyStoreWebFragment per module, each loading
     * that module's wapUrl. Both lists are cleared first so a second load does not append to the
     * old pages. The adapter then takes both lists, the tab layout is bound to the pager, and the
     * adapter also acts as page listener so selections reach onPageSelected2.
     */
    private void setupStoreCategoryTabs() {
        tabTitles.clear();
        pageFragments.clear();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < storeCategories.size(); i++) {
            tabTitles.add(storeCategories.get(i).getName());
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)).setTag(tabTitles.get(i)));
            MyStoreWebFragment fragment = new MyStoreWebFragment();
            fragment.setScrollListener(this);
            Bundle bd = new Bundle();
            bd.putString("url", storeCategories.get(i).getWapUrl());
            fragment.setArguments(bd);
            fragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {
                @Override
                public void onProgressChanged(WebView wv, int newProgress) {
                    // The refresh spinner stops once a page passes 90 percent progress, so 91 to
                    // 100 count as loaded.
                    if (newProgress > 90) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onCloseWindow(WebView wv) {

                }

                @Override
                public void onReceivedTitle(WebView wv, String title) {

                }
            });
            pageFragments.add(fragment);
        }

        PageFragmentAdapter pagerAdapter = new PageFragmentAdapter(getChildFragmentManager(), pageFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // A new adapter starts on its first page, so the tracked index starts there too.
        currentTabIndex = 0;
        viewPager.setOnPageChangeListener(pagerAdapter);
        pagerAdapter.setOnPageSelectedListener(this);
    }

    /**
     * 普通小店分类数据
     */
    private void setupShopCategoryTabs() {
        tabTitles.clear();
        pageFragments.clear();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Same build as setupStoreCategoryTabs, except that each tab gets a custom view from
        // createTabView and its URL is built from the category id by buildCategoryUrl.
        for (int i = 0; i < shopCategories.size(); i++) {
            tabTitles.add(shopCategories.get(i).className);
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(tabTitles.get(i))).setTag(tabTitles.get(i)));
            MyStoreWebFragment fragment = new MyStoreWebFragment();
            fragment.setScrollListener(this);
            Bundle bd = new Bundle();
            bd.putString("url", buildCategoryUrl(shopCategories.get(i).classId));
            fragment.setArguments(bd);
            fragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {
                @Override
                public void onProgressChanged(WebView wv, int newProgress) {
                    if (newProgress > 90) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onCloseWindow(WebView wv) {

                }

                @Override
                public void onReceivedTitle(WebView wv, String title) {

                }
            });
            pageFragments.add(fragment);
        }

        PageFragmentAdapter pagerAdapter = new PageFragmentAdapter(getChildFragmentManager(), pageFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        currentTabIndex = 0;
        viewPager.setOnPageChangeListener(pagerAdapter);
        pagerAdapter.setOnPageSelectedListener(this);
    }

    /**
     * Inflates the custom tab layout without a parent and writes the title into its tv_tabs text
     * view.
     */
    private View createTabView(String title) {
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_store_categroy_child_tag, null);
        TextView tV = (TextView) convertView.findViewById(R.id.tv_tabs);
        tV.setText(title);
        return convertView;
    }

    /**
     * 显示底部bar
     */
    private void updateBottomBar() {
        // The page counts as the viewer's own shop only when someone is logged in and their id
        // equals shopUserId from the server; every other case, including no login, takes the
        // visitor branch.
        if (AppContext.getInstance().getLoginUser() != null && AppContext.getInstance().getLoginUser().getUserId() == shopUserId) {//我的小店
            mineNoDataLayout.setVisibility(View.VISIBLE);
            // Accounts that are distributors but none of the three supplier kinds see the
            // distributor no-data text instead of the owner's, and lose the publish and
            // product-management entries.
            if (shop.isDistributor() && !shop.isNewSupplier() && !shop.isBatchSupplier() && !shop.isFactorySupplier()) {
                distributorNoDataView.setVisibility(View.VISIBLE);
                mineNoDataLayout.setVisibility(View.GONE);
                putOnProBottomLayout.setVisibility(View.GONE);
                proManageBottomLayout.setVisibility(View.GONE);
            }
            myStoreBottomView.setVisibility(View.VISIBLE);
            othersNoDataLayout.setVisibility(View.GONE);
            othersBottomView.setVisibility(View.GONE);
            if (shop.isSupplier() || shop.isBatchVerifierPort()) {
                putOnProBottomView.setText(getString(R.string.fragment_home_page_post_new_pro));
            } else {
                putOnProBottomView.setText(getString(R.string.up_pro));
            }

        } else {
            // Visitors get the others' no-data layout and bottom bar, with the owner-only views
            // hidden.
            othersNoDataLayout.setVisibility(View.VISIBLE);
            othersBottomView.setVisibility(View.VISIBLE);
            mineNoDataLayout.setVisibility(View.GONE);
            myStoreBottomView.setVisibility(View.GONE);
            distributionBottomView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mystore_new, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // Starts the load chain; the category request is issued only from loadShopInfo's success
        // callback.
        loadShopInfo();
    }

    /**
     * 业务板块数据
     */
    private void loadStoreCategories() {
        // Requests the module list for shop.getUserId(). Without a login ticket the request
        // carries from=1 instead of the ticket. Status 1 with a non-empty list shows the matching
        // bottom bar and builds the tabs; a null or empty list hides the tabs and pager and lets
        // updateBottomBar set the bottom views; any other status changes nothing.
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            map.put("from", 1);
        } else {
            map.put("tiket", AppContext.getInstance().getTicket());
        }
        map.put("type", STORE_TYPE_DEFAULT);
        map.put("weiId", shop.getUserId());
        map.put("isAll", -1);
        aq.progress(swipeRefreshLayout).ajax(ApiUrls.STORE_MODULES, map, String.class, new AQUtil.AQAjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse result = ResponseHandler.parseResponse(url, json, status);
                if (result != null && result.getStatus() == 1) {
                    storeCategories = JSON.parseArray(result.getResult(), MyStoreCateModel.class);
                    if (storeCategories != null && storeCategories.size() > 0) {
                        if (AppContext.getInstance().getLoginUser() != null && AppContext.getInstance().getLoginUser().getUserId() == shopUserId) {
                            myStoreBottomView.setVisibility(View.VISIBLE);
                        } else {
                            othersBottomView.setVisibility(View.VISIBLE);
                        }
                        setupStoreCategoryTabs();
                    } else {
                        tabLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        updateBottomBar();
                    }

                }
            }
        });
    }

    /**
     * 普通小店分类数据
     */
    private void loadShopCategories() {
        // Requests the shop's categories with parentId 0 by shopUserId, so it relies on
        // loadShopInfo having set that id. Here the ticket is sent only when present, with no from
        // marker, and no progress view is attached. Success handling mirrors loadStoreCategories.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            map.put("tiket", AppContext.getInstance().getTicket());
        }
        map.put("parentId", "0");
        map.put("shopWeiId", shopUserId + "");
        aq.ajax(ApiUrls.SHOP_CATEGORIES, map, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse result = ResponseHandler.parseResponse(url, json, status);
                if (result != null && result.getStatus() == 1) {
                    shopCategories = JSON.parseArray(result.getResult(), ShopCategoryModel.class);
                    if (shopCategories != null && shopCategories.size() > 0) {
                        if (AppContext.getInstance().getLoginUser() != null && AppContext.getInstance().getLoginUser().getUserId() == shopUserId) {
                            myStoreBottomView.setVisibility(View.VISIBLE);
                        } else {
                            othersBottomView.setVisibility(View.VISIBLE);
                        }
                        setupShopCategoryTabs();
                    } else {
                        tabLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        updateBottomBar();
                    }
                }
            }
        });
    }

    /**
     * Fetches shop details by shop.getUserId(). On status 1 it stores the owner id, follow state,
     * market id and market link the rest of the class relies on, updates the follow label, binds
     * the header and loads one tab source. It runs again after a follow and on each refresh, so
     * every call rebinds the header and reloads the categories.
     */
    private void loadShopInfo() {
        final Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            map.put("from", 1);
        } else {
            map.put("tiket", AppContext.getInstance().getTicket());
        }
        map.put("weiNo", shop.getUserId());
        aq.progress(swipeRefreshLayout).ajax(ApiUrls.SHOP_INFO, map, String.class, new AQUtil.AQAjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse result = ResponseHandler.parseResponse(url, json, status);
                if (result != null && result.getStatus() == 1) {
                    JSONObject shopInfo = JSON.parseObject(result.getResult());
                    // Optional keys fall back to 0 and an empty string; weiNo and attented are
                    // read without such a check.
                    marketId = shopInfo.containsKey("marketId") ? shopInfo.getInteger("marketId") : 0;
                    shopUserId = shopInfo.getInteger("weiNo");
                    attentionState = shopInfo.getInteger("attented");
                    marketUrl = shopInfo.containsKey("marketUrl") ? shopInfo.getString("marketUrl") : "";

                    attentionBottomView.setText(attentionState == 1 ? R.string.txt_focused : R.string.txt_user_info_focused);
                    othersStoreNoDataView.setVisibility(attentionState == 1 ? View.GONE : View.VISIBLE);
                    bindShopInfo(shopInfo);

                    // A non-empty server shop name overrides the title chosen in initFindView.
                    if (!TextUtils.isEmpty(shopInfo.getString("shopName"))) {
                        getActivity().setTitle(shopInfo.getString("shopName"));
                    }

                    // shopType comes from the arguments, so the branch stays the same on every
                    // reload of this fragment.
                    if (shopType != STORE_TYPE_DEFAULT) {
                        //加载小店模块数据
                        loadStoreCategories();
                    } else {
                        //加载普通小店分类
                        loadShopCategories();
                    }
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindShopInfo(JSONObject json) {
        // A null field in the response leaves its view as it was, and the logo falls back to
        // ic_avatar.
        if (json != null) {
            aq.id(shopImageView).image(json.getString("logo"), true, true, 0, R.drawable.ic_avatar);
            aq.id(shopNameView).text(json.getString("shopName"));
            if (json.getString("shopBusContent") != null) {
                SpannableString ss = new SpannableString(json.getString("shopBusContent"));
                // The first three characters get the main style and the rest get the market style,
                // and shorter text gets only the main style. For an
                // eight-character string the spans are [0,3) and [3,8).
                ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.mystore_new_the_main), 0, Math.min(3, ss.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.mystore_new_market), Math.min(3, ss.length()), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                shopSignatureView.setText(ss, TextView.BufferType.SPANNABLE);
            }
            if (json.getString("marketName") != null) {
                SpannableString ss = new SpannableString(json.getString("marketName"));
                // Same three-character split as the business content, so a market name shorter
                // than three characters gets only the main style.
                ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.mystore_new_the_main), 0, Math.min(3, ss.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.mystore_new_market), Math.min(3, ss.length()), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                marketNameView.setText(ss, TextView.BufferType.SPANNABLE);
            }
            // The address view is made visible only here, so it keeps its layout state when the
            // field is absent.
            if (json.getString("marketAddress") != null) {
                marketAddressView.setVisibility(View.VISIBLE);
                aq.id(marketAddressView).text(json.getString("marketAddress"));
            }
            // Old tags are removed first so repeated loads do not stack duplicates. Each brandList
            // item adds one inflated row with its name and an icon loaded at avatar_size, shown
            // with the product placeholder and faded in when it comes from the network.
            shopTagContainer.removeAllViews();
            JSONArray itemsArray = json.getJSONArray("brandList");
            if (itemsArray != null) {
                for (int i = 0; i < itemsArray.size(); i++) {
                    JSONObject item = (JSONObject) itemsArray.get(i);
                    View v = getActivity().getLayoutInflater().inflate(R.layout.item_my_store_credit, null);
                    TextView title = (TextView) v.findViewById(R.id.title);
                    ImageView image = (ImageView) v.findViewById(R.id.image);
                    title.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.padding_more_large), 0);
                    aq.id(title).text(item.getString("name"));
                    aq.id(image).image(item.getString("url"), true, true, getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_product,
                            productPlaceholder.getBitmap(), AQuery.FADE_IN_NETWORK);
                    shopTagContainer.addView(v);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shopImage:
                openUserInfoPreview();
                break;
            case R.id.btn_put_on_product://发布新产品
            case R.id.tv_put_on_pro_bottom://发布新产品
                // Non-supplier accounts with a non-zero publishDenyFlag get an explanatory dialog;
                // suppliers, and others whose flag is 0, open the product editor with product_id
                // -1.
                if (!shop.isSupplier() && shop.getPublishDenyFlag() != 0) {
                    CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                    builder.setMessage("系统不支持普通微店主发布产品功能，如需要请进入“我的”-“供应商进驻”页面进行申请供应商进驻业务！");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Intent intent = new Intent(getActivity(), ProductEditActivity.class);
                    intent.putExtra("product_id", -1);
                    startActivity(intent);
                }
                break;
            case R.id.btn_up_pro://推品
            case R.id.tv_cloud_product:
                startActivity(new Intent(getActivity(), HomePageCloudGoodsActivity.class));
                break;
            case R.id.tv_pro_manage_bottom://产品管理
                startActivity(new Intent(getActivity(), ProductManageActivity.class));
                break;
            case R.id.tv_store_setting_bottom://小店设置
                Intent intent = new Intent(getActivity(), MyInformationActivity.class);
                intent.putExtra("data", getString(R.string.mine_store_setting));
                startActivity(intent);
                break;
            case R.id.tv_attention://关注
            case R.id.tv_store_attention_bottom://关注
                // Only an unfollowed shop sends a request; tapping while attentionState is 1 does
                // nothing.
                if (attentionState != 1) {
                    attentShop(shopUserId + "");
                }
                break;
            case R.id.tv_store_distribution_bottom://我要分销
                Intent distributionIntent = new Intent(getActivity(), StoreCategoryActivity.class);
                //店主id和当前登录用户id不相等时传到分销详情页(店主id相同，说明为查看自己的小店，否则为查看他人的小店)
                if (AppContext.getInstance().getLoginUser() == null || AppContext.getInstance().getLoginUser().getUserId() !=shopUserId){
                    distributionIntent.putExtra("data", shopUserId);
                }
                startActivity(distributionIntent);
                break;
            case R.id.tv_store_contact_seller_bottom://联系卖家
                ImManager.getInstance().openChat(getActivity(), shopUserId + "");
                break;
            case R.id.tv_market_address:
                // Only a non-empty link is sent, as a broadcast under the QR-code parsing action
                // with the link in the barcode extra.
                if (marketUrl.length() > 0) {
                    Intent i = new Intent("com.ixnotia.mobile.action.PARSE_QRCODE");
                    i.putExtra("barcode", marketUrl);
                    sendBroadcast(i);
                }
                break;
            case R.id.tv_store_share_page:
            case R.id.tv_other_share_page:
                Intent pageIntent = new Intent(getActivity(), SharePrefectureActivity.class);
                // The visitor's share button passes the server's shopUserId; the owner's passes
                // the id of the shop object from the arguments.
                pageIntent.putExtra("share_one", view.getId() == R.id.tv_other_share_page ? shopUserId : shop.getUserId());
                startActivity(pageIntent);
                break;
        }
    }

    /**
     * Opens the preview for shop.getUserId(), passed as a string under wei_id.
     */
    public void openUserInfoPreview() {
        Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
        intent.putExtra("wei_id", shop.getUserId() + "");
        startActivity(intent);
    }


    public void resetScroll() {
    }

    /**
     * Receives the page's vertical offset y from each MyStoreWebFragment, and any positive y turns
     * pull-to-refresh off. Example: y=30 with the header shown only disables refresh; y=60 posts a
     * hide 200 ms later and marks the header hidden; the first y=0 after that posts a show but
     * keeps refresh off, and only a later y=0 turns refresh back on.
     */
    @Override
    public void onScrolled(int y) {
        LogUtils.error("onScrollY", y + "");
        if (y > 0) {
            swipeRefreshLayout.setEnabled(false);
        }
        LogUtils.error("maxDistance", tabLayout.getTop() + "");
        // The flag flips at once while the message is delayed, so more scroll events within the
        // 200 ms do not post again.
        if (headerVisible && y > 50) {
            scrollHandler.sendEmptyMessageDelayed(MSG_HIDE_HEADER, 200);
            headerVisible = false;
        } else if (y <= 0 && !headerVisible) {
            scrollHandler.sendEmptyMessageDelayed(MSG_SHOW_HEADER, 200);
            headerVisible = true;
            swipeRefreshLayout.setEnabled(false);
        } else if (y <= 0) {
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Reloading shop info rebinds the header and, through its callback, the category list and
     * tabs, while the current page's fragment is refreshed directly. The size check keeps it from
     * indexing an empty page list before any tabs exist.
     */
    private void refreshAll() {
        loadShopInfo();
        if (storeCategories != null) storeCategories.clear();
        if (pageFragments != null && pageFragments.size() > 0)
            pageFragments.get(currentTabIndex).refresh();
    }

    //关注用户
    private void attentShop(String sup_id) {
        // Sends a follow request for sup_id with cate payatten. Without a login ticket it opens
        // the login screen and sends nothing. On status 1 it reloads shop info so that
        // attentionState and the follow label show the new state.
        String url = ApiUrls.ATTENTION;
        HashMap<String, Object> param = new HashMap<>();
        param.put("sup_id", sup_id);
        param.put("cate", "payatten");
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            param.put("tiket", AppContext.getInstance().getTicket());
            aq.progress(swipeRefreshLayout).ajax(url, param, String.class, new AQUtil.AQAjaxCallback<String>() {

                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    CallResponse result = ResponseHandler.parseResponse(url, json, status);
                    if (result != null && result.getStatus() == 1) {
                        loadShopInfo();
                    }
                }
            });
        }
    }

    @TargetApi(11)
    private void animateHeader(int what) {
        switch (what) {
            case MSG_HIDE_HEADER: {
                final int fromY = ((LinearLayout.LayoutParams) storeHeaderLayout.getLayoutParams()).topMargin;
                final int height = storeHeaderLayout.getHeight();
                ObjectAnimator oa = ObjectAnimator.ofInt(storeHeaderLayout, "topMargin", new int[]{fromY, -height});
                oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        setHeaderTopMargin(val);
                    }
                });
                oa.setDuration(300);
                oa.start();
                headerTopMargin = -height;
                break;
            }
            case MSG_SHOW_HEADER: {
                final int fromY = ((LinearLayout.LayoutParams) storeHeaderLayout.getLayoutParams()).topMargin;
                ObjectAnimator oa = ObjectAnimator.ofInt(storeHeaderLayout, "topMargin", new int[]{fromY, 0});
                oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        setHeaderTopMargin(val);
                    }
                });
                oa.setDuration(300);
                oa.start();
                headerTopMargin = fromY;
                break;
            }
        }
    }

    /**
     * Setting the params again is what makes the layout take up the changed margin, since
     * setLayoutParams requests a new layout pass.
     */
    private void setHeaderTopMargin(int value) {
        headerLayoutParams = (LinearLayout.LayoutParams) storeHeaderLayout.getLayoutParams();
        headerLayoutParams.topMargin = value;
        storeHeaderLayout.setLayoutParams(headerLayoutParams);
    }

    @SuppressLint("HandlerLeak")
    private void initScrollHandler() {
        scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The height is read when the message is handled, not when it was posted.
                int height = storeHeaderLayout.getHeight();
                if (Build.VERSION.SDK_INT < 11) {
                    if (msg.what == MSG_HIDE_HEADER) {
                        setHeaderTopMargin(-height);
                    } else {
                        setHeaderTopMargin(0);
                    }
                } else {
                    try {
						animateHeader(msg.what);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }
        };
    }

    @Override
    public void onPageSelected2(int position) {
        currentTabIndex = position;
    }

    @Override
    public void onRefresh() {
        refreshAll();
    }

    /**
     * Takes the retail-by-store URL template from UrlConfig, replaces every literal {classid} with
     * the category id, then rewrites each weiid=value pair, up to the next ampersand, to carry
     * shop.getUserId(). Example: template ...?classid={classid}&weiid=0 with classid 12 and user
     * id 345 gives ...?classid=12&weiid=345.
     */
    private String buildCategoryUrl(String classid) {
        String url = UrlConfig.getUrl(getActivity(), "OKWWAPURL_SHOP_RETAIL_BY_STORE").replaceAll("\\{classid\\}", classid);
        url = url.replaceAll("(weiid=[^&]*)", "weiid=" + shop.getUserId());
        LogUtils.error("url", url);
        return url;
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction().equals("com.ixnotia.mobile.action.REFRESH_DATA") && ApiUrls.REFRESH_PRODUCT.equalsIgnoreCase(intent.getStringExtra("call_url"))) {
            if (currentTabIndex >= 0 && currentTabIndex < pageFragments.size()) {//刷新当前
                String jsonData = "javascript:reloadInList(" + intent.getIntExtra("proid", 0) + "," + intent.getIntExtra("wid", 0) + ")";
                pageFragments.get(currentTabIndex).loadUrl(jsonData);
            }
        }
    }
}
