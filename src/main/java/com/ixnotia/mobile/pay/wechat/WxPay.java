/*
 * Runs a WeChat payment in two phases. start posts the task parameters to the WX_PAY endpoint, and
 * a usable server reply carries a nested paramStr JSON whose fields fill a PayReq sent through the
 * WeChat SDK. The payment outcome then arrives as an ACTION_WX_PAY_CALLBACK broadcast that
 * payResultReceiver turns into a callback result code: 0 success, 1 cancel, 2 server-refused, 3
 * failure. payUrl, set in start, is shared by the receiver and sendWxPayRequest. The receiver is
 * registered in the constructor and released only in cancel.
 */
package com.ixnotia.mobile.pay.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.pay.BasePayTask;
import com.ixnotia.mobile.pay.HttpRequester;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WxPay extends BasePayTask {

    /**
     * Whatever sends the payment result must use this action and put the SDK response bundle under
     * EXTRA_WX_PAY_BUNDLE, or the receiver ignores it or reads an empty response.
     */
    public static final String ACTION_WX_PAY_CALLBACK = "callback_wx_pay";
    public static final String EXTRA_WX_PAY_BUNDLE = "bundle_wx_pay";

    private IWXAPI api;

    private PayReq payReq;

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WxPay.ACTION_WX_PAY_CALLBACK)) {
                if (callback != null) {
                    // BaseResp is abstract, so this throwaway subclass exists only to call
                    // fromBundle and read errCode and errStr; its getType and checkArgs values are
                    // never used here.
                    BaseResp resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return 0;
                        }

                        @Override
                        public boolean checkArgs() {
                            return false;
                        }
                    };
                    resp.fromBundle(intent.getBundleExtra(WxPay.EXTRA_WX_PAY_BUNDLE));
                    if (resp.errCode == 0) {
                        callback.onPayResult(WxPay.this, payUrl, 0, "");
                    } else if (TextUtils.isEmpty(resp.errStr) && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        String errMsg = context.getString(R.string.cancel_pay);
                        callback.onPayResult(WxPay.this, payUrl, 1, errMsg);
                    }else {
                        String errMsg = context.getString(R.string.pay_fail);
                        callback.onPayResult(WxPay.this, payUrl, 3, errMsg);
                    }
                }
            }
        }
    };

    public WxPay(Context context, HttpRequester taskListener, Map<String, Object> params) {
        super(context, taskListener, params);

        // The API must be created and registered before sendWxPayRequest calls sendReq on it.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WX_APP_ID");

        payReq = new PayReq();
        init(taskListener, params);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WxPay.ACTION_WX_PAY_CALLBACK);
        // On API 33 and above, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(payResultReceiver, filter);
        }
    }

    @Override
    public void start(final String url) {
        // Kept in a field because the receiver reports it later, after this method has returned.
        payUrl = url;

        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.WX_PAY, params);
        taskListener.requestWithCallback(requestInfo, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                if (response != null) {
                    // Status 2 forwards the server's reason with code 2; any other status goes on
                    // to build the WeChat request.
                    if (response.getStatus() == 2) {
                        // 状态 2：把服务端给出的原因直接回传
                        if (callback != null) {
                            callback.onPayResult(WxPay.this, url, 2, response.getStatusReson());
                        }
                    }else {
                        // A null or missing result is handled inside sendWxPayRequest as a code 3
                        // failure.
                        sendWxPayRequest(response.getResult(JSONObject.class));
                    }
                } else {
                    if (callback != null) {
                        callback.onPayResult(WxPay.this, url, 3, "");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onPayResult(WxPay.this, url, 3, msg);
                }
            }
        });
    }

    public void sendWxPayRequest(JSONObject result) {
        try {
            // paramStr is a JSON string inside the result and is parsed a second time; an absent
            // result or paramStr yields null and an empty-message failure.
            JSONObject paramJson = result == null ? null : JSON.parseObject(result.getString("paramStr"));
            if (paramJson == null) {
                if (callback != null) {
                    callback.onPayResult(this, payUrl, 3, "");
                }
                return;
            }
            if (paramJson.containsKey("orderNo")) {
            }

            payReq.appId = "YOUR_WX_APP_ID";
            payReq.partnerId = paramJson.getString("partnerId"); // 商家id，微信商户号
            payReq.prepayId = paramJson.getString("prepayId"); // 预订单号
            payReq.packageValue = paramJson.getString("package"); // 打包值
            payReq.nonceStr = paramJson.getString("nonceStr"); // 噪声参数值，注意与服务器保持一致
            payReq.timeStamp =  paramJson.getString("timeStamp"); // 时间戳，注意与服务器保持一致
            payReq.sign = paramJson.getString("sign"); // 签名值，注意与服务器保持一致

            // Nothing is reported here on success; the outcome comes back only through the
            // broadcast handled by payResultReceiver.
            api.sendReq(payReq);

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed paramStr JSON is reported as code 3 with the parser's message.
            if (callback != null) {
                callback.onPayResult(this, payUrl, 3, e.getMessage());
            }
        }
    }

    @Override
    public void cancel() {
        // Each constructor registers the receiver once, so a second cancel would make
        // unregisterReceiver throw IllegalArgumentException.
        context.unregisterReceiver(payResultReceiver);
        super.cancel();
    }
}
