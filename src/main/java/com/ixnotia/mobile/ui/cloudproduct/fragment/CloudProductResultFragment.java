/*
 * Shows product search results in an embedded web page and lets the user narrow them through three
 * dropdown tabs: class, sort and filter. On setup the search text from the arguments builds the
 * first page URL, and a separate request fetches the option lists that feed the panels. Each
 * class, sort or filter choice goes through buildSearchUrl, which fills a URL template, and then
 * through loadWebFragment, which swaps in a new web child fragment. The fields thirdId and
 * sortType carry the last class and sort choices into later filter submissions. Each tab's Boolean
 * tag records whether its panel is open, and a tap on the mask below the panel closes them all.
 */
package com.ixnotia.mobile.ui.cloudproduct.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.fragment.AdjustHeightWebFragment;
import com.ixnotia.mobile.fragment.ClassSearchFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ItemProductModel;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.CalculateYDistanceScrollView;
import com.ixnotia.mobile.widget.FlowLayout;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for pull-to-refresh, tab and top-button clicks, class choices from the child
 * ClassSearchFragment and the result ScrollView's position; the listeners are wired up in
 * initFindView and showClassPanel.
 */
public class CloudProductResultFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ClassSearchFragment.ClassSelectListener, CalculateYDistanceScrollView.ScrollListener {
    public static final String CLASS_KEY = "class";
    public static final String BIG_TYPE_KEY = "bigType";
    public static final String SMALL_TYPE_KEY = "smallType";
    public static final String SEARCH_CONTENT_KEY = "search_content";
    private ArrayList<ItemProductModel> brandList = new ArrayList<>();
    /**
     * Source options. Index i here matches index i of sourceButtons, and submitPriceFilter relies
     * on that to read the cId.
     */
    private ArrayList<ItemProductModel> sourceList = new ArrayList<>();
    /**
     * Sort options; each item's cId becomes the sorttype URL value when its button is clicked.
     */
    private ArrayList<ItemProductModel> sortList = new ArrayList<>();
    private MySwipeRefreshLayout refreshLayout;
    private AdjustHeightWebFragment webFragment;
    /**
     * Tag under which the current web child fragment is kept; loadWebFragment removes the old one
     * by this tag before adding a new one.
     */
    private static final String WEB_FRAGMENT_TAG = "webfragment";
    private AQuery aQuery;
    private LoadingDialog loadingDialog;
    private TextView classTab;
    private TextView sortTab;
    private TextView searchTab;
    /**
     * Tabs in fixed order: class, sort, filter. Indexes 0, 1 and 2 are used by highlightTab and by
     * the open-state checks, and each tab's tag is a Boolean that is true while its panel is open.
     */
    private List<TextView> tabViews;
    /**
     * Holds the sort buttons while the sort panel is open.
     */
    private FlowLayout itemsLayout;
    /**
     * Dimming overlay behind open panels; its touch listener can close them.
     */
    private ImageView maskView;
    /**
     * Holds either the ClassSearchFragment or the inflated filter panel.
     */
    private LinearLayout containerLayout;
    /**
     * Raw JSON text from the filter response, passed unparsed to ClassSearchFragment. It stays
     * null until that response succeeds, and while null the class tab won't open.
     */
    private String productClass;
    /**
     * Filter panel, inflated on first open and reused afterwards, so its price fields and source
     * buttons keep their state between opens.
     */
    private View searchPanel;
    private String searchContent;
    private List<Button> classButtons;
    private List<Button> sourceButtons;
    private List<Button> sortButtons;
    //筛选
    private FlowLayout extraFlowLayout;
    private FlowLayout typeFlowLayout;
    private Button okButton;
    private Button resetButton;
    private EditText priceMinEdit;
    private EditText priceMaxEdit;
    private ImageView topButton;
    private ScrollView searchScrollView;
    /**
     * Last chosen third-level class id, empty until a class is picked, and reused by sort and
     * filter URLs. buildSearchUrl also overwrites it whenever its params contain thirdid.
     */
    private String thirdId = "";
    /**
     * cId of the last clicked sort option, empty until one is chosen; submitPriceFilter is the
     * only reader.
     */
    private String sortType = "";

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        aQuery = new AQuery(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
        // The refresh spinner starts 20 px above the top and comes to rest 2 dp below it.
        refreshLayout.setProgressViewOffset(false, -20, DensityUtils.dip2px(getActivity(), 2));
        refreshLayout.setOnRefreshListener(this);
        resultScrollView = (CalculateYDistanceScrollView) view.findViewById(R.id.sv_scrollview);
        resultScrollView.setOnScrollListener(this);
        fragmentContainer = (LinearLayout) view.findViewById(R.id.ll_fragment_container);
        // Same key as SEARCH_CONTENT_KEY. getArguments() must be non-null here, so the fragment
        // has to be created with a Bundle.
        searchContent = getArguments().getString("search_content");
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        classTab = (TextView) view.findViewById(R.id.cloud_class);
        sortTab = (TextView) view.findViewById(R.id.cloud_sort);
        searchTab = (TextView) view.findViewById(R.id.cloud_search);
        maskView = (ImageView) view.findViewById(R.id.item_bg);
        // The mask consumes every touch so content behind it can't be tapped. On ACTION_DOWN the
        // threshold is the taller of containerLayout and itemsLayout. With heights 600 and 200, a
        // tap at y=650 closes every panel and clears all tab tags, a tap at y=300 only hides the
        // soft keyboard, and y=600 does neither. itemsLayout is assigned further down, but it is
        // only read once a touch arrives.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (event.getY() > (containerLayout.getHeight() > itemsLayout.getHeight() ? containerLayout.getHeight() : itemsLayout.getHeight())) {
                            itemsLayout.setVisibility(View.GONE);
                            maskView.setVisibility(View.GONE);
                            containerLayout.setVisibility(View.GONE);
                            classTab.setTag(false);
                            sortTab.setTag(false);
                            searchTab.setTag(false);
                        } else if (event.getY() < (containerLayout.getHeight() > itemsLayout.getHeight() ? containerLayout.getHeight() : itemsLayout.getHeight())) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘
                            inputMethodManager.hideSoftInputFromWindow(
                                    v.getWindowToken(), 0);
                        }
                        break;
                }
                return true;
            }
        });
        itemsLayout = (FlowLayout) view.findViewById(R.id.items);
        tabViews = new ArrayList<>();
        tabViews.add(classTab);
        tabViews.add(sortTab);
        tabViews.add(searchTab);
        // All tabs start closed; the boolean casts in the show methods depend on these tags being
        // set.
        classTab.setTag(false);
        sortTab.setTag(false);
        searchTab.setTag(false);
        classTab.setOnClickListener(this);
        sortTab.setOnClickListener(this);
        searchTab.setOnClickListener(this);
        // 10 dp spacing between sort buttons.
        itemsLayout.setSpan(DensityUtils.dip2px(getActivity(), 10));
        // When searchContent is null the map stays empty, and buildSearchUrl fills only its fixed
        // placeholders.
        HashMap<String, String> urlMap = new HashMap<>();
        if (searchContent != null) {
            urlMap.put("content", searchContent);
        }
        // Loads the first result page from the search text alone.
        loadWebFragment(buildSearchUrl(urlMap));
        topButton = (ImageView) view.findViewById(R.id.top);
        topButton.setOnClickListener(this);
    }

    /**
     * 加载webfragment
     *
     * @param url 填充url
     */
    private void loadWebFragment(String url) {
        // Drops any previous web fragment first so the container holds one result page and the tag
        // points to the new one.
        FragmentUtil.removeFragment(getChildFragmentManager(), WEB_FRAGMENT_TAG);
        Bundle b = new Bundle();
        b.putString("url", url);
        FragmentUtil.showFragmentByClass(getActivity(),
                getChildFragmentManager(),
                R.id.ll_fragment_container,
                AdjustHeightWebFragment.class,
                b, WEB_FRAGMENT_TAG);
        // The reference is refreshed on each load. webFragment stays null until the first load,
        // and onRefresh, onScrollChanged and the sort buttons check for that.
        webFragment = (AdjustHeightWebFragment) getChildFragmentManager().findFragmentByTag(WEB_FRAGMENT_TAG);
        // Ties the pull-to-refresh spinner to page loading: shown on onStart, hidden on onFinish.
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

    @Override
    protected void initData() {
        super.initData();
        loadSearchData();
    }

    /**
     * 加载品牌列表等
     */
    private void loadSearchData() {
        // Requests the class, sort, source and brand options for the current search text along
        // with the ticket; the loading dialog shows while the request runs.
        HashMap map = new HashMap();
        map.put("tiket", AppContext.getInstance().getTicket());
        map.put("className", searchContent);
        map.put("type", "1");
        aQuery.progress(loadingDialog).ajax(ApiUrls.CLOUD_PRODUCT_FILTER_URL, map, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Only status 1 replaces the values. On any other status or a null parsed response
                // the previous values stay, so productClass remains null.
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                if (response != null) {
                    if (response.getStatus() == 1) {
                        JSONObject json = JSON.parseObject(response.getResult());
                        // buildOptionButtons checks for a null list before building from these.
                        brandList = (ArrayList<ItemProductModel>) JSON.parseArray(json.getString("brand"), ItemProductModel.class);
                        sortList = (ArrayList<ItemProductModel>) JSON.parseArray(json.getString("sortName"), ItemProductModel.class);
                        // Kept as JSON text and handed as is to ClassSearchFragment.
                        productClass = json.getString("prductsClass");
                        sourceList = (ArrayList<ItemProductModel>) JSON.parseArray(json.getString("huoYuan"), ItemProductModel.class);
                    }
                }
            }
        });
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the root's XML layout params are not applied here.
        return inflater.inflate(R.layout.fragment_cloud_product_result, null);
    }

    /**
     * 处理点击事件
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each tab method toggles its own panel, so a second click on an
        // open tab closes it.
        switch (v.getId()) {
            case R.id.top:
                scrollTo(0, 0);
                break;
            case R.id.cloud_class:
                showClassPanel();
                break;
            case R.id.cloud_sort:
                showSortPanel();
                break;
            case R.id.cloud_search:
                showSearchPanel();
                break;
        }
    }

    /**
     * scrollview的移动方式
     *
     * @param x 横向位置
     * @param y 纵向位置（距离顶部的位置）
     */
    public void scrollTo(final int x, final int y) {
        // Posted to the view's queue so the smooth scroll runs after any pending layout pass.
        resultScrollView.post(new Runnable() {
            @Override
            public void run() {
                resultScrollView.smoothScrollTo(x, y); //top
            }
        });
        // Hidden at once; onScrollChanged shows it again if the position later passes the content
        // height.
        topButton.setVisibility(View.GONE);
    }

    /**
     * 点击全部点类按钮后弹出的搜索类别以及搜索的方法
     */
    private void showClassPanel() {
        // Views are shown and emptied before the toggle check. removeAllViews also detaches the
        // filter panel and the sort buttons, so they can be re-added later.
        maskView.setVisibility(View.VISIBLE);
        itemsLayout.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);
        containerLayout.removeAllViews();
        itemsLayout.removeAllViews();
        // Opening or closing this tab clears the sort and source selections and both price fields;
        // the stored sortType and thirdId are not reset.
        if (sortButtons != null) { //重置其他页面
            resetButtons(sortButtons);
        }
        if (sourceButtons != null) { //重置其他页面
            resetButtons(sourceButtons);
        }
        if (priceMaxEdit != null) {
            priceMaxEdit.setText("");
        }
        if (priceMinEdit != null) {
            priceMinEdit.setText("");
        }
        // Tag true means this panel is already open, so the click closes it.
        if ((boolean) tabViews.get(0).getTag()) {
            maskView.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            tabViews.get(0).setTag(false);
        } else {
            // No class data yet: the panel is hidden again and the tab isn't highlighted, so a
            // later click tries again.
            if (productClass == null) {
                maskView.setVisibility(View.GONE);
                containerLayout.setVisibility(View.GONE);
                return;
            }
            // Marks this tab open and the other two closed.
            highlightTab(0);
            // Any earlier class fragment is removed so a fresh one is built from the current
            // productClass.
            if ((ClassSearchFragment) getChildFragmentManager().findFragmentByTag("search_goods_result_class_fragment") != null) {
                FragmentUtil.removeFragment(getChildFragmentManager(), "search_goods_result_class_fragment");
            }
            Bundle b = new Bundle();
            b.putString("extra_data", productClass);
            FragmentUtil.showFragmentByClass(getActivity(),
                    getChildFragmentManager(),
                    R.id.ll_container,
                    ClassSearchFragment.class,
                    b, "search_goods_result_class_fragment");
            ((ClassSearchFragment) getChildFragmentManager().findFragmentByTag("search_goods_result_class_fragment")).setClassSelectListener(this);
        }
    }

    /**
     * 点击智能排序则出现的方法
     */
    private void showSortPanel() {
        // Unlike the other tabs, itemsLayout is the visible container here, and containerLayout is
        // only hidden, not emptied.
        maskView.setVisibility(View.VISIBLE);
        itemsLayout.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.GONE);
        if ((boolean) tabViews.get(1).getTag()) {
            maskView.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
            tabViews.get(1).setTag(false);
        } else {
            highlightTab(1);
            // Detaches the existing sort buttons so the loop below can add them back without a
            // second parent.
            itemsLayout.removeAllViews();
            // Clears the source selection and prices but not the sort selection, so the checked
            // sort button stays highlighted.
            if (sourceButtons != null) { //重置其他页面
                resetButtons(sourceButtons);
            }
            if (priceMaxEdit != null) {
                priceMaxEdit.setText("");
            }
            if (priceMinEdit != null) {
                priceMinEdit.setText("");
            }
            if (searchPanel != null) { //重置其他页面
                resetButtons(sourceButtons);
                priceMaxEdit.setText("");
                priceMinEdit.setText("");
            }
            // Buttons are built once from sortList and then reused. If sortList was null, the list
            // stays empty, this open hides the mask and items, and later opens add no buttons.
            if (sortButtons != null) {
                for (int i = 0; i < sortButtons.size(); i++) {
                    itemsLayout.addView(sortButtons.get(i));
                }
            } else {
                sortButtons = new ArrayList<>();
                sortButtons.clear();
                buildOptionButtons(sortButtons, sortList, itemsLayout, "sorttype");
            }
        }
    }

    /**
     * 点击筛选则出现的方法
     */
    private void showSearchPanel() {
        maskView.setVisibility(View.VISIBLE);
        itemsLayout.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);
        containerLayout.removeAllViews();
        if ((boolean) tabViews.get(2).getTag()) {
            maskView.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            tabViews.get(2).setTag(false);
        } else {
            highlightTab(2);
            containerLayout.removeAllViews();
            // Reusing the inflated panel keeps the typed prices and the checked source button from
            // the last open.
            if (searchPanel != null) {
                containerLayout.addView(searchPanel);
            } else {
                searchPanel = LayoutInflater.from(getActivity()).inflate(R.layout.item_cloud_product_search, null);
                LinearLayout brandLayout = (LinearLayout) searchPanel.findViewById(R.id.ll_brand);
                searchScrollView = (ScrollView) searchPanel.findViewById(R.id.sv_scrollview);
                // ACTION_DOWN is consumed after hiding the keyboard when the touch falls above the
                // same taller-of-two-layouts threshold the mask uses. Other actions return false
                // so the ScrollView still handles them.
                searchScrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (event.getY() < (containerLayout.getHeight() > itemsLayout.getHeight() ? containerLayout.getHeight() : itemsLayout.getHeight())) {
                                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘
                                    inputMethodManager.hideSoftInputFromWindow(
                                            v.getWindowToken(), 0);
                                }
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return false;
                    }
                });
                typeFlowLayout = (FlowLayout) searchPanel.findViewById(R.id.fl_type);
                priceMaxEdit = (EditText) searchPanel.findViewById(R.id.et_primax);
                priceMinEdit = (EditText) searchPanel.findViewById(R.id.et_primin);
                okButton = (Button) searchPanel.findViewById(R.id.btn_ok);
                resetButton = (Button) searchPanel.findViewById(R.id.btn_reset);
                // OK builds a new URL from the prices, the source, sortType and thirdId, then
                // reloads the results.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPriceFilter();
                    }
                });
                // Reset only clears the panel's inputs; the results stay as they are until OK is
                // pressed.
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetButtons(sourceButtons); //重置所有buttons
                        priceMaxEdit.setText("");
                        priceMinEdit.setText("");
                    }
                });
                brandLayout.setVisibility(View.GONE); //不显示有关品牌的UI

                // Built once, when the panel is first inflated. With a null sourceList the list
                // stays empty, and buildOptionButtons also hides the mask and itemsLayout.
                sourceButtons = new ArrayList<>();
                buildOptionButtons(sourceButtons, sourceList, typeFlowLayout, "source");
                // Replaces the listeners set in buildOptionButtons with ones that only select; for
                // key source those did the same.
                for (int i = 0; i < sourceButtons.size(); i++) {
                    final int index = i;
                    sourceButtons.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectButton(sourceButtons, index);
                        }
                    });
                }
                containerLayout.addView(searchPanel);
            }
        }
    }

    /**
     * 构造url并修改webview
     */
    private void submitPriceFilter() {
        // Carries the search text, last sort and last class into the new URL, so the filters
        // combine.
        HashMap<String, String> urlMap = new HashMap<>();
        urlMap.put("content", searchContent);
        urlMap.put("sorttype", sortType);
        urlMap.put("thirdid", thirdId);
        // When both bounds are given they are parsed as integers and compared. For example, min
        // 500 with max 100 shows a toast and returns, leaving the panel open and the page
        // unchanged. A single bound is passed through unchecked.
        if (!TextUtils.isEmpty(priceMinEdit.getText().toString()) && !TextUtils.isEmpty(priceMaxEdit.getText().toString())) {
            if (Integer.valueOf(priceMinEdit.getText().toString()) > Integer.valueOf(priceMaxEdit.getText().toString())) {
                ToastUtils.show(getActivity(), "请输入正确的价格区间");
                return;
            }
        }
        if (priceMinEdit != null && !TextUtils.isEmpty(priceMinEdit.getText().toString())) {
            urlMap.put("primin", priceMinEdit.getText().toString());
        }
        if (priceMaxEdit != null && !TextUtils.isEmpty(priceMaxEdit.getText().toString())) {
            urlMap.put("primax", priceMaxEdit.getText().toString());
        }
        // Button i maps to sourceList item i because both were built in the same order.
        // selectButton leaves at most one true tag, so at most one source value is set.
        for (int i = 0; i < sourceButtons.size(); i++) {
            if ((boolean) sourceButtons.get(i).getTag()) {
                urlMap.put("source", sourceList.get(i).cId + "");
            }
        }
        loadWebFragment(buildSearchUrl(urlMap));
        // Closes the filter panel and marks its tab closed; the red highlight from highlightTab is
        // left as is.
        containerLayout.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        tabViews.get(2).setTag(false);
    }

    /**
     * 构造工具，用来构造所有button
     */
    private void buildOptionButtons(final List<Button> buttons, final ArrayList<ItemProductModel> items, FlowLayout layout, final String key) {
        // A null list means the options never loaded. The items panel and mask are hidden and no
        // buttons are added, leaving the caller's list empty.
        if (items == null) {
            maskView.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Button btn = new Button(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            btn.setGravity(Gravity.CENTER);
            // Padding is 13 dp on the sides and half that, by integer division, on top and bottom.
            // If dip2px returns 27, the vertical padding is 13 px.
            int padding = DensityUtils.dip2px(getActivity(), 13);
            btn.setPadding(padding, padding / 2, padding, padding / 2);
            btn.setLayoutParams(params);

            btn.setText(items.get(i).cName);
            btn.setTextSize(14);
            btn.setTextColor(Color.BLACK);
            btn.setBackgroundResource(R.drawable.bg_class_item_unselected);
            layout.addView(btn);
            // Captured so the click handler can find its item and button after the loop has moved
            // on.
            final int index = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectButton(buttons, index);
                    // Only sort buttons reload here. The URL gets the content, thirdId and the
                    // item's cId as sorttype, and sortType remembers the choice for later filter
                    // submissions.
                    if (key.equals("sorttype")) {
                        HashMap<String, String> urlMap = new HashMap<>();
                        urlMap.put("content", searchContent);
                        urlMap.put("thirdid", thirdId);
                        urlMap.put(key, items.get(index).cId + "");
                        sortType = items.get(index).cId + "";
                        String url = buildSearchUrl(urlMap);
                        // Until the first page has created webFragment, nothing reloads and the
                        // panel stays open.
                        if (webFragment != null) {
                            loadWebFragment(url);
                            maskView.setVisibility(View.GONE);
                            itemsLayout.setVisibility(View.GONE);
                            containerLayout.setVisibility(View.GONE);
                            tabViews.get(1).setTag(false);
                        }
                    }
                }
            });
            // Tag false means unselected; selectButton and submitPriceFilter read these tags.
            btn.setTag(false); //tag表示是否被选中过
            buttons.add(btn);
        }
    }

    /**
     * tabIndex==0则表示类别高亮显示
     * tabIndex==1则表示排序高亮显示
     * tabIndex==2则表示筛选高亮显示
     *
     * @param tabIndex 点击中的是哪一项，在onclick事件中进行设置
     */
    private void highlightTab(int tabIndex) {
        // The chosen tab gets red opaque text, a red arrow and a true tag; the others turn black
        // with the plain arrow and a false tag.
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == tabIndex) {
                tabViews.get(i).setTextColor(0xFFDC0000);
                tabViews.get(i).setTag(true);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_xiaojiantou_red);
                // setCompoundDrawables draws using the drawable's bounds, so they are set to its
                // minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tabViews.get(i).setCompoundDrawables(null, null, drawable, null);
                tabViews.get(i).setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_large));
            } else {
                tabViews.get(i).setTextColor(Color.BLACK);
                tabViews.get(i).setTag(false);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_xiajiantou);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tabViews.get(i).setCompoundDrawables(null, null, drawable, null);
                tabViews.get(i).setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_large));
            }
        }
    }

    /**
     * 主要用于button的选中（点击）
     *
     * @param buttons         所有button的集合
     * @param currentSelected 选择了第几个button
     */
    private void selectButton(List<Button> buttons, int currentSelected) {
        // Single choice: the chosen button gets the checked background and tag true, and all
        // others are reset. An index outside the list leaves every button unselected.
        for (int i = 0; i < buttons.size(); i++) {
            if (i == currentSelected) {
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
     * 重置所有buttons
     */
    private void resetButtons(List<Button> buttons) {
        // Gives every button the same unselected look and tag as selectButton does; an empty list
        // does nothing.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setBackgroundResource(R.drawable.bg_class_item_unselected);
            buttons.get(i).setTextColor(Color.BLACK);
            buttons.get(i).setTag(false);
        }
    }

    /**
     * 用于构造新的url
     *
     * @param params 包含一些参数信息（url信息），全部转化到url中
     * @return 返回构造完成的url
     */
    private String buildSearchUrl(HashMap<String, String> params) {
        // The template comes from UrlConfig under a fixed key and holds {name} placeholders.
        String url = UrlConfig.getUrl(getActivity(), "OKWWAPURL_PRODUCTLISTURL");
        // These five placeholders are filled the same way on every call: pagetype with YDCPK and
        // the rest with empty text.
        url = url.replaceAll("\\{pagetype\\}",
                "YDCPK").replaceAll("\\{dr\\}",
                "").replaceAll("\\{st\\}",
                "").replaceAll("\\{classid\\}",
                "").replaceAll("\\{weiid\\}", "");
        // With null or empty params, the remaining placeholders stay in the URL as they are.
        if (params != null && params.size() != 0) {
            if (params.containsKey("content")) {
                // Content is percent-encoded with Uri.encode, and a null value becomes empty text;
                // "red tea" becomes red%20tea. Other values are inserted as given.
                url = url.replace("{content}",
                        params.get("content") == null ? "" : Uri.encode(params.get("content")));
            } else {
                url = url.replaceAll("\\{content\\}", "");
            }
            if (params.containsKey("bigtype")) {
                url = url.replaceAll("\\{bigtype\\}", params.get("bigtype"));
            } else {
                url = url.replaceAll("\\{bigtype\\}", "");
            }
            if (params.containsKey("smalltype")) {
                url = url.replaceAll("\\{smalltype\\}", params.get("smalltype"));
            } else {
                url = url.replaceAll("\\{smalltype\\}", "");
            }
            if (params.containsKey("sorttype")) {
                url = url.replaceAll("\\{sorttype\\}", params.get("sorttype"));
            } else {
                url = url.replaceAll("\\{sorttype\\}", "");
            }
            if (params.containsKey("source")) {
                url = url.replaceAll("\\{source\\}", params.get("source"));
            } else {
                url = url.replaceAll("\\{source\\}", "");
            }
            if (params.containsKey("primin")) {
                url = url.replaceAll("\\{primin\\}", params.get("primin"));
            } else {
                url = url.replaceAll("\\{primin\\}", "");
            }
            if (params.containsKey("primax")) {
                url = url.replaceAll("\\{primax\\}", params.get("primax"));
            } else {
                url = url.replaceAll("\\{primax\\}", "");
            }
            if (params.containsKey("thirdid")) {
                // Side effect: any thirdid passed in becomes the stored thirdId.
                thirdId = params.get("thirdid");
                url = url.replaceAll("\\{thirdid\\}", params.get("thirdid"));
            } else {
                url = url.replaceAll("\\{thirdid\\}", "");
            }
            if (params.containsKey("brandid")) {
                url = url.replaceAll("\\{brandid\\}", params.get("brandid"));
            } else {
                url = url.replaceAll("\\{brandid\\}", "");
            }
            // Empties the caller's map, so its entries are gone after this call.
            params.clear();
        }
        return url;
    }

    @Override
    public void onRefresh() {
        // Reloads the current web page; before the first load there is nothing to refresh.
        if (webFragment != null) {
            webFragment.refresh();
        }
    }

    /**
     * Assigned in initFindView; its position drives the top button and paging.
     */
    private CalculateYDistanceScrollView resultScrollView;
    /**
     * Holds the web fragment. Its measured height is the page length that paging checks against.
     */
    private LinearLayout fragmentContainer;

    @Override
    public void onScrollChanged(int y) {
        // The top button appears once the scroll offset passes the app's content height.
        if (y > AppContext.getInstance().getContentHeight()) {
            topButton.setVisibility(View.VISIBLE);
        } else {
            topButton.setVisibility(View.GONE);
        }
        //滚动到底部时，继续加载内容
        if (resultScrollView.getHeight() + y >= fragmentContainer.getMeasuredHeight()) {
            if (webFragment != null) {
                webFragment.loadUrl("javascript:loadMorePage()");
            }
        }
    }

    @Override
    public void onClassSelected(String thirdCId) {
        // Stores the class so later sort and filter URLs include it.
        thirdId = thirdCId;
        // The reload uses only the search text and class. Sort, source and prices are left out of
        // this URL, though sortType stays stored.
        HashMap<String, String> urlMap = new HashMap<>();
        urlMap.put("content", searchContent);
        urlMap.put("thirdid", thirdCId);
        loadWebFragment(buildSearchUrl(urlMap));
        maskView.setVisibility(View.GONE);
        containerLayout.setVisibility(View.GONE);
        // Closes the class panel; the tab highlight stays.
        tabViews.get(0).setTag(false);
    }
}
