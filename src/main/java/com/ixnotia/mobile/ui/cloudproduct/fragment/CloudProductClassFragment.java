/*
 * Fetches product classes from the server, turns each into a tab, and shows the chosen class's
 * list page in a child web fragment inside a swipe-to-refresh scroll view. Choosing a tab builds a
 * list URL from a configured template with the class id as bigtype, shows the child fragment under
 * the tab's tag, and rebuilds the flow of sub-items, which starts cut to the flow's first line and
 * can be expanded with the fold button. Tab, fold and item code reads productClasses, which is set
 * only when the class request succeeds. The scroll listener shows a back-to-top button and, at the
 * bottom, asks the page's script for another page. A broadcast can make the page reload one
 * product.
 */
package com.ixnotia.mobile.ui.cloudproduct.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.fragment.AdjustHeightWebFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ProductClassModel;
import com.ixnotia.mobile.ui.cloudproduct.CloudProductItemActivity;
import com.ixnotia.mobile.ui.cloudproduct.callback.CloudGoodsRefresher;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.CalculateYDistanceScrollView;
import com.ixnotia.mobile.widget.FlowLayout;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own refresh, click, scroll and CloudGoodsRefresher listener. View fields are
 * filled in initFindView, and productClasses only by the class request, so code that reads them
 * must run after those steps.
 */
