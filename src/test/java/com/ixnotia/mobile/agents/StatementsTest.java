package com.ixnotia.mobile.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MyVouchersActivity;
import com.ixnotia.mobile.ui.MyWeiGoldActivity;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.PaymentDetailsActivity;
import com.ixnotia.mobile.ui.PlatformServiceChargeActivity;
import com.ixnotia.mobile.ui.WalletActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Statements, vouchers, gold and platform fees. */
@RunWith(RobolectricTestRunner.class)
public class StatementsTest {
    @Rule
    public ShopServer shop = new ShopServer(Agents.DATA);

    /** WalletActivity opens the statements on the withdrawal tab with extra_type 2; each tab lists its own kind, or says it has none. */
    @Test
    public void statementTabsShowTheirOwnEntries() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentDetailsActivity.class)
                .putExtra(PaymentDetailsActivity.EXTRA_TYPE, PaymentDetailsActivity.TAB_SUITCASE);
        final Activity a = Robolectric.buildActivity(PaymentDetailsActivity.class, intent).setup().get();
        Agents.waitShown(a, "提现W3001", "订单P1001", "结算S2001");
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager1)).getCurrentItem());
        String shown = Chan.text(a);
        assertFalse(shown, shown.contains("订单X9999"));
        // a user with no entries reads that there are none, not the answer's 成功
        HomeLogin.login("20003", "123456");
        final Activity none = Robolectric.buildActivity(PaymentDetailsActivity.class, intent).setup().get();
        Agents.waitShown(none, "暂无记录");
        assertFalse(Chan.text(none).contains("成功"));
    }

    /** WalletActivity opens vouchers and gold: the header total is the user's, the tabs split income and spending. */
    @Test
    public void vouchersAndGoldShowTotalAndTabs() throws Exception {
        HomeLogin.login("20001", "123456");
        final Activity v = Robolectric.buildActivity(MyVouchersActivity.class).setup().get();
        Agents.waitShown(v, "8.50", "返现红包A", "返现获得", "抵扣订单B", "购物抵现");
        assertFalse(Chan.text(v).contains("别人的红包"));
        final Activity g = Robolectric.buildActivity(MyWeiGoldActivity.class).setup().get();
        Agents.waitShown(g, "3.00", "分享奖励");
    }

    /** Unpaid platform fees: nothing ticked gets the code's message; "all" pays both fees through PayActivity, after which 钱包 tells of none unpaid. */
    @Test
    public void payAllUnpaidPlatformFees() throws Exception {
        HomeLogin.login("20001", "123456");
        final Activity a = Robolectric.buildActivity(PlatformServiceChargeActivity.class).setup().get();
        Agents.waitShown(a, "城东落地店", "城南落地店");
        // the header totals the unpaid fees listed: their orders' amounts and the fees
        assertEquals("350.0", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("3.5", ((TextView) a.findViewById(R.id.tv_fee_money)).getText().toString());
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择要支付的平台服务费", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.platform_notpaid_all).performClick();
        assertEquals("未支付：3.5", ((TextView) a.findViewById(R.id.tv_all_money)).getText().toString());
        a.findViewById(R.id.btn_pay).performClick();
        ShopServer.waitFor(() -> shop.server.records("service_fee_order").size() == 1);
        JSONObject order = shop.server.records("service_fee_order").getJSONObject(0);
        assertEquals("[\"81\",\"82\"]", order.getString("ids"));
        assertEquals("2", order.getString("type"));
        final Intent[] pay = new Intent[1];
        ShopServer.waitFor(() -> (pay[0] = Chan.next()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals(order.getString("orderId"), pay[0].getStringExtra("order_code"));
        final PayActivity payPage = Robolectric.buildActivity(PayActivity.class, pay[0]).setup().get();
        ShopServer.waitFor(() -> "3.50".equals(((TextView) payPage.findViewById(R.id.tv_order_total_money)).getText().toString())
                && payPage.findViewById(R.id.ll_use_wallet).getVisibility() == View.VISIBLE);
        payPage.findViewById(R.id.btn_pay).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.edt_pwd)).setText("pay201");
        dialog.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(payPage::isFinishing);
        // back on the list, and on opening it again, nothing is left to pay: the header reads 0
        shadowOf(a).receiveResult(pay[0], Activity.RESULT_OK, null);
        ShopServer.waitFor(() -> "0.0".contentEquals(((TextView) a.findViewById(R.id.tv_fee_money)).getText()));
        assertEquals("0.0", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
        final Activity again = Robolectric.buildActivity(PlatformServiceChargeActivity.class).setup().get();
        ShopServer.waitFor(() -> "0.0".contentEquals(((TextView) again.findViewById(R.id.tv_fee_money)).getText()));
        // 钱包's unpaid-fee notice is gone (the stored count, 2, is not what it reads)
        final Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShopServer.waitFor(() -> "6".contentEquals(((TextView) wallet.findViewById(R.id.tv_overage)).getText()));
        assertEquals(View.GONE, wallet.findViewById(R.id.money_layout).getVisibility());
    }

    /** In a partly paid month the header totals only the fees still unpaid. */
    @Test
    public void feeHeaderLeavesOutPaidFees() throws Exception {
        HomeLogin.login("20001", "123456");
        shop.server.records("service_fee").getJSONObject(0).getJSONArray("list").getJSONObject(0).put("isPayReward", 1);
        final Activity a = Robolectric.buildActivity(PlatformServiceChargeActivity.class).setup().get();
        Agents.waitShown(a, "城西落地店");
        assertEquals("200.0", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("2.0", ((TextView) a.findViewById(R.id.tv_fee_money)).getText().toString());
    }
}
