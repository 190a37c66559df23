/*
 * Shows a paged list of supplier applications, filtered by a status flag from the fragment
 * arguments, and sends each tap to a screen chosen by that row's status. loadSupplierList posts
 * the ticket, page index, page size and flag, then merges the returned page into supplierList,
 * re-sorts it and refreshes the adapter. A serial number makes it discard replies to requests that
 * a newer one has replaced. Reaching the bottom with the list idle fetches the next page, while
 * broadcasts, a successful child activity result or reloadFromFirstPage restart from page one. A
 * one-second CountDownTimer repaints the grab deadline of visible grab-success rows, and the clock
 * icon it sets later decides whether such a row may be opened.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.adapter.ItemListAdapter.Holder;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineSupplierModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.GrabOrderActivity;
import com.ixnotia.mobile.ui.HasAccessActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierDetailActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierPassedActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierRefuseReasonActivity;
import com.ixnotia.mobile.utils.AQUtil.RequestInfo;
import com.ixnotia.mobile.utils.AQUtil.ResponseCallback;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 供应商审核列表，支持分页加载与抢单倒计时
 */
public class ExamineSupplierFragment extends BaseAQFragment implements OnScrollListener, OnItemClickListener {

    /**
     * Argument key read in initData; its int value becomes statu and is sent to the server as the
     * list filter.
     */
    public static final String FLAG_KEY = "flag";

    /**
     * Status codes compared against ExamineSupplierModel.getStatu() in bindView and onItemClick;
     * FLAG_DEFAULT is the filter when the arguments exist but hold no flag, and no constant takes
     * the value 1.
     */
    public static final int FLAG_DEFAULT = -1, STATE_UNREVIEWED = 0, STATE_PASSED = 3, STATE_REJECTED = 2, STATE_ENTERED = 4, STATE_GRAB_FAILED = 7, // 抢单失败
            STATE_GRAB_SUCCESS = 6, // 抢单成功
            STATE_GRABBABLE = 5; // 可抢单

    /**
     * Kept from getContentView so the adapter can inflate rows.
     */
    private LayoutInflater inflater;
    private ListView listView;
    private LinearLayout noDataLayout;
    /**
     * List filter sent as "statu"; it stays 0 when the fragment has no arguments at all.
     */
    private int statu;
    /**
     * Latest values from the scroll callbacks, read by the countdown timer to limit work to
     * visible rows and by loadNextPageIfAtEnd.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount, scrollState;
    private PagingInfo pagingInfo;
    /**
     * True while a load started by loadNextPageIfAtEnd, onReceive, reloadFromFirstPage or
     * onActivityResult is pending, so stopping a scroll does not start a second one.
     */
    private boolean loading;

    private CountDownTimer countDownTimer;

    private List<ExamineSupplierModel> supplierList = new ArrayList<ExamineSupplierModel>();
    /**
     * Cleared once the server reports the last page; every reload from page one sets it back.
     */
    private boolean hasMore = true;
    private int pageSize = 10;
    /**
     * Next page to request, counted from 1; page 1 replaces the list instead of appending to it.
     */
    private int pageIndex = 1;
    /**
     * Incremented per request; a callback acts only if the serial it captured still equals this
     * value.
     */
    private int requestSerial;

    /**
     * Maps a date key built from a row's create time to an adapter position; a position is stored
     * only when the key is new or already maps to that same position.
     */
    private Map<String, Integer> positionMap = new HashMap<String, Integer>();

