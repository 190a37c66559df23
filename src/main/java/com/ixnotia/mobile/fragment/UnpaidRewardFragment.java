/*
 * Lists reward fees grouped by date in an expandable list, lets the user tick unpaid ones, and
 * pays for the ticked set. initFindView starts two requests: one shows a money banner when the
 * server reports unpaid agent rewards, and the other loads the first page of the reward list.
 * loadRewards fetches pages and merges them into rewardList through parseRewardList, and
 * refreshList then builds or updates the adapter; scrolling to the bottom loads the next page.
 * Tick state is kept per reward id in checkedStates, which the child rows, the select-all image
 * and payChecked all share. payChecked sends the ticked ids and opens the payment screen, and
 * returning from that screen reloads the list.
 */
package com.ixnotia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MyRewardListOneListModel;
import com.ixnotia.mobile.model.PaidListModel;
import com.ixnotia.mobile.model.RewardMoneyPagingInfo;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬赏费未支付列表
 */
public class UnpaidRewardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * Last state from onScrollStateChanged; checkLoadMore loads only while this is idle.
     */
    private int scrollState;

    /**
     * Set once the views are bound; onStart calls onRefresh only while this is still false.
     */
    private boolean initialized;

    private TextView noDataText;

    private View moneyLayout;
    private ImageView selectAllImage;
    /**
     * Whether the select-all image shows checked. setAllChecked treats its argument as this
     * current state and flips it, so passing this field toggles the selection.
     */
    private boolean selectAllChecked;

    /**
     * Date groups across all loaded pages. parseRewardList appends to it, merging an incoming
     * group into the last one when their dateStr values are equal.
     */
    private List<MyRewardListOneListModel> rewardList = new ArrayList<MyRewardListOneListModel>();

    private RewardExpandableAdapter adapter;

    private TextView rewardNumText;
    private TextView rewardMoneyText;
    private TextView totalMoneyText;

    private Button closeButton;
    private Button payButton;
    private ExpandableListView expandableListView;

    private boolean loading;

    private LinearLayout loadMoreLayout;

    private AQuery aQuery;
    /**
     * Server totals from the latest list response; they are shown in the header on a first page or
     * when the list is empty.
     */
    private double noPayAmount;
    private int noPayCount;

    /**
     * Number of rows across all loaded groups, recounted on each sumNoPayAmount call. The tick
     * handler compares checkedCount with it to decide the select-all state.
     */
    private int selectableCount = 0;// 可选择
    private int checkedCount = 0;

    /**
     * Tick state keyed by reward id, 1 for ticked and 0 for not. parseRewardList puts 0 for every
     * incoming id, and the adapter, getCheckedIds and setAllCheckState read or write the same map.
     */
    private Map<Integer, Integer> checkedStates = new HashMap<Integer, Integer>();

    private boolean hasMore = true;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private RewardMoneyPagingInfo pagingInfo;
    /**
     * Next page to request; it starts at 1 and is advanced in the list callback, not when a
     * request is sent.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    private LinearLayout bottomLayout;

    private SwipeRefreshLayout refreshLayout;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_money_notpaid, container, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        initialized = true;

        aQuery = new AQuery(getActivity());
        expandableListView = (ExpandableListView) view.findViewById(R.id.paid_message_expandablelistview);

        noDataText = (TextView) view.findViewById(R.id.tv_no_data);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        selectAllImage = (ImageView) view.findViewById(R.id.platform_notpaid_all);

        moneyLayout = view.findViewById(R.id.money_layout);

        expandableListView.setGroupIndicator(null);
        expandableListView.setOnScrollListener(this);

        totalMoneyText = (TextView) view.findViewById(R.id.tv_all_money);

        closeButton = (Button) view.findViewById(R.id.money_destroy);
        closeButton.setOnClickListener(this);

        rewardNumText = (TextView) view.findViewById(R.id.tv_reward_num);
        rewardMoneyText = (TextView) view.findViewById(R.id.tv_reward_money);
        payButton = (Button) view.findViewById(R.id.btn_pay);

        loadMoreLayout = (LinearLayout) view.findViewById(R.id.loadMoreLayout);

        payButton.setOnClickListener(this);

        // Shows the spinner before the first load; the list callback turns it off.
        refreshLayout.setRefreshing(true);

        loadNoPayAgentCount();

        loadRewards(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.money_destroy:
            moneyLayout.setVisibility(View.GONE);
            break;

        case R.id.btn_pay:
            payChecked();
            break;
        }
    }

    /**
     * Asks for the unpaid agent reward count and shows the money banner when it is above zero.
     * Nothing here hides the banner; only its close button does.
     */
    private void loadNoPayAgentCount() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        aQuery.ajax(ApiUrls.NO_PAY_AGENT_REWARD, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                if (response != null) {
                    if (response.getStatus() == 1) {
                        JSONObject jsonObject = JSONObject.parseObject(response.getResult());
                        int noPayAgentReward = jsonObject.getInteger("noPayAgentReward");
                        showMoneyLayout(noPayAgentReward);
                    }
                }
            }
        });
    }

    private void showMoneyLayout(int pay) {
        if (pay > 0) {
            moneyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 支付悬赏费
     */
    private void payChecked() {
        // getCheckedIds returns "[]" exactly when nothing is ticked, because only ticked ids are
        // placed between the brackets.
        if (getCheckedIds().equals("[]")) {
            Toast.makeText(getActivity(), "请选择要支付的悬赏费", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getTicket());
            // ids is the bracketed, quoted id list built by getCheckedIds, and type is sent as 1.
            params.put("ids", getCheckedIds());
            params.put("type", 1);
            aQuery.ajax(ApiUrls.REWARD_PAY, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            JSONObject jsonObject = JSONObject.parseObject(response.getResult());
                            Intent intent = new Intent(getActivity(), PayActivity.class);
                            intent.putExtra("order_code", jsonObject.getString("orderId"));
                            // Request code 0 is what onActivityResult matches in order to reload
                            // the list after the payment screen returns.
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the reload, so a cancelled payment also refreshes the list.
        if (requestCode == 0) {

            onRefresh();
        }
    }

    /**
     * 获取被选中的支付悬赏费id
     */
    private String getCheckedIds() {
        // Walks the groups and rows in list order, so the ids come out in display order.
        List<String> checkedIds = new ArrayList<String>();
        for (MyRewardListOneListModel modelOne : rewardList) {
            for (PaidListModel modelTwo : modelOne.getList()) {
                int rewardId = modelTwo.getRewardId();
                if (checkedStates.get(rewardId) == 1) {
                    checkedIds.add(Integer.toString(rewardId));
                }
            }
        }

        // Builds the array text by hand: ticked ids 5 and 9 give ["5","9"], and no ticked ids give
        // [].
        String idsStr = "[";
        for (int i = 0; i < checkedIds.size(); i++) {
            if (i == 0) {
                idsStr += "\"" + checkedIds.get(i) + "\"";
            } else {
                idsStr += ",\"" + checkedIds.get(i) + "\"";
            }
        }
        idsStr += "]";
        return idsStr;

    }

    /**
     * Applies freshly loaded data to the views; it is called only from the list request callback,
     * after parsing and paging have been updated.
     */
    private void refreshList() {

        // When there are no rows, the empty text shows, the header takes the server's totals and the
        // adapter, whose list the reload cleared, is told so.
        if (rewardList == null || rewardList.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            rewardMoneyText.setText(Double.toString(noPayAmount));
            rewardNumText.setText(Integer.toString(noPayCount));
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            noDataText.setVisibility(View.GONE);
            // The bottom pay bar shows only when the fragment was created with state 0, the same
            // value that is sent as isPayReward.
            if (getArguments().getInt("state") == 0) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
            // Called for its side effect of recounting selectableCount over all loaded rows; the
            // returned sum is ignored here.
            sumNoPayAmount();
            // The callback has already advanced pageIndex, so it is 2 after the first page and 3
            // or more after a later one. A later page therefore reuses the adapter, while a first
            // page, including after a refresh, resets all ticks and builds a new adapter and
            // listeners.
            if (pageIndex > 2) {
                adapter.setData(rewardList);
                adapter.notifyDataSetChanged();
            } else {
                // Unticks every loaded row so ticks from before a refresh do not carry over.
                setAllCheckState(0);
                adapter = new RewardExpandableAdapter(rewardList);
                expandableListView.setAdapter(adapter);

                // The header totals are updated only on a first page; later pages leave them as
                // they were.
                rewardMoneyText.setText(Double.toString(noPayAmount));
                rewardNumText.setText(Integer.toString(noPayCount));

                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                        // Returning true consumes the group click, so tapping a header cannot
                        // collapse its group.
                        return true;
                    }
                });
                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                        Intent intent = new Intent(getActivity(), WebExActivity.class);
                        // The row's url has its {tiket} placeholder replaced with the current
                        // ticket before WebExActivity opens it.
                        intent.putExtra("url", rewardList.get(groupPosition).getList().get(childPosition).getUrl()
                                .replace("{tiket}", AppContext.getInstance().getTicket()));
                        intent.putExtra("change_href", true);
                        startActivity(intent);

                        return true;
                    }
                });

                selectAllImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the current state, which setAllChecked flips, so each tap
                        // toggles; the adapter is then notified so every row repaints its tick
                        // image.
                        setAllChecked(selectAllChecked);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Re-expands every group after each update, including groups that a later page added.
            for (int i = 0; i < rewardList.size(); i++) {
                expandableListView.expandGroup(i);
            }
        }

    }

    /**
     * A true argument unticks every loaded row, and false ticks them all. In both cases
     * checkedCount, the select-all image and the total text are kept in step, and selectAllChecked
     * ends up as the opposite of the argument.
     */
    private void setAllChecked(boolean checked) {

        if (checked) {
            setAllCheckState(0);
            selectAllChecked = false;
            checkedCount = 0;
            selectAllImage.setImageResource(R.drawable.list_item_default);
            totalMoneyText.setVisibility(View.GONE);
        } else {
            setAllCheckState(1);
            selectAllChecked = true;
            checkedCount = selectableCount;
            selectAllImage.setImageResource(R.drawable.list_item_checked);
            // The text shows the sum of every loaded row's amount, which equals the ticked total
            // here because every row has just been ticked.
            totalMoneyText.setText("未支付：" + Double.toString(sumNoPayAmount()));
            totalMoneyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新全选相关状态
     * 
     * @param checked
     * 
     *            true: 取消全选 false : 全选
     */
    private void updateSelectAllState(boolean checked) {

        // Changes only the select-all image, the flag and the total text, leaving per-row ticks
        // alone. The true branch leaves checkedCount unchanged because the tick handler decrements
        // it right after this call.
        if (checked) {
            selectAllChecked = false;
            selectAllImage.setImageResource(R.drawable.list_item_default);
            totalMoneyText.setVisibility(View.GONE);
        } else {
            selectAllChecked = true;
            checkedCount = selectableCount;
            selectAllImage.setImageResource(R.drawable.list_item_checked);
            totalMoneyText.setText("未支付：" + Double.toString(sumNoPayAmount()));
            totalMoneyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is pending. Otherwise it resets paging and unticks all rows
        // still in rewardList; the request is asynchronous, and its page-1 callback clears the
        // list.
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            loading = false;
            loadRewards(true);
            setAllChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!initialized) {
            onRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored so that checkLoadMore, which runs only on scroll state changes, can compare the
        // last visible position with the total.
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
        // Fires when the last item is in view and the list is idle, with no request pending and
        // more pages reported. For example, first 3 plus visible 7 is at least total 10, so the
        // next page loads.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !loading && hasMore) {
            loadRewards(false);
            loading = true;
            // Shows the footer spinner, which the list callback hides again.
            loadMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param isRefresh
     *            是否是刷新
     */
    public void loadRewards(boolean isRefresh) {

        // Guards against overlapping requests; the flag is set here and cleared in the callback
        // whether or not the response succeeds.
        if (!loading) {

            if (isRefresh) {
                pageIndex = 1;
                hasMore = true;
            }

            loading = true;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("isPayReward", getArguments().getInt("state"));
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("pageIndex", pageIndex);
            params.put("pageSize", pageSize);
            // Page 1 sends an empty dateStr. Later pages send the dateStr of the last loaded group
            // and untick every row before requesting.
            if (pageIndex == 1) {
                params.put("dateStr", "");
            } else if (pageIndex > 1) {
                params.put("dateStr", rewardList.get(rewardList.size() - 1).getDateStr());

                setAllChecked(true);
            }
            aQuery.ajax(ApiUrls.REWARD_LIST, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            // A page-1 result replaces the list instead of being appended to it.
                            if (pageIndex == 1) {
                                rewardList.clear();
                            }

                            parseRewardList(response.getResult());
                            // Paging info is parsed from the same result text that parseRewardList
                            // read the list from.
                            pagingInfo = JSON.parseObject(response.getResult(), RewardMoneyPagingInfo.class);

                            noPayAmount = pagingInfo.getNoPayAmount();
                            noPayCount = pagingInfo.getNoPayCount();

                            if (pagingInfo != null) {
                                // While more pages remain, the next index is the server's
                                // pageIndex plus one. On the last page, hasMore stops further
                                // scroll loads and pageIndex is still incremented, so
                                // refreshList's pageIndex > 2 test still tells a first page from a
                                // later one. For example, with totalPage 1, the page-1 response
                                // leaves pageIndex at 2 and hasMore false.
                                if (pageIndex < pagingInfo.getTotalPage()) {
                                    pageIndex = pagingInfo.getPageIndex() + 1;
                                } else {
                                    hasMore = false;
                                    pageIndex++;
                                }
                            }

                            refreshList();
                        }
                    }
                    // Also reached when the response is missing or its status is not 1, so the
                    // loading flag, the spinner and the footer always reset.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    loadMoreLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Writes one state to every row id now in rewardList; ids left in checkedStates from earlier
     * lists keep their old value.
     */
    private void setAllCheckState(int state) {
        for (MyRewardListOneListModel modelOne : rewardList) {
            for (PaidListModel modelTwo : modelOne.getList()) {
                int rewardId = modelTwo.getRewardId();
                checkedStates.put(rewardId, state);
            }
        }
    }

    /**
     * Counts every loaded row into selectableCount and sums every row's amount, including rows
     * with isPayReward 1, whose tick image is hidden.
     */
    private double sumNoPayAmount() {

        selectableCount = 0;
        double sum = 0;
        for (MyRewardListOneListModel modelOne : rewardList) {
            for (PaidListModel modelTwo : modelOne.getList()) {
                sum += modelTwo.getRewardAmount();
                selectableCount++;
            }
        }
        return sum;
    }

    /**
     * Reads the "list" array from the result, and every incoming row id starts unticked. If page 1
     * ends with a group dated D and page 2 starts with D, page 2's rows are appended to the
     * existing D group instead of starting a second group.
     */
    private void parseRewardList(String result) {
        List<MyRewardListOneListModel> list = JSON.parseArray(JSON.parseObject(result).getString("list"), MyRewardListOneListModel.class);
        if (list != null && list.size() > 0) {

            for (MyRewardListOneListModel modelOne : list) {
                for (PaidListModel modelTwo : modelOne.getList()) {
                    checkedStates.put(modelTwo.getRewardId(), 0);
                }

                if (rewardList != null && rewardList.size() > 0) {

                    if (modelOne.getDateStr().equals(rewardList.get(rewardList.size() - 1).getDateStr())) {
                        rewardList.get(rewardList.size() - 1).getList().addAll(modelOne.getList());
                    } else {
                        rewardList.add(modelOne);
                    }
                } else {
                    rewardList.add(modelOne);
                }
            }

        }
    }

    /**
     * Adapter over the date groups. It is constructed with rewardList itself, and setData is
     * passed the same list, so groups and rewardList are one object.
     */
    private class RewardExpandableAdapter extends BaseExpandableListAdapter {

        private List<MyRewardListOneListModel> groups;

        public RewardExpandableAdapter(List<MyRewardListOneListModel> groups) {
            this.groups = groups;
        }

        public void setData(List<MyRewardListOneListModel> groups) {
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and therefore not stable, which matches hasStableIds
            // returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.item_rewardlist_parent, null);
                groupViewHolder.titleText = (TextView) convertView.findViewById(R.id.parent_textview);
                groupViewHolder.dividerView = (View) convertView.findViewById(R.id.view);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            groupViewHolder.titleText.setText(groups.get(groupPosition).getMonthName());
            // Only the first group hides its divider.
            if (groupPosition == 0) {
                groupViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                // recycled views may have the divider hidden
                groupViewHolder.dividerView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.item_notpaid_list, null);
                childViewHolder.checkImage = (ImageView) convertView.findViewById(R.id.item_notpaid_imageview_is);
                childViewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.item_notpaid_imageview);
                childViewHolder.nameText = (TextView) convertView.findViewById(R.id.item_notpaid_textview);
                childViewHolder.moneyText = (TextView) convertView.findViewById(R.id.item_notpaid_textview_money);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            final PaidListModel model = groups.get(groupPosition).getList().get(childPosition);

            childViewHolder.nameText.setText(model.getDevelopmentWeiName());
            childViewHolder.moneyText.setText(Double.toString(model.getRewardAmount()));

            // Crops the downloaded bitmap to a centred square, shrinks it to at most 40dp in
            // pixels, and makes it round. If cropping yields nothing, the bundled avatar is
            // rounded instead. When no bitmap arrives, null is passed on, and ic_avatar is the
            // fallback set on the request below.
            BitmapAjaxCallback b = new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, android.widget.ImageView iv, Bitmap bm, AjaxStatus status) {
                    Bitmap circle_bitmap = null;
                    if (bm != null) {

                        circle_bitmap = DensityUtils.centerSquareBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()));
                        if (circle_bitmap != null) {
                            int maskW = DensityUtils.dip2px(getActivity(), 40.0F);
                            Bitmap bit = DensityUtils.centerSquareBitmap(circle_bitmap,
                                    Math.min(Math.min(circle_bitmap.getWidth(), circle_bitmap.getHeight()), maskW));
                            // If the second crop returns null, the first square is used as is.
                            if (bit == null) {
                                bit = circle_bitmap;
                            }
                            circle_bitmap = DensityUtils.toRoundBitmap(bit, bit.getWidth());
                        }

                        if (circle_bitmap == null) {
                            Drawable dr = getResources().getDrawable(R.drawable.ic_avatar);
                            BitmapDrawable bd = (BitmapDrawable) dr;
                            bm = bd.getBitmap();
                            if (bm != null) {
                                bm = DensityUtils.toRoundBitmap(bm, bm.getWidth());
                            }
                            circle_bitmap = bm;
                        }
                    }
                    super.callback(url, iv, circle_bitmap, status);
                }
            };
            // Loads the avatar with memory and file caching and a 1:1 ratio.
            b.url(model.getDevelopmentShopImg()).fileCache(true).memCache(true).ratio(1).fallback(R.drawable.ic_avatar);
            aQuery.id(childViewHolder.avatarImage).image(b);

            final int rewardId = model.getRewardId();
            // Rows already paid hide the tick image and get no click handler.
            if (model.getIsPayReward() == 1) {
                childViewHolder.checkImage.setVisibility(View.GONE);
            } else {

                /**
                 * 显示开关初始化状态
                 */
                if (checkedStates.get(rewardId) == 0) {
                    // Repaints from checkedStates because the row view may be recycled from
                    // another reward.
                    childViewHolder.checkImage.setImageResource(R.drawable.list_item_default);
                } else if (checkedStates.get(rewardId) == 1) {
                    childViewHolder.checkImage.setImageResource(R.drawable.list_item_checked);
                }

                childViewHolder.checkImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ImageView checkImage = ((ImageView) v);

                        // Ticking raises checkedCount and switches select-all on once the count
                        // reaches selectableCount. For example, with 3 rows and 2 ticked, ticking
                        // the third makes the count 3 and the header shows all ticked.
                        if (checkedStates.get(rewardId) == 0) {
                            // 未选中，选中
                            checkImage.setImageResource(R.drawable.list_item_checked);
                            checkedStates.put(rewardId, 1);
                            checkedCount++;
                            if (checkedCount >= selectableCount) {
                                updateSelectAllState(false);
                            }
                        }

                        else if (checkedStates.get(rewardId) == 1) {
                            // 选中，未选中
                            checkImage.setImageResource(R.drawable.list_item_default);
                            checkedStates.put(rewardId, 0);
                            // Unticking from the full count first clears select-all and then
                            // decrements the count; for example, 3 of 3 becomes 2 with the header
                            // cleared.
                            if (checkedCount == selectableCount) {
                                updateSelectAllState(true);
                            }
                            checkedCount--;
                        }

                    }
                });

            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Children report themselves selectable so that the child click listener set in
            // refreshList receives taps.
            return true;
        }

        final class GroupViewHolder {
            TextView titleText;
            View dividerView;
        }

        final class ChildViewHolder {
            ImageView checkImage;
            ImageView avatarImage;
            TextView nameText;
            TextView moneyText;
        }

    }
}
