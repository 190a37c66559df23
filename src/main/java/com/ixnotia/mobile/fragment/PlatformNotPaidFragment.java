/*
 * Shows platform service fees as an expandable list of date groups, loaded page by page from the
 * server. Unpaid fees can be checked and paid. The isPayReward argument picks which fees are
 * requested and hides the payment bar when it is not 0. Views are bound in initFindView, which
 * asks for page one. Each list callback merges the rows into feeGroups through parseFeeList, reads
 * the paging totals, then calls updateList to build or refresh the adapter. Checks live in
 * feeCheckStates by fee id, and selectedCount against feeCount drives the select-all control.
 * Paying posts the checked ids, opens the payment screen, and reloads when it returns.
 */
package com.ixnotia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PlatformServicePagingInfo;
import com.ixnotia.mobile.model.ServiceFeeDetailModel;
import com.ixnotia.mobile.model.ServiceFeeListModel;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务费未支付
 */
public class PlatformNotPaidFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Built from the host activity in initFindView and used for both the list and the payment
     * requests.
     */
    private AQuery aQuery;
    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView paidMessageList;
    private ServiceFeeAdapter adapter;
    /**
     * Date groups in server order, with rows from later pages merged into the last group when the
     * date matches. The adapter holds this same list, so it is cleared and filled, never replaced.
     */
    private List<ServiceFeeListModel> feeGroups = new ArrayList<ServiceFeeListModel>();
    private TextView noDataText;
    private LinearLayout bottomLayout;//下方的布局
    private ImageView selectAllImage;//选择全部
    private View moneyLayout;
    private TextView moneyText;//订单总金额
    private TextView allMoneyText;//全选对应的金额
    private TextView feeMoneyText;//平台服务费汇总
    private Button closeButton;//关闭悬浮窗
    private Button payButton;//支付按钮
    /**
     * Count of fee rows across all groups, recounted by each computeTotalFee call and compared
     * with selectedCount for the select-all state.
     */
    private int feeCount;
    private int selectedCount = 0;
    private boolean allSelected = false;//是否全选
    /**
     * Set once the views are bound; onStart reloads only while it is still false.
     */
    private boolean viewInitialized = false;
    /**
     * The fee and order totals come from the latest page's paging info, not from summing rows.
     */
    private double totalFee;
    private double totalAmount;
    private PlatformServicePagingInfo pagingInfo;
    private LinearLayout loadMoreLayout;//加载更多
    /**
     * Maps a fee id to 0 (unchecked) or 1 (checked). parseFeeList writes 0 for every id it reads,
     * and setAllCheckState overwrites every id in feeGroups.
     */
    private Map<Integer, Integer> feeCheckStates = new HashMap<Integer, Integer>();
    private boolean hasMore = true;
    /**
     * The page the next request asks for. The list callback moves it forward, and a refresh resets
     * it to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * True while a list request is pending, so a second load is dropped, not queued.
     */
    private boolean loading;

    /**
     * Scroll snapshot saved by onScroll and read by checkLoadMore when the scroll state changes.
     */
    private int firstVisible;
    private int visibleCount;
    private int totalCount;
    private int scrollState;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_platform_notpaid, container, false);
    }

    @Override
    protected void initFindView(View view){
        super.initFindView(view);
        // Set before the first load so a later onStart does not start a second one.
        viewInitialized = true;
        aQuery = new AQuery(getActivity());
        paidMessageList = (ExpandableListView)view.findViewById(R.id.paid_message_expandablelistview);
        noDataText = (TextView)view.findViewById(R.id.tv_no_data);
        bottomLayout = (LinearLayout)view.findViewById(R.id.ll_bottom);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        selectAllImage = (ImageView)view.findViewById(R.id.platform_notpaid_all);
        moneyLayout = view.findViewById(R.id.money_layout);
        paidMessageList.setGroupIndicator(null);//去掉ExpandableListView左侧的箭头
        paidMessageList.setOnScrollListener(this);
        allMoneyText = (TextView)view.findViewById(R.id.tv_all_money);
        closeButton = (Button)view.findViewById(R.id.money_destroy);
        closeButton.setOnClickListener(this);
        moneyText = (TextView)view.findViewById(R.id.tv_money);
        feeMoneyText = (TextView)view.findViewById(R.id.tv_fee_money);
        payButton = (Button)view.findViewById(R.id.btn_pay);
        loadMoreLayout = (LinearLayout)view.findViewById(R.id.loadMoreLayout);
        payButton.setOnClickListener(this);
        // The spinner shows until the first list callback clears it, whatever the outcome.
        refreshLayout.setRefreshing(true);
        loadPage(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.money_destroy:
                //关闭悬浮窗
                moneyLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_pay:
                //支付
                submitPayment();
                break;
            default:
                break;
        }
    }

    private void submitPayment(){
        // getSelectedIds returns exactly "[]" when no shown fee is checked, so this string test
        // means nothing is selected.
        if(getSelectedIds().equals("[]")){
            Toast.makeText(getActivity(), "请选择要支付的平台服务费", Toast.LENGTH_SHORT).show();
        }else {
            // The ids go out as a JSON array string, and the type value 2 is always sent. The key
            // spelling "tiket" is the one the request sends.
            Map param = new HashMap();
            param.put("tiket", AppContext.getInstance().getTicket());
            param.put("ids", getSelectedIds());
            param.put("type", 2);
            aQuery.ajax(ApiUrls.PAY_SERVICE_FEE_URL, param, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    // A null parse or any status other than 1 ends here with no message. Only on
                    // success is the returned orderId passed on as "order_code".
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            JSONObject result = JSONObject.parseObject(response.getResult());
                            Intent intent = new Intent(getActivity(), PayActivity.class);
                            intent.putExtra("order_code", result.getString("orderId"));
                            // Request code 0 is the one onActivityResult matches.
                            startActivityForResult(intent,0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, reloads the list from page one, so fees paid on the
        // payment screen drop out.
        if(requestCode == 0){
            onRefresh();
        }
    }

    /**
     * 获取所有选中的feeId
     */
    private String getSelectedIds(){
        // Only fees in the shown groups are read, so ids left in the map from cleared groups are
        // not sent.
        List<String> ids =  new ArrayList<String>();
        for (ServiceFeeListModel model : feeGroups){
            for (ServiceFeeDetailModel detailModel:model.getList()){
                int feeId = detailModel.getFeeId();
                if(feeCheckStates.get(feeId) == 1) {
                    ids.add(Integer.toString(feeId));
                }
            }
        }
        // Joins the ids by hand into a quoted JSON array. For example, checked ids 12 and 30 give
        // ["12","30"], and none gives [].
        String result = "[";
        for (int i=0; i<ids.size();i++) {
            if (i == 0){
                result += "\"" + ids.get(i) + "\"";
            }else {
                result += ",\"" + ids.get(i) + "\"";
            }
        }
        result += "]";
        return result;
    }

    private void updateList(){
        // With no groups, the no-data text is shown, the header takes the server's totals and the
        // adapter, whose list the reload cleared, is told so; the bottom bar stays as it was.
        if(feeGroups == null || feeGroups.size()==0) {
            noDataText.setVisibility(View.VISIBLE);
            feeMoneyText.setText(Double.toString(totalFee));
            moneyText.setText(Double.toString(totalAmount));
            if(adapter != null) adapter.notifyDataSetChanged();
            return;
        }
        noDataText.setVisibility(View.GONE);
        // An isPayReward argument of 0 shows the payment bar. Any other value hides both the bar
        // and the money panel.
        if (getArguments().getInt("isPayReward") == 0) {//显示平台服务费
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.GONE);
        }
        // Called here to refresh feeCount, which selection logic reads later; the returned sum is
        // not used.
        computeTotalFee();
        // After the first page arrives, pageIndex has already moved to 2, or stays 1 when that
        // page was the last. So 1, or 2 with more pages left, means the list was just built from
        // page one, and the adapter and listeners are set up. Any later page only swaps in the
        // groups and notifies.
        if(pageIndex==1 || (pageIndex==2 && hasMore)) {
            // The new adapter shares the feeGroups reference, so later merges only need a notify.
            adapter = new ServiceFeeAdapter(feeGroups);
            paidMessageList.setAdapter(adapter);
            feeMoneyText.setText(Double.toString(totalFee));
            moneyText.setText(Double.toString(totalAmount));
            paidMessageList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true; //去掉ExpandableListView的单击事件
                }
            });
            paidMessageList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Intent intent = new Intent(getActivity(), WebExActivity.class);
                    // The fee's page URL has its "{tiket}" placeholder replaced by the current
                    // ticket before it is opened.
                    intent.putExtra("url", feeGroups.get(groupPosition).getList().get(childPosition).getFeeUrl().replace("{tiket}",AppContext.getInstance().getTicket()));
                    intent.putExtra("change_href",true);
                    startActivity(intent);
                    return true;
                }
            });
            //全选按钮事务
            selectAllImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the current flag makes this a toggle: all rows are unchecked if all
                    // were checked, and all are checked otherwise.
                    setAllSelected(allSelected);
                    adapter.notifyDataSetChanged();
                }
            });
        }else {
            // feeGroups is the same list the adapter already holds, so this mainly keeps the
            // adapter pointed at it.
            adapter.setGroups(feeGroups);
            adapter.notifyDataSetChanged();
        }
        // Every group is expanded on each update, so newly added groups open as well. Group clicks
        // are swallowed above, so groups never collapse.
        for (int i=0; i<feeGroups.size(); i++){
            paidMessageList.expandGroup(i);
        }
    }

    /**
     * 切换全选状态，参数为当前是否已全选：
     * 已全选则全部取消选中，否则全部选中并显示未支付汇总.
     */
    private void setAllSelected(boolean allSelected){
        // setAllCheckState touches only ids in the current groups. The "未支付" text shows the sum of
        // every row's fee, and feeCount comes from the last computeTotalFee call.
        if(allSelected){//已全选
            setAllCheckState(0);
            this.allSelected = false;
            selectedCount = 0;
            selectAllImage.setImageResource(R.drawable.list_item_default);
            allMoneyText.setVisibility(View.GONE);
        } else {//未全选
            setAllCheckState(1);
            this.allSelected = true;
            selectedCount = feeCount;
            selectAllImage.setImageResource(R.drawable.list_item_checked);
            allMoneyText.setText("未支付："+Double.toString(computeTotalFee()));
            allMoneyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新全选按钮视图状态
     */
    private void updateSelectAllView(boolean allSelected){
        // Changes only the flag, icon and summary text. In the true branch selectedCount is left
        // to the caller. For example, with feeCount 3 and all three checked, unchecking one calls
        // this with true, then the caller lowers selectedCount to 2.
        if(allSelected){
            this.allSelected = false;
            selectAllImage.setImageResource(R.drawable.list_item_default);
            allMoneyText.setVisibility(View.GONE);
        } else {
            this.allSelected = true;
            selectedCount = feeCount;
            selectAllImage.setImageResource(R.drawable.list_item_checked);
            allMoneyText.setText("未支付："+Double.toString(computeTotalFee()));
            allMoneyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a load is pending. The pending callback still stops the spinner.
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            loading = false;
            loadPage(true);
            // Clears every check on the groups already shown right away, before the reload
            // returns, so the select-all state starts unchecked.
            setAllSelected(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on start only when the views were never bound; after that, loading is driven by
        // refresh, scrolling and payment return.
        if (!viewInitialized) {
            onRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only stored here, since the load check runs when the scroll state changes.
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        checkLoadMore();
    }

    private void checkLoadMore() {
        // Counts flat rows, headers and children alike. For example, firstVisible 8 with
        // visibleCount 5 and totalCount 13 gives 13 >= 13, so the next page loads once scrolling
        // stops, unless a load is pending or hasMore is false.
        if (firstVisible + visibleCount >= totalCount
                && visibleCount > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !loading && hasMore) {
            loadPage(false);
            loading = true;
        }
    }

    public void loadPage(final boolean init) {
        // A call made while a request is pending does nothing at all.
        if (!loading) {
            if(init){
                pageIndex = 1;
                hasMore = true;
            }
            loading = true;
            Map param = new HashMap();
            param.put("isPayReward", getArguments().getInt("isPayReward"));//0表示未支付，1表示已支付
            param.put("tiket", AppContext.getInstance().getTicket());
            param.put("pageIndex", pageIndex);
            param.put("pageSize", pageSize);
            // Page one sends an empty dateStr. Later pages send the last group's dateStr, so the
            // server can continue from that date.
            if (pageIndex == 1) {//第一次刷新
                param.put("dateStr","");
            } else if (pageIndex > 1) {//加载更多
                param.put("dateStr", feeGroups.get(feeGroups.size() - 1).getDateStr());
                // Clears every check before more rows arrive, so selection stays consistent with
                // the grown list.
                setAllSelected(true);
            }
            aQuery.ajax(ApiUrls.SERVICE_FEE_LIST_URL, param, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            // Clearing waits for a successful page-one reply, so the old rows stay
                            // shown while reloading and after a failed reload.
                            if (pageIndex == 1) {//第一次刷新后才清空
                                feeGroups.clear();
                            }
                            parseFeeList(response.getResult());
                            pagingInfo = JSON.parseObject(response.getResult(),PlatformServicePagingInfo.class);
                            totalAmount = pagingInfo.getOrderAllAmount();
                            totalFee = pagingInfo.getFee();
                            if (pagingInfo != null) {
                                // With totalPage 3, a reply for page 1 sets pageIndex to 2. A
                                // reply for page 3 fails 3 < 3, so hasMore becomes false and
                                // pageIndex stays 3.
                                if (pageIndex < pagingInfo.getTotalPage()) {
                                    pageIndex = pagingInfo.getPageIndex() + 1;
                                } else {
                                    hasMore = false;
                                }
                            }
                            updateList();
                        }
                    }
                    // Runs after every reply, failed or not, so the spinner and footer always
                    // clear and later loads are allowed.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    loadMoreLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 设置全部条目为制定的值
     */
    private void setAllCheckState(int state){
        // Writes the state for every row in the shown groups only.
        for(ServiceFeeListModel model: feeGroups){
            for(ServiceFeeDetailModel detailModel:model.getList()){
                feeCheckStates.put(detailModel.getFeeId(), state);
            }
        }
    }

    /**
     * 每个条目的原始数据进行汇总
     */
    private double computeTotalFee(){
        // Resets and recounts feeCount as it sums; updateList and both select-all methods rely on
        // this refresh.
        double total = 0;
        feeCount = 0;
        for(ServiceFeeListModel model: feeGroups){
            for(ServiceFeeDetailModel detailModel:model.getList()){
                total += detailModel.getFee();
                feeCount++;
            }
        }
        return total;
    }

    /**
     * 将获取的list数据有序地存储起来，同一日期的数据合并到上一组
     */
    private void parseFeeList(String jsonString){
        // If the last group's dateStr is D1 and a page brings groups D1 and D2, the D1 rows join
        // the last group and D2 is added as a new one.
        JSONObject object = JSON.parseObject(jsonString);
        List<ServiceFeeListModel> models = JSON.parseArray(object.getString("list"), ServiceFeeListModel.class);
        if(models != null && models.size()>0){
            for (ServiceFeeListModel model:models){
                for(ServiceFeeDetailModel detailModel:model.getList()){
                    // Every parsed id is set to unchecked, so an id listed again loses its check.
                    feeCheckStates.put(detailModel.getFeeId(), 0);
                }
                if(feeGroups != null && feeGroups.size() > 0 && model.getDateStr().equals(feeGroups.get(feeGroups.size()-1).getDateStr())){
                    feeGroups.get(feeGroups.size()-1).getList().addAll(model.getList());
                } else {
                    feeGroups.add(model);
                }
            }
        }
    }

    /**
     * Reads groups and rows by position from the list it holds. Ids are positions, which matches
     * hasStableIds returning false.
     */
    private final class ServiceFeeAdapter extends BaseExpandableListAdapter {
        private List<ServiceFeeListModel> groups;
        public ServiceFeeAdapter(List<ServiceFeeListModel> groups){
            this.groups = groups;
        }

        public void setGroups(List<ServiceFeeListModel> groups){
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

        private final class GroupViewHolder{
            TextView monthText;
            View divider;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            GroupViewHolder groupViewHolder;
            // Recycled views keep their holder in the tag, so findViewById runs only once per
            // inflated view.
            if(view == null){
                groupViewHolder = new GroupViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.item_rewardlist_parent, null);
                groupViewHolder.monthText = (TextView)view.findViewById(R.id.parent_textview);
                groupViewHolder.divider = view.findViewById(R.id.view);
                view.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder)view.getTag();
            }
            groupViewHolder.monthText.setText((groups.get(groupPosition).getMonthName()));
            // The first group gets no divider, so no line shows above the top header.
            if (groupPosition == 0) {
                groupViewHolder.divider.setVisibility(View.GONE);
            } else {
                groupViewHolder.divider.setVisibility(View.VISIBLE);
            }
            return view;
        }

        private final class ChildViewHolder{
            TextView shopName;
            TextView orderAmountText;
            TextView agentName;
            TextView serviceChargeText;
            ImageView checkBox;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            ChildViewHolder childViewHolder;
            if(view == null){
                LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.item_platform_notpaid,null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.checkBox = (ImageView)view.findViewById(R.id.platform_ifyesorno);
                childViewHolder.shopName = (TextView)view.findViewById(R.id.platform_landingshopname);
                childViewHolder.orderAmountText = (TextView)view.findViewById(R.id.platform_notpaid_orderamount);
                childViewHolder.agentName = (TextView)view.findViewById(R.id.platform_notpaid_agentname);
                childViewHolder.serviceChargeText = (TextView)view.findViewById(R.id.platform_notpaid_servicecharge);
                view.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder)view.getTag();
            }
            final ServiceFeeDetailModel model = groups.get(groupPosition).getList().get(childPosition);
            childViewHolder.shopName.setText(model.getBuyShopName());
            childViewHolder.orderAmountText.setText("订单金额:" + model.getOrderAmount());
            childViewHolder.agentName.setText(model.getMerchantName());
            childViewHolder.serviceChargeText.setText("平台服务费:" + model.getFee());
            final int feeId = model.getFeeId();
            // Paid rows get no checkbox and no click listener.
            if(model.getIsPayReward() == 1){//已支付，则去掉checkBox的显示
                childViewHolder.checkBox.setVisibility(View.GONE);
            }else {
                //checkBox状态初始化
                if (feeCheckStates.get(feeId) == 0) {
                    childViewHolder.checkBox.setImageResource(R.drawable.list_item_default);
                } else if (feeCheckStates.get(feeId) == 1) {
                    childViewHolder.checkBox.setImageResource(R.drawable.list_item_checked);
                }
                //checkBox事务
                childViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView checkBox = (ImageView) v;
                        int id = feeId;
                        int state = feeCheckStates.get(id);
                        if (state == 0) {
                            checkBox.setImageResource(R.drawable.list_item_checked);
                            feeCheckStates.put(id, 1);
                            selectedCount++;
                            // With feeCount 4 and three checked, checking the fourth makes
                            // selectedCount 4 and switches the select-all view on.
                            if (selectedCount >= feeCount) {//全选
                                updateSelectAllView(false);
                            }
                        } else if (state == 1) {
                            checkBox.setImageResource(R.drawable.list_item_default);
                            feeCheckStates.put(id, 0);
                            // Compared before the decrement, so the select-all view is left only
                            // when every row was checked.
                            if (selectedCount == feeCount) {
                                updateSelectAllView(true);
                            }
                            selectedCount--;
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i2) {
            // Children must be selectable for the child click listener in updateList to fire.
            return true;
        }

    }

}
