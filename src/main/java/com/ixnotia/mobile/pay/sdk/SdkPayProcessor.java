/*
 * Runs a payment through a separate payment SDK: start posts the params to the sdkPay endpoint,
 * and on a usable reply startSdkPay reads paramStr and calls PayLauncher.launch with the Activity,
 * the handler and request code 1. The result comes back as a Message to the handler, which parses
 * its JSON string and maps it to callback codes. Code 0 needs a result code of 0000 or 2008, a
 * PayResponse status of 2 and a result_pay of SUCCESS or PROCESSING; other outcomes give 3. A
 * server status of 2 before launching ends with code 2. The handler and payUrl carry state from
 * the request to the later result.
 */
package com.ixnotia.mobile.pay.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.pay.BasePayTask;
import com.ixnotia.mobile.pay.HttpRequester;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.PayLauncher;
import com.ixnotia.mobile.utils.PayResponse;

import java.util.Map;

public class SdkPayProcessor extends BasePayTask{

    /**
     * Passed to launch as the request code; the handler's only case uses the same value.
     */
    private static final int PAY_REQUEST_CODE  = 1;
    /**
     * This code and PAID_CODE both lead on to the PayResponse and result_pay checks; any other
     * code fails with 3.
     */
    private static final String SUCCESS_CODE   = "0000";
    private static final String PAID_CODE      = "2008";
    private static final String PAY_STATUS_SUCCESS     = "SUCCESS";
    private static final String PAY_STATUS_PROCESSING  = "PROCESSING";

    /**
     * Created during field initialisation, so the no-argument Handler binds to the Looper of the
     * thread that constructs this processor, and that thread must have one.
     */
    private Handler handler = createHandler();
    private PayLauncher payLauncher = new PayLauncher();

    /**
     * 初始化
     *
     * @param context   上下文
     * @param requester post请求
     * @param params    post请求参数
     */
    public SdkPayProcessor(Context context, HttpRequester requester, Map<String, Object> params) {
        super(context, requester, params);
    }

    /**
     * Exposes the handler that receives the SDK's result Message.
     */
    public Handler getHandler() {
        return handler;
    }


    @SuppressLint("HandlerLeak")
    private Handler createHandler(){
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is expected to be the JSON result string; any other type fails this
                // cast.
                String result = (String) msg.obj;
                switch (msg.what) {
                    case 1:{
                        JSONObject resultObj = JSON.parseObject(result);
                        String resultCode   = resultObj.getString("");
                        String resultDesc   = resultObj.getString("");
                        // Tip text placed between the description and the result code in every
                        // message built below.
                        String operatorTip  = context.getResources().getString(R.string.deal_status_code);
                        if(SUCCESS_CODE.equals(resultCode) || PAID_CODE.equals(resultCode)){
                            PayResponse response = new PayResponse(result);
                            if(response.getStatus() == 2) {
                                String payStatus = resultObj.getString("result_pay");
                                // Compared case-insensitively, and PROCESSING also counts as paid:
                                // result_pay "processing" still yields code 0 with pay_success,
                                // the tip and the result code.
                                if (PAY_STATUS_SUCCESS.equalsIgnoreCase(payStatus)
                                        || PAY_STATUS_PROCESSING.equalsIgnoreCase(payStatus)) {
                                    if(callback != null){
                                        callback.onPayResult(
                                                SdkPayProcessor.this, payUrl, 0,
                                                context.getString(R.string.pay_success)
                                                        + operatorTip + resultCode);
                                    }
                                } else {

                                    if(callback != null){
                                        callback.onPayResult(SdkPayProcessor.this, payUrl,
                                                3, resultDesc + operatorTip + resultCode);
                                    }
                                }
                            } else { //订单信息被篡改，判定为违法支付

                                // Reached when a 0000 or 2008 result does not give PayResponse
                                // status 2; reported as code 3 with the order_is_changed_unlawful
                                // text.
                                if(callback != null){
                                    callback.onPayResult(SdkPayProcessor.this, payUrl,
                                            3, context.getString(R.string.order_is_changed_unlawful));
                                }
                            }
                        }else {

                            // Any other result code fails with 3, its description followed by the
                            // tip and the code.
                            if(callback != null){
                                callback.onPayResult(SdkPayProcessor.this, payUrl,
                                        3, resultDesc + operatorTip + resultCode);
                            }
                        }
                    } break;
                }
                // Only what == 1 is handled above; every message still goes through the default
                // handling.
                super.handleMessage(msg);
            }
        };
    }


    /**
     * 调用Sdk支付
     * @param obj sdk支付请求中response对应result字段的jsonobject对象
     */
    public void startSdkPay(JSONObject obj){
        if (obj == null) {
            if (callback != null) {
                // A missing result is reported as failure code 3 without launching the SDK.
                callback.onPayResult(this, payUrl, 3, "");
            }
            return;
        }
        String param = null;
        try {
            param = obj.getString("paramStr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // context is cast to Activity, so this processor must be built with an Activity. A false
        // return only shows the pay_fail toast and sends no callback result.
        boolean result = payLauncher.launch(param, handler, PAY_REQUEST_CODE,
                (Activity)context);
        if(!result){
            Toast.makeText(context, R.string.pay_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void start(final String url) {
        // Kept in payUrl so the handler can report the later SDK result against the same url.
        this.payUrl = url;
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.sdkPay, params);
        taskListener.requestWithCallback(requestInfo, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                if (response != null) {
                    // Status 2 ends the flow with the server's reason; any other non-null response
                    // launches the SDK.
                    if (response.getStatus() == 2) {
                        if (callback != null) {
                            callback.onPayResult(SdkPayProcessor.this, url, 2,
                                    response.getStatusReson());
                        }
                    } else {
                        startSdkPay(response.getResult(JSONObject.class));
                    }
                }else{  //响应为空
                    if (callback != null) {
                        callback.onPayResult(SdkPayProcessor.this, url, 3, "");
                    }
                }
            }

            @Override
            public void onError(int error, String msg) {
                if (callback != null) {
                    callback.onPayResult(SdkPayProcessor.this,
                            url, 3, msg);
                }
            }
        });
    }
}
