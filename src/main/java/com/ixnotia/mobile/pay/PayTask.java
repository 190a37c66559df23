/*
 * Contract for one payment attempt: init supplies the requester and params, and setListener must
 * come before start. The result arrives once through onPayResult, and cancel drops the listener.
 */
package com.ixnotia.mobile.pay;

import java.util.Map;

public interface PayTask {
    interface PayTaskListener {
        void onPayResult(PayTask task, String orderNo, int errorCode, String errorMessage);
    }

    /**
     * 初始化支付
     */
    void init(HttpRequester taskListener, Map<String, Object> params);

    /**
     * 取消支付
     */
    void cancel();

    /**
     * 设置回调
     */
    void setListener(PayTaskListener callback);

    /**
     * 开始支付
     */
    void start(String orderno);
}
