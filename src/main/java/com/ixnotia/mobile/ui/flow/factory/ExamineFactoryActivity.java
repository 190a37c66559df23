/*
 * Shows a paged, filterable list of factory entries and opens a detail screen for one of them.
 * loadList posts the ticket, the current pageIndex, a page size of 10 and the stateFilter code,
 * appends the returned page to items and advances pageIndex; refreshList then stops the swipe
 * spinner and redraws. A filter pick, a pull-to-refresh or an OK result from the detail screen
 * resets pageIndex to 0 and empties items before loading again, while scrolling to the end of the
 * list while idle loads the next page. The adapter and the click listeners read items directly, so
 * the same list is shared by loading, filtering and drawing.
 */
package com.ixnotia.mobile.ui.flow.factory;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineFactoryInfoModel;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.window.TitleSwitchWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamineFactoryActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, TitleSwitchWindow.TitleSelectListener {

    /**
     * Labels for the filter popup; a label's index is the position that onItemSelected maps to a
     * stateFilter code, so this order must stay in step with that mapping.
     */
    private List<String> statusOptions = new ArrayList<>();

    private TitleSwitchWindow filterPopup;

    private TextView stateText;

    private ListView listView;


    /**
     * Rows loaded so far across all pages. FactoryListAdapter and ActionClickListener index into
     * it by row position, and it must be cleared before reloading from page 0, or the rows would
     * repeat.
     */
    private ArrayList<ExamineFactoryInfoModel> items = new ArrayList<ExamineFactoryInfoModel>();

    /**
     * Status code sent as "type". -1 is used for filter position 0, and the other codes (0, 2, 3,
     * 4) are the same ones getView switches on.
     */
    private int stateFilter = -1;

    /**
     * Zero-based index of the next page to fetch. It advances only when a reply holds at least one
     * row, so an empty page leaves it unchanged and the same page is asked for on the next scroll.
     */
    private int pageIndex = 0;

    private FactoryListAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private AQuery aQuery;

    /**
     * Requests one page and appends its rows in the callback. refreshList is called on every
     * outcome (status other than 1, a null response, or an unparsable result), so the swipe
     * spinner is always stopped.
     */
    private void loadList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        params.put("type", stateFilter);
        aQuery.progress(loadingDialog).ajax(ApiUrls.EXAMINE_FACTORY_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                if (response != null && response.getStatus() == 1) {
                    try {
                        JSONObject msg = new JSONObject(response.getResult());
                        // The result is a JSON object whose "list" field holds the rows as an
                        // array; fastjson maps each entry to ExamineFactoryInfoModel.
                        ArrayList<ExamineFactoryInfoModel> list = (ArrayList<ExamineFactoryInfoModel>) JSON.parseArray(msg.getString("list"), ExamineFactoryInfoModel.class);
                        // Example: with pageIndex 2 and a reply of 10 rows, items grows by 10 and
                        // the next request asks for page 3. A reply of 0 rows adds nothing and
                        // leaves pageIndex at 2.
                        if (list != null && list.size() > 0) {
                            items.addAll(list);
                            pageIndex++;
                        }
                        refreshList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshList();
                    }

                } else {
                    refreshList();
                }
            }
        });
    }

    /**
     * Called after every load attempt. It stops the pull-to-refresh indicator and makes the list
     * re-read items.
     */
    private void refreshList() {
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    private LoadingDialog loadingDialog;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_examine_factory);
    }

    @Override
    protected void initViews() {
        stateText = (TextView) findViewById(R.id.tv_state);
        listView = (ListView) findViewById(R.id.lv_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_refresh);
        stateText.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在获取最新列表");
    }

    /**
     * Needs listView and refreshLayout from initViews. aQuery and adapter must exist before
     * loadList, which uses aQuery directly and adapter through refreshList in its callback.
     */
    @Override
    protected void initData() {
        statusOptions.add("全部");
        statusOptions.add("未审核");
        statusOptions.add("未通过");
        statusOptions.add("已通过");
        statusOptions.add("已进驻");
        aQuery = new AQuery(this);
        adapter = new FactoryListAdapter();
        listView.setAdapter(adapter);
        loadList();
        // Stops any swipe indicator and draws the still-empty list now; the first page appears
        // when the loadList callback calls refreshList again.
        refreshList();
    }

    /**
     * Only stateText is registered with this listener, so any click toggles the filter popup. The
     * popup is built on the first click and reused afterwards.
     */
    @Override
    public void onClick(View v) {
        if (filterPopup == null) {
            filterPopup = new TitleSwitchWindow(ExamineFactoryActivity.this, statusOptions, 7, "");
            filterPopup.setItemSelectListener(this);
        }

        if (filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            filterPopup.showAsDropDown(stateText);
        }
    }

    /**
     * Maps the picked label to a status code, then starts over from page 0. pageIndex is reset and
     * items emptied before loadList, so the new filter's rows do not land after the old ones.
     * Example: position 2 sets stateFilter to 2 and requests page 0 with type 2.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id,
                               String key) {
        {
            stateText.setText(statusOptions.get(position));
            if (position == 0) {
                stateFilter = -1;
            } else if (position == 1) {
                stateFilter = 0;
            } else if (position == 2) {
                stateFilter = 2;
            } else if (position == 3) {
                stateFilter = 3;
            } else if (position == 4) {
                stateFilter = 4;
            }

            pageIndex = 0;
            items.clear();
            adapter.notifyDataSetChanged();
            loadList();
        }

    }

    /**
     * Latest values from the list's scroll callbacks, kept so that loadMoreIfAtEnd can test them
     * together.
     */
    private int scrollState;

    private int firstVisibleItem;

    private int visibleItemCount;

    private int totalItemCount;

    /**
     * Only records positions; loading is triggered from onScrollStateChanged, not on every scroll
     * frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfAtEnd();
    }

    /**
     * Loads the next page when the last row is in view, at least one row is visible and scrolling
     * has stopped. Example: first visible 5, 6 visible and 11 total gives 11 >= 11, so a load
     * starts once the state is idle.
     */
    private void loadMoreIfAtEnd() {
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && visibleItemCount > 0
                && scrollState == SCROLL_STATE_IDLE) {
            loadList();
        }

    }

    /**
     * Pull-to-refresh handler, also run after the detail screen returns OK. It restarts from page
     * 0 and empties items, so the reply replaces the list instead of extending it.
     */
    @Override
    public void onRefresh() {
        pageIndex = 0;
        loadList();
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Backs the list with items directly; each row's id is simply its position.
     */
    private class FactoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a row from the item at position. The image loads from weiImgSrc, and the status
         * label and colour come from status. For statuses 2, 3 and 4 the examine button and its
         * divider are hidden; for 0 or any unlisted code they are left as the layout has them.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            ExamineFactoryInfoModel item = items.get(position);
            // A recycled row that already carries a holder is replaced by a fresh one
            if (view == null || view.getTag() != null) {
                view = View.inflate(ExamineFactoryActivity.this, R.layout.item_examine_factory_layout, null);
                holder = new ViewHolder();
                holder.picView = (ImageView) view.findViewById(R.id.iv_pic);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.stateView = (TextView) view.findViewById(R.id.tv_state);
                holder.weiView = (TextView) view.findViewById(R.id.tv_wei);
                holder.stepInView = (TextView) view.findViewById(R.id.tv_step_in);
                holder.lineView = view.findViewById(R.id.v_line);
                holder.examineView = (TextView) view.findViewById(R.id.tv_examine);
                view.setTag(holder);
            }

            holder = (ViewHolder) view.getTag();
            // Stores the bound position so that ActionClickListener looks up the current item when
            // a click happens.
            holder.position = position;
            aQuery.id(holder.picView).image(item.weiImgSrc);
            holder.nameView.setText(item.companyName);
            holder.weiView.setText(item.weiId + "");
            switch (item.status) {
                case 0: {
                    holder.stateView.setText("未审核");
                    holder.stateView.setTextColor(getResources().getColor(R.color.red));
                    break;
                }
                case 2: {
                    holder.stateView.setText("未通过");
                    holder.stateView.setTextColor(getResources().getColor(R.color.found_text_color));
                    holder.examineView.setVisibility(View.GONE);
                    holder.lineView.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    holder.stateView.setText("已通过");
                    holder.stateView.setTextColor(getResources().getColor(R.color.found_description_color));
                    holder.examineView.setVisibility(View.GONE);
                    holder.lineView.setVisibility(View.GONE);
                    break;
                }
                case 4: {
                    holder.stateView.setText("已进驻");
                    holder.stateView.setTextColor(getResources().getColor(R.color.green));
                    holder.examineView.setVisibility(View.GONE);
                    holder.lineView.setVisibility(View.GONE);
                    break;
                }
            }

            // Each bind gets new listeners, so every listener is tied to this row's holder and its
            // current position.
            holder.examineView.setOnClickListener(new ActionClickListener(holder));
            holder.stepInView.setOnClickListener(new ActionClickListener(holder));
            return view;
        }
    }

    /**
     * Row views cached on the row's tag, plus the position last bound to them.
     */
    private class ViewHolder {
        public int position;

        public ImageView picView;

        public TextView nameView;

        public TextView stateView;

        public TextView weiView;

        public TextView stepInView;

        public View lineView;

        public TextView examineView;
    }

    /**
     * Opens ExamineFactoryDetailActivity for the holder's row, passing weiId as EXTRA_DATA.
     * EXTRA_TYPE is 0 for the examine button and 1 for the step-in button; any other view id sends
     * no type, which the detail screen reads as 0.
     */
    private class ActionClickListener implements View.OnClickListener {

        ViewHolder holder;

        public ActionClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            ExamineFactoryInfoModel model = items.get(holder.position);
            Intent intent = new Intent(ExamineFactoryActivity.this, ExamineFactoryDetailActivity.class);
            intent.putExtra(ExamineFactoryDetailActivity.EXTRA_DATA, model.weiId);
            switch (v.getId()) {
                case R.id.tv_examine: {
                    intent.putExtra(ExamineFactoryDetailActivity.EXTRA_TYPE, 0);
                    break;
                }
                case R.id.tv_step_in: {
                    intent.putExtra(ExamineFactoryDetailActivity.EXTRA_TYPE, 1);
                    break;
                }
            }

            startActivityForResult(intent, 0);
        }
    }

    /**
     * Any RESULT_OK reloads from page 0, whatever the request code; the detail screen returns
     * RESULT_OK only after a successful submit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }
}
