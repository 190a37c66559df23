/*
 * Shows a paged list of the suppliers in one market, with pull-to-refresh, loading more on scroll
 * and a follow action on each row. loadSuppliers is the single loader: it sends pageIndex, the
 * market id, the page size and the ticket. On success it replaces marketList for page 1 or appends
 * to it for later pages, then advances pageIndex from the server's paging info or clears hasMore.
 * onRefresh and a successful follow both reset to page 1. Scroll callbacks record the list
 * position and request the next page once the bottom is reached while the list is idle.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MoreSupplierMarketDetailModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreSuppliersDetailActivity extends BaseAQActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * initData reads this extra and sends it as MarketId; if the extra is absent the value is
     * null.
     */
    public static final String EXTRA_MARKET_ID = "market_id";

    class ItemHolder extends ItemListAdapter.Holder {
        TextView firstText;
        TextView secondText;
        TextView thirdText;
    }

    /**
     * createHolder fills these views, and bindView casts the holder back to this type.
     */
    class MarketItemHolder extends ItemHolder {
        TextView area;
        TextView marketName;
        ImageView logoView;
        TextView attentionButton;
        TextView attentedView;
    }

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private BitmapDrawable defaultAvatar;
    private TextView noDataView;
    private PagingInfo pagingInfo;
    private String marketId;

    /**
     * pageIndex is the next page to request, starting at 1, with 10 rows per page; hasMore turns
     * false once the last page has arrived.
     */
    private boolean hasMore = true;
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * These are written by onScroll and onScrollStateChanged and read only by loadMoreIfNeeded.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int scrollState;
    private int totalItemCount;
    private boolean loading;

    private View footerView;
    private LoadingDialog progressDialog;
    private Button beSupplierButton;

    /**
     * Backs the adapter; it is cleared when page 1 arrives and appended to for later pages.
     */
    private ArrayList<MoreSupplierMarketDetailModel> marketList = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private ItemListAdapter<MoreSupplierMarketDetailModel> adapter = new ItemListAdapter<MoreSupplierMarketDetailModel>() {

        @Override
        protected List<MoreSupplierMarketDetailModel> getItems() {
            return marketList;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_more_supplier_market_detail_list, null);
        }

        @Override
        protected Holder createHolder(View v) {
            MarketItemHolder holder = new MarketItemHolder();
            holder.area = (TextView) v.findViewById(R.id.tv_area);
            holder.marketName = (TextView) v.findViewById(R.id.tv_market);
            holder.attentionButton = (TextView) v.findViewById(R.id.tv_attention);
            holder.logoView = (ImageView) v.findViewById(R.id.iv_logo);
            holder.attentedView = (TextView) v.findViewById(R.id.tv_attented);
            // The listener is set once per holder and reads the item from the button's tag, which
            // bindView resets on every bind, so a reused row follows the supplier it currently
            // shows.
            holder.attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreSupplierMarketDetailModel model = (MoreSupplierMarketDetailModel) v.getTag();
                    String supId = "" + model.getSupid();
                    followSupplier(supId);
                }
            });
            return holder;
        }

        @Override
        protected void bindView(View v, Holder holder, MoreSupplierMarketDetailModel item) {
            MarketItemHolder h = (MarketItemHolder) holder;
            h.area.setText(item.getArea());
            h.marketName.setText(item.getShopName());
            h.attentionButton.setTag(item);
            // Loads the logo with memory and file caching, scaled to the avatar size, using
            // ic_product as the fallback and the default bitmap as the placeholder, and fading in
            // when fetched from the network.
            aQuery.id(h.logoView).image(item.getUrl(), true, true, getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_product, defaultAvatar.getBitmap(), AQuery.FADE_IN_NETWORK);
            // Type 0 shows the follow button; any other value shows the already-followed label
            // instead.
            if (item.getType() == 0) {
                h.attentedView.setVisibility(View.GONE);
                h.attentionButton.setVisibility(View.VISIBLE);
            }else {
                h.attentedView.setVisibility(View.VISIBLE);
                h.attentionButton.setVisibility(View.GONE);
            }

        }

    };

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_more_supplier_detail);
    }

    /**
     * Posts the follow with cate "payatten". Success reloads from page 1 so each row's type comes
     * back fresh from the server; on error the adapter is only re-notified.
     */
    private void followSupplier(String supId) {
        String url = ApiUrls.supplierAttention;
        HashMap<String, Object> param = new HashMap<>();
        param.put("sup_id", supId);
        param.put("cate", "payatten");
        param.put("tiket", AppContext.getInstance().getTicket());

        AQUtil.RequestModel request = new AQUtil.RequestModel(url, param);
        request(request, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Toast.makeText(getApplicationContext(), "已经关注", Toast.LENGTH_SHORT).show();
                pageIndex = 1;
                hasMore = true;
                loadSuppliers();
            }

            @Override
            public void onError(int errorCode, String msg) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        beSupplierButton = (Button) findViewById(R.id.btn_be_supplier);
        beSupplierButton.setOnClickListener(this);
        defaultAvatar = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnScrollListener(this);
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        footerView = getLayoutInflater().inflate(R.layout.item_more_supplier_detail_footer, null);
        listView.addFooterView(footerView);

        // The become-supplier button is hidden when the user is either kind of supplier.
        boolean isSupplier = AppContext.getInstance().getLoginUser().isBatchVerifierPort();
        boolean isOtherSupplier = AppContext.getInstance().getLoginUser().isBatchSupplier();
        if (isSupplier || isOtherSupplier) {
            beSupplierButton.setVisibility(View.GONE);
        } else {
            beSupplierButton.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(adapter);
        // The footer went in before setAdapter so the list takes it later; shown only while a page loads.
        listView.removeFooterView(footerView);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return progressDialog;
    }

    @Override
    protected void initData() {
        super.initData();
        progressDialog = new LoadingDialog(this);
        marketId = getIntent().getStringExtra(EXTRA_MARKET_ID);
        loadSuppliers();
    }

    private void showRefreshing() {
        // Places the spinner with an end offset of 24dp before turning it on from code.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshLayout.setRefreshing(true);
    }

    private void loadSuppliers() {
        String url = ApiUrls.marketSupplierList;
        HashMap<String, Object> param = new HashMap<>();
        param.put("pageindex", pageIndex);
        param.put("MarketId", marketId);
        param.put("pagesize", pageSize);
        param.put("tiket", AppContext.getInstance().getTicket());

        // The first page uses the top spinner; later pages re-add the footer and show an AQuery
        // progress indicator in it.
        if (pageIndex <= 1) {
            showRefreshing();
        } else {
            listView.addFooterView(footerView);
            aQuery.progress(footerView);
        }

        // the session ticket is kept out of the log
        HashMap<String, Object> logParam = new HashMap<>(param);
        logParam.remove("tiket");
        LogUtils.error(logParam.toString());
        AQUtil.RequestModel request = new AQUtil.RequestModel(url, param);

        request(request, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                try {
                    // Rows come from the "spList" array of the response.
                    List<MoreSupplierMarketDetailModel> models = response.getResultList("spList", MoreSupplierMarketDetailModel.class);
                    // On page 1 old rows are dropped and the list jumps to the top, so a refresh
                    // does not append duplicates.
                    if (pageIndex == 1) {
                        marketList.clear();
                        listView.setSelection(0);
                    }
                    marketList.addAll(models);
                    pagingInfo = response.getPagingInfo();
                    if (pagingInfo != null) {
                        // Example: after page 1 with totalPage 3 and a server pageIndex of 1, the
                        // next request is page 2; once pageIndex reaches 3, hasMore turns false.
                        // With no paging info, neither value changes.
                        if (pageIndex < pagingInfo.getTotalPage()) {
                            pageIndex = pagingInfo.getPageIndex() + 1;
                        } else {
                            hasMore = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This is in finally, so the spinner, the footer and the loading flag are
                    // reset even when parsing throws.
                    refreshLayout.setRefreshing(false);
                    listView.removeFooterView(footerView);
                    loading = false;
                    adapter.notifyDataSetChanged();

                    // An empty list hides the refresh layout and shows the no-data text in its
                    // place.
                    if (marketList == null || marketList.isEmpty()) {
                        refreshLayout.setVisibility(View.INVISIBLE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // The rows and pageIndex are kept, so the next scroll to the bottom asks for the
                // same page again.
                refreshLayout.setRefreshing(false);
                listView.removeFooterView(footerView);
                loading = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_be_supplier:
                // The click only sends this broadcast action; whatever acts on it receives it
                // elsewhere.
                Intent intent = new Intent("com.ixnotia.mobile.action.CLICK_SELF");
                sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfNeeded();
    }

    private void loadMoreIfNeeded() {
        // Example: with firstVisibleItem 4, visibleItemCount 6 and totalItemCount 10, 4 + 6 >= 10
        // counts as the bottom, and the next page loads if the list is idle, nothing is loading
        // and hasMore is true.
        if (firstVisibleItem + visibleItemCount >= totalItemCount //滚动到最底部
                && visibleItemCount > 0 //有数据
                && scrollState == SCROLL_STATE_IDLE //停止滚动
                && !loading //数据未加载
                && hasMore) //有更多数据
        {
            loadSuppliers();
            // Marks a page as in flight so further idle events do not request again until a
            // callback clears the flag.
            loading = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records the position; whether to load is decided when scrolling stops.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onRefresh() {
        // A pull restarts from page 1 and re-enables paging; it does not check the loading flag.
        pageIndex = 1;
        hasMore = true;
        loadSuppliers();
    }
}
