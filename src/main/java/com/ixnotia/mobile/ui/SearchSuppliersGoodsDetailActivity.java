/*
 * Shows a paged list of supplier products for a search keyword and lets the user put a product on
 * sale by sharing it. loadProducts builds a request from the search box and the launching intent's
 * extras and posts it with AQuery. ProductsResponseCallback is handed the current pageIndex, the
 * shared products list, the list view and the adapter, and reports back through paged(), which
 * updates loadingMore, hasMore, pageIndex and paging. Scrolling to the bottom while the list is
 * idle asks for the next page, and a search from the menu clears the products and starts again at
 * page 1. Typing opens a suggestion popup, and each row's putaway button opens a share menu whose
 * onShareProduct marks that product as put away.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.share.ShareBuilderFactory;
import com.ixnotia.mobile.share.ShareContent;
import com.ixnotia.mobile.share.ShareController;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.utils.LoginRedirect;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.ProductDetail;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.widget.ShareMenuPopup;
import com.ixnotia.mobile.widget.SuggestPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity implements the click, scroll, popup-dismiss and share-menu callbacks itself, so
 * this one instance is passed as the listener to the list, the network views and the popups.
 */
public class SearchSuppliersGoodsDetailActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PopupWindow.OnDismissListener,
        ShareMenuPopup.OnShareListener {
    /**
     * These are extra keys read from the launching intent. EXTRA_WEISHOP becomes the request's
     * weino parameter, EXTRA_DETAILS prefills the search box and EXTRA_SEARCH_TYPE is stored in
     * searchType.
     */
    public static final String EXTRA_WEISHOP = "weishop";
    public static final String EXTRA_DETAILS = "details";// 搜索内容
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SEARCH_TYPE = "searchtype";// 搜索类型

    protected ListView listView;
    protected LayoutInflater inflater;

    AQuery aQuery;

    /**
     * This is the next page to request and starts at 1. paged() advances it only when more results
     * remain, and each new search or matching refresh resets it to 1 together with hasMore.
     */
    int pageIndex = 1;
    boolean hasMore = true;
    /**
     * Holds the last paging info received; paged() keeps the previous value when the page it gets
     * is null.
     */
    PagingInfo paging;
    BaseListAdapter<ProductDetail> productAdapter;
    /**
     * This list is shared: the adapter reads it through getItems and the response callback is
     * handed the same instance. Clearing it here therefore empties what the list shows the next
     * time the adapter is notified.
     */
    List<ProductDetail> products = new ArrayList<>();

    /**
     * Holds the index into products of the last tapped row, after header views are subtracted.
     */
    int selectedIndex;

    BitmapDrawable defaultImage;
    /**
     * These are the last values seen in onScroll, kept so that onScrollStateChanged can tell
     * whether the end of the list is visible.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;

    /**
     * Blocks a second page request while one is in flight. loadMoreIfNeeded sets it and paged()
     * clears it.
     */
    boolean loadingMore;

    private View progressBar;

    ViewGroup
            /*
     * 无网络信息
     */
    networkInfoLayout;
    private ViewGroup emptyLayout;
    /*
     * 网络设置
     */
    private Button networkSettingButton;
    private Button addButton;
    EditText searchInput;

    /**
     * This overlay is shown while a share menu is open. onDismiss hides it again.
     */
    View maskView;
    SuggestPopupWindow suggestPopup;
    LinearLayout searchLayout;
    RelativeLayout putawayLayout;

    /**
     * Set from EXTRA_SEARCH_TYPE in initViews. loadProducts reads the extra again into a local of
     * the same name.
     */
    String searchType;
    Button searchButton;
    ShareMenuPopup shareMenu;

    {
        // The adapter is created in an instance initializer so it already exists when initViews
        // attaches it to the list. It reads products, inflater and aQuery through the activity
        // only when rows are bound.
        productAdapter = new ProductGridAdapter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_goods, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        // With text present, this shows a suggestion popup under the search bar. checkSearchInput
        // then either warns about empty input or starts a fresh search.
        if (id == R.id.action_search_goods) {

            if (searchInput.getText().toString().length() > 0) {
                String keyword = searchInput.getText().toString();


                suggestPopup = new SuggestPopupWindow(this, keyword);

                suggestPopup.showAsDropDown(searchLayout);
            }
            checkSearchInput();
            return true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Empty text only shows a toast. Otherwise the current results are dropped and paging is
     * reset, so loadProducts fetches page 1 for the new keyword.
     */
    private void checkSearchInput() {
        if (searchInput.getText().toString().equals("")) {
            Toast.makeText(SearchSuppliersGoodsDetailActivity.this, getResources().getString(R.string.value_inavailable), 2000).show();
        } else {
            products.clear();
            pageIndex = 1;
            hasMore = true;
            loadProducts();
        }
    }

    @Override
    protected void setupActionBar() {
        // Puts the search title layout into the action bar as a custom view and sets the page
        // content.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.title_search_goods);
        setContentView(R.layout.activity_searchsuppliers);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Its bitmap is the preset image AQuery shows in bindView until a product image arrives.
        defaultImage = (BitmapDrawable) getResources().getDrawable(
                R.drawable.ic_product);

        progressBar = findViewById(R.id.progressBar1);

        aQuery = new AQuery(this);
        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.listView1);
        maskView = findViewById(R.id.ll_mask);
        listView.setAdapter(productAdapter);
        listView.setOnScrollListener(this);
        /**
         * 上方上架板块
         */
        putawayLayout = (RelativeLayout) findViewById(R.id.ll_main_putaway);
        searchButton = (Button) findViewById(R.id.bt_search_product);

        // listView item点击
        listView.setOnItemClickListener(new ProductItemClickListener(this));

        searchLayout = (LinearLayout) findViewById(R.id.layouts);
        searchInput = (EditText) findViewById(R.id.et_search_input_goods);
        searchInput.setTextAppearance(getSupportActionBar().getThemedContext(),
                R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);

        // A keyword passed in prefills the box before the TextWatcher is added, so prefilling does
        // not open a suggestion popup.
        Intent intent = getIntent();
        if (intent.getStringExtra(EXTRA_DETAILS) != null) {
            String searchInputData = intent.getStringExtra(EXTRA_DETAILS);
            searchInput.setText(searchInputData);
        }
        searchType = intent.getStringExtra(EXTRA_SEARCH_TYPE);
        //搜索栏监听
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        /*
         * 无网络
         */
        networkInfoLayout = (ViewGroup) findViewById(R.id.ll_network_info);
        networkInfoLayout.setOnClickListener(this);
        networkSettingButton = (Button) networkInfoLayout
                .findViewById(R.id.btn_network_setting);
        networkSettingButton.setOnClickListener(this);
        // These broadcasts are delivered to onReceive.
        registerAction("com.ixnotia.mobile.action.NETWORK_ERROR");
        registerAction("com.ixnotia.mobile.action.REFRESH_DATA");

        hasMore = true;
        pageIndex = 1;
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // On a network error, this hides the list and the empty view and shows the network panel.
        // Tapping that panel reaches onClick, which retries loadProducts.
        if ("com.ixnotia.mobile.action.NETWORK_ERROR".equals(action)) {
            // 显示网络设置布局
            listView.setVisibility(View.INVISIBLE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.INVISIBLE);
            }
            networkInfoLayout.setVisibility(View.VISIBLE);
        } else if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(action)) {
            // Page 1 is reloaded only when the refresh came from one of the three attention
            // endpoints listed; refreshes from other URLs change nothing here.
            String url = intent.getStringExtra("call_url");
            if ("http://app.shop.example/api/v1/UserInfo/GetAttentionList.aspx".equals(url)
                    || "http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx".equals(url)
                    || "http://app.shop.example/api/v1/UserInfo/CancelAttention.aspx".equals(url)) {
                hasMore = true;
                pageIndex = 1;
                loadProducts();
            }
        } else if ("com.ixnotia.mobile.action.Login".equals(action)) {
            loadProducts();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only records positions here; whether to load is decided once scrolling stops, in
        // onScrollStateChanged.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfNeeded();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. The settings button opens the system network settings, the
        // add button starts AddActionIxnoTiaActivity with request code 4, and a tap on the network
        // panel retries the load.
        if (v == networkSettingButton) {
            DisplayUtils.openNetworkSettings(this);
        } else if (v == addButton) {
            startActivityForResult(new Intent(SearchSuppliersGoodsDetailActivity.this,
                    AddActionIxnoTiaActivity.class), 4);
        }
        else if (v == networkInfoLayout) {
            loadProducts();
        }
    }

    /**
     * Posts a request for the current pageIndex. Each call builds a new ProductsResponseCallback
     * that captures pageIndex, products and the views at that moment.
     */
    public void loadProducts() {
        Intent intent = getIntent();
        String weishop = intent.getStringExtra(EXTRA_WEISHOP);
        String searchType;
        if (!searchInput.getText().toString().equals("")) {
            searchType = intent.getStringExtra(EXTRA_SEARCH_TYPE);
        } else {
            searchType = intent.getStringExtra(EXTRA_SEARCH_TYPE);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Without a login ticket the request carries from=1, otherwise searchType=1; the ticket
        // value is sent in both cases.
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("from", 1);
        } else {
            params.put("searchType", 1);
        }
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("weino", weishop);
        params.put("search", searchInput.getText().toString());

        params.put("pageSize", 20);
        params.put("pageIndex", pageIndex);
        // With no results yet, the progress bar is set invisible. Otherwise it is registered as
        // AQuery's progress view for this request.
        if (products.size() == 0) {
            aQuery.id(R.id.progressBar1).invisible();
        } else {
            aQuery.progress(R.id.progressBar1);
        }
        aQuery.ajax("http://app.shop.example/api/v2/Products/SupplyProducts.aspx", params, String.class,
                new ProductsResponseCallback(this));
    }

    /**
     * Loads the next page when the last row is visible, the list is not empty, scrolling has
     * stopped, no page is loading and hasMore is true. For example, first 12 plus visible 8 is at
     * least a total of 20, so the next page is requested.
     */
    private void loadMoreIfNeeded() {
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE && !loadingMore) {

            if (hasMore) {
                loadProducts();
                loadingMore = true;
            }
        }
    }

    @Override
    protected void onPause() {
        // Closes the soft keyboard for the search box whenever the page pauses.
        InputMethodManager imm = (InputMethodManager) getSystemService(SearchSuppliersGoodsDetailActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a suggestion popup that is still open so it is not left attached to the
        // finishing window.
        if (suggestPopup != null && suggestPopup.isShowing()) {
            suggestPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Runs when a share menu or a typed-text suggestion popup closes, and removes the mask.
        maskView.setVisibility(View.GONE);
    }

    @Override
    public void onShareProduct(ShareMenuPopup menu, ProductDetail detail) {
        // Without a logged-in user this redirects to login, and without a shop it calls
        // LoginHelper.login. With both, it shares the product's name, price, page and image to
        // WeChat or QQ. It then sets the product's type to 1, so the row rebinds with its putaway
        // button disabled.
        ShareController shareController = ShareBuilderFactory.createController(this, ShareController.PLATFORM_WEIXIN | ShareController.PLATFORM_QQ);
        WeiShop weishop = AppContext.getInstance().getWeiShop();

        if (AppContext.getInstance().getLoginUser() == null) {
            LoginRedirect.redirect(this);
        } else if (weishop != null) {
            ShareContent shareContent = ShareBuilderFactory
                    .createContent(shareController);
            shareContent.setTitle(getString(R.string.app_name) + " - "
                    + weishop.getUserName());
            shareContent.setText(getString(R.string.name_price, detail.getName(),
                    detail.getPrice()));
            shareContent.setUrl(detail.getWapUrl());
            if (!TextUtils.isEmpty(detail.getImage())) {
                shareContent.setImage(Uri.parse(detail.getImage()));
            }
            shareController.share(this, shareContent, getString(R.string.title_share_putaway));
            detail.setTypeNo(1);
            productAdapter.notifyDataSetChanged();
        } else {
            LoginHelper.login(this);
        }
    }

    /**
     * This holder is an inner, non-static class, so the adapter creates it through activity.new.
     */
    class ProductViewHolder extends BaseListAdapter.BaseViewHolder {
        TextView nameText;
        ImageView imageView;
        TextView priceText;
        TextView timeText;
        TextView sellerText;
        TextView countText;
        Button putawayButton;
    }

    /**
     * 供应商商品网格：图片、名称、价格、时间、店铺、数量；“上架”按钮打开分享/上架菜单
     */
    static class ProductGridAdapter extends BaseListAdapter<ProductDetail> {
        /**
         * Everything it uses is read from the activity: products as the items, plus inflater,
         * aQuery, defaultImage and maskView. These must be set before rows are bound.
         */
        private final SearchSuppliersGoodsDetailActivity activity;

        ProductGridAdapter(SearchSuppliersGoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<ProductDetail> getItems() {
            return activity.products;
        }

        @Override
        protected View createItemView(int position, ViewGroup parent) {
            return activity.inflater.inflate(R.layout.item_supplier_goods, parent, false);
        }

        @Override
        protected BaseViewHolder createViewHolder(View view) {
            ProductViewHolder holder = activity.new ProductViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.priceText = (TextView) view.findViewById(R.id.tv_price);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.sellerText = (TextView) view.findViewById(R.id.tv_shop);
            holder.countText = (TextView) view.findViewById(R.id.tv_count);
            holder.putawayButton = (Button) view.findViewById(R.id.btn_action);
            return holder;
        }

        @Override
        protected void bindView(View view, BaseViewHolder viewHolder, final ProductDetail item, int position) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            activity.aQuery.id(holder.imageView).image(item.getImage(), true, true, 0, R.drawable.ic_product,
                    activity.defaultImage.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
            holder.nameText.setText(item.getName());
            // Price and commission are shown with two decimals; for example, 12.5 is shown as
            // ￥12.50.
            holder.priceText.setText(String.format("￥%.2f", item.getPrice()));
            holder.timeText.setText(item.getProductMinTitle());
            holder.sellerText.setText(item.getShopName());
            holder.countText.setText(String.format("佣金 ￥%.2f", item.getCommission()));
            // Type 1 means the product is already put away. The button shows that label and is
            // disabled, so its share menu cannot be opened again.
            boolean putaway = item.getTypeNo() == 1;
            holder.putawayButton.setText(putaway ? "已上架" : "上架");
            holder.putawayButton.setEnabled(!putaway);
            // A new listener is made on each bind and captures this row's item. The menu is stored
            // on the activity, with the activity as both its share and dismiss listener, and the
            // mask is shown before it drops down.
            holder.putawayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.shareMenu = new ShareMenuPopup(activity, item, activity);
                    activity.shareMenu.setOnDismissListener(activity);
                    activity.maskView.setVisibility(View.VISIBLE);
                    activity.shareMenu.showAsDropDown(v);
                }
            });
        }
    }

    static class ProductItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchSuppliersGoodsDetailActivity activity;

        ProductItemClickListener(SearchSuppliersGoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include header views, so they are subtracted. Taps on headers or
            // footers fall outside the range and are ignored.
            int index = position - activity.listView.getHeaderViewsCount();
            if (index >= 0 && index < activity.products.size()) {
                activity.selectedIndex = index;
                SearchCloudProductActivity.openProductPage(activity, activity.products.get(index));
            }
        }
    }

    /**
     * 输入时显示搜索建议
     */
    static class SearchTextWatcher implements TextWatcher {
        private final SearchSuppliersGoodsDetailActivity activity;

        SearchTextWatcher(SearchSuppliersGoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any earlier suggestion popup is closed first so only one is ever shown. A new one
            // opens for non-empty text, while clearing the box only closes the old one.
            if (activity.suggestPopup != null && activity.suggestPopup.isShowing()) {
                activity.suggestPopup.dismiss();
            }
            if (s.toString().length() > 0) {
                activity.suggestPopup = new SuggestPopupWindow(activity, s.toString());
                activity.suggestPopup.setOnDismissListener(activity);
                activity.suggestPopup.showAsDropDown(activity.searchLayout);
            }
        }
    }

    /**
     * 商品结果：第一页替换列表，之后追加（SearchProductsCallback）；分页状态记在本页的字段里
     */
    static class ProductsResponseCallback extends SearchCloudProductActivity.SearchProductsCallback {
        private final SearchSuppliersGoodsDetailActivity activity;

        ProductsResponseCallback(SearchSuppliersGoodsDetailActivity activity) {
            // Gives the superclass the current page number together with the shared list, views
            // and adapter it works on.
            super(activity, activity.pageIndex, activity.products, activity.networkInfoLayout, activity.listView, null,
                    activity.productAdapter);
            this.activity = activity;
        }

        @Override
        void paged(SearchCloudProductActivity.ProductPage page, boolean more) {
            activity.loadingMore = false;
            activity.hasMore = more;
            activity.pageIndex += more ? 1 : 0;
            activity.paging = page == null ? activity.paging : page.paging;
        }
    }
}
