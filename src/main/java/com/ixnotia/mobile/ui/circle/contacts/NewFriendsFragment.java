/*
 * Loads friend requests page by page into a ListView that supports pull-to-refresh and load-more
 * on scroll. onRefresh and checkLoadMore both go through loadRequests, which builds its parameters
 * from the shared pageIndex and pageSize; the loading flag allows only one request in flight at a
 * time. The success callback clears the list for the first page and advances pageIndex from the
 * server's paging info. It then either shows the empty text or appends the rows, building a new
 * adapter for the first page and reusing it afterwards. A push broadcast of type 12 also triggers
 * a refresh, and tapping a row opens the requester's preview.
 */
package com.ixnotia.mobile.ui.circle.contacts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.circle.adapter.FriendRequestAdapter;
import com.ixnotia.mobile.ui.circle.model.FriendRequestModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendsFragment extends BaseAQFragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {


    protected TextView emptyTextView;
    protected TextView loadingTextView;
    protected LayoutInflater inflater;
    private ListView listView;
    private FriendRequestAdapter adapter;
    /**
     * Last values from onScroll; checkLoadMore reads them when the scroll state changes.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;
    private SwipeRefreshLayout swipeRefresh;
    private List<FriendRequestModel> requests = new ArrayList<FriendRequestModel>();
    /**
     * Set when a request starts and cleared by both callbacks; while it is true, onRefresh and
     * loadRequests do nothing.
     */
    private boolean loading = false;
    /**
     * Cleared once the page just loaded reaches the server's total page count, which stops
     * checkLoadMore from loading further pages.
     */
    private boolean hasMore = true;
    /**
     * 1-based page to request next; after a successful page it becomes the server's page index
     * plus one.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    @Override
    protected AQUtil.RequestModel buildRequestParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // Sends whatever page pageIndex holds, so pageIndex must be set for the intended load
        // before this is called.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        return new AQUtil.RequestModel(ApiUrls.FRIEND_REQUEST_LIST, params);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_new_friends_list, container, false);
    }

    @Override
    protected void initFindView(View findView) {
        super.initFindView(findView);
        listView = (ListView) findView.findViewById(R.id.lv_listview);
        listView.setOnScrollListener(this);
        emptyTextView = (TextView) findView.findViewById(R.id.tv_empty);
        loadingTextView = (TextView) findView.findViewById(R.id.tv_loading);
        swipeRefresh = (SwipeRefreshLayout) findView.findViewById(R.id.srl_refresh);
        swipeRefresh.setOnRefreshListener(this);
        // Shows the spinner right away, before initData starts the first load.
        swipeRefresh.setRefreshing(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
                // The position indexes requests directly, so rows must line up one-to-one with that
                // list.
                intent.putExtra("wei_id", String.valueOf(requests.get(position).getWeiNo()));
                startActivity(intent);
            }
        });
        // Push broadcasts with this action reach onReceive.
        registerReceiver("com.ixnotia.mobile.action.PUSH_MESSAGE");
    }

    @Override
    protected void initData() {
        onRefresh();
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
        checkLoadMore();
    }

    private void checkLoadMore() {
        // The last row is on screen when first plus visible reaches the total; e.g. rows 15 to 19
        // visible out of 20 gives 15 + 5 >= 20. The visibleItemCount > 0 check keeps a list that
        // has not been laid out from starting a load.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0) {
            // Loads only after scrolling has stopped, not during a fling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (!loading && hasMore) {
                    loadRequests(false);
                }
            }
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction().equals("com.ixnotia.mobile.action.PUSH_MESSAGE")) {
            // Only type 12 reloads; a missing type reads as -1 and is ignored.
            int type = intent.getIntExtra("type", -1);
            if (type == 12) {
                onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while a load is running is skipped; that load ends the spinner.
        if (loading) {
            return;
        }
        // Page state is reset before loading, so the result replaces the list instead of being
        // appended to it.
        pageIndex = 1;
        hasMore = true;
        loadRequests(true);
    }

    public void loadRequests(final boolean refresh) {
        if (!loading) {
            // A refresh uses the swipe spinner; a load-more shows the loading text instead.
            if (refresh) {
                pageIndex = 1;
                hasMore = true;
                swipeRefresh.setRefreshing(true);
            } else {
                loadingTextView.setVisibility(View.VISIBLE);
            }
            loading = true;

            AQUtil.RequestModel params = buildRequestParams();
            // The callbacks read pageIndex, which still holds the page just requested when the
            // result arrives.
            AQUtil.requestList(aQuery, params, FriendRequestModel.class, new AQUtil.ListCallback<FriendRequestModel>() {
                @Override
                public void onSuccess(List<FriendRequestModel> list, PagingInfo paingInfo) {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    // Page 1 replaces the list; later pages append to it.
                    if (pageIndex <= 1) {
                        requests.clear();
                    }

                    if (paingInfo != null) {
                        // With 3 pages in total: after page 1 pageIndex becomes 2, after page 2 it
                        // becomes 3, and after page 3 it stays 3 and hasMore turns false. Without
                        // paging info, pageIndex and hasMore keep their values.
                        if (pageIndex < paingInfo.getTotalPage()) {
                            pageIndex = paingInfo.getPageIndex() + 1;
                        } else {
                            hasMore = false;
                        }
                    }
                    if (!refresh) {
                        loadingTextView.setVisibility(View.GONE);
                    }
                    // pageIndex <= 2 means the first page was just loaded (pageIndex became 2, or
                    // stayed 1 when there is only one page). Only then does an empty result show
                    // the empty text; an empty later page is appended as usual.
                    if (pageIndex <= 2 && list.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                        requests.addAll(list);
                        refreshAdapter();
                    }
                }

                @Override
                public void onError(int errorNo, String strMsg) {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    if (!refresh) {
                        loadingTextView.setVisibility(View.GONE);
                    }
                    // An error leaves pageIndex and the list unchanged, so the next load asks for
                    // the same page again.
                    Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Replaces the list that row taps and later adapter refreshes read.
     */
    public void setRequests(List<FriendRequestModel> requests) {
        this.requests = requests;
    }


    private void refreshAdapter() {
        // The first page builds a new adapter over requests; later pages pass the same list to the
        // existing adapter and notify it. E.g. after the second page pageIndex is 3, so the
        // existing adapter is reused.
        if (pageIndex <= 2) {
            adapter = new FriendRequestAdapter(getActivity(), this, aQuery, inflater, requests, listView);
            listView.setAdapter(adapter);
        } else {
            adapter.setRequests(requests);
            adapter.notifyDataSetChanged();
        }
    }
}
