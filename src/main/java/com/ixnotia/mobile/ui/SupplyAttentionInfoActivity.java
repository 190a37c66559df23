/*
 * Shows a paged, pull-to-refresh list of suppliers and lets the user act on each row.
 * loadSupplyList fetches pages into supplyList, and the anonymous adapter renders that same list.
 * Each row's numeric type picks its background and button: type 1 shows a pass button that calls
 * approve, type 2 shows a follow button that calls follow, and type 3 shows a followed label with
 * a cancel button that calls cancelAttention. The loading, hasMore and pageIndex fields are shared
 * by loadSupplyList, onRefresh and the scroll callbacks, so that only one page request runs at a
 * time. After a successful action, a REFRESH_DATA broadcast lets other receivers reload the same
 * endpoint.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.SupplyAttentionInfoModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh and scroll listener: pulling down restarts at page 1, and stopping the
 * scroll near the bottom fetches the next page.
 */
public class SupplyAttentionInfoActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Both color lists are filled from resources in initData3.
     */
    ColorStateList whiteColorList;
    ColorStateList greenColorList;
    private LayoutInflater inflater;
    private View progressBar;
    private ListView listView;
    private LoadingDialog loadingDialog;
    private SwipeRefreshLayout swipeContainer;
    private View emptyView;
    /**
     * Copied from the latest onScroll call so that loadMoreIfNeeded can test them when the scroll
     * state changes.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;
    private List<SupplyAttentionInfoModel> supplyList = new ArrayList<SupplyAttentionInfoModel>();
    /**
     * Holds 44dp converted to pixels in initViews and is passed to the image loader as the target
     * width.
     */
    private int avatarSize = 0;
    /**
     * Set to true while a page request is in flight. It blocks overlapping refresh and load-more
     * calls and is cleared in both response callbacks.
     */
    private boolean loading;
    /**
     * Turns false once the last page has loaded, and onRefresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Holds the next page to request, starting at 1. A value of 1 marks a fresh load that replaces
     * supplyList instead of appending to it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private PagingInfo pagingInfo;
    /**
     * Adapter whose rows come directly from supplyList, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private ItemListAdapter<SupplyAttentionInfoModel> adapter = new ItemListAdapter<SupplyAttentionInfoModel>() {

        @Override
        protected List<SupplyAttentionInfoModel> getItems() {
            return supplyList;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return inflater.inflate(R.layout.item_supply_info, null);
        }

        @Override
        protected ItemListAdapter.Holder createHolder(View view) {
            // The photo listener is attached once per inflated view, not per bind. It reads the
            // current model from the tag that bindListItem sets, so a recycled view opens the
            // right user.
            ItemViewHolder h = new ItemViewHolder();
            h.container = view.findViewById(R.id.ll_push_content);
            h.cancelButton = (Button) view.findViewById(R.id.btn_cancel);
            h.name = (TextView) view.findViewById(R.id.tv_supply_name);
            h.description = (TextView) view.findViewById(R.id.tv_description);
            h.passButton = (Button) view.findViewById(R.id.btn_pass);
            h.focusButton = (Button) view.findViewById(R.id.btn_focus);
            h.showInfo = (TextView) view.findViewById(R.id.tv_show_info);
            h.photo = (ImageView) view.findViewById(R.id.iv_supply_photo);
            h.photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SupplyAttentionInfoModel info = (SupplyAttentionInfoModel) v.getTag();
                    if (info != null) {
                        Intent intent = new Intent(SupplyAttentionInfoActivity.this, UserInfoPreviewActivity.class);
                        // Concatenating with an empty string passes the id as a String extra
                        // whatever its declared type.
                        intent.putExtra("wei_id", "" + info.getWeiNo());
                        startActivity(intent);
                    }
                }
            });
            return h;
        }

        @Override
        protected void bindView(View view, ItemListAdapter.Holder holder, final SupplyAttentionInfoModel model) {
            bindListItem((ItemViewHolder) holder, model);
        }
    };

    /**
     * Sends the affirmatten action for one supplier. On success it reloads the whole list from
     * page 1 instead of patching the row, so the server decides the row's new state.
     */
    private void approve(final SupplyAttentionInfoModel model) {
        String url = ApiUrls.SUPPLY_ATTENTION_URL;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sup_id", model.getWeiNo());
        params.put("cate", "affirmatten");
        params.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestModel(url, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Toast.makeText(getApplicationContext(), "已经通过", Toast.LENGTH_SHORT).show();
                //刷新数据
                onRefresh();
                //发广播通知刷新数据
                Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                intent.putExtra("call_url", ApiUrls.SUPPLY_ATTENTION_URL);
                sendBroadcast(intent);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Type 1 is the state whose row shows the pass button, so a failure leaves the row
                // approvable.
                model.setType(1);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Sends the payatten action. Unlike approve, a successful call updates the row in place by
     * setting type 3, which swaps the follow button for the followed label and the cancel button.
     */
    private void follow(final SupplyAttentionInfoModel model) {
        String url = ApiUrls.SUPPLY_ATTENTION_URL;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sup_id", model.getWeiNo());
        params.put("cate", "payatten");
        params.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestModel(url, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Toast.makeText(getApplicationContext(), "已经关注", Toast.LENGTH_SHORT).show();
                model.setType(3);
                adapter.notifyDataSetChanged();
                //发广播通知刷新数据
                Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                intent.putExtra("call_url", ApiUrls.SUPPLY_ATTENTION_URL);
                sendBroadcast(intent);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Type 2 keeps the follow button visible after a failure.
                model.setType(2);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends cancelatten for a supplier id. Both success and error reload from page 1 and broadcast
     * the refresh, so the list is resynchronised with the server either way. The toast shows the
     * server's status text on success and the error text on failure.
     */
    private void cancelAttention(final String spID) {
        String url = ApiUrls.SUPPLY_ATTENTION_URL;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sup_id", spID);
        params.put("cate", "cancelatten");
        params.put("tiket", AppContext.getInstance().getTicket());
        LogUtils.error("cancelPatattention", "sup_id=" + spID);
        request(new AQUtil.RequestModel(url, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                //刷新数据
                onRefresh();
                //发广播通知刷新数据
                Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                intent.putExtra("call_url", ApiUrls.SUPPLY_ATTENTION_URL);
                sendBroadcast(intent);
                Toast.makeText(getApplicationContext(), response.getStatusReson(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                //刷新数据
                onRefresh();
                //发广播通知刷新数据
                Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                intent.putExtra("call_url", ApiUrls.SUPPLY_ATTENTION_URL);
                sendBroadcast(intent);
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called for every bind, including on recycled views. Each branch therefore sets the
     * background and all button visibilities again, so nothing is carried over from a previous
     * row. A type outside 1 to 3 matches no branch and keeps whatever the view last showed.
     */
    private void bindListItem(final ItemViewHolder holder, final SupplyAttentionInfoModel model) {
        holder.name.setText(model.getShopName());
        // The tags let click handlers recover the model from the clicked view instead of holding a
        // reference captured at inflation time.
        holder.focusButton.setTag(model);
        holder.cancelButton.setTag(model);
        holder.photo.setTag(model);
        // background and buttons depend on the item's type
        if (model.getType() == 2) {
            holder.container.setBackgroundColor(getResources().getColor(R.color.ixnotia_white));
            holder.description.setText(model.getDesc());
            holder.passButton.setVisibility(View.GONE);
            holder.focusButton.setVisibility(View.VISIBLE);
            holder.showInfo.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        } else if (model.getType() == 3) {
            holder.description.setText(model.getDesc());
            holder.container.setBackgroundColor(getResources().getColor(R.color.ixnotia_white));
            holder.passButton.setVisibility(View.GONE);
            holder.focusButton.setVisibility(View.GONE);
            holder.showInfo.setVisibility(View.VISIBLE);
            holder.showInfo.setText(R.string.txt_focused);
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else if (model.getType() == 1) {
            holder.container.setBackgroundColor(getResources().getColor(R.color.supply_attention_info_green));
            holder.description.setText(model.getDesc());
            holder.passButton.setVisibility(View.VISIBLE);
            holder.showInfo.setVisibility(View.GONE);
            holder.focusButton.setVisibility(View.GONE);
            holder.showInfo.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        }
        // These listeners are replaced on each bind, so they always refer to the model currently
        // bound to the row.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAttention(model.getWeiNo());
            }
        });
        holder.passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approve(model);
            }
        });
        holder.focusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SupplyAttentionInfoModel info = (SupplyAttentionInfoModel) v.getTag();
                follow(info);
            }
        });
        // The image is loaded with memory and file caching at the avatarSize width, with
        // R.drawable.ic_product as the fallback. The callback only sets non-null bitmaps, so a
        // failed download leaves the current image in place.
        aQuery.id(holder.photo).image(model.getLogo(), true, true, avatarSize, R.drawable.ic_product,
                new BitmapAjaxCallback() {

                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if (bm != null) {
                            iv.setImageBitmap(bm);
                        }
                    }
                });
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_supply_info);
    }

    @Override
    protected void initViews() {
        // The super call runs before any views are looked up, and the dialog is built here, so
        // getProgressView returns null until this method has run.
        super.initViews();
        loadingDialog = new LoadingDialog(this);
        progressBar = findViewById(R.id.progressBar1);
        emptyView = findViewById(R.id.tv_no_data);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setEnabled(true);
        swipeContainer.setColorSchemeResources(R.color.red, R.color.blue, R.color.lightskyblue, R.color.green);
        swipeContainer.setOnRefreshListener(this);
        inflater = getLayoutInflater();
        // For example, on a screen with density 2.0, dip2px turns 44 into 88 pixels.
        avatarSize = DensityUtils.dip2px(this, 44);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    /**
     * Takes a View, so it can serve as a click handler, and opens MoreSuppliersActivity.
     */
    public void footer(View v) {
        Intent intent = new Intent(this, MoreSuppliersActivity.class);
        startActivity(intent);
    }

    /**
     * Used only for first-page loads. It moves the spinner's end position to 24dp in pixels (48px
     * at density 2.0) so the spinner is visible without a pull gesture, then starts it.
     */
    private void showRefreshIndicator() {
        swipeContainer.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        swipeContainer.setRefreshing(true);
    }

    @Override
    protected void initData3() {
        super.initData3();
        // getColorStateList loads both colors from resources here, after the views exist.
        this.greenColorList = getResources().getColorStateList(R.color.supply_attention_info_green);
        this.whiteColorList = getResources().getColorStateList(R.color.ixnotia_white);
        // The request runs asynchronously, so attaching the adapter right after is enough. The
        // success callback notifies the adapter once rows arrive.
        loadSupplyList();
        listView.setAdapter(adapter);
    }

    /**
     * Builds a list request for the current pageIndex and pageSize. Page 1 shows the swipe
     * spinner, and later pages show progressBar through aQuery. The callbacks merge the results
     * into supplyList and then update the paging state.
     */
    private void loadSupplyList() {
        getIntent().getStringExtra("from");
        String url = ApiUrls.SUPPLY_LIST_URL;
        final Map<String, Object> params = new HashMap<String, Object>();
        // Setting loading before the request goes out means scroll events arriving meanwhile
        // cannot start a duplicate fetch.
        loading = true;
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("cate", "list");
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        if (pageIndex <= 1) {
            showRefreshIndicator();
        } else {
            aQuery.progress(progressBar);
        }
        request(new AQUtil.RequestModel(url, params), new AQUtil.ResponseCallback() {

            @Override
            public void onSuccess(CallResponse response) {
                pagingInfo = response.getPagingInfo();
                List<SupplyAttentionInfoModel> list = response.getResultList("spList",
                        SupplyAttentionInfoModel.class);
                // A first page replaces the list and scrolls to the top, so a refresh never shows
                // stale rows above new ones.
                if (pageIndex == 1) {
                    supplyList.clear();
                    listView.setSelection(0);
                }
                supplyList.addAll(list);
                if (pagingInfo != null) {
                    // The next index comes from the server's own page index. For example, with a
                    // totalPage of 3, page 1 yields pageIndex 2, page 2 yields 3, and page 3 fails
                    // the test, so hasMore becomes false and scrolling stops fetching. When
                    // pagingInfo is null, neither field changes.
                    if (pageIndex < pagingInfo.getTotalPage()) {
                        pageIndex = pagingInfo.getPageIndex() + 1;
                    } else {
                        hasMore = false;
                    }
                }
                // The empty view uses INVISIBLE rather than GONE when rows exist, so it keeps its
                // layout space.
                if (supplyList == null || supplyList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
                loading = false;
                adapter.notifyDataSetChanged();
                // Both callbacks stop the swipe spinner, whichever indicator loadSupplyList
                // started.
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed first-page request empties the whole list, while a failed later page
                // keeps the rows already shown.
                if (pageIndex == 1) {
                    supplyList.clear();
                }
                if (supplyList == null || supplyList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
                loading = false;
                adapter.notifyDataSetChanged();
                swipeContainer.setRefreshing(false);
            }

        });
    }

    @Override
    public void onRefresh() {
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            loading = true;
            loadSupplyList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfNeeded();
    }

    /**
     * Loads the next page when the last row is visible, the list is idle, no request is running
     * and more pages remain. For example, with a firstVisibleItem of 5, a visibleItemCount of 5
     * and a totalItemCount of 10, 5 + 5 >= 10 holds, so a fetch starts. The visibleItemCount > 0
     * check skips the call made before the list has laid out any rows.
     */
    private void loadMoreIfNeeded() {
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && visibleItemCount > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !loading && hasMore) {
            loadSupplyList();
            loading = true;
        }
    }

    /**
     * Caches the row's subviews so that bindListItem avoids repeated findViewById calls. Fields
     * are filled in createHolder.
     */
    class ItemViewHolder extends ItemListAdapter.Holder {
        View container;
        TextView name;
        TextView description;
        Button passButton;
        Button focusButton;
        TextView showInfo;
        ImageView photo;
        Button cancelButton;
    }
}
