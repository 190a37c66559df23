/*
 * Wraps the order endpoints as typed network calls. The constructor installs an AQueryNetApi as
 * the delegate. Each method passes a URL constant, or the caller's URL, together with the caller's
 * argument map and either a model class or a response callback to the inherited request method.
 * The dialog-taking methods show the given LoadingDialog before sending and dismiss it inside a
 * wrapping callback, so the dialog stays up until the reply arrives. deleteOrder also shows a
 * success or failure toast through the stored context.
 */
package com.ixnotia.mobile.ui.order.api;

import android.content.Context;
import android.widget.Toast;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.net.AQueryNetApi;
import com.ixnotia.mobile.net.ForwardingNetApi;
import com.ixnotia.mobile.net.NetApi;
import com.ixnotia.mobile.net.callback.ModelCallback;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;
import com.ixnotia.mobile.ui.order.model.OrderListModel;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

public class OrderApi extends ForwardingNetApi {
    /**
     * Kept for the toasts in deleteOrder; the same context also builds the delegate.
     */
    private Context context;

    public OrderApi(Context context) {
        this.context = context;
        // The delegate is set in the constructor so it is in place before any of the request
        // methods below can run.
        setDelegate(new AQueryNetApi(context));
    }

    public void loadOrderList(HashMap<String, ?> args, NetApi.TypedCallback<OrderListModel> callback) {
        request(ApiUrls.ORDER_LIST, args, OrderListModel.class, callback);
    }

    public void submitOrderWithDialog(HashMap<String, ?> args,
                                      final NetApi.ResponseCallback callback, final LoadingDialog dialog) {
        // Shown before the request goes out; only the wrapping callback dismisses it, so it covers
        // the whole call.
        dialog.show();
        request(ApiUrls.SUBMIT_ORDER, args, new NetApi.ResponseCallback() {

            @Override
            public void onResponse(CallResponse r) {
                dialog.dismiss();
                callback.onResponse(r);
            }
        });
    }

    /**
     * 删除订单
     */
    public void deleteOrder(HashMap<String, ?> args,
                            final NetApi.ResponseCallback callback, final LoadingDialog dialog) {
        dialog.show();
        request(ApiUrls.DELETE_ORDER, args, new NetApi.ResponseCallback() {

            @Override
            public void onResponse(CallResponse r) {
                dialog.dismiss();
                // Status 1 counts as success; a null response or any other status takes the
                // failure branch.
                if (r != null && r.getStatus() == 1) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.txt_delete_order_success),
                            Toast.LENGTH_SHORT).show();
                    // The caller's callback runs only on success; on failure the caller is not
                    // called back at all and only the toast appears.
                    callback.onResponse(r);
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.txt_delete_order_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Same show, request, dismiss and forward sequence as submitOrderWithDialog, but for whatever
     * URL the caller passes.
     */
    public void requestWithDialog(String url, HashMap<String, ?> args,
                                  final NetApi.ResponseCallback callback, final LoadingDialog dialog) {
        dialog.show();
        request(url, args, new NetApi.ResponseCallback() {

            @Override
            public void onResponse(CallResponse r) {
                dialog.dismiss();
                callback.onResponse(r);
            }
        });
    }

    public void loadBuyerOrderDetail(HashMap<String, ?> args, NetApi.TypedCallback<OrderListDetailModel> callback) {
        request(ApiUrls.BUYER_ORDER_DETAIL, args, OrderListDetailModel.class, callback);
    }


    public void loadSupplierOrderDetail(HashMap<String, ?> args, NetApi.TypedCallback<OrderListDetailModel> callback) {
        request(ApiUrls.SUPPLIER_ORDER_DETAIL, args, OrderListDetailModel.class, callback);
    }

    /**
     * 订单详情（ORDER_DETAIL，参数 tiket、supplyOrderid、userType）；每个回答都回调，请求失败时 content 为 null。
     */
    public void getOrderDetail(HashMap<String, ?> args, final ModelCallback<OrderListDetailModel> callback) {
        // Adapts the typed callback to a ModelCallback by routing every result to onSuccess, so
        // callers must check for failure inside onSuccess themselves.
        request(ApiUrls.ORDER_DETAIL, args, OrderListDetailModel.class, new NetApi.TypedCallback<OrderListDetailModel>() {
            @Override
            public void onResult(CallResponse response, OrderListDetailModel result) {
                callback.onSuccess(response, result);
            }
        });
    }
}
