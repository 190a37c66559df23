/*
 * Shows one share page: the page record arrives as JSON in the launching intent, then a detail
 * request and a paged product request run side by side, and the list is bound only once both have
 * answered. Paging state (pageIndex, hasMore, isLoading, productRequestSeq) is shared between
 * pull-to-refresh, the scroll listener's load-more and the product callbacks. The collected flag
 * comes from the detail answer and is flipped by the collect menu item, whose icon follows it.
 * Sharing goes through SocialShare and, on success, reports the share back to the server; activity
 * results are forwarded to that helper.
 */
package com.ixnotia.mobile.ui.shareprefecture;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.share.ShareCallback;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.shareprefecture.adapter.SharePageDetailAdapter;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享专区详情activity
 */
public class SharePageDetailsActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Page template values: 1 lays products out in a two-column grid and any other value in a
     * single-column list, and 2 also makes every product click open the first product.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    /**
     * Intent extra keys; SHARE_PAGE_EXTRA holds the page as JSON and must be present, since
     * initViews parses it and reads its template and pageId, while EXTRA_FROM is copied into the
     * share payload as from.
     */
    public static final String SHARE_PAGE_EXTRA = "share_page";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TYPE = "type";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView loadingText;
    private ImageView goTopButton, personButton, cartButton, collectButton;
    /**
     * True while a product request is in flight; it blocks load-more and loadProducts itself, so
     * onRefresh clears it to force a new first-page request.
     */
    private boolean isLoading;
    /**
     * Raised for each product request; a callback whose captured number no longer matches belongs
     * to a superseded request and is dropped.
     */
    private int productRequestSeq;

    private List<ProductListModel> productList = new ArrayList<>();
    private SharePageDetailAdapter adapter;
    /**
     * Next page to request, starting at 1; advanced only from the server's paging info.
     */
    private int pageIndex;
    private int pageSize;
    private boolean hasMore = true;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private int pageTemplate;
    private SharePageDetailModel pageDetail;
    private boolean isCollected = false;
    private MenuItem collectMenuItem;
    private int fromSource = 0;
    private SocialShare shareHelper;
    private LoadingDialog loadingDialog;
    private LayoutInflater layoutInflater;
    /**
     * Set by the first bindProductList call and reset at the start of initViews, so the screen
     * waits again for both answers.
     */
    private boolean firstPass = false;

    /**
     * Defaults: first page 1, 20 products per page, and the grid template until the intent's page
     * says otherwise.
     */
    public SharePageDetailsActivity() {
        pageIndex = 1;
        pageSize = 20;
        pageTemplate = TYPE_ONE;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Kept for later inflation; attachToRoot is false, so the returned view is not yet added
        // to container.
        this.layoutInflater = inflater;
        return inflater.inflate(R.layout.activity_share_page_details, container, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_share_page_detail, menu);
        // Held so the collect icon can be switched after each collect toggle; made (or remade
        // when the detail loads) with the collected state.
        collectMenuItem = menu.findItem(R.id.action_share_page_collect);
        collectMenuItem.setIcon(isCollected ? R.drawable.icon_share_collect_yes : R.drawable.icon_share_collect);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.action_share_page_collect:
                toggleCollect();
                break;
            case R.id.action_share_page_share:
                // Shares the detail as it stands: the intent's copy until the detail request
                // replaces it.
                sharePage(this.pageDetail);
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    protected void initViews() {

        super.initViews();
        firstPass = false;

        loadingDialog = new LoadingDialog(this);

        productList.clear();
        // The caller's page is used at once for request ids and the template; loadPageDetail later
        // swaps it for the server's copy.
        pageDetail = JSON.parseObject(getIntent().getStringExtra(SharePageDetailsActivity.SHARE_PAGE_EXTRA), SharePageDetailModel.class);
        // A template of 0 falls back to the grid: 0 gives TYPE_ONE, while 2 gives the list with
        // first-product clicks.
        pageTemplate = pageDetail.getPageTemplate() == 0 ? TYPE_ONE : pageDetail.getPageTemplate();
        fromSource = getIntent().getIntExtra(EXTRA_FROM, 0);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        recyclerView = (RecyclerView) findViewById(R.id.rv_product);
        goTopButton = (ImageView) findViewById(R.id.iv_go_top);
        personButton = (ImageView) findViewById(R.id.iv_person);
        cartButton = (ImageView) findViewById(R.id.iv_cart);
        collectButton = (ImageView) findViewById(R.id.iv_collect);
        goTopButton.setOnClickListener(this);
        personButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        // Both requests start here; neither binds directly, because bindProductList waits for both
        // answers.
        loadPageDetail();
        loadProducts(true);
        if (pageTemplate == TYPE_ONE) {
            gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the manager matching pageTemplate was created, so each branch reads the one
                // that is non-null.
                int firstVisibleItemPosition = 0;
                if (pageTemplate == TYPE_ONE) {
                    firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                } else {
                    firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                }
                // Pull-to-refresh is enabled only while the first item is visible, so swiping down
                // mid-list scrolls instead of reloading; otherwise the go-top button shows.
                if (firstVisibleItemPosition == 0) {
                    goTopButton.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                } else {
                    goTopButton.setVisibility(View.VISIBLE);
                    refreshLayout.setEnabled(false);
                }
                int lastVisibleItemPosition = 0;
                if (pageTemplate == TYPE_ONE) {
                    // Adding 1 turns the last visible index into a count: with 40 items, index 39
                    // gives 40, which equals getItemCount(), so the end is on screen.
                    lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition() + 1;
                } else {
                    lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition() + 1;
                }
                // Load-more fires once per arrival at the end: isLoading blocks repeats until the
                // page answers, and hasMore stops it after the last page.
                if (lastVisibleItemPosition == adapter.getItemCount() && !isLoading && hasMore) {
                    loadProducts(false);
                    isLoading = true;
                    loadingText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // The detail is asked for by page id and sharer; the ticket is added only when it is
        // non-empty.
        params.put("pageId", pageDetail.getPageId());
        params.put("shareOne", pageDetail.getShareOne());
        if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("tiket", AppContext.getInstance().getTicket());
        }
        return new AQUtil.RequestModel(ApiUrls.SHARE_PAGE_DETAIL, params);
    }

    private void toggleCollect() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageId", pageDetail.getPageId());
        // The action follows the current state: a collected page is cancelled, and any other is
        // added.
        if (isCollected) {
            params.put("key", "cancel");
        } else {
            params.put("key", "add");
        }
        // If the page has no shareOne, the logged-in user's id is used instead.
        // With no ticket the user is sent to login and no request is made.
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            params.put("shareOne", pageDetail.getShareOne() == null ? AppContext.getInstance().getLoginUser().getUserId() : pageDetail.getShareOne());
            params.put("tiket", AppContext.getInstance().getTicket());
            // The flag and icon change only after the server confirms; on failure both stay as
            // they were.
            request(new AQUtil.RequestModel(ApiUrls.SHARE_PAGE_COLLECT, params), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    if (isCollected) {
                        isCollected = false;
                        collectMenuItem.setIcon(R.drawable.icon_share_collect);
                    } else {
                        isCollected = true;
                        collectMenuItem.setIcon(R.drawable.icon_share_collect_yes);
                    }
                    String collectString = isCollected ? "收藏成功" : "取消收藏成功";
                    Toast.makeText(SharePageDetailsActivity.this, collectString, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // isCollected is still unchanged here, so a collected page reports a failed
                    // cancel and an uncollected one a failed add.
                    String collectString = isCollected ? "取消收藏失败" : "收藏失败";
                    Toast.makeText(SharePageDetailsActivity.this, collectString, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 加载详情
     */
    private void loadPageDetail() {
        AQUtil.RequestModel requestModel = getRequestParams();
        AQUtil.requestObject(aQuery, requestModel, SharePageDetailModel.class, new AQUtil.ObjectCallback<SharePageDetailModel>() {
            @Override
            public void onSuccess(SharePageDetailModel data) {
                // The server's copy replaces the intent's, so later requests, clicks and sharing
                // use its fields.
                pageDetail = data;
                bindPageInfo(data);
                // Counts as one of the two answers that bindProductList waits for.
                bindProductList();
            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.makeText(SharePageDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载产品列表
     */
    public void loadProducts(final boolean isRefresh) {
        // A request already in flight wins and this call is dropped, which is why onRefresh clears
        // isLoading first.
        if (isLoading) {
            return;
        }
        // A refresh restarts at page 1 and turns load-more back on.
        if (isRefresh) {
            pageIndex = 1;
            hasMore = true;
            refreshLayout.setRefreshing(true);
        }
        isLoading = true;
        // The number this callback will compare against; any later call raises productRequestSeq
        // and makes this answer stale.
        final int requestSeq = ++productRequestSeq;
        Map<String, Object> params = new HashMap<>();
        params.put("pageId", pageDetail.getPageId());
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("tiket", AppContext.getInstance().getTicket());
        }
        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.SHARE_PAGE_PRODUCTS, params);
        AQUtil.requestList(aQuery, requestModel, ProductListModel.class, new AQUtil.ListCallback<ProductListModel>() {
            @Override
            public void onSuccess(List<ProductListModel> data, PagingInfo pagingInfo) {
                // Stale answer: a newer request owns the list and isLoading, so only the load-more
                // label is hidden.
                if (requestSeq != productRequestSeq) {
                    if (!isRefresh) {
                        loadingText.setVisibility(View.GONE);
                    }
                    return;
                }
                // Page 1 replaces the list, and later pages append to it.
                if (pageIndex <= 1) {
                    productList.clear();
                }
                if (pagingInfo != null) {
                    // Example with totalPage 3: after page 1, 1 < 3, so pageIndex becomes the
                    // server's 1 + 1 = 2; after page 3, 3 < 3 fails and hasMore turns false.
                    // Without paging info, pageIndex and hasMore stay as they were.
                    if (pageIndex < pagingInfo.getTotalPage()) {
                        pageIndex = pagingInfo.getPageIndex() + 1;
                    } else {
                        hasMore = false;
                    }
                }
                productList.addAll(data);
                bindProductList();
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingText.setVisibility(View.GONE);
                }
                isLoading = false;
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (requestSeq != productRequestSeq) {
                    if (!isRefresh) {
                        loadingText.setVisibility(View.GONE);
                    }
                    return;
                }
                // Only the indicator this request turned on is cleared; the list keeps its current
                // products.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingText.setVisibility(View.GONE);
                }
                isLoading = false;
                Toast.makeText(SharePageDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 绑定产品列表
     */
    private void bindProductList() {
        // 第一次调用时跳过，等详情和列表都返回后再绑定
        if (!firstPass) {
            firstPass = true;
            return;
        }
        // The adapter is built once, with the page detail current at that moment; later calls only
        // hand it the list and redraw.
        if (adapter == null) {
            adapter = new SharePageDetailAdapter(this, aQuery, pageDetail, productList, pageTemplate);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setProducts(productList);
            adapter.notifyDataSetChanged();
        }
        // Only the grid template gets a span lookup, and it is set again on every bind.
        if (gridLayoutManager != null) {
            // Header positions take gridLayoutManager.getSpanCount() spans; every product cell takes 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.isHeaderPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
        // The listener is also set again on every bind; it reads productList and pageDetail at
        // click time.
        adapter.setOnItemClickListener(new SharePageDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SharePageDetailsActivity.this, GoodsDetailActivity.class);
                // Template 2 ignores the clicked position and always opens the first product;
                // other templates use position as an index into productList.
                intent.putExtra("extra_proid", pageTemplate != TYPE_TWO ?
                        productList.get(position).getProductId() : productList.get(0).getProductId());
                intent.putExtra("extra_pro_weino", pageTemplate != TYPE_TWO ?
                        productList.get(position).getSellerWid() : productList.get(0).getSellerWid());
                // The share context (sharer, producer and page id) goes with the product to the
                // detail screen.
                intent.putExtra("extra_source_from", 0);
                intent.putExtra("extra_shareone", pageDetail.getShareOne());
                intent.putExtra("extra_sharepageproducer", pageDetail.getPageProducer());
                intent.putExtra("extra_sharepageid", pageDetail.getPageId());
                startActivity(intent);
            }
        });
    }

    /**
     * 绑定页面信息
     */
    private void bindPageInfo(SharePageDetailModel data) {
        setTitle(data.getShareOneShopName());
        // Only the value 1 means collected; any other value clears the flag.
        if (data.getIsCollected() == 1) {
            isCollected = true;
        } else {
            isCollected = false;
        }
        // The answer may come before the options menu exists; the menu takes the state when it is (re)made.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onRefresh() {
        // Clearing isLoading lets the refresh start even while a load-more is in flight; that
        // older request's answer is then stale and dropped.
        isLoading = false;
        loadProducts(true);
    }


    /**
     * 分享页面
     */
    private void sharePage(final SharePageDetailModel data) {
        // Payload handed to SocialShare as JSON; its keys, including disalbeForward, are sent as
        // spelled.
        JSONObject params = new JSONObject();
        params.put("sharePageId", data.getPageId());
        params.put("from", fromSource);
        params.put("disalbeForward", 0);
        // Kept in a field so onActivityResult can pass results back to it.
        shareHelper = new SocialShare(this, JSON.toJSONString(params), AppContext.getInstance().getTicket(), SocialShare.TYPE_SHARE_PAGE, new ShareCallback() {
            @Override
            public void onResult(boolean result) {
                // Only a successful share is reported to the server; a report error is shown as a
                // toast, and a report success does nothing.
                if (result) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("pageId", data.getPageId());
                    params.put("shareOne", data.getShareOne());
                    params.put("tiket", AppContext.getInstance().getTicket());
                    AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.SHARE_PAGE_SHARED, params);
                    AQUtil.requestResponse(aQuery, requestModel, new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse response) {

                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            Toast.makeText(SharePageDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Starts the share with the loading dialog created in initViews.
        shareHelper.share(loadingDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_go_top:
                // Scrolls the active manager to the top; the scroll listener then keeps the button
                // hidden and turns refresh back on.
                if(pageTemplate==TYPE_ONE){
                    gridLayoutManager.scrollToPositionWithOffset(0,0);
                } else {
                    linearLayoutManager.scrollToPositionWithOffset(0,0);
                }
                goTopButton.setVisibility(View.GONE);
                break;
            case R.id.iv_person:
                // The profile button checks for a ticket, while cart and collect check for a
                // logged-in user; each sends the user to login when that is missing.
                if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())){
                    startActivity(new Intent(this, MineActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_cart:
                if(AppContext.getInstance().getLoginUser()==null){
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            case R.id.iv_collect:
                if(AppContext.getInstance().getLoginUser()==null){
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                startActivity(new Intent(this, NewCollectActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so a share started here can finish; before any share, shareHelper is
        // null and nothing is forwarded.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
