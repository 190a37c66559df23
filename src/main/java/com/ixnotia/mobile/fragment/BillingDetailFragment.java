/*
 * Shows a paged list of wallet payment records, with pull-to-refresh, load-more on scroll and a
 * month header pinned at the top that follows the first visible row. initData starts
 * loadData(true). Each response goes to addPayments, which flattens the month groups into the
 * shared payments list and keeps the last row's dateStr as the cursor for the next request.
 * Reaching the bottom while the list is idle calls loadMoreIfNeeded, which asks for the next page;
 * onRefresh resets the cursor and the page. A loading flag and a generation counter let only the
 * latest request's callback change the list.
 */
package com.ixnotia.mobile.fragment;

import android.content.Intent;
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
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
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

public class BillingDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Cleared once the server's page index reaches its total page count; while false, scrolling
     * starts no more loads until loadData(true) sets it again.
     */
    private boolean hasMore = true;
    private boolean loading;
    /**
     * Raised for every request sent; a callback whose captured value no longer matches is dropped,
     * so a reply to a request started before onRefresh cannot clear or append to payments.
     */
    private int loadGeneration;

    private AQuery aq;
    private PagingInfo pagingInfo;
    private LinearLayout loadMoreLayout;

    private View footerView;
    /**
     * One-based; after a page that is not the last, it is set from the server's reported page
     * index plus one rather than simply incremented.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * dateStr of the row that last set the top month title in onScroll, so the title is worked out
     * again only when the first visible row's date changes.
     */
    private String lastDateStr = "";

    private TextView monthTitleView;
    private LinearLayout monthLayoutTop;

    /**
     * Cursor sent with every request: "0" at start and after onRefresh, otherwise the dateStr of
     * the last loaded row.
     */
    private String dateStr = "0";
    private String statusReason = "";

    /**
     * Flat list of the rows from all loaded pages in server order, shared by the adapter,
     * addPayments and onScroll.
     */
    private List<PaymentDetailModel> payments = new ArrayList<PaymentDetailModel>();

    private LayoutInflater layoutInflater;
    private TextView noDataView;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    /**
     * Last state reported by onScrollStateChanged; more rows are loaded only when this is idle.
     */
    private int scrollState;

    /**
     * The adapter reads payments directly, so each change to that list must be followed by
     * notifyDataSetChanged.
     */
    private ItemListAdapter<PaymentDetailModel> adapter = new ItemListAdapter<PaymentDetailModel>() {

        @Override
        protected List<PaymentDetailModel> getItems() {
            return payments;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            // Uses the inflater captured in getContentView, inflating with no parent.
            View view = layoutInflater.inflate(R.layout.item_payment_billing_details_listview, null);
            return view;
        }

        @Override
        protected Holder createHolder(View view) {
            BillingItemHolder holder = new BillingItemHolder();
            holder.actionLayout = (LinearLayout) view.findViewById(R.id.ll_action);
            holder.monthLayout = (LinearLayout) view.findViewById(R.id.ll_month);
            holder.monthNameView = (TextView) view.findViewById(R.id.tv_month_name);
            holder.paymentTypeIcon = (ImageView) view.findViewById(R.id.iv_payment_type);
            holder.productNameView = (TextView) view.findViewById(R.id.tv_product_name);
            holder.timeView = (TextView) view.findViewById(R.id.tv_payment_time);
            holder.amountView = (TextView) view.findViewById(R.id.tv_amount);
            holder.stateView = (TextView) view.findViewById(R.id.tv_payment_state);
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder1, final PaymentDetailModel model) {
            BillingItemHolder holder = (BillingItemHolder) holder1;
            // Only the row that starts a month group, as marked in addPayments, shows the inline
            // header; other rows set it GONE so a recycled view does not keep a header from its
            // earlier row.
            if (model.getIsShowTitle() == 1) {
                holder.monthLayout.setVisibility(View.VISIBLE);
                holder.monthNameView.setText(model.getMonthTitle());
            } else {
                holder.monthLayout.setVisibility(View.GONE);
            }

            aq.id(holder.productNameView).text(model.getOrderNo());
            aq.id(holder.amountView).text(model.getAmount());
            // parseColor throws on a null or malformed color string; the catch lets the row finish
            // binding with the view's current color.
            try {
                aq.id(holder.amountView).textColor(Color.parseColor(model.getColorValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            aq.id(holder.timeView).text(model.getDateName());
            aq.id(holder.stateView).text(model.getStateName());
            // Loads the icon through AQuery with the memory and file cache flags set, a 200dp
            // target width converted to pixels, and ic_product as the fallback image.
            aq.id(holder.paymentTypeIcon).image(model.getImg(), true, true, DensityUtils.dip2px(getActivity(), 200.0F), R.drawable.ic_product);
            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with no wapUrl do nothing when tapped.
                    if (!TextUtils.isEmpty(model.getWapUrl())) {
                        Intent intent = new Intent(getActivity(), WebExActivity.class);
                        intent.putExtra("change_href", true);
                        intent.putExtra("url", model.getWapUrl());
                        startActivity(intent);
                    }
                }
            });
        }
    };

    @Override
    protected void initData() {
        super.initData();
        this.loadData(true);
    }

    /**
     * Does nothing while a request is in flight. reset restarts at page 1 and turns paging back
     * on, but leaves dateStr alone; onRefresh resets that itself.
     */
    public void loadData(boolean reset) {
        if (!this.loading) {
            if (reset) {
                this.pageIndex = 1;
                this.hasMore = true;
            }
            this.loading = true;
            Map<String, Object> params = new HashMap<String, Object>();
            // Sends the ticket under "tiket" when one exists, otherwise from=1.
            if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                params.put("from", 1);
            } else {
                params.put("tiket", AppContext.getInstance().getTicket());
            }

            if (pageIndex == 1) {
                refreshLayout.setRefreshing(false);
            }

            params.put("dateStr", this.dateStr);
            params.put("pageIndex", this.pageIndex);
            params.put("pageSize", this.pageSize);
            params.put("itype", 1002);
            // Captured by the callback and compared with the field when the reply arrives.
            final int generation = ++loadGeneration;
            aq.ajax(ApiUrls.WALLET_PAYMENT_DETAILS, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            // A first-page reply replaces the list; later pages append to it.
                            if (pageIndex == 1) {
                                payments.clear();
                            }
                            addPayments(response.getResult());
                            // If the list is still empty, the list and the pinned header are
                            // hidden and the server's status reason is shown in noDataView
                            // instead.
                            if (payments != null && payments.size() <= 0) {
                                statusReason = response.getStatusReson();
                                listView.setVisibility(View.GONE);
                                monthLayoutTop.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                                noDataView.setText(statusReason);
                            } else if (payments != null && pageIndex == 1) {
                                monthTitleView.setText(payments.get(0).getMonthTitle());
                            }

                            adapter.notifyDataSetChanged();
                            pagingInfo = response.getPagingInfo();
                            if (pagingInfo != null) {
                                // Example: totalPage 3 and page 1 loaded gives 1<3, so the footer
                                // is added (only on page 1) and pageIndex becomes 2; after page 3,
                                // 3<3 fails, hasMore turns false and the footer is removed below.
                                if (pageIndex < pagingInfo.getTotalPage()) {
                                    if (pageIndex == 1) {
                                        listView.addFooterView(footerView);
                                    }
                                    pageIndex = pagingInfo.getPageIndex() + 1;
                                } else {
                                    hasMore = false;
                                }
                            }
                        }
                    }
                    // Reached for failed, null and successful replies alike, so the loading flag
                    // is always released and the spinner stopped.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    if (!hasMore) {
                        try {
                            listView.removeFooterView(footerView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * result is a JSON object whose "list" holds month groups. Each group's rows are appended in
     * order, and when the group's isNew is 1 its first row is marked to show the group's month
     * name. Example: groups {isNew 1, monthName M, rows a,b} and {isNew 0, rows c} append a (title
     * M), b and c, and dateStr becomes c's.
     */
    private void addPayments(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        List<WalletPaymentModel> walletPayments = JSON.parseArray(jsonObject.getString("list"), WalletPaymentModel.class);
        if (walletPayments != null) {
            for (int i = 0; i < walletPayments.size(); i++) {
                List<PaymentDetailModel> paymentDetailModel = walletPayments.get(i).getList();
                if (walletPayments.get(i).getIsNew() == 1) {
                    paymentDetailModel.get(0).setIsShowTitle(1);
                    paymentDetailModel.get(0).setMonthTitle(walletPayments.get(i).getMonthName());
                }
                if (paymentDetailModel != null) {
                    payments.addAll(paymentDetailModel);
                }
            }
        }
        if (walletPayments != null && walletPayments.size() > 0) {
            walletPayments.clear();
        }
        if (payments != null && payments.size() > 0) {
            dateStr = payments.get(payments.size() - 1).getDateStr();// 记录最后一条的日期，作为下一页请求的参数
        }
    }

    @Override
    protected void initFindView(View v) {
        super.initFindView(v);
        // Built on the activity only, so each aq.id call in this class passes the view itself.
        aq = new AQuery(getActivity());
        noDataView = (TextView) v.findViewById(R.id.tv_no_data);
        monthTitleView = (TextView) v.findViewById(R.id.tv_month_name_top);
        monthLayoutTop = (LinearLayout) v.findViewById(R.id.ll_month_top);


        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
        refreshLayout.setProgressViewOffset(false, 0, DensityUtils.dip2px(getActivity(), 8.0F));
        refreshLayout.setOnRefreshListener(this);
        // Needs layoutInflater, which getContentView sets, so that method must run first.
        footerView = layoutInflater.inflate(R.layout.item_listview_footer_loading, null);

        listView = (ListView) v.findViewById(R.id.listView);
        // On older Android versions addFooterView works only before setAdapter; adding and at once
        // removing the footer lets loadData add it later.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
        listView.setOnScrollListener(this);
        loadMoreLayout = (LinearLayout) v.findViewById(R.id.loadMoreLayout);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_billing_detail, null);
        return view;
    }


    private class BillingItemHolder extends ItemListAdapter.Holder {
        private LinearLayout actionLayout;
        private TextView monthNameView;
        private TextView timeView;
        private LinearLayout monthLayout;
        private ImageView paymentTypeIcon;
        private TextView productNameView;
        private TextView amountView;
        private TextView stateView;
    }

    /**
     * Forces loading to false so a refresh goes ahead even while a page request is in flight; the
     * generation check in loadData then drops the older reply.
     */
    @Override
    public void onRefresh() {
        this.loading = false;
        this.dateStr = "0";

        try {
            listView.removeFooterView(footerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.loadData(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        this.loadMoreIfNeeded();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        // At the top of the list the title is always the first row's month.
        if (payments.size() > 0 && this.firstVisibleItem == 0) {
            lastDateStr = payments.get(0).getDateStr();
            monthTitleView.setText(payments.get(0).getMonthTitle());
        }
        // When the first visible row's date differs from the last one seen, the title comes from
        // that row if it starts a group, or else from the nearest earlier row that does. Example:
        // rows a (title Jan), b, c (title Feb) with b first visible scans b, then a, and shows
        // Jan.
        if (payments.size() > 0 && !lastDateStr.equals(payments.get(this.firstVisibleItem).getDateStr())) {
            if (payments.get(this.firstVisibleItem).getIsShowTitle() == 1) {
                monthTitleView.setText(payments.get(this.firstVisibleItem).getMonthTitle());
            } else {
                // 向上查找所属月份的标题
                for (int i = firstVisibleItem; i >= 0; i--) {
                    if (payments.get(i).getIsShowTitle() == 1) {
                        monthTitleView.setText(payments.get(i).getMonthTitle());
                        break;
                    }
                }
            }
            lastDateStr = payments.get(this.firstVisibleItem).getDateStr();
        }
    }


    /**
     * Loads the next page when the last item is on screen, something is visible, scrolling is
     * idle, nothing is loading and more pages exist. Example: first 10, visible 6, total 16 (15
     * rows plus the footer) gives 16>=16, so a load starts.
     */
    private void loadMoreIfNeeded() {
        int border = 0;
        if (firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > border && scrollState == SCROLL_STATE_IDLE && !loading && hasMore) {
            loadData(false);
            loading = true;
        }
    }
}
