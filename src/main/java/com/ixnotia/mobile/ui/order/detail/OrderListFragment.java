/*
 * Shows a pull-to-refresh list of orders and leaves all loading to its host activity. A pull calls
 * onRefresh, which resets the host's page index and reloads, and scrolling to the bottom asks the
 * host for the next page. The host pushes results back through showOrders and ends the spinner
 * with stopRefreshing or finishRefresh. Item taps ask the host to open the order detail. The
 * adapter is assigned from outside and must be set before showOrders or refreshItem runs.
 */
package com.ixnotia.mobile.ui.order.detail;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.order.adapter.OrderListAdapter;
import com.ixnotia.mobile.ui.order.model.OrderListModel;

/**
 *  实现具体订单列表页面显示
 */
public class OrderListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    public OrderListAdapter adapter;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sell_order,null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initFindView(View contentView) {
        super.initFindView(contentView);
        refreshLayout=(SwipeRefreshLayout)contentView.findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.red, R.color.green, R.color.blue);
        // Shows the spinner at once for the first load; startRefreshing does nothing while the
        // fragment has no activity.
        startRefreshing();
        listView=(ListView)contentView.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Latest values from onScroll, kept so onScrollStateChanged can tell whether the last
            // row is on screen when scrolling stops.
            int firstVisibleItem;
            int visibleItemCount;
            int totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: 20 rows, first visible 12 and 8 visible gives 12 + 8 = 20, so the
                // bottom is reached and the next page is requested once the list is idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // If every row already fits on screen (5 of 5 visible) the list cannot scroll
                    // past its end, so no page is requested.
                    if (visibleItemCount != totalItemCount) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the position saved in the row's ViewHolder tag rather than the position
                // argument; under any other host the tap is ignored.
                if (getActivity()instanceof OrdersListActivity) {
                    ((OrdersListActivity) getActivity()).openOrderDetail(((OrderListAdapter.ViewHolder)view.getTag()).position);
                }
            }
        });
    }

    public void showOrders(OrderListModel orders,boolean hasNextPage){
        adapter.setOrders(orders);
        // The adapter is attached on the first call only; later calls just redraw with the new
        // orders.
        if(listView.getAdapter()==null){
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        // When another page exists, the list jumps back to the first row.
        if(hasNextPage){
            listView.setSelection(0);
        }
    }

    /**
     * Asks the host for the next page; the order list screen loads it.
     */
    protected void loadNextPage() {
        // A detached fragment has a null activity, which fails the instanceof check, so the
        // request is skipped.
        if (getActivity() instanceof OrdersListActivity) {
            ((OrdersListActivity) getActivity()).loadNextPage();
        }
    }

    public void startRefreshing(){
        if(getActivity()!=null){
            refreshLayout.setRefreshing(true);
        }
    }
    public void stopRefreshing(){
        refreshLayout.setRefreshing(false);
    }

    /**
     * 修改当前item过后状态
     * @param pos
     */
    public void refreshItem(int pos){
        adapter.setSelectedState(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * The page index goes back to 1 before the reload so the host fetches from the first page; the
     * casts require the host to be an OrdersListActivity.
     */
    @Override
    public void onRefresh() {
        ((OrdersListActivity)getActivity()).pageIndex=1;
        ((OrdersListActivity)getActivity()).reloadOrders();
    }

    public void finishRefresh(){
        refreshLayout.setRefreshing(false);

    }
}
