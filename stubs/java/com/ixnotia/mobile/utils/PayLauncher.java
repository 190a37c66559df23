// Stand-in for the card / quick-pay SDK behind com.ixnotia.mobile.utils.PayLauncher (the SDK's
// launcher, served by no registry here). A billing stand-in: no money moves.
//
// launch() takes the order string the server signed (a JSON object), as the SDK does, and answers
// later through the handler: a Message with what = requestCode and obj = the result as a JSON
// string (ret_code and ret_msg, which the top-up screen reads, the result code again under the blank
// key "", where the SDK pay processor reads it, result_pay, the order's
// no_order when given, and sign, which PayResponse checks). Every payment comes back cancelled by
// the user (code 1006), unless a test has called setPayAccepted(true); then it comes back paid
// (code 0000, result_pay SUCCESS), and, as the pay service tells the shop's server, the order's fields are
// posted to its notify_url when it has one.
package com.ixnotia.mobile.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PayLauncher {

    private static volatile boolean payAccepted = false;

    /** Test hook: makes later payments come back paid (true) or cancelled (false). */
    public static void setPayAccepted(boolean accepted) {
        payAccepted = accepted;
    }

    /**
     * @return false when the order string is not a JSON object (nothing is started)
     */
    public boolean launch(String paramStr, Handler handler, int requestCode, Activity activity) {
        JSONObject order;
        try {
            order = TextUtils.isEmpty(paramStr) ? null : JSON.parseObject(paramStr);
        } catch (RuntimeException e) {
            order = null;
        }
        if (order == null || handler == null) {
            return false;
        }
        JSONObject result = new JSONObject();
        if (payAccepted) {
            result.put("ret_code", "0000");
            result.put("ret_msg", "交易成功");
            result.put("result_pay", "SUCCESS");
            notify(order);
        } else {
            result.put("ret_code", "1006");
            result.put("ret_msg", "用户中途取消支付操作");
        }
        result.put("", result.getString("ret_code"));
        if (order.containsKey("no_order")) {
            result.put("no_order", order.getString("no_order"));
        }
        result.put("sign", PayResponse.sign(result));
        // The SDK answers after launch() has returned.
        handler.sendMessage(handler.obtainMessage(requestCode, result.toJSONString()));
        return true;
    }

    private static void notify(JSONObject order) {
        if (order.getString("notify_url") == null) {
            return;
        }
        try {
            StringBuilder form = new StringBuilder();
            for (String key : order.keySet()) {
                form.append(form.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(java.net.URLEncoder.encode(order.getString(key), "UTF-8"));
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(order.getString("notify_url")).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            c.getInputStream().close();
        } catch (java.io.IOException e) {
            // the shop's server is not reached: the payment stands, unrecorded
        }
    }
}
