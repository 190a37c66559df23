/*
 * Shows a pull-to-refresh list of supplier products, loaded page by page, under a header row with
 * supplier, unread-message and merchant counts. From that list it opens the detail, publish, chat
 * and profile screens. initFindView runs once the view exists: it binds views, builds the adapter
 * and requests page one and the merchant counts, then attaches listeners and broadcast receivers.
 * pageIndex, totalPages and atListEnd are shared by the scroll listener, onRefresh and the
 * response callback, which together decide which page to ask for next and whether a late reply is
 * dropped. clickedPosition is written by the row handlers and read in onActivityResult, so a
 * returned result applies to whichever product sits at that index when it arrives.
 */
package com.ixnotia.mobile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.NewProductInfo;
import com.ixnotia.mobile.model.NewProductiModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.ui.UpSupplyDownDistributionContactActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.MyRecommandMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.model.NumModel;
import com.ixnotia.mobile.ui.productmanage.ProductPublishActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.CollapsibleTextView;
import com.ixnotia.mobile.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewProductFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Preferences key whose stored integer drives the unread badge in the header; it is read with
     * a default of 0, so a missing entry hides the badge.
     */
    public static final String UNREAD_MSG_COUNT_KEY = "UP_STERAM_UNREAD_MSG_COUNT";
    public static final String WEISHOP_TYPE = "weishop";
    public static final String HIGHER_UP_FROM = "higherup";
    /**
     * Result codes a launched screen may return under request code 1: onActivityResult marks the
     * clicked product as on sale for the first and reloads from page one for the second.
     */
    public static final int RESULT_PRODUCT_CHANGED = 0x1001;
    public static final int RESULT_REFRESH = 0x1002;

    /**
     * Read once in initFindView; the user's roles decide which header entries and which row
     * buttons are shown, and a null user hides both role-only header entries but shows the up
     * button.
     */
    private LoginUser loginUser;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View loadMoreView;
    private TextView emptyView, supplyCountView, newSupplyCountView;

    private View headerView, supplyLayout;

    private TextView myMerchantCountView;
    private View myMerchantLayout;
    private TextView myRecommendCountView;
    private View myRecommendLayout;

    private ProductAdapter adapter;

    /**
     * Backing list of the adapter; page one replaces its contents and later pages are appended in
     * the order the server returns them.
     */
    private List<NewProductiModel> products;
    private AQuery query;
    private DisplayImageOptions imageOptions;

    /**
     * Index into products of the row last acted on, without the header offset; onActivityResult
     * uses it to update that product after the launched screen returns.
     */
    private int clickedPosition;

    /**
     * Pages are numbered from 1. totalPages stays 0 until a successful reply sets it, and while it
     * is 0 scrolling never asks for more pages.
     */
    private final int FIRST_PAGE_INDEX = 1;
    private int totalPages = 0;

    /**
     * Page most recently requested; it moves forward on scroll, back to 1 on refresh and back by
     * one when a later page is rejected.
     */
    private int pageIndex = FIRST_PAGE_INDEX;
    private int pageSize = 15;

    /**
     * Set by onScroll when the last row is on screen and read when scrolling stops, to decide
     * whether to load the next page.
     */
    private boolean atListEnd = false;
    /**
     * Decoded once in initData2 and shown as the preset image while the shop logo and the shop
     * type badge load.
     */
    private Bitmap shopDefaultBitmap;
    private Bitmap productDefaultBitmap;
    /**
     * Saved in getContentView; bindViews needs it for the header and the adapter needs it for
     * every new row, so neither may run before the content view is created.
     */
    private LayoutInflater inflater;

    @Override
    @SuppressLint("InflateParams")
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Keeps the inflater for the header and the rows, then inflates this layout with no parent
        // view.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_new_production, null);
        return view;
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only the message-read action is handled here, by re-reading the stored unread count; the
        // logo refresh action registered below is handled only by the base class.
        if (TextUtils.equals(intent.getAction(), "notice_up_down_message_read_action")) {
            refreshUnreadCount();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_shopping_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the scan item handled here; for every other item the fragment reports
        // whatever the base class returns.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_scan_qrcode:
                // Opened by action string, so whichever activity declares that action handles the
                // scan.
                Intent intent = new Intent("com.ixnotia.mobile.action.SCAN_QRCODE");
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Order matters: bindViews needs loginUser and must run before initData2, which uses the bound
     * views and fires the first requests; listeners and receivers are attached last.
     */
    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        setHasOptionsMenu(true);
        loginUser = AppContext.getInstance().getLoginUser();
        bindViews(view);
        initData2();
        bindListeners();
        registerReceivers();
    }

    @SuppressLint("InflateParams")
    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        emptyView = (TextView) view.findViewById(R.id.tv_no_data);
        loadMoreView = view.findViewById(R.id.loadMoreLayout);
        // Uses the inflater saved in getContentView; the header's height later offsets the empty
        // view.
        headerView = inflater.inflate(R.layout.item_new_prodution_header, null);
        supplyCountView = (TextView) headerView.findViewById(R.id.tv_supply_count);
        newSupplyCountView = (TextView) headerView.findViewById(R.id.tv_new_supply_count);
        supplyLayout = headerView.findViewById(R.id.ll_supply);
        myMerchantLayout = headerView.findViewById(R.id.ll_my_merchant);
        myMerchantCountView = (TextView) headerView.findViewById(R.id.tv_my_merchant_count);
        myRecommendLayout = headerView.findViewById(R.id.ll_my_recommend_merchant);
        myRecommendCountView = (TextView) headerView.findViewById(R.id.tv_my_recommend_merchant_count);

        // The my-merchant entry is only for platform suppliers and the recommended-merchant entry
        // only for verifiers or agents; both stay hidden when loginUser is null.
        if (loginUser != null && loginUser.isPlatformSupplier()) {
            myMerchantLayout.setVisibility(View.VISIBLE);
        } else {
            myMerchantLayout.setVisibility(View.GONE);
        }

        if (loginUser != null && (loginUser.isVerifier() || loginUser.isAgent())) {
            myRecommendLayout.setVisibility(View.VISIBLE);
        } else {
            myRecommendLayout.setVisibility(View.GONE);
        }
        // The header is added before initData2 sets the adapter, which older Android versions
        // require for ListView headers; from here on every row position is shifted by the header
        // count.
        listView.addHeaderView(headerView);
    }

    private void initData2() {
        // Product thumbnails show ic_product while loading, for an empty URL and on failure, are
        // cached in memory and on disk, and decode as RGB_565, which takes two bytes per pixel
        // instead of four and drops alpha.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_product).showImageForEmptyUri(R.drawable.ic_product)
                .showImageOnFail(R.drawable.ic_product).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // query must exist before refreshUnreadCount below, which updates the badge through it.
        query = new AQuery(getActivity());
        shopDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shop);
        productDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_product);
        refreshUnreadCount();

        refreshLayout.setColorSchemeResources(R.color.red, R.color.blue, R.color.green);
        // The spinner travels from offset 0 to 24 dp, so it stays visible when setRefreshing(true)
        // is called from code rather than by a pull.
        refreshLayout.setProgressViewOffset(false, 0, DensityUtils.dip2px(getActivity(), 24.0F));
        products = new ArrayList<NewProductiModel>();
        adapter = new ProductAdapter();
        listView.setAdapter(adapter);

        // Both requests start here side by side; their callbacks fill different views, so the
        // order in which they complete does not matter.
        loadProductList();
        loadMerchantCount();
    }

    private void bindListeners() {
        // 监听滚动事件
        listView.setOnScrollListener(this);
        // 刷新触发器
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        supplyLayout.setOnClickListener(this);
        myMerchantLayout.setOnClickListener(this);
        myRecommendLayout.setOnClickListener(this);
    }

    private void registerReceivers() {
        registerReceiver("com.ixnotia.mobile.action.REFRESH_LOGO");
        registerReceiver("notice_up_down_message_read_action");
    }

    /**
     * 刷新未读的消息数量
     */
    private void refreshUnreadCount() {
        // The badge shows the stored count, so 3 becomes "3"; at 0 or below it is made invisible
        // rather than gone, so the header keeps its layout.
        int count = JsonPreferences.getObjectOrDefault(getActivity(), UNREAD_MSG_COUNT_KEY,
                Integer.class, 0);
        if (count > 0) {
            query.id(newSupplyCountView).visible();
            query.id(newSupplyCountView).text("" + count);
        } else {
            query.id(newSupplyCountView).invisible();
        }
    }

    /**
     * Requests the page in pageIndex with pageSize rows and the session ticket; requestedPage
     * freezes that page number so the callback can tell whether the fragment has moved on since.
     */
    private void loadProductList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageindex", pageIndex);
        final int requestedPage = pageIndex;
        params.put("pagesize", pageSize);
        params.put("tiket", AppContext.getInstance().getTicket());
        // Page one shows the pull-to-refresh spinner, including the first load from initData2;
        // later pages use loadMoreView as this request's progress indicator instead.
        if (pageIndex == FIRST_PAGE_INDEX) {
            refreshLayout.setRefreshing(true);
        } else {
            query.progress(loadMoreView);
        }
        AjaxCallback<String> callback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // A later page that answers after a refresh went back to page one is dropped.
                if (requestedPage > pageIndex) {
                    // Example: page 3 is in flight, the user pulls to refresh and pageIndex
                    // becomes 1; the page 3 reply then finds 3 > 1 and returns before products or
                    // the spinner are touched.
                    return;
                }
                NewProductInfo result = new NewProductInfo();
                try {
                    // Any exception while reading the reply, such as a missing count field whose
                    // null Integer fails on unboxing, is printed and swallowed by the catch below.
                    CallResponse re = ResponseHandler.parseResponse(url, object,
                            status);
                    if (re != null && re.getStatus() == 1) {

                        JSONObject resultJson = JSON.parseObject(re.getResult());
                        int count = resultJson.getInteger("allSupplierCount");
                        int newUnderling = resultJson.getInteger("newUnderling");
                        result.setNewUnderling(newUnderling);
                        result.setAllSupplierCount(count);
                        PagingInfo pagingInfo = re.getPagingInfo();
                        // totalPages is refreshed from every successful reply, so paging stops
                        // once pageIndex reaches the latest total.
                        totalPages = pagingInfo.getTotalPage();
                        // Page one replaces the list, so a refresh does not duplicate rows; later
                        // pages are appended after the rows already shown.
                        if (requestedPage == FIRST_PAGE_INDEX) {
                            products.clear();
                        }
                        List<NewProductiModel> productModels = re.getResultList("shopList", NewProductiModel.class);
                        products.addAll(productModels);
                        if (products != null) {
                            result.setUpSupplierModelList(products);
                            adapter.notifyDataSetChanged();
                        }
                        showSupplyCount(count);
                    } else if (requestedPage > FIRST_PAGE_INDEX && pageIndex == requestedPage) {
                        // A failed later page is asked for again on the next scroll.
                        pageIndex--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every reply that passed the stale check, whether accepted, rejected
                    // or failing with an exception, so the spinner stops and the empty view
                    // matches the list.
                    updateEmptyView(products);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void failure(int code, String msg) {
                // Mirrors the finally block above for the failure path, then lets the base
                // callback do its own handling.
                updateEmptyView(products);
                refreshLayout.setRefreshing(false);
                super.failure(code, msg);
            }
        };
        // 发Api请求
        query.ajax(ApiUrls.NEW_PRODUCT_LIST, params, String.class, callback);

    }

    /**
     * 更新EmptyView的状态
     */
    private void updateEmptyView(List<NewProductiModel> products) {
        // With rows the empty text is made invisible; with no rows or a null list it is shown and
        // pushed down by the header's height so the header stays visible above it, and before the
        // header is laid out that height is 0.
        if (products != null && products.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // The cast assumes the empty view's parent is a RelativeLayout; any other parent makes
            // it throw.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)emptyView.getLayoutParams();
            params.setMargins(0, headerView.getHeight(), 0, 0);
            emptyView.setLayoutParams(params);
        }
    }

    private void showSupplyCount(int count) {
        // Positive counts are shown in full-width parentheses, so 12 becomes "（12）"; zero hides
        // the label with gone, which frees its space.
        if (count > 0) {
            query.id(supplyCountView).visible();
            query.id(supplyCountView).text("（" + count + "）");
        } else {
            query.id(supplyCountView).gone();
        }
    }

    /**
     * Fills both counts even when the user's role keeps their entries hidden.
     */
    private void showMerchantCounts(NumModel numModel) {
        myMerchantCountView.setText("（" + numModel.getChildMerchantCount() + "）");
        myRecommendCountView.setText("（" + numModel.getRecommendMerchant() + "）");
    }

    /**
     * Fetches the child and recommended merchant counts; a failed or rejected reply leaves the
     * previous labels as they are and shows no message.
     */
    private void loadMerchantCount() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        query.ajax(ApiUrls.MERCHANT_COUNT, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse re = ResponseHandler.parseResponse(url, object, status);
                if (re != null && re.getStatus() == 1) {
                    NumModel numModel = re.getResult(NumModel.class);
                    showMerchantCounts(numModel);
                }
            }
        });
    }

    /**
     * 打开商品详情
     */
    private void openProductDetail(NewProductiModel productModel) {
        // Opened with request code 1, the same code every launch in this fragment uses, so
        // onActivityResult treats all of their results alike.
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        // 注入数据
        intent.putExtra("extra_proid", productModel.getProID());
        intent.putExtra("extra_pro_weino", productModel.getWeiNo());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Handles the header entries only; row controls get their own listeners in the adapter.
        switch (v.getId()) {
            case R.id.ll_supply:
                intent = new Intent(getActivity(), UpSupplyDownDistributionContactActivity.class);
                // The supplier and child-merchant screens are told they were opened from here; the
                // recommended-merchant screen gets no extra.
                intent.putExtra("from", HIGHER_UP_FROM);
                startActivity(intent);
                break;
            case R.id.ll_my_merchant:
                intent = new Intent(getActivity(), MyChildMerchantActivity.class);
                intent.putExtra("from", HIGHER_UP_FROM);
                startActivity(intent);
                break;
            case R.id.ll_my_recommend_merchant:
                intent = new Intent(getActivity(), MyRecommandMerchantActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from the first page.
        pageIndex = FIRST_PAGE_INDEX;
        loadProductList();
    }

    /**
     * Example: 15 products plus the header make 16 rows; with 9 rows visible from index 7, 7 + 9 =
     * 16 reaches the total and atListEnd becomes true.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Counts include the header row, so the list also reports being at its end when every row
        // fits on screen. The flag feeds paging.
        atListEnd = (firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling comes to rest at the end and more pages exist:
        // with totalPages 3, pageIndex 2 becomes 3 and is requested, while at 3 nothing happens.
        // pageIndex moves before the reply arrives, so stopping at the end again while page 3 is
        // in flight does not request it twice.
        if (atListEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && totalPages != 0 && pageIndex < totalPages) {
            pageIndex++;
            loadProductList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the header row has no product behind it
        if (products.size() > 0 && position >= listView.getHeaderViewsCount()) {
            // With one header, row 1 maps to product 0, and clickedPosition, computed as position
            // - 1, gives the same index.
            NewProductiModel productModel = products
                    .get(position - listView.getHeaderViewsCount());
            if (productModel != null && position > 0) {
                clickedPosition = position - 1;
                openProductDetail(productModel);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored, so a screen must return data for either result
        // code to take effect.
        if (data != null) {
            if (requestCode == 1) {
                switch (resultCode) {
                    case RESULT_PRODUCT_CHANGED:
                        // 已变为上架
                        NewProductiModel productModel = products.get(clickedPosition);
                        productModel.setIsOnSale(1);
                        adapter.notifyDataSetChanged();
                        break;
                    case RESULT_REFRESH:
                        // Reloads from page one, which also resets paging.
                        onRefresh();
                        break;
                }
            }
        }
    }

    /**
     * 商品新列表的适配器
     */
    private class ProductAdapter extends BaseAdapter {

        /**
         * Counts products only; the ListView adds the header itself, so adapter positions start at
         * the first product.
         */
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they do not follow a product after a reload.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled with their holder; view lookup and the holder check happen only
            // when a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_new_production, null);
                // A holder whose views could not be assigned makes getView return without a row.
                if(!initHolderViews(holder, convertView)) return null;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Data and listeners are applied again on every call, since a recycled row still
            // carries the previous product's content and click handlers.
            final NewProductiModel product = products.get(position);
            holder.fillData(product);

            bindItemActions(holder, position);


            return convertView;
        }

        private boolean initHolderViews(ViewHolder holder, View convertView) {
            // The order of these ids must match the cast order in ViewHolder.setViews and there
            // must be fourteen of them, otherwise setViews reports an error code.
            int[] viewIds = {
                    R.id.iv_supply_photo,
                    R.id.tv_shop_type_img,
                    R.id.tv_supply_name,
                    R.id.tv_collect,
                    R.id.tv_product_name,
                    R.id.tv_product_desc,
                    R.id.ll_fll,
                    R.id.tv_price,
                    R.id.tv_orignal_price,
                    R.id.tv_up_time,
                    R.id.btn_up,
                    R.id.btn_make_order,
                    R.id.btn_consultation,
                    R.id.iv_comment
            };
            View[] views = new View[viewIds.length];
            for (int i = 0; i < viewIds.length; i++) {
                views[i] = convertView.findViewById(viewIds[i]);
            }
            // setViews answers with "code:message"; only the part before the colon is checked, and
            // only "1" counts as success.
            String[] results = holder.setViews(views).split(":");

            return results[0].equals("1");
        }

        /**
         * Each listener captures this row's product and adapter position, which is already an
         * index into products because adapter positions exclude the header.
         */
        private void bindItemActions(ViewHolder holder, final int position) {
            final NewProductiModel product = products.get(position);
            // 添加事件
            holder.shopLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserInfo(product);
                }
            });

            holder.supplyNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserInfo(product);
                }
            });

            holder.collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product != null) {
                        collectProduct(product);
                    }
                }
            });

            // Platform and brand suppliers do not get the up button; everyone else sees it,
            // including when loginUser is null.
            if (loginUser != null && (loginUser.isPlatformSupplier() || loginUser.isBrandSupplier())) {
                holder.upButton.setVisibility(View.GONE);
            } else {
                holder.upButton.setVisibility(View.VISIBLE);
            }


            holder.upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a product not yet on sale, value 0, opens the publish screen; for any
                    // other value the tap does nothing.
                    if (product.getIsOnSale() == 0) {
                        clickedPosition = position;
                        if (product != null) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ProductPublishActivity.class);
                            intent.putExtra("productID",
                                    product.getProID());
                            intent.putExtra("productOwnerId",
                                    product.getWeiNo());
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            });

            holder.orderButton.setOnClickListener(new View.OnClickListener() {
                // 立即下单
                @Override
                public void onClick(View v) {
                    // The order button opens the same detail screen as tapping the row.
                    clickedPosition = position;
                    if (product != null) {
                        openProductDetail(product);
                    }
                }
            });

            holder.consultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    // Uses the first thumbnail, or an empty string when the product has no image.
                    ImManager.getInstance().openChatWithGoods(getActivity(), "" + product.getWeiNo(),
                            product.getShopName(), product.getLogo(), "" + product.getProID(),
                            product.getProTitle(),
                            (product.getImgList() != null && !product.getImgList().isEmpty())
                                    ? product.getImgList().get(0) : "");
                }
            });

            // Opens the same detail screen as a row tap, with a flag asking it to show the
            // comments.
            holder.commentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    // 注入数据
                    intent.putExtra("extra_proid", product.getProID());
                    intent.putExtra("extra_pro_weino", product.getWeiNo());
                    intent.putExtra("isNeedShowComment", true);
                    startActivityForResult(intent, 1);
                }
            });

        }

        /**
         * Opens the seller's profile preview, passing the seller number and logo as strings built
         * by concatenation with an empty string.
         */
        private void openUserInfo(NewProductiModel productModel) {
            if (productModel != null) {
                Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
                intent.putExtra("wei_id", "" + productModel.getWeiNo());
                intent.putExtra("user_logo", "" + productModel.getLogo());
                startActivityForResult(intent, 1);
            }
        }


        /**
         * Adds the product to favourites: type 1 with key "add", the product id as collectionId
         * and the seller's number as sellerWeiId.
         */
        private void collectProduct(NewProductiModel productModel) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", 1);
            params.put("key", "add");
            params.put("collectionId", productModel.getProID());
            params.put("sellerWeiId", productModel.getWeiNo());
            params.put("tiket", AppContext.getInstance().getTicket());

            query.ajax(ApiUrls.COLLECTION, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object,
                                     AjaxStatus status) {
                    CallResponse re = ResponseHandler.parseResponse(url, object, status);
                    // Success shows a fixed toast, a rejection shows the server's reason, and a
                    // reply that could not be parsed shows nothing.
                    if (re != null && re.getStatus() == 1) {
                        ToastUtils.show(getActivity(), "收藏成功");
                    } else if (re != null) {
                        ToastUtils.show(getActivity(), re.getStatusReson());
                    }
                }
            });
        }

        /**
         * Holds a row's views, found once per inflated row, so binding a recycled row needs no
         * further lookups.
         */
        class ViewHolder {
            ImageView shopLogoView, shopTypeImageView, commentImageView;
            TextView supplyNameView, collectView, productNameView, priceView,
                    originalPriceView, publishTimeView;
            Button upButton, orderButton, consultButton;
            FlowLayout imageContainer;
            CollapsibleTextView productDescView;

            public String setViews(View[] views) {
                String result = "";
                // Return codes: -1 for a wrong array length, 0 when a view has an unexpected type,
                // -2 for any other exception, 1 on success; fields assigned before a failure keep
                // their values.
                if (views.length != 14) {
                    result = "-1:传入数组长度错误";
                } else {
                    try {
                        int position = 0;
                        // Each cast takes the next array slot, so this order is tied to the id
                        // array in initHolderViews.
                        shopLogoView = (ImageView) views[position++];
                        shopTypeImageView = (ImageView) views[position++];
                        supplyNameView = (TextView) views[position++];
                        collectView = (TextView) views[position++];
                        productNameView = (TextView) views[position++];
                        productDescView = (CollapsibleTextView) views[position++];
                        imageContainer = (FlowLayout) views[position++];
                        priceView = (TextView) views[position++];
                        originalPriceView = (TextView) views[position++];
                        publishTimeView = (TextView) views[position++];
                        upButton = (Button) views[position++];
                        orderButton = (Button) views[position++];
                        consultButton = (Button) views[position++];
                        commentImageView = (ImageView) views[position++];
                        result = "1:设置成功";
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        result = "0:传入的数据转化异常";
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "-2:未知异常";
                    }
                }
                return result;
            }

            public void fillData(final NewProductiModel product) {
                // AQuery loads the logo with memory and file caching, scaled to avatar_size wide
                // at a 1.0 height ratio; it shows shopDefaultBitmap in the meantime, falls back to
                // ic_shop, and fades in only when the image comes from the network.
                query.id(shopLogoView).image(
                        product.getLogo(),
                        true,
                        true,
                        getResources().getDimensionPixelSize(
                                R.dimen.avatar_size),
                        R.drawable.ic_shop, shopDefaultBitmap,
                        AQuery.FADE_IN_NETWORK, 1.0f);

                query.id(supplyNameView).text(product.getShopName());
                query.id(productNameView).text(
                        "" + product.getProTitle());

                // An empty description hides the collapsible text entirely instead of leaving a
                // blank area.
                if (product.getProDesc().equals("")) {
                    query.id(productDescView).gone();
                } else {
                    query.id(productDescView).visible();
                    productDescView.setDescription(product.getProDesc(), TextView.BufferType.NORMAL);
                }

                // A product not on sale (0) shows the up label; any other value shows the other
                // label, which is what a RESULT_PRODUCT_CHANGED result switches to.
                int onSaleTextResId = product.getIsOnSale() == 0 ? R.string.prodution_up : R.string
                        .search_putaway_down;
                query.id(upButton).text(
                        onSaleTextResId);
                query.id(publishTimeView).text(
                        DensityUtils.formatTime(getActivity(),
                                product.getPublicTime()));
                // Both prices use the same format string, which has no unit.
                query.id(priceView).text(
                        String.format(getString((R.string.money_nounit_fmt)), product.getPrice()));
                query.id(originalPriceView).text(
                        String.format(getString(R.string.money_nounit_fmt), product.getOrignalPrice()));

                // OR-ing keeps the paint's existing flags, and setting strike-through again on a
                // recycled row changes nothing.
                originalPriceView.getPaint().setFlags(
                        originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                query.id(shopTypeImageView).image(
                        product.getIdentityCategoryImg(),
                        true,
                        true,
                        getResources().getDimensionPixelSize(
                                R.dimen.avatar_size),
                        R.drawable.ic_shop, productDefaultBitmap,
                        AQuery.FADE_IN_NETWORK, 1.0f);

                // Sizes the thumbnail grid from the screen width minus a 60 dp margin: if 900 px
                // remain, several images become 900 * 2 / 7 = 257 px squares and a single image a
                // 900 * 3 / 4 = 675 px square.
                if (product.getImgList() != null) {
                    int screen_width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(getActivity(), 60.0F);
                    int imageCount = product.getImgList().size();
                    int width_height1 = screen_width * 2 / 7;
                    int width_height2 = screen_width * 3 / 4;

                    // Nine reusable image slots are created the first time a row's container is
                    // empty; later binds reuse them.
                    if (imageContainer.getChildCount() < 1) {
                        for (int i = 0; i < 9; i++) {
                            imageContainer.addView(new ImageView(getActivity()));
                        }
                    }

                    for (int i = 0; i < imageCount; i++) {
                        String url;
                        // A single image uses the large-image list and the bigger square;
                        // otherwise thumbnails from the regular list are used.
                        if (imageCount == 1) {
                            url = product.getImgListLarge().get(i);
                        } else {
                            url = product.getImgList().get(i);
                        }

                        ImageView imageView = (ImageView) imageContainer.getChildAt(i);
                        // TODO: 这里可能会有问题，xml可能为wrap_content
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        query.id(imageView).visible();

                        int width_height = (imageCount == 1 ? width_height2 : width_height1);
                        // Layout params are replaced only when the size changes, which avoids a
                        // relayout on every bind.
                        if (imageView.getLayoutParams().width != width_height) {
                            imageView.setLayoutParams(new FlowLayout.LayoutParams(width_height, width_height));
                        }

                        // The slot's tag keeps the URL it last loaded, so rebinding a recycled row
                        // to the same image skips a new request; a newly loaded image fades in
                        // over 300 ms.
                        if (!url.equals(imageView.getTag())) {
                            ImageLoader.getInstance()
                                    .displayImage(url, imageView, imageOptions, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            FadeInBitmapDisplayer.animate(view, 300);
                                        }
                                    });
                            imageView.setTag(url);
                        }

                        final int position = i;
                        // Opens the large-image viewer at this image's index; the cast requires
                        // the large-image list to be an ArrayList.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                                intent.putStringArrayListExtra("extra_images",
                                        (ArrayList<String>) product.getImgListLarge());
                                intent.putExtra("extra_position", position);
                                startActivity(intent);
                            }
                        });
                    }

                    // Slots past the product's image count are hidden, so a recycled row shows
                    // none of the previous product's extra images.
                    for (int i = imageCount; i < 9; i++) {
                        query.id(imageContainer.getChildAt(i)).gone();
                    }

                }
            }

        }
    }
}