public class CloudProductClassFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CloudGoodsRefresher, CalculateYDistanceScrollView.ScrollListener {
    private AQuery query;
    private LoadingDialog loadingView;
    /**
     * Child fragment from the latest loadPage call, and the target of swipe refresh, loadMore and
     * reload broadcasts.
     */
    private AdjustHeightWebFragment webFragment;
    private ArrayList<ProductClassModel> productClasses;
    private MySwipeRefreshLayout refreshLayout;
    private CalculateYDistanceScrollView scrollView;
    private LinearLayout scrollChild;
    /**
     * URL of the first page that buildTabs loads.
     */
    private String currentUrl;
    private final int firstRequestCode = 0x1001;
    private final int secondRequestCode = 0x1002;
    private TabLayout tabLayout;
    /**
     * Holds whichever TextView showClassItems or showProductItems created last.
     */
    private TextView lastItemView;
    private int pageIndex = 0;
    private FlowLayout productItemsFlow;
    private FlowLayout classItemsFlow;
    private int pendingCount = 0;
    private ImageView topButton;
    private ImageView foldButton;
    /**
     * Starts false and is inverted at the start of each showProductItems call.
     */
    private boolean folded = false;
    /**
     * Index into productClasses of the current tab. The deferred pre-draw listeners and toggleFold
     * read it when they run, not when they were registered.
     */
    private int selectedClassIndex = 0;
    private LinearLayout headerLayout;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cloud_products, container, false);
    }

    @Override
    protected void initFindView(View root) {
        super.initFindView(root);
        scrollView = (CalculateYDistanceScrollView) root.findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(this);
        scrollChild = (LinearLayout) root.findViewById(R.id.ll_scrollview_child);
        loadingView = new LoadingDialog(getActivity());
        refreshLayout = (MySwipeRefreshLayout) root.findViewById(R.id.swiperefreshlayout);

        // 设置设置屏顶刷新圈圈的颜色
        refreshLayout.setColorSchemeResources(R.color.red,
                R.color.green, R.color.blue);
        // The spinner starts 20 px above the top edge and ends at 0 dp, so it slides down to the
        // top of the list.
        refreshLayout.setProgressViewOffset(false, -20, DensityUtils.dip2px(getActivity(), 0));
        refreshLayout.setOnRefreshListener(this);

        tabLayout = (TabLayout) root.findViewById(R.id.product_classify);
        productItemsFlow = (FlowLayout) root.findViewById(R.id.fl_product_items);
        classItemsFlow = (FlowLayout) root.findViewById(R.id.fl_product_items);
        topButton = (ImageView) root.findViewById(R.id.top);
        topButton.setOnClickListener(this);
        foldButton = (ImageView) root.findViewById(R.id.iv_fold);
        foldButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Nothing else is loaded until this request returns, because the tabs and the first page
        // are built in its callback.
        loadProductClasses();
    }


    private void loadProductClasses() {
        // progress(loadingView) keeps the loading dialog up while the request runs.
        query = new AQuery(getActivity());
        HashMap<String, String> params = new HashMap<>();
        query.progress(loadingView).ajax(ApiUrls.CLOUD_PRODUCT_CLASSES, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse res = ResponseHandler.parseResponse(url, json, status);
                // Only a non-null response with status 1 counts as success. Otherwise no tabs are
                // built and the screen stays empty.
                if (res != null && res.getStatus() == 1) {
                    // The result string holds a JSON array of ProductClassModel, one per tab.
                    productClasses = (ArrayList<ProductClassModel>) JSON.parseArray(res.getResult(), ProductClassModel.class);
                    buildTabs();
                }
            }
        });
    }

    private void buildTabs() {
        // 各分类标签的 tag，与分类顺序对应
        String[] tabs = new String[]{"衣", "食", "住", "行", "用", "玩", "学"};
        if (productClasses != null) {
            // Class i gets tabs[i] as its tag, so tags follow the server's class order.
            for (int i = 0; productClasses.size() > i; i++) {
                if (i == 0) {
                    // The selection listener is attached only after the loop, so selecting the
                    // first tab here fires no onTabSelected. That is why the first page is loaded
                    // by hand below.
                    tabLayout.addTab(tabLayout.newTab().setText(productClasses.get(0).prductsClass.cName).setTag(tabs[i]), true);
                } else {
                    tabLayout.addTab(tabLayout.newTab().setText(productClasses.get(i).prductsClass.cName).setTag(tabs[i]), false);
                }
            }
            //创建一个默认的内容，
            HashMap<String, String> params = new HashMap<>();
            // Appending "" turns the numeric cId into the String the params map needs.
            params.put("bigtype", productClasses.get(0).prductsClass.cId + "");
            currentUrl = buildListUrl(params);
            loadPage(currentUrl, tabs[0]);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    String tag = (String) tab.getTag();
                    LogUtils.error("onTabSelected", tag);
                    //切换分类
                    int index = indexOfClass(tag);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("bigtype", productClasses.get(index).prductsClass.cId + "");
                    String url = buildListUrl(params);
                    loadPage(url, tag);

                    selectedClassIndex = index;
                    showClassItems(selectedClassIndex);


                    // The flow's first-line child count is known only after a layout pass. So the
                    // fill waits for the next pre-draw, which runs after showClassItems' new
                    // children are laid out.
                    productItemsFlow.requestLayout();
                    productItemsFlow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                                                                    @Override
                                                                                    public boolean onPreDraw() {
                                                                                        showProductItems(selectedClassIndex, productItemsFlow.getmFristLineChildCount());
                                                                                        // The listener removes itself so it runs once per
                                                                                        // selection. Returning false cancels that draw, and
                                                                                        // the views added by showProductItems request a new
                                                                                        // one.
                                                                                        productItemsFlow.getViewTreeObserver().removeOnPreDrawListener(this);
                                                                                        return false;
                                                                                    }
                                                                                }
                    );
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    LogUtils.error("onTabUnselected", (String) tab.getTag());
                    String tag = (String) tab.getTag();
                    // Passes the leaving tab's tag, the same tag loadPage showed its page under,
                    // so the old page goes away with the tab.
                    FragmentUtil.removeFragment(getChildFragmentManager(), tag);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    LogUtils.error("onTabReselected", (String) tab.getTag());
                }
            });
            // The default is looked up by name. If no class has that name, index 0 is used.
            int defaultIndex = indexOfClass("衣");
            // buildListUrl cleared params after the first URL, so the map holds only this bigtype.
            params.put("bigtype", productClasses.get(defaultIndex).prductsClass.cId + "");
            String url = buildListUrl(params);
            loadPage(url, "衣");
            selectedClassIndex = defaultIndex;
            showClassItems(selectedClassIndex);
            productItemsFlow.requestLayout();
            // Same deferred fill of the product flow as in onTabSelected, now for the default
            // class.
            productItemsFlow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                                                            @Override
                                                                            public boolean onPreDraw() {
                                                                                showProductItems(selectedClassIndex, productItemsFlow.getmFristLineChildCount());
                                                                                productItemsFlow.getViewTreeObserver().removeOnPreDrawListener(this);
                                                                                return false;
                                                                            }
                                                                        }
            );
        }
    }

    /**
     * Clears the class flow and adds one non-clickable TextView for each sub-item of class index.
     * For example, if dip2px turns 20 dp into 60 px, each item gets 60 px of side padding and 20
     * px above and below, and the items sit 30 px apart.
     */
    private void showClassItems(int index) {
        if (classItemsFlow != null) classItemsFlow.removeAllViews();
        int padding = DensityUtils.dip2px(getActivity(), 20);
        classItemsFlow.setSpan(padding / 2);
        for (int i = 0; i < productClasses.get(index).list.size(); i++) {
            final TextView view = new TextView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(lp);
            view.setText(productClasses.get(index).list.get(i).cName);
            view.setTextColor(getResources().getColor(R.color.black));
            view.setTextSize(14);
            view.setPadding(padding, padding / 3, padding, padding / 3);
            view.setBackgroundResource(R.drawable.bg_class_item_unselected);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            view.setTag(false);
            lastItemView = view;
            classItemsFlow.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top:
                scrollToPosition(0, 0);
                break;
            case R.id.iv_fold:
                toggleFold();
                break;
        }
    }

    // 折叠
    private void toggleFold() {
        if (productClasses != null && productItemsFlow != null) {
            // Folds while the flow shows all of the class's items. The flag is flipped by every
            // showProductItems call, focus changes too, so it is not asked.
            if (productItemsFlow.getChildCount() >= productClasses.get(selectedClassIndex).list.size()) {
                foldButton.setImageResource(R.drawable.ic_cloud_product_more);
                showProductItems(selectedClassIndex, productItemsFlow.getmFristLineChildCount());
            } else {
                foldButton.setImageResource(R.drawable.ic_cloud_product_more_def);
                showProductItems(selectedClassIndex, productClasses.get(selectedClassIndex).list.size());
            }
        }
    }

    /**
     * Refills the product flow with the first count sub-items of classIndex. count must not exceed
     * the class's list size, or list.get(i) throws. For example, with 9 sub-items and 4 on the
     * first line, a call with 4 gives the folded view and a call with 9 the full one.
     */
    private void showProductItems(final int classIndex, int count) {
        if (folded) {
            folded = false;
        } else {
            folded = true;
        }
        if (productItemsFlow != null) productItemsFlow.removeAllViews();
        int padding = DensityUtils.dip2px(getActivity(), 20);
        productItemsFlow.setSpan(padding / 2);
        for (int i = 0; i < count; i++) {
            final TextView view = new TextView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(lp);
            view.setText(productClasses.get(classIndex).list.get(i).cName);
            view.setTextColor(getResources().getColor(R.color.black));
            view.setTextSize(14);
            view.setPadding(padding, padding / 3, padding, padding / 3);
            // setBackgroundColor on the next line replaces this drawable, so items show a plain
            // white background.
            view.setBackgroundResource(R.drawable.bg_class_item_unselected);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            view.setTag(false);
            lastItemView = view;
            productItemsFlow.addView(view);
            // A final copy of i, so each listener keeps its own item's position.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CloudProductItemActivity.class);
                    // CloudProductItemActivity gets the item's text plus the parent class id as
                    // bigtype and the sub-item id as smalltype.
                    intent.putExtra("class", view.getText().toString());
                    intent.putExtra("bigtype", productClasses.get(classIndex).prductsClass.cId + "");
                    intent.putExtra("smalltype", productClasses.get(classIndex).list.get(position).cId + "");
                    startActivity(intent);
                }
            });
        }
    }

    public void loadPage(String url, String tag) {
        // The web fragment reads its page address from the "url" bundle argument.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        FragmentUtil.showFragmentByClass(getActivity(), getChildFragmentManager(), R.id.fl_content, AdjustHeightWebFragment.class, bundle, tag);
        // findFragmentByTag runs straight after showing, so this relies on the fragment being
        // findable at once under this tag.
        webFragment = (AdjustHeightWebFragment) getChildFragmentManager().findFragmentByTag(tag);
        // Links the page's load start and finish to the swipe spinner, which also stops a spinner
        // started by onRefresh.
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
     * 获取拼组后的地址
     *
     * @param params 参数模版的HashMap
     */
    private String buildListUrl(HashMap<String, String> params) {
        String urlTemplate = UrlConfig.getUrl(getActivity(), "OKWWAPURL_PRODUCTLISTURL");

        urlTemplate = urlTemplate.replaceAll("\\{pagetype\\}", "YDCPK");
        urlTemplate = urlTemplate.replaceAll("\\{dr\\}", "");
        urlTemplate = urlTemplate.replaceAll("\\{st\\}", "");
        urlTemplate = urlTemplate.replaceAll("\\{classid\\}", "");
        urlTemplate = urlTemplate.replaceAll("\\{weiid\\}", "");
        urlTemplate = urlTemplate.replaceAll("\\{thirdid\\}", "");
        urlTemplate = urlTemplate.replaceAll("\\{brandid\\}", "");

        if (params != null && params.size() != 0) {
            if (params.containsKey("content")) {
                urlTemplate = urlTemplate.replaceAll("\\{content\\}", params.get("content"));
            } else {
                urlTemplate = urlTemplate.replaceAll("\\{content\\}", "");
            }
            if (params.containsKey("bigtype")) {
                urlTemplate = urlTemplate.replaceAll("\\{bigtype\\}", params.get("bigtype"));
            } else {
                urlTemplate = urlTemplate.replaceAll("\\{bigtype\\}", "");
            }
            if (params.containsKey("smalltype")) {
                urlTemplate = urlTemplate.replaceAll("\\{smalltype\\}", params.get("smalltype"));
            } else {
                urlTemplate = urlTemplate.replaceAll("\\{smalltype\\}", "");
            }
            if (params.containsKey("sorttype")) {
                urlTemplate = urlTemplate.replaceAll("\\{sorttype\\}", params.get("sorttype"));
            } else {
                urlTemplate = urlTemplate.replaceAll("\\{sorttype\\}", "");
            }

            if (params.containsKey("source")) {
                urlTemplate = urlTemplate.replaceAll("\\{source\\}", params.get("source"));
            } else {
                urlTemplate = urlTemplate.replaceAll("\\{source\\}", "");
            }
            if (params.containsKey("primin")) {
                urlTemplate = urlTemplate.replaceAll("\\{primin\\}", params.get("primin"));
            } else {
                urlTemplate = urlTemplate.replaceAll("\\{primin\\}", "");
            }
            if (params.containsKey("primax")) {
                urlTemplate = urlTemplate.replaceAll("\\{primax\\}", params.get("primax"));
            } else {
                urlTemplate = urlTemplate.replaceAll("\\{primax\\}", "");
            }
            // This clears the caller's map. buildTabs depends on that when it reuses params for a
            // second URL.
            params.clear();
        }
        return urlTemplate;
    }

    /**
     * Linear search for the first class whose cName equals className. Returns 0 when there is no
     * match, so unknown names fall back to the first class.
     */
    private int indexOfClass(String className) {
        for (int i = 0; productClasses.size() > i; i++) {
            if (className.equals(productClasses.get(i).prductsClass.cName)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onRefresh() {
        // The spinner shown by the swipe is turned off by the fragment's onFinish callback set in
        // loadPage.
        if (webFragment != null) webFragment.refresh();
    }

    public void scrollToPosition(final int x, final int y) {
        // Posting runs the smooth scroll after any pending layout, while the button is hidden at
        // once.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(x, y);
            }
        });
        topButton.setVisibility(View.GONE);
    }

    @Override
    public void onScrollChanged(int yDistance) {
        // For example, with a content height of 1500 and yDistance of 1600, the button is shown.
        if (yDistance > AppContext.getInstance().getContentHeight()) {//显示 回到顶部
            topButton.setVisibility(View.VISIBLE);
        } else {
            topButton.setVisibility(View.GONE);
        }
        // Bottom test: with a child height of 3000 and a viewport of 1200, yDistance 1800 gives
        // 3000 <= 3000, so more is requested. This check runs on every scroll event that reaches
        // the bottom.
        if (scrollChild.getMeasuredHeight() <= scrollView.getHeight() + yDistance) { // 如果scrollview滚动到了最底
            // 请求数据，加载新的分页
            loadMore();
        }
    }

    private void loadMore() {
        // Runs the page's own loadMorePage function through a javascript: URL.
        if (webFragment != null) webFragment.loadUrl("javascript:loadMorePage()");
    }

    @Override
    public void onClassItemsReady() {
        if (classItemsFlow != null)
            showProductItems(0, classItemsFlow.getmFristLineChildCount());
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only REFRESH_DATA broadcasts whose call_url matches REFRESH_PRODUCT_IN_LIST, ignoring
        // case, act here. For example, proid 5 and wid 7 give javascript:reloadInList(5,7), and a
        // missing extra becomes 0.
        if (intent.getAction().equals("com.ixnotia.mobile.action.REFRESH_DATA")) {
            if (ApiUrls.REFRESH_PRODUCT_IN_LIST.equalsIgnoreCase(intent.getStringExtra("call_url"))) {
                String url = "javascript:reloadInList("
                        + intent.getIntExtra("proid", 0)
                        + "," + intent.getIntExtra("wid", 0) + ")";
                if (webFragment != null) webFragment.loadUrl(url);
            }
        }
    }
}
