package com.ixnotia.mobile.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AbstractAjaxCallback;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MyVouchersActivity;
import com.ixnotia.mobile.ui.MyWeiGoldActivity;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.PaymentDetailsActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.PayLauncher;
import com.ixnotia.mobile.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Pay an order as the order screens open PayActivity (order_code, total_price, order_hint). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Rule
    public ShopServer shop = new ShopServer(Orders.DATA);

    private static Intent payIntent(String payOrderId, String total) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_ORDER_CODE, payOrderId);
        intent.putExtra(PayActivity.EXTRA_TOTAL_PRICE, Double.parseDouble(total));
        intent.putExtra(PayActivity.EXTRA_ORDER_HINT, "提交订单成功");
        return intent;
    }

    private PayActivity open(String payOrderId, String total) throws Exception {
        ShopLogin.login("13800000001", "123456");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent(payOrderId, total)).setup().get();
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

    /** Wallet: an order of 200 or more needs the pay password and the SMS code sent to the user's phone; a wrong code pays nothing. */
    @Test
    public void walletPayWithPasswordAndSmsCode() throws Exception {
        PayActivity pay = open("P9002", "300.00");
        assertTrue(pay.isWalletUsed());
        pay.findViewById(R.id.btn_pay).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        LinearLayout order = (LinearLayout) dialog.findViewById(R.id.tv_order).getParent();
        assertEquals("订单号：P9002", ((TextView) order.getChildAt(0)).getText() + "" + ((TextView) order.getChildAt(1)).getText());
        ((EditText) dialog.findViewById(R.id.edt_pwd)).setText("abc123");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(pay.getString(R.string.phone_code_not_null), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = shop.server.code("13800000001");
        ((EditText) dialog.findViewById(R.id.edt_code)).setText("000000".equals(code) ? "111111" : "000000");
        dialog.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500.0, wallet(), 0.001);
        assertEquals(0, orderState("P9002"));

        pay.findViewById(R.id.btn_pay).performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) again.findViewById(R.id.edt_pwd)).setText("abc123");
        ((EditText) again.findViewById(R.id.edt_code)).setText(code);
        again.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("P9002", shadowOf(pay).getResultIntent().getStringExtra("orderno"));
        // the paid order is paid (1) on the server, as the order list and detail read it
        assertEquals(1, orderState("P9002"));
    }

    /**
     * Wallet, 200 or more: 确定 without the SMS code, or later without the image code, leaves 确定 to tap again; a pay request
     * that fails with -101 (the server unreachable here, the code the dialog reads as "image code needed") closes its loading dialog.
     */
    @Test
    public void walletDialogTakesAnotherTryAfterAMissingCodeOrAFailedRequest() throws Exception {
        PayActivity pay = open("P9002", "300.00");
        pay.findViewById(R.id.btn_pay).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.edt_pwd)).setText("abc123");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(pay.getString(R.string.phone_code_not_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.btn_ok).isClickable());

        ((EditText) dialog.findViewById(R.id.edt_code)).setText("123456");
        shop.server.stop();
        dialog.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> dialog.findViewById(R.id.ll_vcode).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) dialog.findViewById(R.id.edt_code)).setText("123456");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(pay.getString(R.string.image_code_not_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.btn_ok).isClickable());
    }

    /** Types the pay password into the wallet dialog and submits it. */
    private static void walletPassword(String password) throws Exception {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) window.getContentView().findViewById(R.id.edt_pwd)).setText(password);
        window.getContentView().findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> !window.isShowing());
    }

    private double wallet() {
        return shop.server.records("wallets").getJSONObject(0).getDoubleValue("amount_last");
    }

    /** A paid order is not paid again: a page opened before it was paid is refused, and its pay page then says so. */
    @Test
    public void paidOrderIsNotPaidAgain() throws Exception {
        PayActivity earlier = open("P9001", "90.00");
        PayActivity pay = open("P9001", "90.00");
        pay.findViewById(R.id.btn_pay).performClick();
        walletPassword("abc123");
        ShopServer.waitFor(pay::isFinishing);
        assertEquals(410.0, wallet(), 0.001);

        earlier.findViewById(R.id.btn_pay).performClick();
        walletPassword("abc123");
        ShopServer.waitFor(() -> "订单已付款或已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(earlier.isFinishing());
        assertEquals(410.0, wallet(), 0.001);

        ShadowToast.reset();
        Robolectric.buildActivity(PayActivity.class, payIntent("P9001", "90.00")).setup();
        ShopServer.waitFor(() -> ShadowToast.showedToast("订单已付款或已关闭"));
        assertEquals(1, orderState("P9001"));
    }

    /**
     * Wallet + card: the wallet part and the order's payment wait for the card part. Cancelled, nothing changes; paid (the
     * card-pay service's notify), the wallet's 50.00 is taken, the order is paid, and the main screen reads the user's shop
     * without an error toast.
     */
    @Test
    public void walletAndCardPayOnlyWhenTheCardPartSucceeds() throws Exception {
        shop.server.records("wallets").getJSONObject(0).put("amount_last", 50.0); // a wallet short of the order
        shop.server.records("orders").getJSONObject(0).put("ixnotiaCoin", 3.0); // and some coins
        PayActivity pay = open("P9001", "90.00");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(pay.isWalletUsed());
        // each amount reads with its word, and the wallet switch with its own
        StringBuilder amounts = new StringBuilder();
        for (int id : new int[] {R.id.tv_order_total_money, R.id.tv_use_wallet, R.id.wei_wallet_balance, R.id.other_pay_way_balance, R.id.tv_order_id, R.id.tv_order_money}) {
            amounts.append(next(pay.findViewById(id), -1)).append(' ').append(((TextView) pay.findViewById(id)).getText()).append(", ");
        }
        assertEquals("订单金额 90.00, 钱包支付 50.00, 钱包余额 50.00, 其余部分请使用其他方式支付 40.00, 订单号 P9001, 还需支付 40.00, ", amounts.toString());
        assertEquals("使用钱包", next(pay.findViewById(R.id.iv_wallet), 1));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) pay.findViewById(R.id.iv_wallet).getParent()).getOrientation());
        assertEquals("使用金币", next(pay.findViewById(R.id.iv_ixnotia_coin), 1));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) pay.findViewById(R.id.iv_ixnotia_coin).getParent()).getOrientation());
        pay.findViewById(R.id.rbLLPay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        walletPassword("abc123");
        ShopServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(50.0, wallet(), 0.001);
        assertEquals(0, orderState("P9001"));

        ShopServer.waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
        ShadowToast.reset();
        PayLauncher.setPayAccepted(true);
        try {
            pay.findViewById(R.id.btn_pay).performClick();
            walletPassword("abc123");
            ShopServer.waitFor(pay::isFinishing);
        } finally {
            PayLauncher.setPayAccepted(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(0.0, wallet(), 0.001);
        assertEquals(1, orderState("P9001"));
        // the paid order's page opens once the main screen has asked for the user's shop (wei_shop)
        ShopServer.awaitStart(WebExActivity.class);
        ShopServer.waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
        ShopServer.waitFor(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Wallet + cash coupon, then 钱包's rows: 消费券 and 大V金币 read what 钱包 reads, and the coupon and wallet parts are rows of 消费券 and 收支明细. */
    @Test
    public void paidPartsShowInTheWalletsStatements() throws Exception {
        JSONObject order = shop.server.records("orders").getJSONObject(0);
        order.put("useCash", 1);
        order.put("cashAmount", 10.0);
        JSONObject mine = shop.server.records("wallets").getJSONObject(0);
        mine.put("amount_last", 85.0); // short of the order of 90, so the coupon takes a tap
        mine.put("exchangeCoupon", JSONObject.parseObject("{\"amount_last\":20.0,\"amount_not\":0.0}"));
        mine.put("ixnotiaCoin", 7.0);
        PayActivity pay = open("P9001", "90.00");
        pay.findViewById(R.id.iv_cash).performClick();
        assertEquals("80.00 0.00", ((TextView) pay.findViewById(R.id.tv_use_wallet)).getText() + " " + ((TextView) pay.findViewById(R.id.tv_order_money)).getText());
        pay.findViewById(R.id.btn_pay).performClick();
        walletPassword("abc123");
        ShopServer.waitFor(pay::isFinishing);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShopServer.waitFor(() -> "10.00".contentEquals(((TextView) wallet.findViewById(R.id.cash_coupon_overage)).getText()));
        wallet.findViewById(R.id.ll_cash_coupon_overage).performClick();
        Activity coupons = Robolectric.buildActivity(MyVouchersActivity.class, ShopServer.awaitStart(MyVouchersActivity.class)).setup().get();
        shown(coupons, "10.00", "支付P9001", "购物抵现");
        wallet.findViewById(R.id.ll_wei_gold).performClick();
        shown(Robolectric.buildActivity(MyWeiGoldActivity.class, ShopServer.awaitStart(MyWeiGoldActivity.class)).setup().get(), "7.00");
        wallet.findViewById(R.id.tr_mywallet).performClick();
        Activity statement = Robolectric.buildActivity(PaymentDetailsActivity.class, ShopServer.awaitStart(PaymentDetailsActivity.class)).setup().get();
        shown(statement, "支付P9001", "-80.00", "余额5.00");
    }

    /** Waits until the screen shows each of the texts. */
    private static void shown(Activity a, String... texts) throws Exception {
        ShopServer.waitFor(() -> Arrays.stream(texts).allMatch(Chan.text(a)::contains));
    }

    /** Wallet + card: the dialog asks the SMS code for a wallet part of 200 or more, and the wallet route checks it before the card is asked. */
    @Test
    public void splitPaymentChecksTheSmsCodeOfTheWalletPart() throws Exception {
        shop.server.records("wallets").getJSONObject(0).put("amount_last", 250.0); // short of the order of 300
        PayActivity pay = open("P9002", "300.00");
        pay.findViewById(R.id.rbLLPay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        dialog.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = shop.server.code("13800000001");
        ((EditText) dialog.findViewById(R.id.edt_pwd)).setText("abc123");
        ((EditText) dialog.findViewById(R.id.edt_code)).setText("000000".equals(code) ? "111111" : "000000");
        dialog.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shop.server.records("sdk_pay").size());

        pay.findViewById(R.id.btn_pay).performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) again.findViewById(R.id.edt_pwd)).setText("abc123");
        ((EditText) again.findViewById(R.id.edt_code)).setText(code);
        again.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> shop.server.records("sdk_pay").size() == 1);
    }

    /** Wallet + cash coupon: the wallet pays what the page shows, the order less the coupon, which comes off 钱包's 消费券. */
    @Test
    public void cashCouponPaysItsPartOfAWalletPayment() throws Exception {
        JSONObject order = shop.server.records("orders").getJSONObject(0);
        order.put("useCash", 1);
        order.put("cashAmount", 7.0);
        shop.server.records("wallets").getJSONObject(0).put("exchangeCoupon", JSONObject.parseObject("{\"amount_last\":20.0,\"amount_not\":0.0}"));
        PayActivity pay = open("P9001", "90.00");
        // the wallet alone covers the order, which locks the coupon: wallet off, coupon on, wallet on
        pay.findViewById(R.id.iv_wallet).performClick();
        pay.findViewById(R.id.iv_cash).performClick();
        pay.findViewById(R.id.iv_wallet).performClick();
        assertEquals("83.00 0.00", ((TextView) pay.findViewById(R.id.tv_use_wallet)).getText() + " " + ((TextView) pay.findViewById(R.id.tv_order_money)).getText());
        pay.findViewById(R.id.btn_pay).performClick();
        walletPassword("abc123");
        ShopServer.waitFor(pay::isFinishing);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShopServer.waitFor(() -> "13.00".contentEquals(((TextView) wallet.findViewById(R.id.cash_coupon_overage)).getText()));
        assertEquals("417", ((TextView) wallet.findViewById(R.id.tv_overage)).getText().toString());
    }

    /** Coins the order offers beyond the user's: the page offers his 1000 (10.00 at 0.01), and the wallet pays the 80.00 left, as shown. */
    @Test
    public void coinsCountOnlyUpToWhatTheUserHolds() throws Exception {
        JSONObject order = shop.server.records("orders").getJSONObject(0);
        order.put("useIxnotiaCoin", 1);
        order.put("ixnotiaCoin", 3000.0);
        shop.server.records("wallets").getJSONObject(0).put("ixnotiaCoin", 1000.0);
        PayActivity pay = open("P9001", "90.00");
        // the wallet covers the order, which locks the coins: wallet off, coins on, wallet on
        pay.findViewById(R.id.iv_wallet).performClick();
        pay.findViewById(R.id.iv_ixnotia_coin).performClick();
        pay.findViewById(R.id.iv_wallet).performClick();
        StringBuilder amounts = new StringBuilder();
        for (int id : new int[] {R.id.tv_ixnotia_coin, R.id.tv_use_ixnotia_coin, R.id.tv_use_wallet, R.id.tv_order_money}) {
            amounts.append(((TextView) pay.findViewById(id)).getText()).append(' ');
        }
        assertEquals("1000.00 10.00 80.00 0.00 ", amounts.toString());
        pay.findViewById(R.id.btn_pay).performClick();
        walletPassword("abc123");
        ShopServer.waitFor(pay::isFinishing);
        assertEquals(420.0, wallet(), 0.001);
        assertEquals(0.0, shop.server.records("wallets").getJSONObject(0).getDoubleValue("ixnotiaCoin"), 0.001);
    }

    /** Coins the order does not allow (useIxnotiaCoin 0) are not offered, although the user holds some. */
    @Test
    public void coinsAreNotOfferedWhenTheOrderDoesNotAllowThem() throws Exception {
        shop.server.records("orders").getJSONObject(0).put("ixnotiaCoin", 3000.0);
        shop.server.records("wallets").getJSONObject(0).put("ixnotiaCoin", 1000.0);
        PayActivity pay = open("P9001", "90.00");
        assertEquals(View.GONE, pay.findViewById(R.id.ll_ixnotia_coin).getVisibility());
    }

    /** Wallet short of the order, then the coupon: the row of what other ways pay is the order less the wallet and the coupon. */
    @Test
    public void otherWaysPayTheOrderLessTheWalletAndTheCoupon() throws Exception {
        JSONObject order = shop.server.records("orders").getJSONObject(0);
        order.put("useCash", 1);
        order.put("cashAmount", 10.0);
        JSONObject mine = shop.server.records("wallets").getJSONObject(0);
        mine.put("amount_last", 30.0);
        mine.put("exchangeCoupon", JSONObject.parseObject("{\"amount_last\":20.0,\"amount_not\":0.0}"));
        PayActivity pay = open("P9001", "90.00");
        pay.findViewById(R.id.iv_cash).performClick();
        assertEquals("50.00 50.00", ((TextView) pay.findViewById(R.id.other_pay_way_balance)).getText() + " " + ((TextView) pay.findViewById(R.id.tv_order_money)).getText());
    }

    /**
     * 使用钱包 switched off: the wallet pays nothing (UseWallet 0), and the share it showed while on is not counted, so a card
     * can be picked and pays the 145.10 left after the coupon.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void walletSwitchedOffPaysNothingAndTheCardPaysTheRest() throws Exception {
        JSONObject order = shop.server.records("orders").getJSONObject(0);
        order.put("amount", 154.5);
        order.put("useCash", 1);
        order.put("cashAmount", 9.4);
        shop.server.records("wallets").getJSONObject(0).put("amount_last", 241.5);
        shop.server.records("wallets").getJSONObject(0).put("exchangeCoupon", JSONObject.parseObject("{\"amount_last\":20.0,\"amount_not\":0.0}"));
        shop.server.records("bank_cards").add(JSONObject.parseObject("{\"userId\":10001,\"cardId\":\"6222020001118888\",\"bankName\":\"工商银行\",\"CardNO\":\"8888\"}"));
        PayActivity pay = open("P9001", "154.50");
        ShopServer.waitFor(() -> ((ViewGroup) pay.findViewById(R.id.rgQuickPayMethod)).getChildCount() == 2);
        // the wallet covers the order, which locks the coupon: wallet off, coupon on, a card
        finger(pay.findViewById(R.id.iv_wallet));
        finger(pay.findViewById(R.id.iv_cash));
        assertEquals("145.10", ((TextView) pay.findViewById(R.id.tv_order_money)).getText().toString());
        finger(((ViewGroup) pay.findViewById(R.id.rgQuickPayMethod)).getChildAt(1));
        PayLauncher.setPayAccepted(true);
        try {
            finger(pay.findViewById(R.id.btn_pay));
            walletPassword("abc123");
            ShopServer.waitFor(pay::isFinishing);
        } finally {
            PayLauncher.setPayAccepted(false);
        }
        assertEquals(1, shop.server.records("sdk_pay").size());
        assertEquals("6222020001118888", shop.server.records("sdk_pay").getJSONObject(0).getString("cardno"));
        assertEquals(241.5, wallet(), 0.001);
        assertEquals(10.6, shop.server.records("wallets").getJSONObject(0).getJSONObject("exchangeCoupon").getDoubleValue("amount_last"), 0.001);
        assertEquals(1, orderState("P9001"));
    }

    /** A finger on the view, the page dragged first so that it shows on the 360x640dp screen. */
    private static void finger(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShopViews.layout((Activity) view.getContext());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The text of the view's sibling step places after it (-1: the one before). */
    private static String next(View view, int step) {
        ViewGroup parent = (ViewGroup) view.getParent();
        View sibling = parent.getChildAt(parent.indexOfChild(view) + step);
        return sibling instanceof TextView ? ((TextView) sibling).getText().toString() : String.valueOf(sibling);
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
