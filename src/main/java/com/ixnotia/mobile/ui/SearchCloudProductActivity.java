/*
 * Searches products by the typed text and lists the results page by page under a five-column sort
 * bar. searchProducts posts one page request through AQuery with a new SearchProductsCallback,
 * which registers itself as pendingSearch so that answers to superseded requests are dropped. The
 * callback replaces or appends products and, through paged, moves pageIndex, canLoadMore,
 * loadingMore and pagingInfo on. loadData, the search item and every sort tap restart at page 1,
 * while loadMoreIfAtEnd asks for the next page when the idle list shows its last row. Row buttons
 * open a share popup, and typing opens a suggestion popup.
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
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.model.ServerReturn;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.ProductDetail;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.share.ShareBuilderFactory;
import com.ixnotia.mobile.share.ShareContent;
import com.ixnotia.mobile.share.ShareController;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.utils.LoginRedirect;
import com.ixnotia.mobile.widget.ShareMenuPopup;
import com.ixnotia.mobile.widget.SuggestPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索商品页面
 */
public class SearchCloudProductActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PopupWindow.OnDismissListener, ShareMenuPopup.OnShareListener {
    public static final String EXTRA_WEISHOP = "weishop";
    public static final String EXTRA_DETAILS = "details";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SEARCH_TYPE = "searchtype";
    protected ListView listView;
    protected LayoutInflater inflater;
    AQuery query;
    /**
     * Paging block of the last successful page. It is kept unchanged when a request fails.
     */
    PagingInfo pagingInfo;
    int pageCount;
    BitmapDrawable productDrawable;
    /**
     * Latest values from onScroll and onScrollStateChanged, read together by loadMoreIfAtEnd.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;
    /**
     * Sort code sent as orderFeild. 0 is the default order and is not sent; the sort columns set
     * 1, 5, 6 or 7, and 3 or 4.
     */
    private int orderField;
    /**
     * True from the moment a page is requested until paged runs, so scrolling cannot start a
     * second request for the same page.
     */
    boolean loadingMore;
    /**
     * Taken from EXTRA_SEARCH_TYPE and sent only when a ticket exists. It may be null if the extra
     * is absent.
     */
    String searchType;
    private View progressBar;
    ViewGroup networkInfoLayout;
    private Button networkSettingButton;
    private Button addActionButton;
    EditText searchInput;
    SuggestPopupWindow filterPopup;
    ShareMenuPopup sharePopup;
    RelativeLayout putawayLayout;
    View maskView;
    View tabTopView;
    /**
     * Blank, non-selectable first row of the list, sized by TabTopLayoutListener to the sort bar's
     * height.
     */
    View headerView;
    LinearLayout layoutsContainer;
    LinearLayout notFoundLayout;
    private LinearLayout goodsLayout1;
    private LinearLayout goodsLayout2;
    private LinearLayout goodsLayout3;
    private LinearLayout goodsLayout4;
    private LinearLayout goodsLayout5;
    ImageView firstSortIcon;
    private ImageView secondSortIcon;
    private ImageView thirdSortIcon;
    private ImageView fourthSortIcon;
    private ImageView fifthSortIcon;
    private ImageView priceUpIcon;
    private ImageView priceDownIcon;
    private ImageView commissionUpIcon;
    private ImageView commissionDownIcon;
    private int pageSize = 20;
    /**
     * Page the next request asks for, counted from 1. paged advances it only when more pages
     * follow.
     */
    int pageIndex = 1;
    /**
     * False after the last page or any failure. Every fresh search resets it to true.
     */
    boolean canLoadMore = true;
    boolean isDefaultSort = true;
    /**
     * These flags flip on each tap of their columns and pick which of two order codes and arrow
     * icons apply.
     */
    private boolean priceSortDesc = false;
    private boolean commissionSortDesc = false;
    List<ProductDetail> products = new ArrayList<ProductDetail>();
    /**
     * Callback of the most recent request; any other callback that returns is ignored.
     */
    SearchProductsCallback pendingSearch;
    BaseListAdapter<ProductDetail> productAdapter = new ProductListAdapter(this);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_goods, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_search_goods) {
            InputMethodManager ism = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);//自动关闭软键盘
            // The keyboard is hidden before validating, so it closes even when the query is
            // rejected.
            ism.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // Only an empty field is rejected; spaces alone count as a query here.
            if (TextUtils.isEmpty(searchInput.getText().toString())) {
                Toast.makeText(this, getResources().getString(R.string.value_inavailable), Toast.LENGTH_SHORT).show();
            } else {
                // Paging is reset so the answer replaces the list instead of appending. The sort
                // chosen earlier stays.
                canLoadMore = true;
                pageIndex = 1;
                searchProducts(searchType, searchInput.getText().toString());
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        // True for the search item, otherwise whatever the superclass reports.
        return handled;
    }

    /**
     * 搜索商品
     */
    private void searchProducts(String searchType, String searchDetails) {

        Map<String, Object> searchParams = new HashMap<String, Object>();
        // Without a ticket the request carries from=1 and no searchType; with one it carries
        // searchType instead.
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            searchParams.put("from", 1);
        } else {
            searchParams.put("searchType", searchType);
        }
        // The ticket is sent under the key tiket in both cases.
        searchParams.put("tiket", AppContext.getInstance().getTicket());
        // Only a positive orderField adds orderFeild, so 0 (the default sort) and any negative
        // value send none.
        if (orderField != 0) {
            if (orderField > 0) {
                searchParams.put("orderFeild", orderField);
            }
        }
        searchParams.put("type", 0);
        searchParams.put("search", searchDetails);
        searchParams.put("pageSize", pageSize);
        searchParams.put("pageIndex", pageIndex);
        // query.progress shows the progress bar while the request runs. The new callback captures
        // pageIndex now and becomes pendingSearch, so a request still in flight from before is
        // dropped when it answers.
        query.progress(progressBar).ajax("http://app.shop.example/api/v2/Products/SearchProducts.aspx", searchParams, String.class, new SearchProductsCallback(this));
    }

    @Override
    protected void initLayout() {
        // The custom search title is installed in the action bar before the content view is set.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.title_search_goods);
        setContentView(R.layout.activity_search_goods);
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // May be null when the starting intent has no search-type extra.
        searchType = intent.getStringExtra(EXTRA_SEARCH_TYPE);
        productDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        query = new AQuery(this);
        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.listView1);
        headerView = new View(this);
        // The spacer header is added before setAdapter and is not selectable. Every list position
        // is therefore one ahead of its index in products.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(productAdapter);
        listView.setOnScrollListener(this);
        putawayLayout = (RelativeLayout) findViewById(R.id.ll_main_putaway);
        maskView = findViewById(R.id.ll_mask);
        progressBar = findViewById(R.id.progressBar1);

        listView.setOnItemClickListener(new ProductItemClickListener(this));

        firstSortIcon = (ImageView) findViewById(R.id.iv_first);
        secondSortIcon = (ImageView) findViewById(R.id.iv_two);
        thirdSortIcon = (ImageView) findViewById(R.id.iv_three);
        fourthSortIcon = (ImageView) findViewById(R.id.iv_four);
        fifthSortIcon = (ImageView) findViewById(R.id.iv_five);
        priceUpIcon = (ImageView) findViewById(R.id.iv_price_up);
        priceDownIcon = (ImageView) findViewById(R.id.iv_price_down);
        commissionUpIcon = (ImageView) findViewById(R.id.iv_commission_up);
        commissionDownIcon = (ImageView) findViewById(R.id.iv_commission_down);
        notFoundLayout = (LinearLayout) findViewById(R.id.ll_goods_not_found);
        goodsLayout1 = (LinearLayout) findViewById(R.id.ll_goods1);
        goodsLayout2 = (LinearLayout) findViewById(R.id.ll_goods2);
        goodsLayout3 = (LinearLayout) findViewById(R.id.ll_goods3);
        goodsLayout4 = (LinearLayout) findViewById(R.id.ll_goods4);
        goodsLayout5 = (LinearLayout) findViewById(R.id.ll_goods5);
        goodsLayout1.setOnClickListener(this);
        goodsLayout2.setOnClickListener(this);
        goodsLayout3.setOnClickListener(this);
        goodsLayout4.setOnClickListener(this);
        goodsLayout5.setOnClickListener(this);
        layoutsContainer = (LinearLayout) findViewById(R.id.layouts);
        searchInput = (EditText) findViewById(R.id.et_search_input_goods);
        searchInput.setTextAppearance(getSupportActionBar().getThemedContext(), R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        // The initial text is set before the TextWatcher is attached, so prefilling does not open
        // the suggestion popup.
        if (intent.getStringExtra(EXTRA_DETAILS) != null) {
            String details = intent.getStringExtra(EXTRA_DETAILS);
            searchInput.setText(details);
        }
        searchInput.addTextChangedListener(new SearchInputWatcher(this));
        networkInfoLayout = (ViewGroup) findViewById(R.id.ll_network_info);
        networkInfoLayout.setOnClickListener(this);
        networkSettingButton = (Button) networkInfoLayout.findViewById(R.id.btn_network_setting);
        networkSettingButton.setOnClickListener(this);
        canLoadMore = true;
        pageIndex = 1;
        tabTopView = findViewById(R.id.tab_top);
        // Keeps the spacer header matched to the sort bar's height on every layout pass.
        tabTopView.getViewTreeObserver().addOnGlobalLayoutListener(new TabTopLayoutListener(this));
        // Network errors and data refreshes arrive as broadcasts handled in onReceive.
        registerAction("com.ixnotia.mobile.action.NETWORK_ERROR");
        registerAction("com.ixnotia.mobile.action.REFRESH_DATA");
    }

    @Override
    public void loadData() {
        // Always restarts at page 1 with the current text, sort and type. loadingMore is raised
        // after the request is sent, and paged lowers it when the asynchronous answer arrives.
        canLoadMore = true;
        pageIndex = 1;
        searchProducts(searchType, searchInput.getText().toString());
        loadingMore = true;
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if ("com.ixnotia.mobile.action.NETWORK_ERROR".equals(intent.getAction())) {
            // On a network error the list is hidden behind the network info layout. Tapping that
            // layout retries through loadData.
            listView.setVisibility(View.INVISIBLE);
            networkInfoLayout.setVisibility(View.VISIBLE);
        } else if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
            String callUrl = intent.getStringExtra("call_url");
            // Only refreshes caused by one of these three call_url values reload the search; other
            // refreshes are ignored.
            if ("http://app.shop.example/api/v1/UserInfo/GetAttentionList.aspx".equals(callUrl)
                    || "http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx".equals(callUrl)
                    || "http://app.shop.example/api/v1/UserInfo/CancelAttention.aspx".equals(callUrl)) {
                canLoadMore = true;
                pageIndex = 1;
                loadData();
            }
        } else if ("com.ixnotia.mobile.action.Login".equals(intent.getAction())) {
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Loading is tried on state changes only, so a page is requested once scrolling settles.
        loadMoreIfAtEnd();
    }

    @Override
    public void onClick(View view) {
        if (view == networkSettingButton) {
            DisplayUtils.openNetworkSettings(this);
        } else if (view == addActionButton) {
            startActivityForResult(new Intent(this, AddActionIxnoTiaActivity.class), 4);
        } else {
            // The network info layout acts as a retry button.
            if (view == networkInfoLayout) {
                loadData();
            } else {
                // Any other clicked view is treated as a sort column. The list empties at once and
                // paging restarts, so the new order loads from page 1.
                products.clear();
                productAdapter.notifyDataSetChanged();
                canLoadMore = true;
                pageIndex = 1;
                switch (view.getId()) {
                    // The default column sets orderField to 0, which sends no order parameter.
                    case R.id.ll_goods1:
                        isDefaultSort = true;
                        if (isDefaultSort) {
                            firstSortIcon.setBackgroundResource(R.color.ixnotia_red);
                            secondSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                            thirdSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                            fourthSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                            fifthSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        }
                        orderField = 0;
                        loadData();
                        break;
                    // The second and third columns use fixed orders 1 and 5. The highlight can be
                    // set after loadData because the answer arrives later.
                    case R.id.ll_goods2:
                        isDefaultSort = false;
                        orderField = 1;
                        loadData();
                        firstSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        secondSortIcon.setBackgroundResource(R.color.ixnotia_red);
                        thirdSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        fourthSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        fifthSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        break;
                    case R.id.ll_goods3:
                        isDefaultSort = false;
                        orderField = 5;
                        loadData();
                        firstSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        thirdSortIcon.setBackgroundResource(R.color.ixnotia_red);
                        secondSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        fourthSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        fifthSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        break;
                    // The price column alternates between 7 and 6. The first tap, with
                    // priceSortDesc false, sends 7 and shows the up arrow; the next sends 6 and
                    // shows the down arrow.
                    case R.id.ll_goods4:
                        isDefaultSort = false;
                        if (priceSortDesc) {
                            priceSortDesc = false;
                            orderField = 6;
                            loadData();
                            priceDownIcon.setVisibility(View.VISIBLE);
                            priceUpIcon.setVisibility(View.GONE);
                        } else {
                            priceSortDesc = true;
                            orderField = 7;
                            loadData();
                            priceUpIcon.setVisibility(View.VISIBLE);
                            priceDownIcon.setVisibility(View.GONE);
                        }
                        firstSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        fourthSortIcon.setBackgroundResource(R.color.ixnotia_red);
                        thirdSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        secondSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        fifthSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        break;
                    // The commission column alternates the same way, between 4 (first tap, up
                    // arrow) and 3 (down arrow).
                    case R.id.ll_goods5:
                        isDefaultSort = false;
                        if (commissionSortDesc) {
                            commissionSortDesc = false;
                            orderField = 3;
                            loadData();
                            commissionDownIcon.setVisibility(View.VISIBLE);
                            commissionUpIcon.setVisibility(View.GONE);
                        } else {
                            commissionSortDesc = true;
                            orderField = 4;
                            loadData();
                            commissionUpIcon.setVisibility(View.VISIBLE);
                            commissionDownIcon.setVisibility(View.GONE);
                        }
                        firstSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        fifthSortIcon.setBackgroundResource(R.color.ixnotia_red);
                        thirdSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        fourthSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        secondSortIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                        break;
                }
            }
        }
    }

    private void loadMoreIfAtEnd() {
        // The end test counts the header row. With the spacer plus 20 products, totalItemCount is
        // 21, so firstVisibleItem 15 with visibleItemCount 6 reaches it.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Requires an idle list that has shown rows, no request in flight, and more pages
            // left.
            if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE && !loadingMore) {
                if (canLoadMore) {
                    // Requests the pageIndex that paged has already advanced. loadingMore is
                    // raised right after, blocking repeats until the answer comes.
                    searchProducts(searchType, searchInput.getText().toString());
                    loadingMore = true;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the screen leaves the foreground.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);//自动关闭软键盘
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onDismiss() {
        // Both popups report their dismissal here. Hiding the mask undoes the dimming shown when
        // the share popup opened.
        maskView.setVisibility(View.GONE);
    }

    @Override
    public void onShareProduct(ShareMenuPopup menu, ProductDetail product) {
        // A new controller is built for each share, covering WeChat and QQ together.
        ShareController shareController = ShareBuilderFactory.create(this, ShareController.PLATFORM_WEIXIN | ShareController.PLATFORM_QQ);
        WeiShop weiShop = AppContext.getInstance().getWeiShop();
        // Without a logged-in user the share goes to LoginRedirect. A logged-in user without a
        // WeiShop is sent to login through LoginHelper instead.
        if (AppContext.getInstance().getLoginUser() == null) {
            LoginRedirect.redirect(this);
        } else {
            if (weiShop != null) {
                ShareContent shareContent = ShareBuilderFactory.createContent(shareController);
                shareContent.setTitle(getString(R.string.app_name) + " - " + weiShop.getUserName());
                shareContent.setText(getString(R.string.name_price, product.getName(), product.getPrice()));
                shareContent.setUrl(product.getWapUrl());
                // The product image is attached only when it has a URL.
                if (!TextUtils.isEmpty(product.getImage())) {
                    shareContent.setImageUri(Uri.parse(product.getImage()));
                }
                shareController.share(this, shareContent, getString(R.string.title_share_putaway));
                // The product is marked as put away as soon as share is called. The redraw turns
                // its button into the disabled put-away state.
                product.setTypeNo(1);
                productAdapter.notifyDataSetChanged();
            } else {
                LoginHelper.login(this);
            }
        }
    }

    class ProductViewHolder extends BaseListAdapter.BaseViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView priceView;
        Button actionButton;
        TextView titleView;
        TextView commissionView;
        TextView shopView;
    }

    /**
     * One page of the legacy product search: ServerReturn { ResultModel: { Paging, ProductList } }.
     */
    public static class ProductPage {
        /**
         * Filled by fastjson from the ResultModel object of the answer.
         */
        public PagingInfo paging;
        public List<ProductDetail> productList;
    }

    /**
     * Opens the product's detail, as the product lists of this version do (the goods item as JSON).
     */
    static void openProductPage(Context context, ProductDetail product) {
        // A null product opens nothing.
        if (product == null) {
            return;
        }
        Intent intent = new Intent(context, MySmallStoreGoodsDetailActivity.class);
        // The whole product is passed as a JSON string under the detail screen's KEY_GOODS_ITEM
        // key.
        intent.putExtra(MySmallStoreGoodsDetailActivity.KEY_GOODS_ITEM, JSON.toJSONString(product));
        context.startActivity(intent);
    }

    /**
     * 商品列表：图片、名称、价格、佣金、店铺；“上架”按钮打开分享/上架菜单，已上架（typeNo 1）的不能再点
     */
    static class ProductListAdapter extends BaseListAdapter<ProductDetail> {
        private final SearchCloudProductActivity activity;

        ProductListAdapter(SearchCloudProductActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<ProductDetail> getItems() {
            // The activity's live list, so clearing or appending products shows after
            // notifyDataSetChanged.
            return activity.products;
        }

        @Override
        protected View createItemView(int position, ViewGroup parent) {
            return activity.inflater.inflate(R.layout.item_search_goods, parent, false);
        }

        @Override
        protected BaseViewHolder createViewHolder(View view) {
            // Inner holder class, so it is created through the activity instance.
            ProductViewHolder holder = activity.new ProductViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.priceView = (TextView) view.findViewById(R.id.tv_price);
            holder.actionButton = (Button) view.findViewById(R.id.btn_action);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.commissionView = (TextView) view.findViewById(R.id.tv_commission);
            holder.shopView = (TextView) view.findViewById(R.id.tv_shop);
            return holder;
        }

        @Override
        protected void bindView(View view, BaseViewHolder viewHolder, final ProductDetail item, int position) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            // AQuery loads the image with memory and file caching. ic_product is the fallback and
            // its bitmap the placeholder, and network loads fade in.
            activity.query.id(holder.imageView).image(item.getImage(), true, true, 0, R.drawable.ic_product,
                    activity.productDrawable.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
            holder.nameView.setText(item.getName());
            holder.titleView.setText(item.getProductMinTitle());
            // Two decimals after a currency sign: 12.5 shows as ￥12.50.
            holder.priceView.setText(String.format("￥%.2f", item.getPrice()));
            holder.commissionView.setText(String.format("￥%.2f", item.getCommission()));
            holder.shopView.setText(item.getShopName());
            // typeNo 1 marks a product already put away, for example after onShareProduct. Its
            // button then reads 已上架 and is disabled, so no popup opens.
            boolean putaway = item.getTypeNo() == 1;
            holder.actionButton.setText(putaway ? "已上架" : "上架");
            holder.actionButton.setEnabled(!putaway);
            // Rebound on every bind because rows are recycled. Each tap builds a new popup for
            // this row's item, with the activity as share and dismiss listener, shows the mask,
            // and drops the popup below the button.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.sharePopup = new ShareMenuPopup(activity, item, activity);
                    activity.sharePopup.setOnDismissListener(activity);
                    activity.maskView.setVisibility(View.VISIBLE);
                    activity.sharePopup.showAsDropDown(v);
                }
            });
        }
    }

    /**
     * 搜索结果：第一页替换列表，之后追加；按分页信息决定能否继续加载（供应商商品搜索也用它，见 paged）
     */
    static class SearchProductsCallback extends AjaxCallback<String> {
        private final Context context;
        /**
         * Page this request asked for. It decides between replacing and appending and is compared
         * with totalPage.
         */
        private final int pageIndex;
        private final List<ProductDetail> products;
        /**
         * Targets captured when the request is made, so the answer updates the list and views that
         * were current then.
         */
        private final View networkInfoLayout, listView, notFoundLayout;
        private final BaseListAdapter<ProductDetail> adapter;

        SearchProductsCallback(SearchCloudProductActivity activity) {
            // Short form that reads the activity's current page index, list, views and adapter.
            this(activity, activity.pageIndex, activity.products, activity.networkInfoLayout, activity.listView,
                    activity.notFoundLayout, activity.productAdapter);
        }

        SearchProductsCallback(Context context, int pageIndex, List<ProductDetail> products, View networkInfoLayout,
                               View listView, View notFoundLayout, BaseListAdapter<ProductDetail> adapter) {
            this.context = context;
            this.pageIndex = pageIndex;
            this.products = products;
            this.networkInfoLayout = networkInfoLayout;
            this.listView = listView;
            this.notFoundLayout = notFoundLayout;
            this.adapter = adapter;
            // Registering in the constructor makes the newest callback the only one whose answer
            // is applied on this activity.
            if (context instanceof SearchCloudProductActivity) {
                ((SearchCloudProductActivity) context).pendingSearch = this;
            }
        }

        /** Loading is over: page is the answer (null when it failed), more tells whether another page follows. */
        void paged(ProductPage page, boolean more) {
            // Always clears loadingMore. When more is true it advances pageIndex by one, for
            // example 2 to 3; when false it leaves pageIndex and stops loading through
            // canLoadMore. A null page keeps the previous pagingInfo.
            SearchCloudProductActivity activity = (SearchCloudProductActivity) context;
            activity.loadingMore = false;
            activity.canLoadMore = more;
            activity.pageIndex += more ? 1 : 0;
            activity.pagingInfo = page == null ? activity.pagingInfo : page.paging;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            // Answers to requests superseded by a newer searchProducts call are discarded
            // untouched.
            if (context instanceof SearchCloudProductActivity
                    && ((SearchCloudProductActivity) context).pendingSearch != this) {
                return;
            }
            ServerReturn<ProductPage> result = null;
            try {
                // An empty body skips parsing, and a parse error is only logged; both leave result
                // null and fail below.
                if (!TextUtils.isEmpty(object)) {
                    result = JSON.parseObject(object, new TypeReference<ServerReturn<ProductPage>>() {
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null || !result.isSuccess() || result.getResultModel() == null) {
                // A failure stops paging for this search until a fresh search resets canLoadMore.
                // The list itself is kept.
                paged(null, false);
                Toast.makeText(context, R.string.request_fial, Toast.LENGTH_SHORT).show();
                return;
            }
            // A good answer clears any network-error state.
            networkInfoLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            ProductPage page = result.getResultModel();
            // Page 1 replaces the list; later pages append to it.
            if (pageIndex <= 1) {
                products.clear();
            }
            if (page.productList != null) {
                products.addAll(page.productList);
            }
            // More pages follow only while this page number is below totalPage. With totalPage 3,
            // pages 1 and 2 advance pageIndex and page 3 stops loading; a missing paging block
            // also stops it.
            paged(page, page.paging != null && pageIndex < page.paging.getTotalPage());
            if (notFoundLayout != null) {
                // The not-found layout shows whenever the merged list is empty, so an empty later
                // page does not show it while earlier rows remain.
                notFoundLayout.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击商品打开商品页（列表有一个占位头部）
     */
    static class ProductItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchCloudProductActivity activity;

        ProductItemClickListener(SearchCloudProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts the spacer header, so position 1 is products index 0. The header and
            // positions out of range open nothing.
            int index = position - activity.listView.getHeaderViewsCount();
            if (index >= 0 && index < activity.products.size()) {
                openProductPage(activity, activity.products.get(index));
            }
        }
    }

    /**
     * 输入时显示搜索建议
     */
    static class SearchInputWatcher implements TextWatcher {
        private final SearchCloudProductActivity activity;

        SearchInputWatcher(SearchCloudProductActivity activity) {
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
            // Only non-empty text opens suggestions. Clearing the field leaves any open popup as
            // it is.
            if (s.toString().length() > 0) {
                if (activity.filterPopup != null) {
                    // The previous popup is dismissed before the new one is made, so only one
                    // shows at a time.
                    activity.filterPopup.dismiss();
                }
                activity.filterPopup = new SuggestPopupWindow(activity, s.toString());
                activity.filterPopup.setOnDismissListener(activity);
                // Anchored below the sort-column container. Its dismissal also runs onDismiss.
                activity.filterPopup.showAsDropDown(activity.layoutsContainer);
            }
        }
    }

    /**
     * 排序栏浮在列表上方：列表的占位头部与排序栏一样高
     */
    static class TabTopLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final SearchCloudProductActivity activity;

        TabTopLayoutListener(SearchCloudProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            // Runs on every global layout of the view tree.
            int height = activity.tabTopView.getHeight();
            ViewGroup.LayoutParams params = activity.headerView.getLayoutParams();
            // The first pass gives the header list-row layout params of the bar's height. Later
            // passes change and relayout it only when the height differs, which stops
            // requestLayout from triggering this listener again and again. A 48 px bar gives a 48
            // px header, so the first product starts below the bar.
            if (params == null) {
                activity.headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            } else if (params.height != height) {
                params.height = height;
                activity.headerView.requestLayout();
            }
        }
    }
}
