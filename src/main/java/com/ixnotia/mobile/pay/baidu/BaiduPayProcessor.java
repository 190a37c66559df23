/*
 * Runs a Baidu payment in two stages: start posts the order parameters to the baiduPay endpoint,
 * and a usable reply goes to startBaiduPay, which hands its paramStr to the BaiduPay SDK. Each
 * outcome reaches the shared callback as a code: 0 paid, 1 cancelled, 2 the server's status 2 with
 * its reason, 3 any other failure. The url given to start is kept in payUrl because the SDK result
 * arrives later, outside start's scope.
 */
package com.ixnotia.mobile.pay.baidu;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.api.BaiduPay;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.pay.BasePayTask;
import com.ixnotia.mobile.pay.HttpRequester;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度支付
 */
public class BaiduPayProcessor extends BasePayTask{

    /**
     * 初始化
     *
     * @param context       上下文
     * @param requester     发送请求
     * @param params        post请求参数
     */
    public BaiduPayProcessor(Context context, HttpRequester requester, Map<String, Object> params) {
        super(context, requester, params);
        init(requester, params);
    }


    @Override
    public void start(final String url) {
        // Stored first so that startBaiduPay and the later SDK callback report against the same
        // url.
        this.payUrl = url;
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.baiduPay, params);
        taskListener.requestWithCallback(requestInfo, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                if (response != null) {
                    // Status 2 ends the flow here with the server's reason; any other non-null
                    // response goes on to the SDK.
                    if (response.getStatus() == 2) {
                        if (callback != null) {
                            callback.onPayResult(BaiduPayProcessor.this, url, 2,
                                    response.getStatusReson());
                        }
                    } else {
                        startBaiduPay(response.getResult(JSONObject.class));
                    }
                }else{  //响应为空
                    if (callback != null) {
                        // A null response is reported as failure code 3 with an empty description.
                        callback.onPayResult(BaiduPayProcessor.this, url, 3, "");
                    }
                }
            }

            @Override
            public void onError(int error, String msg) {
                if (callback != null) {
                    callback.onPayResult(BaiduPayProcessor.this,
                            url, 3, msg);
                }
            }
        });
    }

    /**
     * 调用百度支付接口
     * @param obj   response对象中result对应的jsonobject
     */
    public void startBaiduPay(JSONObject obj){
        // A missing result is reported as failure code 3 instead of calling the SDK.
        if (obj == null) {
            if (callback != null) {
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
        HashMap<String, String> overwriteConfig = new HashMap<String, String>();
        BaiduPay.getInstance().doPay(context, param, new PayCallBack() {

            // 支付结果回调
            @Override
            public void onPayResult(int resultCode, String resultDesc) {
                if (callback == null) {
                    return;
                }
                // Maps the SDK result to this class's codes: success to 0, cancel to 1, anything
                // else to 3, passing the SDK's description through.
                if (resultCode == BaiduPay.PAY_RESULT_SUCCESS) {
                    callback.onPayResult(BaiduPayProcessor.this, payUrl, 0, resultDesc);
                } else if (resultCode == BaiduPay.PAY_RESULT_CANCEL) {
                    callback.onPayResult(BaiduPayProcessor.this, payUrl, 1, resultDesc);
                } else {
                    callback.onPayResult(BaiduPayProcessor.this, payUrl, 3, resultDesc);
                }
            }

            // 是否隐藏加载框
            @Override
            public boolean isHideLoadingDialog() {

                // Returning false tells the SDK not to hide its loading dialog.
                return false;
             }
        }, overwriteConfig);
    }
}
