package com.ixnotia.mobile.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.AreaOptActivity;
import com.ixnotia.mobile.ui.DistributorManageActivity;
import com.ixnotia.mobile.ui.MyCardActivity;
import com.ixnotia.mobile.ui.SuitcaseActivity;
import com.ixnotia.mobile.ui.TopUpActivity;
import com.ixnotia.mobile.ui.flow.factory.ExamineFactoryDetailActivity;
import com.ixnotia.mobile.utils.PayLauncher;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Money jobs: withdraw, top up, card type, zones, distributors, factory follow-ups. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/money/data.json");

    @Before
    public void logIn() throws Exception {
        ShopServer.logIn("13600000001", "abc123");
    }

    private static void fill(Activity a, String money, String pwd, String code) {
        ShopServer.type(a, R.id.edt_money, money);
        ShopServer.type(a, R.id.edt_pwd, pwd);
        ShopServer.type(a, R.id.edt_code, code);
        a.findViewById(R.id.btn_ok).performClick();
    }

    /** Withdraw opens for a user without a procedure record, checks balance, pay password and code, and takes the money off. */
    @Test
    public void withdrawChecksBalancePasswordAndCode() throws Exception {
        final SuitcaseActivity a = Robolectric.buildActivity(SuitcaseActivity.class).setup().get();
        ShopServer.waitFor(() -> ((Spinner) a.findViewById(R.id.spinner_bank_name)).getAdapter().getCount() == 2);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = shop.server.code("13600000001");

        fill(a, "600", "pay901", code);
        ShopServer.waitFor(() -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        fill(a, "200", "pay999", code);
        ShopServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(a, "200", "pay901", "000000".equals(code) ? "111111" : "000000");
        ShopServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shop.server.records("withdraw").size());

        fill(a, "200", "pay901", code);
        ShopServer.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shop.server.records("withdraw").size());
        assertEquals(300.0, shop.server.records("wallets").getJSONObject(0).getDoubleValue("amount_last"), 0.001);
    }

    /** Top up with a bound card hands the pay SDK the order's pay string; the card type of another card comes from its number. */
    @Test
    public void topUpPaysThroughThePayString() throws Exception {
        final TopUpActivity a = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        ShopServer.waitFor(() -> ((LinearLayout) a.findViewById(R.id.ll_bank_card_list)).getChildCount() == 2);
        a.findViewById(R.id.tv_other_bank).performClick();
        EditText card = (EditText) a.findViewById(R.id.et_bank_card_num);
        card.setText("6228481234567890");
        card.getOnFocusChangeListener().onFocusChange(card, false);
        ShopServer.waitFor(() -> "农业银行-储蓄卡".equals(((TextView) a.findViewById(R.id.tv_other_bankcard_info)).getText().toString()));
        a.findViewById(R.id.tv_other_bank).performClick();
        ((LinearLayout) a.findViewById(R.id.ll_bank_card_list)).getChildAt(1).performClick();

        ShopServer.type(a, R.id.et_top_up_value, "88");
        PayLauncher.setPayAccepted(true);
        try {
            a.findViewById(R.id.btn_go_payment).performClick();
            ShopServer.waitFor(a::isFinishing);
        } finally {
            PayLauncher.setPayAccepted(false);
        }
        JSONObject order = shop.server.records("top_up_order").getJSONObject(0);
        assertEquals("88", order.getString("amount"));
        assertEquals("6228480003334444", order.getString("CardId"));
        assertTrue(order.getString("no_order").length() > 0);
    }

    /** Unbinding a card with the pay password removes it where cards live, and from the list. */
    @Test
    public void unbindingACardRemovesIt() throws Exception {
        final MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.unbind_bank_card).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.edt_card_number)).setText("pay901");
        popup.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, shop.server.records("bank_cards").size());
        assertEquals("6228480003334444", shop.server.records("bank_cards").getJSONObject(0).getString("cardId"));
    }

    /** A new zone is saved as the user's, with its name, and the list of the user's zones (weiId as the shop page passes it) shows it. */
    @Test
    public void newZoneShowsInTheList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaOptActivity.class).putExtra(AreaOptActivity.EXTRA_WEI_ID, 90001);
        final AreaOptActivity a = Robolectric.buildActivity(AreaOptActivity.class, intent).setup().get();
        a.findViewById(R.id.area_new).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.contentEdit.setText("西区");
        dialog.findViewById(R.id.ok).performClick();
        ShopServer.waitFor(() -> shop.server.records("zone").size() == 2);
        JSONObject zone = shop.server.records("zone").getJSONObject(1);
        assertEquals("西区", zone.getString("selectName"));
        assertEquals(90001, zone.getIntValue("weiId"));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.area_rv);
        ShopServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
    }

    /** The distributor list shows the user's downstream shops. */
    @Test
    public void distributorsListTheUsersDownstreamShops() throws Exception {
        final DistributorManageActivity a = Robolectric.buildActivity(DistributorManageActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_distributor);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小吴文具", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("温州", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
    }

    /** A factory without follow-ups opens; a follow-up submitted on it shows when it is opened again. */
    @Test
    public void factoryFollowUpShowsOnReopening() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamineFactoryDetailActivity.class)
                .putExtra(ExamineFactoryDetailActivity.EXTRA_DATA, 90011L).putExtra(ExamineFactoryDetailActivity.EXTRA_TYPE, 1);
        final ExamineFactoryDetailActivity a = Robolectric.buildActivity(ExamineFactoryDetailActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> "钱塘纸业".equals(((TextView) a.findViewById(R.id.tv_company_name)).getText().toString()));
        assertEquals(View.GONE, a.findViewById(R.id.ll_step_in).getVisibility());
        a.findViewById(R.id.rb_price_yes).performClick();
        a.findViewById(R.id.rb_money_yes).performClick();
        a.findViewById(R.id.rb_send_yes).performClick();
        a.findViewById(R.id.rb_class_a).performClick();
        ShopServer.type(a, R.id.et_ps_info, "下周去看样品");
        a.findViewById(R.id.btn_pass).performClick();
        ShopServer.waitFor(a::isFinishing);

        final ExamineFactoryDetailActivity again = Robolectric.buildActivity(ExamineFactoryDetailActivity.class, intent).setup().get();
        final ListView steps = (ListView) again.findViewById(R.id.mlv_step_in);
        ShopServer.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_step_in).getVisibility());
    }
}
