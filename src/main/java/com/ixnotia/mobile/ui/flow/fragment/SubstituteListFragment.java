/*
 * Lists the user's substitute applications from a paged server endpoint, filtered by a status
 * taken from the arguments. Tapping a row opens a screen chosen by that row's status. initData
 * attaches the adapter and requests page 1. Scroll callbacks record the list position, and once
 * the list stops at its end, loadMoreIfNeeded fetches the next page. pageIndex, hasMore and
 * loading are shared by the scroll path, the response callback and the broadcast receiver; the
 * receiver resets them and reloads from page 1 on a refresh action or a push message of category
 * 41.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.MySubstituteApplicationModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.flow.BackDataActivity;
import com.ixnotia.mobile.ui.flow.EnterSuccessActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierDetailActivity;
import com.ixnotia.mobile.ui.flow.SubmitSubstituteApplicationSuccessActivity;
import com.ixnotia.mobile.ui.flow.SubstituteWholesalerActivity;
import com.ixnotia.mobile.ui.flow.SupplierHasConfirmActivity;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubstituteListFragment extends BaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Argument key for the status filter, which is sent to the server as "statu".
     */
    public static final String EXTRA_STATE = "extra_state";
    /**
     * Broadcast action that forces a reload from the first page.
     */
    public static final String ACTION_REFRESH_STATUS = "action_refresh_statu";
    private LinearLayout emptyView;
    /**
     * Stays -1 when the fragment has no arguments or the key is absent.
     */
    private int status = -1;
    /**
     * Cleared once the page just applied is the last one reported by pagingInfo. Set back to true
     * by each refresh in onReceive.
     */
    private boolean hasMore = true;
    private AQuery query;
    private PagingInfo pagingInfo;
    private List<MySubstituteApplicationModel> applications = new ArrayList<>();
    private ListView listView;
    private LayoutInflater layoutInflater;
    private LoadingDialog progressDialog;
    private int pageSize = 10;
    /**
     * Next page to request, 1-based. Only the response callback advances it; onReceive resets it
     * to 1.
     */
    private int pageIndex = 1;

    /**
     * Last values reported by onScroll and onScrollStateChanged, read by loadMoreIfNeeded.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;
    /**
     * True while a request started by scrolling or a broadcast is outstanding. Every callback
     * clears it, including failed ones.
     */
    private boolean loading;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Kept so the adapter's createView can inflate rows.
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_my_substitute_list, null);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        // Registers for both actions handled in onReceive.
        registerReceiver(ACTION_REFRESH_STATUS);
        registerReceiver("com.ixnotia.mobile.action.PUSH_MESSAGE");
        query = new AQuery(getActivity());
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_no_data);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getInt(EXTRA_STATE, -1);
        }
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage("正在加载服务器数据...");
        listView.setAdapter(adapter);
        // First request, for page 1 with the current status filter.
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        params.put("statu", status);
        // Captures the page this request asked for. The callback ignores the response if pageIndex
        // has changed since. For example, if a refresh resets pageIndex to 1 while page 3 is in
        // flight, the late page-3 rows are not added to the fresh list.
        final int requestPage = pageIndex;
        query.progress(progressDialog).ajax(ApiUrls.MY_SUBSTITUTE_APPLICATIONS, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String s, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, s, status);
                // Only a non-null response with status 1 is applied. Any other result still falls
                // through to refresh the view and clear loading.
                if (response != null && response.getStatus() == 1 && requestPage == pageIndex) {
                    pagingInfo = response.getPagingInfo();

                    // Page 1 replaces the list; later pages append to it.
                    if (requestPage == 1) applications.clear();

                    List<MySubstituteApplicationModel> pageRows = response.getResultList(
                            "supplierList", MySubstituteApplicationModel.class);
                    if (pageRows != null && pageRows.size() != 0) {
                        applications.addAll(pageRows);
                        // Sorts the whole accumulated list by the model's natural order, so rows
                        // from a new page may land between earlier rows instead of at the end.
                        Collections.sort(applications);
                    }
                    adapter.notifyDataSetChanged();

                    if (pagingInfo != null) {
                        // Example with totalPage 3: the page-2 response sets pageIndex to the
                        // server's pageIndex plus 1, which is 3, and the page-3 response clears
                        // hasMore. With a null pagingInfo neither changes, so the next load asks
                        // for the same page again.
                        if (requestPage < pagingInfo.getTotalPage()) {
                            pageIndex = pagingInfo.getPageIndex() + 1;
                        } else {
                            hasMore = false;
                        }
                    }
                }
                // Runs for every outcome, so the empty view matches the list even after a failed
                // request.
                adapter.notifyDataSetChanged();
                // Lets the next scroll-triggered load start.
                loading = false;
            }
        });
    }

    /**
     * One row layout holds two sections: the top section for statuses other than 0, and the bottom
     * section with only the number for status 0.
     */
    class SubstituteViewHolder extends ItemListAdapter.Holder {
        LinearLayout topLayout;//原有数据
        TextView marketNameText;               // 市场名称
        TextView weiNoText;               // 帮宝号
        TextView companyNameText;       // 公司名称
        TextView linkManText;           // 联系人
        LinearLayout bottomLayout;//从未申请过副帮宝
        TextView weiNo2Text;
        TextView stateText;                  // 状态
    }

    private ItemListAdapter<MySubstituteApplicationModel> adapter = new ItemListAdapter<MySubstituteApplicationModel>() {
        @Override
        protected List<MySubstituteApplicationModel> getItems() {
            return applications;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return layoutInflater.inflate(R.layout.item_my_substitute_application, null);
        }

        @Override
        protected Holder createHolder(View view) {
            SubstituteViewHolder holder = new SubstituteViewHolder();
            holder.topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
            holder.marketNameText = (TextView) view.findViewById(R.id.tv_market_name);
            holder.weiNoText = (TextView) view.findViewById(R.id.tv_weiNum);
            holder.companyNameText = (TextView) view.findViewById(R.id.tv_company_name);
            holder.linkManText = (TextView) view.findViewById(R.id.tv_name);
            holder.stateText = (TextView) view.findViewById(R.id.tv_state);
            holder.bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
            holder.weiNo2Text = (TextView) view.findViewById(R.id.tv_weiNum2);
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, MySubstituteApplicationModel model) {
            SubstituteViewHolder rowHolder = (SubstituteViewHolder) holder;
            // Status 0 shows only the bottom section. Both number views are set in each branch, so
            // whichever section is visible shows the current row's number.
            if (model.getStatu() == 0) {
                rowHolder.topLayout.setVisibility(View.GONE);
                rowHolder.bottomLayout.setVisibility(View.VISIBLE);
                rowHolder.weiNoText.setText(model.getWeino() + "");
                rowHolder.weiNo2Text.setText(model.getWeino() + "");
            } else {
                rowHolder.topLayout.setVisibility(View.VISIBLE);
                rowHolder.bottomLayout.setVisibility(View.GONE);
                rowHolder.weiNoText.setText(model.getWeino() + "");
                rowHolder.weiNo2Text.setText(model.getWeino() + "");
                // Statuses 1 to 4 each set a label and a colour. Any other nonzero status leaves
                // stateText as it was.
                switch (model.getStatu()) {
                    case 1:
                        rowHolder.stateText.setTextColor(getResources().getColor(R.color.goods_text_color));
                        rowHolder.stateText.setText("待供应商确认");
                        break;
                    case 2:
                        rowHolder.stateText.setTextColor(getResources().getColor(R.color.state_red));
                        rowHolder.stateText.setText("打回");
                        break;
                    case 3:
                        rowHolder.stateText.setTextColor(getResources().getColor(R.color.state_green));
                        rowHolder.stateText.setText("待付款");
                        break;
                    case 4:
                        rowHolder.stateText.setTextColor(getResources().getColor(R.color.found_description_color));
                        rowHolder.stateText.setText("已进驻");
                        break;
                }
                rowHolder.companyNameText.setText(model.getCompanyName());
                rowHolder.marketNameText.setText(model.getMarketName());
                rowHolder.linkManText.setText(model.getLinkMan());
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (applications != null && applications.size() != 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into applications, because no header view is
        // added to this list.
        MySubstituteApplicationModel applicationModel = applications.get(position);
        Intent intent = new Intent(getActivity(), ExamineSupplierDetailActivity.class);
        // The detail-screen intent created above stays in use for any status outside 0 to 4.
        // Status 0 passes only the number as "instead_id". Status 1 passes an ExamineUserInfo
        // copied from the row. Statuses 2 to 4 pass the row serialized to JSON under
        // "extra_supplier".
        switch (applicationModel.getStatu()) {
            //未提交申请
            case 0:
                intent = new Intent(getActivity(), SubstituteWholesalerActivity.class);
                intent.putExtra("instead_id", applicationModel.getWeino());
                break;
            //待供应商确认
            case 1:
                intent = new Intent(getActivity(), SubmitSubstituteApplicationSuccessActivity.class);
                ExamineUserInfo info = new ExamineUserInfo();
                MySubstituteApplicationModel item = applications.get(position);
                info.setCompanyName(item.getCompanyName());
                info.setName(item.getLinkMan());
                info.setPhone(item.getPhone());
                info.setWeino(item.getWeino());
                info.setMsg(item.getBackReason());
                info.setArea(item.getArea());
                info.setMarketName(item.getMarketName());
                info.setShopPosition(item.getShopPosition());
                intent.putExtra("extra_applier", info);
                break;
            //打回
            case 2:
                intent = new Intent(getActivity(), BackDataActivity.class);
                intent.putExtra("extra_supplier", JSON.toJSONString(applications.get(position)));
                break;
            //待付款
            case 3:
                intent = new Intent(getActivity(), SupplierHasConfirmActivity.class);
                intent.putExtra("extra_supplier", JSON.toJSONString(applications.get(position)));
                break;
            //已进驻
            case 4:
                intent = new Intent(getActivity(), EnterSuccessActivity.class);
                intent.putExtra("extra_supplier", JSON.toJSONString(applications.get(position)));
                break;
        }
        startActivity(intent);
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
        loadMoreIfNeeded();
    }

    private void loadMoreIfNeeded() {
        // Example: firstVisibleItem 5 plus visibleItemCount 5 reaches totalItemCount 10, so the
        // last row is visible, and with the list idle the next page loads. The visibleItemCount >
        // 0 check skips calls made before the list has laid out any rows.
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE
                && !loading && hasMore) {
            loadData();
            // Set after loadData returns; the asynchronous callback clears it later.
            loading = true;
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Push messages are ignored unless their "type" extra is 41; a missing extra reads as 0.
        if (intent.getAction().equals("com.ixnotia.mobile.action.PUSH_MESSAGE")) {
            int category = intent.getIntExtra("type", 0);
            if (category != 41) {
                return;
            }
            // Restarting at page 1 makes the response replace the list and reopens paging.
            pageIndex = 1;
            hasMore = true;
            loadData();
            loading = true;
        }
        if (ACTION_REFRESH_STATUS.equals(intent.getAction())) {
            pageIndex = 1;
            hasMore = true;
            loadData();
            loading = true;
        }
    }

}
