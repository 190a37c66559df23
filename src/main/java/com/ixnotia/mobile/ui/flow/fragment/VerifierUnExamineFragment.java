/*
 * Lists verifier applications for one review filter, chosen by the EXTRA_FLAG argument, and pages
 * in more rows from the server as the user scrolls. initData first shows the list cached under the
 * filter's JsonPreferences key, sorted, then requests page pageIndex. Each successful page is
 * appended to dataList, written back to the same cache key, and used to update pageIndex and
 * hasMore. The scroll listener asks for the next page only when the list end is reached while
 * idle, not loading, and with pages left. The push and data-change broadcasts reset paging to page
 * 1 and rerun initData, while tapping a row opens a screen chosen by that row's own status.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.ApplyVerifierModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.flow.ExamineSupplierDetailActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierStateActivity;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 认证员申请列表，按审核状态筛选
 */
public class VerifierUnExamineFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * These are filter values. FLAG_UN_EXAMINE through FLAG_PAYMENT are also compared with each
     * row's getStatu() in onItemClick and in the adapter, while FLAG_ALL is used only as a filter.
     */
    public static final int FLAG_ALL = -1;
    public static final int FLAG_UN_EXAMINE = 0;
    public static final int FLAG_EXAMINED = 1;
    public static final int FLAG_EXAMINED_REJECTED = 2;
    public static final int FLAG_PAYMENT = 3;

    public static final String EXTRA_FLAG = "flag";

    private LoadingDialog progressDialog;
    private LayoutInflater inflater;
    private AQuery query;
    private ListView listView;
    private LinearLayout noDataLayout;

    /**
     * Last values reported by onScroll, kept so that onScrollStateChanged can decide whether the
     * list end has been reached.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;

    /**
     * True from the moment a request is sent until its callback finishes. It keeps the scroll
     * handler from sending a second request for the same page.
     */
    private boolean loading;
    private int flag = FLAG_ALL;

    private PagingInfo pagingInfo;
    /**
     * Cleared once the last page has loaded, and set again when a broadcast restarts paging from
     * page 1.
     */
    private boolean hasMore = true;
    private List<ApplyVerifierModel> dataList = new ArrayList<>();
    private VerifierAdapter adapter = new VerifierAdapter();
    /**
     * Number of rows asked for per request, sent as pagesize.
     */
    private int pageSize = 10;
    /**
     * The 1-based page to request next; the callback advances it after each successful page.
     */
    private int pageIndex = 1;

    private CountDownTimer timer;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_verifier_un_examine, null);
    }

    @Override
    protected void initFindView(View convertView) {
        super.initFindView(convertView);
        query = new AQuery(getActivity());
        this.inflater = getActivity().getLayoutInflater();
        listView = (ListView) convertView.findViewById(R.id.listView);
        noDataLayout = (LinearLayout) convertView.findViewById(R.id.ll_no_data);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);

        registerReceiver("com.ixnotia.mobile.action.PUSH_MESSAGE");
        registerReceiver("action_data_change");
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, or without the key, the fragment shows all applications.
            flag = bundle.getInt(EXTRA_FLAG, FLAG_ALL);
        }
        switch (flag) {
            case FLAG_ALL:
                // Cached rows are shown at once, sorted by ApplyVerifierModel's natural order, so
                // the list is not empty while the request runs.
                List<ApplyVerifierModel> all = JsonPreferences.getList(getActivity(), CACHE_ALL, ApplyVerifierModel.class);
                if (all != null) {
                    dataList.clear();
                    dataList.addAll(all);
                    Collections.sort(dataList);
                    adapter.notifyDataSetChanged();
                }
                loadServerData(FLAG_ALL, CACHE_ALL);
                break;
            case FLAG_UN_EXAMINE:
                List<ApplyVerifierModel> unExamined = JsonPreferences.getList(getActivity(), CACHE_UN_EXAMINE, ApplyVerifierModel.class);
                if (unExamined != null) {
                    dataList.clear();
                    dataList.addAll(unExamined);
                    Collections.sort(dataList);
                    adapter.notifyDataSetChanged();
                }
                loadServerData(FLAG_UN_EXAMINE, CACHE_UN_EXAMINE);
                break;
            case FLAG_EXAMINED:
            // The approved and rejected filters share one cache and both request server status
            // FLAG_EXAMINED.
            case FLAG_EXAMINED_REJECTED:
                List<ApplyVerifierModel> examined = JsonPreferences.getList(getActivity(), CACHE_EXAMINED, ApplyVerifierModel.class);
                if (examined != null) {
                    dataList.clear();
                    dataList.addAll(examined);
                    Collections.sort(dataList);
                    adapter.notifyDataSetChanged();
                }
                loadServerData(FLAG_EXAMINED, CACHE_EXAMINED);
                break;
            case FLAG_PAYMENT:
                List<ApplyVerifierModel> payments = JsonPreferences.getList(getActivity(), CACHE_PAYMENT, ApplyVerifierModel.class);
                if (payments != null) {
                    dataList.clear();
                    dataList.addAll(payments);
                    Collections.sort(dataList);
                    adapter.notifyDataSetChanged();
                }
                // The payment filter requests server status 2 and keeps its own cache key.
                loadServerData(2, CACHE_PAYMENT);
                break;
            default:

                break;
        }
    }

    /**
     * JsonPreferences keys, one per filter group, each holding the rows loaded so far.
     */
    public static final String CACHE_ALL = "cache_all";
    public static final String CACHE_UN_EXAMINE = "cache_un_examine";
    public static final String CACHE_EXAMINED = "cache_examined";
    public static final String CACHE_PAYMENT = "cache_payment";

    /**
     * Sends one page request for server status statu, with AQuery showing the LoadingDialog while
     * the request runs. On success the rows are added to dataList and the list is cached under
     * cacheKey; page 1 replaces whatever was there before.
     */
    private void loadServerData(final int statu, final String cacheKey) {
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage("正在加载服务器数据...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        params.put("statu", statu);
        // Records which page this request is for, so the callback can tell whether paging was
        // restarted in the meantime.
        final int requestedPage = pageIndex;
        loading = true;
        query.progress(progressDialog).ajax(ApiUrls.VERIFIER_APPLY_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // If pageIndex changed while the request was in flight, the response belongs to an
                // earlier paging run and is dropped without touching the list.
                if (requestedPage != pageIndex) {
                    return;
                }
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                // Only status 1 counts as success. Any other status leaves the list and pageIndex
                // unchanged.
                if (response != null && response.getStatus() == 1) {
                    pagingInfo = response.getPagingInfo();
                    // A first page replaces the cached rows that initData showed, instead of being
                    // appended to them.
                    if (pageIndex == 1) {
                        dataList.clear();
                    }
                    List<ApplyVerifierModel> pageRows = response.getResultList("veriferList", ApplyVerifierModel.class);
                    if (pageRows != null) dataList.addAll(pageRows);
                    // The whole accumulated list is cached, so the next initData starts with every
                    // page loaded so far.
                    JsonPreferences.putObject(getActivity(), cacheKey, dataList);
                    adapter.notifyDataSetChanged();
                    if (pagingInfo != null) {
                        // Example: with totalPage 3 and pageIndex 1, pageIndex becomes the
                        // returned page index plus one, which is 2. After page 3, the test 3 < 3
                        // fails and hasMore becomes false. Without paging info, neither value
                        // changes.
                        if (pageIndex < pagingInfo.getTotalPage()) {
                            pageIndex = pagingInfo.getPageIndex() + 1;
                        } else {
                            hasMore = false;
                        }
                    }
                } else {
                    // A -4 status removes this filter's cache, so the next start has no cached
                    // rows to show; the rows already on screen stay.
                    if (response != null && response.getStatus() == -4) {
                        JsonPreferences.remove(getActivity(), cacheKey);
                    }
                }
                // Reached on every response that gets past the page check, whether it succeeded or
                // not, so scrolling can request again.
                loading = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The target screen depends on the row's status rather than on the fragment's filter,
        // because FLAG_ALL mixes statuses.
        switch (dataList.get(position).getStatu()) {
            // Pending rows open the detail screen in verifier-examine mode, keyed by the row's
            // weino.
            case FLAG_UN_EXAMINE:
                intent.setClass(getActivity(), ExamineSupplierDetailActivity.class);
                intent.putExtra("extra_type", -1);
                intent.putExtra("weiid", dataList.get(position).getWeino());
                intent.putExtra("isExamineVerifier", true);
                break;
            // Approved rows open the state screen, with the review result and the shop details
            // passed as extras.
            case FLAG_EXAMINED:
                intent.setClass(getActivity(), ExamineVerifierStateActivity.class);
                intent.putExtra("extra_weiid", dataList.get(position).getWeino());
                intent.putExtra("extra_has_examined", true);
                intent.putExtra("examined_pass", true);
                intent.putExtra("examined_date", dataList.get(position).getVerifyTime());
                intent.putExtra("examined_shop", dataList.get(position).getWeiName());
                intent.putExtra("examined_name", dataList.get(position).getLinkMan());
                intent.putExtra("examined_phone", dataList.get(position).getPhone());
                intent.putExtra("examined_area", dataList.get(position).getArea());
                intent.putExtra("examined_market_name", dataList.get(position).getMarketName());
                intent.putExtra("examined_shop_position", dataList.get(position).getShopPosition());
                break;
            // Rejected rows also pass the rejection reason and set examined_pass to false.
            case FLAG_EXAMINED_REJECTED:
                intent.setClass(getActivity(), ExamineVerifierStateActivity.class);
                intent.putExtra("extra_weiid", dataList.get(position).getWeino());
                intent.putExtra("extra_has_examined", true);
                intent.putExtra("examined_pass", false);
                intent.putExtra("examined_date", dataList.get(position).getVerifyTime());
                intent.putExtra("examined_reason", dataList.get(position).getBackReason());
                intent.putExtra("examined_shop", dataList.get(position).getWeiName());
                intent.putExtra("examined_name", dataList.get(position).getLinkMan());
                intent.putExtra("examined_phone", dataList.get(position).getPhone());
                intent.putExtra("examined_area", dataList.get(position).getArea());
                intent.putExtra("examined_market_name", dataList.get(position).getMarketName());
                intent.putExtra("examined_shop_position", dataList.get(position).getShopPosition());
                break;
            // Paid rows pass the payment time as pay_date along with the review time.
            case FLAG_PAYMENT:
                intent.setClass(getActivity(), ExamineVerifierStateActivity.class);
                intent.putExtra("extra_weiid", dataList.get(position).getWeino());
                intent.putExtra("extra_has_paid", true);
                intent.putExtra("pay_date", dataList.get(position).getInTime());
                intent.putExtra("examined_date", dataList.get(position).getVerifyTime());
                intent.putExtra("examined_shop", dataList.get(position).getWeiName());
                intent.putExtra("examined_name", dataList.get(position).getLinkMan());
                intent.putExtra("examined_phone", dataList.get(position).getPhone());
                intent.putExtra("examined_area", dataList.get(position).getArea());
                intent.putExtra("examined_market_name", dataList.get(position).getMarketName());
                intent.putExtra("examined_shop_position", dataList.get(position).getShopPosition());
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Returns the row view for an adapter position. If the row is on screen it returns that child;
     * otherwise it builds a new view from the adapter.
     */
    public View getViewAt(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            // Example: if the first visible position is 3 and there are 4 children, positions 3 to
            // 6 are on screen, so position 5 maps to child index 2.
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView companyView;
        public TextView addressView;
        public TextView stateView;
    }

    /**
     * Binds dataList rows to item_examine_verifier views and switches the empty-state layout on or
     * off whenever the data changes.
     */
    private class VerifierAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view without a ViewHolder tag is inflated again, so the cast below always
            // finds a holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_examine_verifier, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            ApplyVerifierModel model = dataList.get(position);
            // The status text and color come from the row's status. An unknown status keeps
            // whatever the recycled view showed before.
            switch (model.getStatu()) {
                case FLAG_UN_EXAMINE:
                    holder.stateView.setTextColor(getResources().getColor(R.color.red));
                    holder.stateView.setText("未审核");
                    break;
                case FLAG_EXAMINED:
                case FLAG_EXAMINED_REJECTED:
                    if (model.getStatu() == FLAG_EXAMINED) {
                        holder.stateView.setText("已审核-通过");
                        holder.stateView.setTextColor(getResources().getColor(R.color.found_text_color));
                    } else if (model.getStatu() == FLAG_EXAMINED_REJECTED) {
                        holder.stateView.setText("已审核-未通过");
                        holder.stateView.setTextColor(getResources().getColor(R.color.found_divide_color));
                    }
                    break;
                case FLAG_PAYMENT:
                    holder.stateView.setTextColor(getResources().getColor(R.color.green));
                    holder.stateView.setText("已缴费");
                    break;
            }
            holder.companyView.setText(model.getWeiName());
            holder.addressView.setText(model.getArea());
            holder.nameView.setText(model.getLinkMan());
            return convertView;
        }

        /**
         * Every data change also switches between the list and the no-data layout, so callers need
         * only this one call.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // An empty list hides the ListView and shows ll_no_data.
            if (dataList == null || dataList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only when the scroll state changes, using the positions that onScroll
        // saved.
        this.scrollState = scrollState;
        loadMoreIfNeeded();
    }

    private void loadMoreIfNeeded() {

        // Example: first visible 6, 4 visible and 10 in total gives 10 >= 10, so if the list is
        // idle, no request is running and pages remain, the next page is requested. The
        // visibleItemCount > 0 test stops a list that has not been laid out from triggering a
        // load.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && hasMore) {
            // Each filter maps to the same server status and cache key as in initData.
            switch (flag) {
                case FLAG_ALL:
                    loadServerData(FLAG_ALL, CACHE_ALL);
                    break;
                case FLAG_UN_EXAMINE:
                    loadServerData(FLAG_UN_EXAMINE, CACHE_UN_EXAMINE);
                    break;
                case FLAG_EXAMINED:
                case FLAG_EXAMINED_REJECTED:
                    loadServerData(FLAG_EXAMINED, CACHE_EXAMINED);
                    break;
                case FLAG_PAYMENT:
                    loadServerData(2, CACHE_PAYMENT);
                    break;
            }
            loading = true;
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only push messages of type 42 restart paging. Any other push type returns before the
        // data-change check is reached.
        if ("com.ixnotia.mobile.action.PUSH_MESSAGE".equalsIgnoreCase(intent.getAction())) {
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 42:
                    hasMore = true;
                    pageIndex = 1;
                    // initData reloads the cache and, because pageIndex is now 1, requests the
                    // first server page, which then replaces the list.
                    initData();
                    loading = true;
                    break;
                default:
                    return;
            }
        }
        System.out.println(intent.getAction());
        // A data-change broadcast restarts paging in the same way, from page 1.
        if (intent.getAction().equals("action_data_change")) {
            hasMore = true;
            pageIndex = 1;
            initData();
            loading = true;
        }

    }
}