    private LoadingDialog loadingDialog;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_examine_supplier, null);
    }

    @Override
    protected void initFindView(View v) {
        super.initFindView(v);
        // Either broadcast triggers a reload from page one in onReceive.
        registerReceiver("action_exaimne_success");
        registerReceiver("action_update_data");
        listView = (ListView) v.findViewById(R.id.listView);
        noDataLayout = (LinearLayout) v.findViewById(R.id.ll_no_data);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    protected RequestInfo getRequestInfo() {
        // Hands no request to the base class; the list is fetched through loadSupplierList
        // instead.
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            statu = bundle.getInt(FLAG_KEY, FLAG_DEFAULT);
        }

        Collections.sort(supplierList);
        // The dialog must exist before loadSupplierList runs, because that method shows it at
        // once.
        loadingDialog = new LoadingDialog(getActivity());
        loadSupplierList();
        // The adapter reads supplierList directly, so rows appear when the reply calls
        // notifyDataSetChanged.
        listView.setAdapter(adapter);

        // A Long.MAX_VALUE duration makes the timer tick every second until onDestroy cancels it,
        // so onFinish has nothing to do.
        countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Walks only the adapter positions on screen, as last recorded by onScroll.
                    for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {

                        if (supplierList.get(i).getStatu() == STATE_GRAB_SUCCESS) {
                            if (!TextUtils.isEmpty(supplierList.get(i).getRobTime())) {
                                TextView timeView = (TextView) getChildViewAt(i, listView).findViewById(R.id.tv_time);
                                ImageView clockView = (ImageView) getChildViewAt(i, listView).findViewById(R.id.iv_clock);

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Formatting and re-parsing the current time drops its
                                // milliseconds, so both dates have whole-second precision; with
                                // robTime 10:00:30 and now 10:00:00.700, diff is 30000 ms.
                                Date curDatetime = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
                                Date expiredate = simpleDateFormat.parse(supplierList.get(i).getRobTime());
                                long diff = expiredate.getTime() - curDatetime.getTime();
                                // Expired deadlines get the red message and a hidden clock;
                                // onItemClick later reads that hidden clock to block the row.
                                if (diff <= 0) {
                                    timeView.setTextColor(getResources().getColor(R.color.state_red));
                                    timeView.setText("抢单有效期已过");
                                    clockView.setVisibility(View.GONE);
                                } else {
                                    timeView.setTextColor(getResources().getColor(R.color.found_text_color));
                                    // DensityUtils.formatCountdown turns the remaining
                                    // milliseconds into the text shown.
                                    timeView.setText(DensityUtils.formatCountdown(diff));
                                    clockView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a robTime that does not match the pattern, ends this
                    // tick's loop, and the next tick starts over.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    /**
     * 加载供应商列表
     */
    private void loadSupplierList() {
        // The dialog is dismissed in both callbacks, whether or not the reply is still current.
        loadingDialog.setMessage("正在加载数据...");
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request key is spelled "tiket".
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        params.put("statu", statu);
        // Captured per call so each callback can tell whether a newer request has been issued
        // since.
        final int serial = ++requestSerial;

        RequestInfo requestInfo = new RequestInfo(ApiUrls.EXAMINE_SUPPLIER_LIST, params);
        request(requestInfo, new ResponseCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(CallResponse response) {
                loadingDialog.dismiss();
                // A response to a request that a newer one has replaced is dropped.
                if (serial != requestSerial) {
                    return;
                }
                pagingInfo = response.getPagingInfo();
                // Page one replaces the whole list, so a reload after a broadcast keeps no stale
                // rows.
                if (pageIndex == 1) {
                    supplierList.clear();
                }
                List<ExamineSupplierModel> examineSupplierlist = response.getResultList("supplierList",
                        ExamineSupplierModel.class);
                if (examineSupplierlist != null)
                    supplierList.addAll(examineSupplierlist);
                // The list is re-sorted by the model's own ordering after each merge, so appended
                // rows can land between older ones.
                Collections.sort(supplierList);
                adapter.notifyDataSetChanged();
                // Example: with totalPage 3 and pageIndex 1, the next request asks for page 2, the
                // server's pageIndex plus one; once pageIndex reaches 3, hasMore turns false.
                // Without paging info neither value changes.
                if (pagingInfo != null) {
                    if (pageIndex < pagingInfo.getTotalPage()) {
                        pageIndex = pagingInfo.getPageIndex() + 1;
                    } else {
                        hasMore = false;
                    }
                }
                adapter.notifyDataSetChanged();
                // Cleared here and on error, which lets the next scroll-end check load again.
                loading = false;
            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                // Only the latest request may clear the flag, so an old failure cannot let a
                // second load start while a newer one is pending.
                if (serial == requestSerial) {
                    loading = false;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelled before super so ticks stop touching the views of a destroyed fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the list's on-screen child for an adapter index, or, when the index lies outside the
     * visible range, a new unattached row built by the adapter. Example: with first visible
     * position 5 and 4 children, indexes 5 to 8 map to children 0 to 3, so index 7 returns child
     * 2, while index 9 is built fresh.
     */
    public View getChildViewAt(int index, ListView listView) {
        int firstPosition = listView.getFirstVisiblePosition();
        int wantChild = index - firstPosition;
        int lastChild = firstPosition + listView.getChildCount() - 1;
        if (index < firstPosition || index > lastChild) {
            ListAdapter adapter = listView.getAdapter();
            return adapter.getView(index, null, listView);
        } else {
            return listView.getChildAt(wantChild);
        }
    }

    /**
     * Row adapter over supplierList; per status it shows or hides the status text, the countdown
     * area and the grab button.
     */
    private ItemListAdapter<ExamineSupplierModel> adapter = new ItemListAdapter<ExamineSupplierModel>() {

        @Override
        protected List<ExamineSupplierModel> getItems() {
            return supplierList;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_examine_supplier, null);
            return view;
        }

        @Override
        protected Holder createHolder(View v) {
            SupplierViewHolder holder = new SupplierViewHolder();
            holder.companyView = (TextView) v.findViewById(R.id.tv_company);
            holder.weinoView = (TextView) v.findViewById(R.id.tv_weinum);

            holder.timeLayout = (LinearLayout) v.findViewById(R.id.ll_time);
            holder.timeView = (TextView) v.findViewById(R.id.tv_time);

            holder.grabButton = (Button) v.findViewById(R.id.btn_grab_order);
            // The clicked model comes from the button tag set in bindView; request code 1 leads to
            // onActivityResult, which reloads on RESULT_OK.
            holder.grabButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ExamineSupplierModel model = (ExamineSupplierModel) v.getTag();

                    Intent intent = new Intent(getActivity(), GrabOrderActivity.class);
                    intent.putExtra("extra_examine_supplier_model", JSON.toJSONString(model));
                    startActivityForResult(intent, 1);
                }
            });
            holder.applyStateView = (TextView) v.findViewById(R.id.tv_apply_state);
            return holder;
        }

        @Override
        protected void bindView(View v, Holder holder, ExamineSupplierModel model) {
            final SupplierViewHolder supplierHolder = (SupplierViewHolder) holder;
            supplierHolder.grabButton.setTag(model);
            supplierHolder.companyView.setText(model.getCompanyName());
            supplierHolder.weinoView.setText(model.getWeino() + "");
            // The key defaults to DensityUtils.formatDate of the create time; unreviewed rows use
            // formatTime instead.
            String sortKey = DensityUtils.formatDate(model.getCreateTime(), "yyyy-MM-dd hh:mm:ss");
            // Rows are recycled, so each bind first makes the status text visible and hides the
            // time area and grab button; each case then shows only what its status needs.
            supplierHolder.applyStateView.setVisibility(View.VISIBLE);
            supplierHolder.timeLayout.setVisibility(View.GONE);
            supplierHolder.grabButton.setVisibility(View.GONE);
            switch (model.getStatu()) {
                case STATE_UNREVIEWED:
                    sortKey = DensityUtils.formatTime(model.getCreateTime(), "yyyy-MM-dd hh:mm:ss");

                    supplierHolder.applyStateView.setText("未审核");
                    supplierHolder.applyStateView.setTextColor(getResources().getColor(R.color.tab_red));
                    break;
                case STATE_REJECTED:
                    supplierHolder.applyStateView.setText("未通过");
                    supplierHolder.applyStateView.setTextColor(getResources().getColor(R.color.found_text_color));
                    break;
                case STATE_PASSED:
                    supplierHolder.applyStateView.setText("已通过");
                    supplierHolder.applyStateView.setTextColor(getResources().getColor(R.color.goods_text_color));
                    break;
                case STATE_ENTERED:
                    supplierHolder.applyStateView.setText("已进驻");
                    supplierHolder.applyStateView.setTextColor(getResources().getColor(R.color.state_green));
                    break;
                // Grabbable rows show only the grab button.
                case STATE_GRABBABLE:
                    supplierHolder.applyStateView.setVisibility(View.GONE);
                    supplierHolder.timeLayout.setVisibility(View.GONE);
                    supplierHolder.grabButton.setVisibility(View.VISIBLE);
                    break;
                // Only this status shows the time area that the countdown timer writes into.
                case STATE_GRAB_SUCCESS:
                    supplierHolder.timeLayout.setVisibility(View.VISIBLE);
                    supplierHolder.grabButton.setVisibility(View.GONE);

                    supplierHolder.applyStateView.setText("抢单成功");
                    supplierHolder.applyStateView.setTextColor(getResources().getColor(R.color.state_green));
                    break;
                case STATE_GRAB_FAILED:
                    supplierHolder.applyStateView.setText("抢单失败");
                    supplierHolder.applyStateView.setTextColor(getResources().getColor(R.color.goods_text_color));
                    break;
            }
            // Records a position for the key only the first time the key appears, or when the same
            // position is bound again.
            if (positionMap.get(sortKey) == null || positionMap.get(sortKey) == supplierHolder.getPosition()) {
                positionMap.put(sortKey, supplierHolder.getPosition());
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (supplierList == null || supplierList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Row views looked up once in createHolder and filled in bindView.
     */
    class SupplierViewHolder extends Holder {

        TextView companyView;
        TextView weinoView;
        LinearLayout timeLayout;
        TextView timeView;
        Button grabButton;
        TextView applyStateView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes supplierList directly, since no header views are added to the list
        // here.
        ExamineSupplierModel model = supplierList.get(position);
        Intent intent = new Intent();
        intent.putExtra("weiid", model.getWeino());
        // Each status picks a target activity and its extras; grabbable and grab-failed rows both
        // open the grab screen.
        switch (model.getStatu()) {
            case STATE_UNREVIEWED:
                intent.putExtra("extra_type", -1);
                intent.setClass(getActivity(), ExamineSupplierDetailActivity.class);
                break;
            case STATE_REJECTED:
                intent.putExtra("supplier", JSON.toJSONString(model));
                intent.setClass(getActivity(), ExamineSupplierRefuseReasonActivity.class);
                break;
            case STATE_PASSED:
                intent.putExtra("supplier", JSON.toJSONString(model));
                intent.setClass(getActivity(), ExamineSupplierPassedActivity.class);
                break;
            case STATE_ENTERED:
                intent.putExtra("data", model);
                intent.setClass(getActivity(), HasAccessActivity.class);
                break;
            case STATE_GRABBABLE:
            case STATE_GRAB_FAILED:
                intent.putExtra("extra_examine_supplier_model", JSON.toJSONString(model));
                intent.setClass(getActivity(), GrabOrderActivity.class);
                break;
            // For grab-success rows the clock icon set by the countdown timer decides: if it is
            // hidden the deadline has passed, so a dialog is shown and no activity starts.
            case STATE_GRAB_SUCCESS: {
                intent.setClass(getActivity(), ExamineSupplierDetailActivity.class);
                // 倒计时结束后时钟图标隐藏，表示抢单有效期已过
                if (((ImageView) getChildViewAt(position, listView).findViewById(R.id.iv_clock))
                        .getVisibility() == View.GONE) {
                    new AlertDialog.Builder(getActivity()).setTitle("提示")
                            .setMessage("您在规定的时间内未对此供应商申请进行审核，当前无法审核此供应商")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                }
                intent.putExtra("extra_type", -1);
            }
            break;
        }
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Cached for the timer and loadNextPageIfAtEnd; no load starts here, only when scrolling
        // stops.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadNextPageIfAtEnd();
    }

    /**
     * Loads when the last item is visible, the list is idle, nothing is pending and more pages
     * exist. Example: first visible 5, 5 visible and 10 in total gives 10 >= 10, so page pageIndex
     * is requested; visibleItemCount > 0 skips the state before any rows are laid out.
     */
    private void loadNextPageIfAtEnd() {
        if (firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !loading && hasMore) {
            loadSupplierList();
            // Set after the call; the callback clears it.
            loading = true;
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Both actions registered in initFindView restart from page one; the serial in
        // loadSupplierList drops any page request still pending.
        if ("action_exaimne_success".equals(intent.getAction()) || "action_update_data".equals(intent.getAction())) {
            hasMore = true;
            pageIndex = 1;
            loadSupplierList();
            loading = true;
        }

    }

    /**
     * Public entry for the same reset as onReceive: page one, more pages allowed, then a fresh
     * load.
     */
    public void reloadFromFirstPage() {
        hasMore = true;
        pageIndex = 1;
        loadSupplierList();
        loading = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK reloads from page one whatever the request code, which covers the grab screen
        // started with code 1.
        if (resultCode == Activity.RESULT_OK) {
            hasMore = true;
            pageIndex = 1;
            loadSupplierList();
            loading = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
