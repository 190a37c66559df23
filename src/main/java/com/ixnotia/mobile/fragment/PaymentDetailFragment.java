/*
 * Shows the user's wallet payment records as a paged list grouped by month, with a month header
 * pinned above the list. Pull-to-refresh resets paging, and scrolling to the bottom while idle
 * fetches the next page. loadData posts the page number, size and a dateStr cursor, and
 * parsePayments appends the returned rows to payments, which the adapter reads directly. The
 * shared fields loading, hasMore, pageIndex and requestSeq decide when a request may start and
 * whether its response is used. onScroll keeps the pinned header in step with the month of the top
 * visible row.
 */
package com.ixnotia.mobile.fragment;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.PaymentDetailModel;
import com.ixnotia.mobile.model.WalletPaymentModel;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Backing rows for the adapter, filled by parsePayments and indexed by onScroll with list
     * positions.
     */
    private List<PaymentDetailModel> payments = new ArrayList<PaymentDetailModel>();
    private LayoutInflater layoutInflater;

    private LinearLayout monthTopLayout;
    private TextView monthTitleText;
    /**
     * Latest values from onScroll, kept so checkLoadMore can test for the bottom when the scroll
     * state changes.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private int scrollState;
    /**
     * dateStr of the row last seen at the top, so the header is only recomputed when the top row's
     * date changes.
     */
    private String currentDateStr = "";
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private LinearLayout loadMoreLayout;
    private TextView emptyText;
    private boolean hasMore = true,loading;
    private AQuery aQuery;
    private int pageIndex = 1, pageSize = 15;
    /**
     * Incremented for each request; a callback whose captured number no longer matches is dropped.
     */
    private int requestSeq;
    /**
     * Paging cursor sent with each request: "0" for a fresh list, then the dateStr of the last
     * loaded row; only onRefresh resets it.
     */
    private String dateStr="0";
    private PagingInfo pagingInfo;
    private String emptyReason = "";
    private ItemListAdapter<PaymentDetailModel> adapter = new ItemListAdapter<PaymentDetailModel>() {
        @Override
        protected List<PaymentDetailModel> getItems() {
             return PaymentDetailFragment.this.payments;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return layoutInflater.inflate(R.layout.item_paymentdetail_listview, null);
        }

        @Override
        protected Holder createHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.monthLayout = (LinearLayout) convertView.findViewById(R.id.ll_month);
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_month_name);
            holder.paymentTypeIcon = (ImageView) convertView.findViewById(R.id.iv_payment_type);
            holder.orderNumberText = (TextView) convertView.findViewById(R.id.tv_order_number);

            holder.paymentTimeText = (TextView) convertView.findViewById(R.id.tv_payment_time);
            holder.amountText = (TextView)convertView.findViewById(R.id.tv_amount);
            holder.balanceText = (TextView) convertView.findViewById(R.id.tv_balance);
            return holder;
        }

        @Override
        protected void bindView(View convertView, Holder holder, PaymentDetailModel data) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Views are recycled, so the header must be hidden explicitly on rows without the
            // flag, or a reused view would keep an old month header.
            if(data.getIsShowTitle() == 1){
                viewHolder.monthLayout.setVisibility(View.VISIBLE);
                viewHolder.monthText.setText(data.getMonthTitle());
            }else{
                viewHolder.monthLayout.setVisibility(View.GONE);
            }
            aQuery.id(viewHolder.orderNumberText).text(data.getOrderNo());
            // The color string comes from each row and is parsed on every bind; Color.parseColor
            // throws if it cannot read it.
            aQuery.id(viewHolder.amountText).text(data.getAmount()).textColor(Color.parseColor(data.getColorValue()));
            aQuery.id(viewHolder.paymentTimeText).text(data.getDateName());
            aQuery.id(viewHolder.balanceText).text(data.getRestAmountName());
            // Loads the icon with memory and file caching at a target width of 200dp, showing
            // ic_product as the fallback.
            aQuery.id(viewHolder.paymentTypeIcon).image(data.getImg(), true, true, DensityUtils.dp2px(getActivity(), 200.0F), R.drawable.ic_product);
       }
    };

    @Override
    protected void initData() {
        super.initData();
        loadData(true);
    }

    public void loadData(boolean refresh){
        // Only one request runs at a time; onRefresh clears this flag so a refresh can start while
        // a page load is in flight.
        if (loading) {
            return;
        }
        // A refresh restarts paging but leaves dateStr as it is, so callers wanting a fresh list
        // must also reset it, as onRefresh does.
        if (refresh) {
            pageIndex = 1;
            hasMore = true;
        }
        loading = true;
        final int seq = ++requestSeq;
        Map<String,Object> params = new HashMap<>();
        // A logged-in user sends the ticket; otherwise the request is marked with from=1.
        if(TextUtils.isEmpty(AppContext.getInstance().getTicket())){
            params.put("from",1);
        }else{
            params.put("tiket",AppContext.getInstance().getTicket());
        }
        // The swipe spinner is shown only for the first page; later pages rely on the footer view.
        if(pageIndex == 1){
            refreshLayout.setRefreshing(true);
        }
        params.put("dateStr", dateStr);
        params.put("pageIndex",pageIndex);
        params.put("pageSize",pageSize);
        params.put("itype",1001);
        aQuery.ajax(ApiUrls.WALLET_PAYMENT_LIST,params,String.class,new AjaxCallback<String>(){
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // A newer request owns loading and the spinner, so a stale response changes
                // nothing.
                if(seq != requestSeq){
                    return;
                }
                CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                if(callResponse !=null && callResponse.getStatus() == 1){
                    // Old rows are cleared only once a first-page response arrives, so they stay
                    // visible during the refresh.
                    if(pageIndex == 1){
                        payments.clear();
                    }
                    parsePayments(callResponse.getResult());
                    // An empty result hides the list and pinned header and shows the server's
                    // status reason instead.
                    if(payments != null && payments.size() <= 0){
                        emptyReason = callResponse.getStatusReson();
                        listView.setVisibility(View.GONE);
                        monthTopLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(emptyReason);
                    }else if(payments != null && pageIndex == 1){
                        listView.setVisibility(View.VISIBLE);
                        monthTopLayout.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        monthTitleText.setText(payments.get(0).getMonthTitle());
                    }
                    adapter.notifyDataSetChanged();
                    pagingInfo = callResponse.getPagingInfo();
                    if(pagingInfo != null){
                        // Example: on page 1 with totalPage 3, the footer is added and pageIndex
                        // becomes the server's pageIndex plus 1, i.e. 2; on page 3, 3 < 3 fails
                        // and hasMore turns false. The footer is added only on page 1, so it is
                        // not added twice.
                        if(pageIndex  < pagingInfo.getTotalPage()){
                            if(pageIndex == 1 && footerView != null){
                                listView.addFooterView(footerView);
                            }
                            pageIndex = pagingInfo.getPageIndex() + 1;
                        }else{
                            hasMore = false;
                        }
                    }
                }
                // Runs after failures too, so a failed request does not block later loads.
                loading = false;
                refreshLayout.setRefreshing(false);
                if(!hasMore && footerView != null){
                    try{
                        listView.removeFooterView(footerView);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void parsePayments(String json){
        // Expects the result to be a JSON object whose "list" array holds month groups, each with
        // its own list of payment rows.
        List<WalletPaymentModel> list = JSON.parseArray(JSON.parseObject(json).getString("list"), WalletPaymentModel.class);
        if(list != null){
            for(int i = 0;i < list.size();i++){
                List<PaymentDetailModel> models = list.get(i).getList();
                // Only a group with isNew equal to 1 marks its first row as a month header; groups
                // without it add their rows with no header.
                if(list.get(i).getIsNew() == 1 && models != null && !models.isEmpty()){
                    models.get(0).setIsShowTitle(1);
                    models.get(0).setMonthTitle(list.get(i).getMonthName());
                }
                if(models != null){
                    payments.addAll(models);
                }
            }
        }
        if(list != null && list.size() > 0){
            list.clear();
        }
        // The last row's dateStr becomes the cursor sent with the next page request.
        if(payments != null && payments.size() > 0){
            dateStr = payments.get(payments.size() - 1).getDateStr();
        }
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        // layoutInflater, used below for the footer, is set in getContentView, so that must run
        // before this method.
        aQuery = new AQuery(getActivity());
        emptyText = (TextView)view.findViewById(R.id.tv_no_data);
        monthTitleText = (TextView) view.findViewById(R.id.tv_month_name_top);
        monthTopLayout = (LinearLayout) view.findViewById(R.id.ll_month_top);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
        refreshLayout.setProgressViewOffset(false, 0, DensityUtils.dp2px(getActivity(), 8.0f));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(true);
        footerView = layoutInflater.inflate(R.layout.item_listview_footer_loading,null);
       listView = (ListView) view.findViewById(R.id.listView);
        // Adding a footer before setAdapter makes the ListView wrap the adapter so footers can be
        // added and removed later; the footer is then removed until a second page exists.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
        listView.setOnScrollListener(this);
        loadMoreLayout = (LinearLayout) view.findViewById(R.id.loadMoreLayout);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.layoutInflater = inflater;
        return layoutInflater.inflate(R.layout.fragment_paymentdetails, null);
    }

    private class ViewHolder extends ItemListAdapter.Holder {
        private LinearLayout monthLayout;
        private TextView monthText;

        private ImageView paymentTypeIcon;
        private TextView orderNumberText;
        private TextView paymentTimeText;
        private TextView amountText;
        private TextView balanceText;
    }

    @Override
    public void onRefresh() {
        // Clearing loading lets the refresh start even during a page load; that older response is
        // then dropped by the requestSeq check.
        loading = false;
        dateStr = "0";
        if(footerView != null){
            try{
                listView.removeFooterView(footerView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        loadData(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading more is only checked on a state change, and checkLoadMore requires the idle
        // state, so a new page starts once scrolling stops at the bottom.
        this.scrollState = scrollState;
        this.checkLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        // At the very top the header always shows the first row's month.
        if(payments.size() > 0  && this.firstVisibleItem == 0){
            currentDateStr = payments.get(0).getDateStr();
            monthTitleText.setText(payments.get(0).getMonthTitle());
        }
        // When the top row's date changes, the header takes that row's month title if it starts a
        // month, otherwise the nearest earlier header row's. Example: with header rows at 0 and 3
        // and row 4 at the top, the scan checks 4 then 3 and uses row 3's title.
        if(payments.size() > 0 && !currentDateStr.equals(payments.get(this.firstVisibleItem).getDateStr())){
            if(payments.get(this.firstVisibleItem).getIsShowTitle() == 1){
                monthTitleText.setText(payments.get(this.firstVisibleItem).getMonthTitle());
            }else{
                for(int i = this.firstVisibleItem;i >= 0;i--){
                    if(payments.get(i).getIsShowTitle() == 1){
                        monthTitleText.setText(payments.get(i).getMonthTitle());
                        break;
                    }
                }
            }
            currentDateStr = payments.get(this.firstVisibleItem).getDateStr();
        }
    }

    /**
     * 判断是否继续加载数据
     */
    private void checkLoadMore(){
        // Loads the next page only when the last visible position reaches the total count (which
        // includes the footer), the list shows items, scrolling is idle, no request is running and
        // more pages remain.
        if(this.firstVisibleItem + this.visibleItemCount >= this.totalItemCount && this.visibleItemCount > 0 && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && hasMore){
            loadData(false);
            loading = true;
        }
    }
}
