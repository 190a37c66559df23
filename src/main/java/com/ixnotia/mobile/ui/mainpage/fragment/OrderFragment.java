package com.ixnotia.mobile.ui.mainpage.fragment;

import android.app.Activity;
import android.content.Intent;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.net.TypedCallback;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.order.adapter.OrderListAdapter;
import com.ixnotia.mobile.ui.order.api.OrderApi;
import com.ixnotia.mobile.ui.order.detail.OrderListFragment;
import com.ixnotia.mobile.ui.order.model.OrderListModel;

import java.util.HashMap;

/**
 * 订单管理
 *
 * The order tab of PlatformMainActivity and AgentAndLandingMainActivity (created without
 * arguments). It shows the shop's orders in the order list of OrdersListActivity
 * (OrderListFragment with OrderListAdapter), for the side selectedIndex names and the order type
 * a sell-order link set through setOrderType (-1: all types). A row, and each of its buttons,
 * opens the order's detail page, which carries out the order's operations.
 */
public class OrderFragment extends OrderListFragment implements OrderListAdapter.OrderListHost {
    /**
     * 0 shows the orders I sold (UserState 2), 1 those I bought (UserState 1).
     */
    public static int selectedIndex = 0;

    private int orderType = -1;
    private int pageIndex = 1;
    private final int pageSize = 10;
    private OrderListModel orderListModel;
    /**
     * Counts the loads sent, so an answer to an older load (another type) is dropped.
     */
    private int loadSerial = 0;

    @Override
    protected void initData() {
        super.initData();
        adapter = new OrderListAdapter(getActivity(), this, eventCallback);
        loadOrders(1);
    }

    /**
     * Shows the orders of this type from the first page on. The load is posted, so it reads the
     * selectedIndex the caller sets right after this call.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    loadOrders(1);
                }
            });
        }
    }

    private void loadOrders(final int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("state", "-1");
        params.put("UserState", getUserRole() + "");
        params.put("type", orderType + "");
        params.put("pageindex", page + "");
        params.put("pagesize", pageSize + "");

        if (page <= 1) {
            startRefreshing();
        }
        final int serial = ++loadSerial;
        new OrderApi(getActivity()).loadOrderList(params, new TypedCallback<OrderListModel>() {
            public void onResult(CallResponse response, OrderListModel model) {
                if (serial != loadSerial || !isAdded()) {
                    return;
                }
                if (response != null && response.getStatus() == 1) {
                    pageIndex = page;
                    // Page 1 replaces the list; a later page is appended to it.
                    if (page <= 1 || orderListModel == null) {
                        orderListModel = model;
                    } else {
                        orderListModel.list.addAll(model.list);
                    }
                    showOrders(orderListModel, page <= 1);
                }
                finishRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadOrders(1);
    }

    @Override
    protected void loadNextPage() {
        if (orderListModel != null && pageIndex < orderListModel.totalPage) {
            loadOrders(pageIndex + 1);
        }
    }

    @Override
    public int getUserRole() {
        return selectedIndex == 1 ? 1 : 2;
    }

    @Override
    public int getOrderType() {
        return orderType;
    }

    @Override
    public void openOrderDetail(int index) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtra("supplierOrderId", orderListModel.list.get(index).supplierOrderId);
        intent.putExtra("isSell", getUserRole());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Something changed on the detail page: reload from the first page.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadOrders(1);
        }
    }

    /**
     * The row buttons report (case, ..., supplierOrderId, ...) or, for the assisted payment (case
     * 14), (14, row position); both open that order's detail page.
     */
    private OrdersListActivity.OrderEventCallback eventCallback = new OrdersListActivity.OrderEventCallback() {
        @Override
        public void onEvent(Object... args) {
            if ((Integer) args[0] == 14) {
                openOrderDetail((Integer) args[1]);
                return;
            }
            for (int i = 0; i < orderListModel.list.size(); i++) {
                if (orderListModel.list.get(i).supplierOrderId.equals(args[4])) {
                    openOrderDetail(i);
                    return;
                }
            }
        }
    };
}
