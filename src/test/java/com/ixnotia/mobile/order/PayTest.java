package com.ixnotia.mobile.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: pay an order as the order screens open PayActivity (order_code, total_price, order_hint). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Rule
    public ShopServer shop = new ShopServer(Orders.DATA);

    private PayActivity open(String payOrderId, String total) throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_ORDER_CODE, payOrderId);
        intent.putExtra(PayActivity.EXTRA_TOTAL_PRICE, Double.parseDouble(total));
        intent.putExtra(PayActivity.EXTRA_ORDER_HINT, "提交订单成功");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        TextView money = pay.findViewById(R.id.tv_order_total_money);
        TextView minutes = pay.findViewById(R.id.tv_num);
        // the pay time limit shows once both the order (ORDER_PAY_INFO) and the wallet (WALLET_INFO) arrived
        ShopServer.waitFor(() -> total.contentEquals(money.getText()) && "30".contentEquals(minutes.getText()));
        return pay;
    }

    /** WeChat Pay: the server's signed parameters go to WeChat, whose stand-in answers "cancelled". */
    @Test
    public void wechatPayCancelledLeavesTheOrderUnpaid() throws Exception {
        PayActivity pay = open("P9001", "90.00");
        // the wallet (enough for the order) is on once loaded: the user switches it off for WeChat
        assertTrue(pay.isWalletUsed());
        pay.findViewById(R.id.iv_wallet).performClick();
        pay.findViewById(R.id.rbWXPay).performClick();
        assertEquals(3, pay.getPayMode());
        pay.findViewById(R.id.btn_pay).performClick();
        ShopServer.waitFor(() -> shop.server.records("wx_pay").size() == 1);
        assertEquals("P9001", shop.server.records("wx_pay").getJSONObject(0).getString("orderno"));
        // WeChat answers by starting the app's pay entry screen
        Intent[] wechat = new Intent[1];
        ShopServer.waitFor(() -> (wechat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), wechat[0].getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, wechat[0]).create();
        ShopServer.waitFor(() -> pay.getString(R.string.cancel_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    /** Wallet: an order of 200 or more needs the pay password and the SMS code sent to the user's phone. */
    @Test
    public void walletPayWithPasswordAndSmsCode() throws Exception {
        PayActivity pay = open("P9002", "300.00");
        assertTrue(pay.isWalletUsed());
        pay.findViewById(R.id.btn_pay).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.edt_pwd)).setText("abc123");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(pay.getString(R.string.phone_code_not_null), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> shop.server.code("13800000001") != null);
        ((EditText) dialog.findViewById(R.id.edt_code)).setText(shop.server.code("13800000001"));
        dialog.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("P9002", shadowOf(pay).getResultIntent().getStringExtra("orderno"));
        // the paid order is paid (1) on the server, as the order list and detail read it
        assertEquals(1, orderState("P9002"));
    }

    private int orderState(String payOrderId) {
        for (Object o : shop.server.records("orders")) {
            if (payOrderId.equals(((com.alibaba.fastjson.JSONObject) o).getString("payOrderId"))) {
                return ((com.alibaba.fastjson.JSONObject) o).getIntValue("orderState");
            }
        }
        return -1;
    }

    /** Card (quick-pay SDK) and Baidu pay: the billing stand-ins answer cancelled, the screen says so. */
    @Test
    public void cardAndBaiduPayComeBackUnpaid() throws Exception {
        PayActivity pay = open("P9001", "90.00");
        pay.findViewById(R.id.iv_wallet).performClick();
        pay.findViewById(R.id.rbLLPay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // the loading dialog shows first
        ShopServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // the app reads the code and its text under one blank key
        assertEquals("1006交易状态码：1006", message.getText().toString());
        dialog.dismiss();

        pay.findViewById(R.id.rbBDPay).performClick();
        assertEquals(1, pay.getPayMode());
        pay.findViewById(R.id.btn_pay).performClick();
        ShopServer.waitFor(() -> pay.getString(R.string.cancel_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shop.server.records("baidu_pay").size());
        assertFalse(pay.isFinishing());
    }

    /** A wrong pay password is refused by the server and the order stays unpaid. */
    @Test
    public void wrongPayPasswordIsRefused() throws Exception {
        PayActivity pay = open("P9001", "90.00");
        pay.findViewById(R.id.btn_pay).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) window.getContentView().findViewById(R.id.edt_pwd)).setText("abc999");
        window.getContentView().findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> !window.isShowing());
        assertFalse(pay.isFinishing());
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.findViewById(R.id.btn_pay).isClickable());
        assertEquals(0, orderState("P9001"));
    }
}
