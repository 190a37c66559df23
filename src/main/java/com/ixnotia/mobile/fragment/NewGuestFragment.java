/*
 * Shows a paged list of underling clients from the UNDERLING_LIST endpoint, under a header with
 * the underling total, an unread-message badge and entries that open agent, store and up/down
 * contact screens. initFindView builds the views, binds AQuery and registers broadcasts, and
 * initData then shows the badge and requests the first page. loadData fills the clients list,
 * which the adapter reads directly. Pull-to-refresh and most resumes restart at page 1, and
 * scrolling to the end while idle requests the next page. The loading, hasMore and pageIndex
 * fields are shared by these paths and keep requests from overlapping.
 */
package com.ixnotia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.NewClientInfo;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.UnderingClientInfo;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.UpSupplyDownDistributionContactActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentListActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamStoreListActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewGuestFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener{

    /**
     * Key for an Integer unread count kept in JsonPreferences; a missing value reads as 0, which
     * hides the badge.
     */
    public static final String UNREAD_MSG_COUNT_KEY = "DOWN_STERAM_UNREAD_MSG_COUNT";
    public static final String WEISHOP_KEY = "weishop";
    public static final String FROM_LOWER_KEY = "lower";

    public static final String NEW_GUEST_FRAGMENT_NAME = "new_guest_fragment";

    private TextView newCountText;      //他的新用户数
    private TextView noDataText;
    private View headerView;

    /**
     * Its spinner is turned on for first-page loads and turned off when the request completes or
     * fails.
     */
    public SwipeRefreshLayout refreshLayout;

    private WeiShop weiShop;

    private ListView listView;
    private LayoutInflater inflater;
    private BitmapDrawable productPlaceholder;
    private BitmapDrawable shopPlaceholder;

    private View loadMoreLayout;

    /**
     * Latest values from onScroll, read by loadMoreIfNeeded once scrolling stops.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private int scrollState;
    /**
     * True while a request started by onRefresh or loadMoreIfNeeded is in flight; it is cleared in
     * the finally block of the response callback.
     */
    private boolean loading;
    /**
     * Set to false once the loaded page reaches the server's total page count, and set back to
     * true by onRefresh.
     */
    private boolean hasMore = true;
    private PagingInfo pagingInfo;
    /**
     * Next page to request; page 1 means a full reload that clears the list and uses the swipe
     * spinner.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    private boolean firstResume = true; //是否第一次进入
    /**
     * Set when a row action opens another screen, so the next onResume skips the reload and keeps
     * the list where it was.
     */
    private boolean returnedFromDetail = false;

    private View distributionLayout;

    private View agentLayout;
    private View storeLayout;
    private TextView undertakingTotalText;

    /**
     * Shared by reference with the adapter: loadData clears it for page 1 and appends later pages.
     */
    private List<UnderingClientInfo> clients = new ArrayList<>();

    private AQuery aQuery = null;

    /**
     * The adapter has no copy of the data, so every change to clients has to be followed by
     * notifyDataSetChanged.
     */
    private ItemListAdapter<UnderingClientInfo> adapter = new ItemListAdapter<UnderingClientInfo>() {
        @Override
        protected List<UnderingClientInfo> getItems() {
            return clients;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            // Uses the inflater field, which is set in initFindView, so rows cannot be created
            // before that method runs.
            return inflater.inflate(R.layout.item_new_client_list, null);
        }

        @Override
        protected Holder createHolder(View view) {
            ClientViewHolder holder = new ClientViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_new_client_name);
            holder.addressText = (TextView) view.findViewById(R.id.tv_new_client_address);
            holder.picImage = (ImageView) view.findViewById(R.id.iv_user_info_logo);
            holder.msgTitleText = (TextView) view.findViewById(R.id.tv_new_msg_title);
            holder.msgSubTitleText = (TextView) view.findViewById(R.id.tv_new_msg_sub_title);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time_ago);
            holder.logoImage = (ImageView) view.findViewById(R.id.iv_new_client_logo);
            // The handler reads the row's item from the view tag set in bindView.
            holder.logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserInfo(v);
                }
            });
            holder.chatButton = (ImageView) view.findViewById(R.id.btn_new_client_chat);
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a chat with the tagged item's WeiNo, and the flag stops the list from
                    // reloading when the user comes back.
                    UnderingClientInfo info = (UnderingClientInfo) v.getTag();
                    ImManager.getInstance().openChat(getActivity(), info.getWeiNo());
                    returnedFromDetail = true;
                }
            });

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same path as openUserInfo and passes WeiNo as the string extra
                    // "wei_id", but sets the flag only when an item is tagged.
                    UnderingClientInfo info = (UnderingClientInfo) v.getTag();
                    if (info != null) {
                        Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
                        intent.putExtra("wei_id", "" + info.getWeiNo());
                        startActivity(intent);
                        returnedFromDetail = true;
                    }
                }
            });

            return holder;
        }

        @Override
        protected void bindView(View view, ItemListAdapter.Holder holder, UnderingClientInfo item) {
            // Holders and views are reused across rows, so each bind re-tags the clickable views
            // with the current item for the handlers in createHolder.
            final ClientViewHolder h = (ClientViewHolder) holder;
            h.nameText.setTag(item);
            h.logoImage.setTag(item);
            h.chatButton.setTag(item);

            aQuery.id(h.nameText).text(item.getShopName());
            // A null or empty province becomes "", so province "" with relation "X" shows as " X".
            String s = !TextUtils.isEmpty(item.getProvince()) ? item.getProvince() : "";

            aQuery.id(h.addressText).text(s + " " + item.getRelation());

            aQuery.id(h.msgTitleText).text(item.getNewMsgTitle());
            aQuery.id(h.msgSubTitleText).text(item.getNewMsgSubTitle());
            // Turns createTime into a relative label for the time field.
            String timeAgo = DensityUtils.getTimeAgo(getActivity(), item.getCreateTime());
            aQuery.id(h.timeText).text(timeAgo);
            // Loads the picture with memory and file caching at avatar width; the callback sets
            // the image itself, and a null bitmap, as from a failed load, is replaced with
            // ic_product.
            aQuery.id(h.picImage).image(item.getNewMsgPic(), true, true,
                getResources().getDimensionPixelSize(R.dimen.avatar_size), 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if(bm == null) {
                            h.picImage.setImageResource(R.drawable.ic_product);
                        }
                        else {
                            h.picImage.setImageBitmap(bm);
                        }
                    }
            });

            // Same loading pattern for the shop logo, with ic_shop as the fallback.
            aQuery.id(h.logoImage).image(item.getLogo(), true, true,
                getResources().getDimensionPixelSize(R.dimen.avatar_size), 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String u, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if(bm == null) {
                            h.logoImage.setImageResource(R.drawable.ic_shop);
                        }
                        else {
                            h.logoImage.setImageBitmap(bm);
                        }
                    }
            });
        }

    };

    /**
     * Caches a row's sub-views; createHolder fills the fields once per inflated row.
     */
    class ClientViewHolder extends ItemListAdapter.Holder
    {
        TextView nameText;          //new_client_name
        ImageView logoImage;      //new_client_logo
        ImageView chatButton;
        TextView addressText;       //new_client_address
        ImageView picImage;           //user_info_logo
        TextView msgTitleText;
        TextView msgSubTitleText;
        TextView timeText;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_new_guest, null);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume except the first one, because initData already
        // loads, and except a return from a screen opened by a row action; both flags are then
        // cleared.
        if(!firstResume && !returnedFromDetail) {
            onRefresh();
        }
        firstResume = false;
        returnedFromDetail = false;
    }

    @Override
    protected void initFindView(View parentView) {
        super.initFindView(parentView);
        aQuery = new AQuery(getActivity(), parentView);
        // onReceive below handles only the unread-message action itself and passes every broadcast
        // to super.onReceive first.
        registerReceiver("com.ixnotia.mobile.action.REFRESH_DATA");
        registerReceiver("com.ixnotia.mobile.action.REFRESH_LOGO");

        productPlaceholder = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        shopPlaceholder = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_shop);

        loadMoreLayout = parentView.findViewById(R.id.loadMoreLayout);

        refreshLayout = (SwipeRefreshLayout)parentView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.blue, R.color.lightskyblue, R.color.green);

        this.noDataText = (TextView)parentView.findViewById(R.id.tv_no_data);

        inflater = LayoutInflater.from(getActivity());

        listView = (ListView)parentView.findViewById(R.id.lv_new_guest);
        listView.setOnScrollListener(this);

        headerView = inflater.inflate(R.layout.item_new_client_header, null);

        distributionLayout = headerView.findViewById(R.id.ll_new_client_half_bottom_distribution);

        agentLayout = (View)headerView.findViewById(R.id.ll_my_agent);
        agentLayout.setOnClickListener(this);

        storeLayout = (View)headerView.findViewById(R.id.ll_my_store);
        storeLayout.setOnClickListener(this);

        // The agent and store entries are shown only to platform or brand suppliers.
        if (AppContext.getInstance().getLoginUser().isPlatformSupplier() ||
                AppContext.getInstance().getLoginUser().isBrandSupplier()) {
            agentLayout.setVisibility(View.VISIBLE);
            storeLayout.setVisibility(View.VISIBLE);
        }else{
            agentLayout.setVisibility(View.GONE);
            storeLayout.setVisibility(View.GONE);
        }

        undertakingTotalText = (TextView) headerView.findViewById(R.id.tv_undering_distributior_total);
        newCountText = (TextView)headerView.findViewById(R.id.tv_new_undering_distributior);
        distributionLayout.setOnClickListener(this);

        // The header is added before setAdapter and is not selectable; it counts in
        // totalItemCount, so an empty list still has a total of 1.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);

        //上下游信息未读小红点
        registerReceiver("notice_up_down_message_read_action");
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Reapplies the same badge rule used in initData after another screen marks messages read.
        if (TextUtils.equals(intent.getAction(), "notice_up_down_message_read_action")) {
            int unreadCount  = JsonPreferences.getObjectOrDefault(getActivity(), UNREAD_MSG_COUNT_KEY, Integer.class, 0);
            if (unreadCount > 0) {
                newCountText.setVisibility(View.VISIBLE);
                newCountText.setText(unreadCount + "");
            } else {
                newCountText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showRefreshIndicator() {
        // Sets the spinner's end offset to 24dp, which is 48 px at density 2.0, before turning it
        // on from code.
        int delta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 0, delta);
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {
        super.initData();

        // Shows the stored unread count on the badge, or hides the badge when the count is 0 or
        // absent.
        int unreadCount  = JsonPreferences.getObjectOrDefault(getActivity(), UNREAD_MSG_COUNT_KEY, Integer.class, 0);
        if (unreadCount > 0) {
            newCountText.setVisibility(View.VISIBLE);
            newCountText.setText(unreadCount + "");
        } else {
            newCountText.setVisibility(View.INVISIBLE);
        }

        loadData();
    }

    /**
     * Posts pageindex, pagesize and tiket; page 1 shows the swipe spinner, while later pages show
     * AQuery progress in loadMoreLayout.
     */
    private void loadData(){
        Map<String, Object> params = new HashMap<>();
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        params.put("tiket", AppContext.getInstance().getTicket());
        if (pageIndex <= 1) {
            showRefreshIndicator();
        }
        else{
            aQuery.progress(loadMoreLayout);
        }
        aQuery.ajax(ApiUrls.UNDERLING_LIST, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        // A null response or a status other than 1 skips the update, but the
                        // finally block still runs.
                        CallResponse resp = ResponseHandler.parseResponse(url, object, status);
                        NewClientInfo newClientInfo = new NewClientInfo();
                        try {
                            if (resp != null && resp.getStatus() == 1) {
                                JSONObject json = JSON.parseObject(resp.getResult());
                                // If either key is absent, unboxing the null Integer throws; the
                                // catch logs it and the list keeps its old rows.
                                int total = json.getInteger("underlingTotal");
                                int newUnderling = json.getInteger("newUnderling");
                                newClientInfo.setNewUnderling(newUnderling);
                                newClientInfo.setUnderlingTotal(total);

                                List<UnderingClientInfo> list = resp.getResultList("underlingList", UnderingClientInfo.class);
                                pagingInfo = resp.getPagingInfo();
                                // A first page replaces the list and scrolls back to the top.
                                if (pageIndex == 1) {
                                    clients.clear();
                                    listView.setSelection(0);
                                }
                                clients.addAll(list);
                                if (pagingInfo != null) {
                                    // Example: pageIndex 1 with totalPage 3 gives pageIndex 2, and
                                    // pageIndex 3 with totalPage 3 sets hasMore to false; a null
                                    // pagingInfo changes neither.
                                    if (pageIndex < pagingInfo.getTotalPage()) {
                                        pageIndex = pagingInfo.getPageIndex() + 1;
                                    } else {
                                        hasMore = false;
                                    }
                                }
                                // newClientInfo receives the list only on this success path, so
                                // any other outcome shows the no-data text in finally, even if
                                // rows remain.
                                newClientInfo.setUnderingClientInfoList(clients);
                                adapter.notifyDataSetChanged();
                                updateTotalText(total, newUnderling);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }finally {
                            if ((newClientInfo.getUnderingClientInfoList() != null)
                                    && newClientInfo.getUnderingClientInfoList().size() > 0) {
                                noDataText.setVisibility(View.INVISIBLE);
                            }else {
                                noDataText.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noDataText.getLayoutParams();
                                // Moves the no-data text down by the header's height so the header
                                // does not cover it.
                                params.setMargins(0, NewGuestFragment.this.headerView.getHeight(), 0, 0);
                                noDataText.setLayoutParams(params);
                            }

                            adapter.notifyDataSetChanged();

                            // Runs for every response that reaches this callback, so another
                            // refresh or page load can start after it.
                            loading = false;
                            refreshLayout.setRefreshing(false);

                        }

                    }

                    @Override
                    public void failure(int code, String message) {
                        // Stops the spinner and then defers to the default failure handling.
                        refreshLayout.setRefreshing(false);
                        super.failure(code, message);
                    }
                });
    }

    //修改他的上下游总数
    private void updateTotalText(int total, int newUnderling){
        // A total of 0 hides the label; 12 shows as "（12）".
        if(total == 0){
            undertakingTotalText.setVisibility(View.INVISIBLE);
        } else {
            undertakingTotalText.setVisibility(View.VISIBLE);
            undertakingTotalText.setText("（"+total+"）");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_agent:                              //我的代理
                startActivity(new Intent(getActivity(),MyDownstreamAgentListActivity.class));
                break;
            case R.id.ll_my_store:                              //我的店铺
                startActivity(new Intent(getActivity(), MyDownstreamStoreListActivity.class));
                break;
            case R.id.ll_new_client_half_bottom_distribution:   //他的上下游
                openDistributionContact();
                break;
            default:
                break;
        }
    }

    private void openDistributionContact()
    {
        Intent intent = new Intent(getActivity(), UpSupplyDownDistributionContactActivity.class);
        // Tells the contact screen it was opened from the lower (downstream) side.
        intent.putExtra("from", FROM_LOWER_KEY);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight; otherwise it restarts at page 1 with hasMore reset
        // and marks loading before the request goes out.
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            loading = true;

            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checks for more data on every state change, but loadMoreIfNeeded acts only when the new
        // state is idle.
        this.scrollState = scrollState;
        this.loadMoreIfNeeded();
    }

    private void loadMoreIfNeeded(){
        // Example: first visible 5 with 6 visible and a total of 11 (header plus 10 rows) gives 11
        // >= 11, so the next page loads; visibleItemCount > 0 skips a list that has not been laid
        // out.
        if (this.firstVisibleItem + this.visibleItemCount >= this.totalItemCount
                && this.visibleItemCount > 0 && this.scrollState == SCROLL_STATE_IDLE
                && !loading && hasMore)
        {
            this.loadData();
            // The request is asynchronous, so setting the flag right after the call still comes
            // before its callback.
            loading = true;
        }
    }

    private void openUserInfo(View v) {
        UnderingClientInfo info = (UnderingClientInfo) v.getTag();
        if (info != null) {
            Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
            intent.putExtra("wei_id", "" + info.getWeiNo());
            startActivity(intent);
        }
        // Set even when no item is tagged, so the next resume does not reload either way.
        returnedFromDetail = true;
    }
}
