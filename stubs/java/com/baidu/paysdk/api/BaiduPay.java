// Stand-in for the Baidu wallet pay SDK (com.baidu.paysdk.api), which no registry serves here.
// A billing stand-in: no network, no money moves. Every payment comes back cancelled by the user,
// unless a test has called setPayAccepted(true); then it comes back paid. The answer reaches the
// callback after doPay has returned, as the SDK's does.
package com.baidu.paysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.android.pay.PayCallBack;

import java.util.Map;

public class BaiduPay {

    public static final int PAY_RESULT_SUCCESS = 0;
    public static final int PAY_RESULT_CANCEL = 2;
    public static final int PAY_RESULT_PARAMS_ERROR = 6;

    private static final BaiduPay INSTANCE = new BaiduPay();

    private static volatile boolean payAccepted = false;

    /** Test hook: makes later payments come back paid (true) or cancelled (false). */
    public static void setPayAccepted(boolean accepted) {
        payAccepted = accepted;
    }

    public static BaiduPay getInstance() {
        return INSTANCE;
    }

    public void doPay(Context context, String orderInfo, final PayCallBack callBack, Map<String, String> config) {
        final int code;
        final String desc;
        if (TextUtils.isEmpty(orderInfo)) {
            code = PAY_RESULT_PARAMS_ERROR;
            desc = "参数错误";
        } else if (payAccepted) {
            code = PAY_RESULT_SUCCESS;
            desc = "支付成功";
        } else {
            code = PAY_RESULT_CANCEL;
            desc = "支付取消";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onPayResult(code, desc);
                }
            }
        });
    }
}
