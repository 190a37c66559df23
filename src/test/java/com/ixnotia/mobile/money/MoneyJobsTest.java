/*
 * Exercises the wallet and money screens under Robolectric against a fake shop server loaded from
 * the money fixture, with user 13600000001 logged in before each test. Each test builds an
 * activity, drives it through clicks, typed text, dialogs and popups, and waits with
 * ShopServer.waitFor for toasts or loaded views. It then checks the screen and the records the
 * server stored, such as wallets, withdraw, top_up_order, zone and public_account. The balances
 * asserted follow from the fixture's starting amounts: 500 in the first wallet record and 10 in
 * the second, which belongs to 90002. fill serves the withdraw and transfer forms.
 */
package com.ixnotia.mobile.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.fragment.PaymentDetailFragment;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.AddToPublicAccountActivity;
import com.ixnotia.mobile.ui.AreaOptActivity;
import com.ixnotia.mobile.ui.DistributorManageActivity;
import com.ixnotia.mobile.ui.MoneyRewardListActivity;
import com.ixnotia.mobile.ui.MyCardActivity;
import com.ixnotia.mobile.ui.MyVouchersActivity;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.PaymentDetailsActivity;
import com.ixnotia.mobile.ui.SuitcaseActivity;
import com.ixnotia.mobile.ui.ToPublicAccountResultActivity;
import com.ixnotia.mobile.ui.TopUpActivity;
import com.ixnotia.mobile.ui.TransferStepTwoActivity;
import com.ixnotia.mobile.ui.VerifiedActivity;
import com.ixnotia.mobile.ui.VerifiedGuideActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.flow.factory.ExamineFactoryActivity;
import com.ixnotia.mobile.ui.flow.factory.ExamineFactoryDetailActivity;
import com.ixnotia.mobile.utils.PayLauncher;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Money jobs: withdraw, top up, card type, zones, distributors, factory follow-ups and reviews, wallet pay, transfer, real name. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * The rule is made afresh for each test, so additions and removals on its records stay within
     * that test.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/money/data.json");

    /**
     * Runs before every test, so each one starts logged in as the first user; tests that need user
     * 90002 log in again and wait for the user id to change.
     */
    @Before
    public void logIn() throws Exception {
        ShopServer.logIn("13600000001", "abc123");
    }

    /**
     * A null money skips the amount field, for the transfer screen whose amount comes from its
     * intent extra; the password and code are always typed before OK.
     */
    private static void fill(Activity a, String money, String pwd, String code) {
        if (money != null) {
            ShopServer.type(a, R.id.edt_money, money);
        }
        ShopServer.type(a, R.id.edt_pwd, pwd);
        ShopServer.type(a, R.id.edt_code, code);
        a.findViewById(R.id.btn_ok).performClick();
    }

    /** Withdraw opens for a user without a procedure record, checks balance, pay password and code, and takes the money off; 收支明细's 提现 tab lists it. */
    @Test
    public void withdrawChecksBalancePasswordAndCode() throws Exception {
        final SuitcaseActivity a = Robolectric.buildActivity(SuitcaseActivity.class).setup().get();
        // Two entries in the bank spinner show the user's cards have loaded.
        ShopServer.waitFor(() -> ((Spinner) a.findViewById(R.id.spinner_bank_name)).getAdapter().getCount() == 2);
        // The user has no procedure record, yet the screen stays open.
        assertFalse(a.isFinishing());
        // Sending the code asks the server to issue one; shop.server.code then reads the code
        // issued for that phone, so the test can type it.
        a.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = shop.server.code("13600000001");

        // 600 exceeds the 500 balance; pay901 is the fixture's pay password and pay999 is a wrong
        // one.
        fill(a, "600", "pay901", code);
        ShopServer.waitFor(() -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        fill(a, "200", "pay999", code);
        ShopServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code that must differ from the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        fill(a, "200", "pay901", "000000".equals(code) ? "111111" : "000000");
        ShopServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refused attempts left a withdraw record.
        assertEquals(0, shop.server.records("withdraw").size());

        fill(a, "200", "pay901", code);
        ShopServer.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shop.server.records("withdraw").size());
        // 500 - 200 = 300.
        assertEquals(300.0, shop.server.records("wallets").getJSONObject(0).getDoubleValue("amount_last"), 0.001);
        // the success window gets the withdrawal's order number
        assertEquals(shop.server.records("withdraw").getJSONObject(0).getString("orderNo"),
                shadowOf(a).getResultIntent().getStringExtra(SuitcaseActivity.orderNumberKey));
        // Opens 收支明细 directly on its withdraw tab through the EXTRA_TYPE extra.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), PaymentDetailsActivity.class).putExtra(PaymentDetailsActivity.EXTRA_TYPE, PaymentDetailsActivity.TAB_SUITCASE);
        final Activity statement = Robolectric.buildActivity(PaymentDetailsActivity.class, tab).setup().get();
        // (?s) lets .* cross lines; the row must read 提现 and an order number starting TX, one
        // line, -200.00 and the pending state 处理中.
        ShopServer.waitFor(() -> Chan.text(statement).matches("(?s).*提现TX\\d+\n[^\n]+\n-200.00\n处理中\n.*"));
    }

    /** 提现's 金额 takes what a typed amount can be: a letter is refused by the field (it threw in the amount's watcher), digits and a point go in. */
    @Test
    public void withdrawAmountRefusesALetter() throws Exception {
        SuitcaseActivity a = Robolectric.buildActivity(SuitcaseActivity.class).setup().get();
        EditText money = a.findViewById(R.id.edt_money);
        // Committing text through the input connection feeds the field the way a keyboard does, so
        // what the field accepts from typing decides the result.
        InputConnection keys = money.onCreateInputConnection(new EditorInfo());
        keys.commitText("K", 1);
        keys.commitText("125.5", 1);
        // The letter was dropped and both digits and the point were kept.
        assertEquals("125.5", money.getText().toString());
    }

    /** Top up with a bound card hands the pay SDK the order's pay string; the card type of another card comes from its number. */
    @Test
    public void topUpPaysThroughThePayString() throws Exception {
        final TopUpActivity a = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        // Two children show that both bound cards are listed.
        ShopServer.waitFor(() -> ((LinearLayout) a.findViewById(R.id.ll_bank_card_list)).getChildCount() == 2);
        a.findViewById(R.id.tv_other_bank).performClick();
        EditText card = (EditText) a.findViewById(R.id.et_bank_card_num);
        card.setText("6228481234567890");
        // Calling the focus listener by hand stands in for leaving the field, which starts the
        // card type lookup for the typed number.
        card.getOnFocusChangeListener().onFocusChange(card, false);
        ShopServer.waitFor(() -> "农业银行-储蓄卡".equals(((TextView) a.findViewById(R.id.tv_other_bankcard_info)).getText().toString()));
        // A second click on the same view, then a click on the second listed card, leaves the test
        // paying with the bound card 6228480003334444, which the order then carries.
        a.findViewById(R.id.tv_other_bank).performClick();
        ((LinearLayout) a.findViewById(R.id.ll_bank_card_list)).getChildAt(1).performClick();

        ShopServer.type(a, R.id.et_top_up_value, "88");
        // The accepted flag makes the pay step succeed; finally resets this static flag so a
        // failing wait cannot leave it set for later tests.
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
        // The order number is made by the app or server, so the test only checks that it is not
        // empty.
        assertTrue(order.getString("no_order").length() > 0);
        // the accepted payment reaches the wallet
        assertEquals(588.0, shop.server.records("wallets").getJSONObject(0).getDoubleValue("amount_last"), 0.001);
    }

    /** Top up with another card: a number the check calls a credit card is not ordered; corrected in the field, the debit card is. */
    @Test
    public void topUpOrdersNoCreditCard() throws Exception {
        final TopUpActivity a = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        ShopServer.waitFor(() -> ((LinearLayout) a.findViewById(R.id.ll_bank_card_list)).getChildCount() == 2);
        a.findViewById(R.id.tv_other_bank).performClick();
        EditText card = (EditText) a.findViewById(R.id.et_bank_card_num);
        card.setText("6259651234567890");
        card.getOnFocusChangeListener().onFocusChange(card, false);
        // This number is answered with the no-credit-card text instead of a bank name.
        ShopServer.waitFor(() -> a.getString(R.string.no_provide_credit_card).equals(((TextView) a.findViewById(R.id.tv_other_bankcard_info)).getText().toString()));
        // The other-card form also needs the holder's name and id card number before it orders.
        ShopServer.type(a, R.id.et_real_name, "王五");
        ShopServer.type(a, R.id.et_id_card, "110101199001011234");
        ShopServer.type(a, R.id.et_top_up_value, "88");
        // The first click, with the credit card number, must create no order; after the number is
        // corrected the second click does, so exactly one order exists and it has the debit
        // number.
        a.findViewById(R.id.btn_go_payment).performClick();
        card.setText("6228481234567890");
        a.findViewById(R.id.btn_go_payment).performClick();
        ShopServer.waitFor(() -> shop.server.records("top_up_order").toString().contains("6228481234567890"));
        assertEquals(1, shop.server.records("top_up_order").size());
        assertEquals("6228481234567890", shop.server.records("top_up_order").getJSONObject(0).getString("CardId"));
    }

    /** Unbinding a card with the pay password removes it where cards live, and from the list. */
    @Test
    public void unbindingACardRemovesIt() throws Exception {
        final MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 2);
        // getView builds a fresh row from the adapter to reach its unbind button without a layout
        // pass.
        list.getAdapter().getView(0, null, list).findViewById(R.id.unbind_bank_card).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.edt_card_number)).setText("pay901");
        popup.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // Of the fixture's two cards, the one left is 6228480003334444, so row 0 was the other
        // card.
        assertEquals(1, shop.server.records("bank_cards").size());
        assertEquals("6228480003334444", shop.server.records("bank_cards").getJSONObject(0).getString("cardId"));
    }

    /** A new zone is saved as the user's, with its name, and the list of the user's zones (weiId as the shop page passes it) shows it; a zone can be deleted. */
    @Test
    public void newZoneShowsInTheList() throws Exception {
        // EXTRA_WEI_ID carries the shop id 90001 the way the shop page passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaOptActivity.class).putExtra(AreaOptActivity.EXTRA_WEI_ID, 90001);
        final AreaOptActivity a = Robolectric.buildActivity(AreaOptActivity.class, intent).setup().get();
        a.findViewById(R.id.area_new).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // contentEdit is the dialog's text field, set directly.
        dialog.contentEdit.setText("西区");
        dialog.findViewById(R.id.ok).performClick();
        // The fixture holds one zone, so the new zone is the second record.
        ShopServer.waitFor(() -> shop.server.records("zone").size() == 2);
        JSONObject zone = shop.server.records("zone").getJSONObject(1);
        assertEquals("西区", zone.getString("name"));
        assertEquals(90001, zone.getIntValue("weiId"));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.area_rv);
        ShopServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Creating and binding row 0 by hand reads its name without laying out; 东区 is the
        // fixture's zone and is listed first.
        android.support.v7.widget.RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 0);
        assertEquals("东区", ((TextView) row.itemView.findViewById(R.id.select_class)).getText().toString());
        // Layout gives the RecyclerView child views to click; tapping the first selects 东区, which
        // delete then removes after its confirm dialog, leaving only 西区.
        com.ixnotia.mobile.shop.ShopViews.layout(a);
        rv.getChildAt(0).performClick();
        a.findViewById(R.id.area_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShopServer.waitFor(() -> shop.server.records("zone").size() == 1 && rv.getAdapter().getItemCount() == 1);
        assertEquals("西区", shop.server.records("zone").getJSONObject(0).getString("name"));
    }

    /** Select mode: the zone the user taps stays the choice when the row the server marked is scrolled into view later. */
    @Test
    public void tappedZoneStaysChosenWhenTheMarkedRowScrollsIn() throws Exception {
        // Adds zones 800 to 899 for shop 90001; only 区99 (zone 899) has isSelected 1, so with the
        // fixture zone the list has 101 rows and the marked row sits far below the first screen.
        for (int i = 0; i < 100; i++) {
            shop.server.records("zone").add(JSONObject.parseObject("{\"weiId\":90001,\"zoneId\":" + (800 + i) + ",\"name\":\"区" + i + "\",\"count\":0,\"isSelected\":" + (i == 99 ? 1 : 0) + "}"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaOptActivity.class)
                .putExtra(AreaOptActivity.EXTRA_WEI_ID, 90001).putExtra(AreaOptActivity.EXTRA_AREA_MODE, AreaOptActivity.MODE_SELECT);
        final AreaOptActivity a = Robolectric.buildActivity(AreaOptActivity.class, intent).setup().get();
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.area_rv);
        ShopServer.waitFor(() -> rv.getAdapter().getItemCount() == 101);
        com.ixnotia.mobile.shop.ShopViews.layout(a);
        // The first row is tapped before the marked row at position 100 is scrolled in and bound;
        // the result must still be 701, the tapped row's zone, not 899.
        rv.getChildAt(0).performClick();
        rv.scrollToPosition(100);
        com.ixnotia.mobile.shop.ShopViews.layout(a);
        a.findViewById(R.id.area_ok).performClick();
        assertEquals(701, shadowOf(a).getResultIntent().getIntExtra(AreaOptActivity.EXTRA_AREA_MODE, 0));
    }

    /** The zones link opens the manage mode without an id: it lists the user's zones and shows a new one. */
    @Test
    public void zonesFromTheLinkAreTheUsers() throws Exception {
        // The link goes through SchemeDispatcherActivity; awaitStart returns the intent it started
        // for AreaOptActivity, so the screen gets only what the link gives, with no shop id.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("okwp://com.ixnotia.mobile/getareas"));
        link.setClass(RuntimeEnvironment.getApplication(), com.ixnotia.mobile.callback.SchemeDispatcherActivity.class);
        Robolectric.buildActivity(com.ixnotia.mobile.callback.SchemeDispatcherActivity.class, link).setup();
        final AreaOptActivity a = Robolectric.buildActivity(AreaOptActivity.class, ShopServer.awaitStart(AreaOptActivity.class)).setup().get();
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.area_rv);
        ShopServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        a.findViewById(R.id.area_new).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).contentEdit.setText("北区");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShopServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Without an id in the intent, the new zone still carries the logged-in user's 90001.
        assertEquals(90001, shop.server.records("zone").getJSONObject(1).getIntValue("weiId"));
    }

    /** The distributor list shows the user's downstream shops. */
    @Test
    public void distributorsListTheUsersDownstreamShops() throws Exception {
        final DistributorManageActivity a = Robolectric.buildActivity(DistributorManageActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_distributor);
        // The fixture has one downstream shop, whose name and city the row shows.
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
        // With no follow-ups yet, the follow-up section is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_step_in).getVisibility());
        // Answers the three yes checks, picks class A and writes a note before passing.
        a.findViewById(R.id.rb_price_yes).performClick();
        a.findViewById(R.id.rb_money_yes).performClick();
        a.findViewById(R.id.rb_send_yes).performClick();
        a.findViewById(R.id.rb_class_a).performClick();
        ShopServer.type(a, R.id.et_ps_info, "下周去看样品");
        a.findViewById(R.id.btn_pass).performClick();
        ShopServer.waitFor(a::isFinishing);

        // Reopening with the same intent reloads from the server; the row reads a date, the class,
        // the three answered checks and the note on three lines.
        final ExamineFactoryDetailActivity again = Robolectric.buildActivity(ExamineFactoryDetailActivity.class, intent).setup().get();
        final ListView steps = (ListView) again.findViewById(R.id.mlv_step_in);
        ShopServer.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_step_in).getVisibility());
        String row = ((TextView) steps.getAdapter().getView(0, null, steps)).getText().toString();
        assertTrue(row, row.matches("\\d{4}-\\d\\d-\\d\\d.* A级供应商 \n已电话联系 已沟通保证金 已发送材料\n下周去看样品"));
    }

    /** A review marks the factory's row and its application; the list's filter keeps only rows in that state. */
    @Test
    public void reviewedFactoryLeavesTheUnreviewedRows() throws Exception {
        final ExamineFactoryActivity list = Robolectric.buildActivity(ExamineFactoryActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_content);
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 2);
        // Calling onItemSelected directly with position 3 applies the list's state filter; before
        // the review one of the two fixture rows is in that state.
        list.onItemSelected(null, null, 3, 0, "");
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamineFactoryDetailActivity.class)
                .putExtra(ExamineFactoryDetailActivity.EXTRA_DATA, 90011L).putExtra(ExamineFactoryDetailActivity.EXTRA_TYPE, 0);
        final ExamineFactoryDetailActivity a = Robolectric.buildActivity(ExamineFactoryDetailActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> "钱塘纸业".equals(((TextView) a.findViewById(R.id.tv_company_name)).getText().toString()));
        for (int id : new int[] {R.id.rb_price_yes, R.id.rb_money_yes, R.id.rb_send_yes, R.id.rb_class_b}) {
            a.findViewById(id).performClick();
        }
        ShopServer.type(a, R.id.et_ps_info, "资料齐全");
        a.findViewById(R.id.btn_pass).performClick();
        ShopServer.waitFor(a::isFinishing);
        // The review writes status 3 to the factory record and flowStatu 3 into the application's
        // yunSupFlow.
        assertEquals("3", shop.server.records("factory").getJSONObject(0).getString("status"));
        assertEquals(3, shop.server.records("apply_status").getJSONObject(0).getJSONObject("yunSupFlow").getIntValue("flowStatu"));

        // Selecting the same filter again reloads it; now both rows pass, the reviewed one listed
        // first as 已通过.
        list.onItemSelected(null, null, 3, 0, "");
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 2);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("已通过", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    /** Paying 全选's rewards from the wallet takes the unpaid ones' sum off the balance and marks them and their month paid; the list comes back empty. */
    @Test
    public void walletPaysThePickedRewards() throws Exception {
        // the header shows to one with an unpaid agent
        shop.server.records("downstream_agent").add(JSONObject.parseObject("{\"merchantWeiId\":90001,\"isPayReward\":0,\"status\":1}"));
        final Activity a = Robolectric.buildActivity(MoneyRewardListActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.paid_message_expandablelistview);
        // The rewards are grouped by month; the fixture's unpaid rewards fall in one month group.
        ShopServer.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // the header: how many rows are still unpaid, and their sum, each with its word; a row: its shop, 奖励： and its amount
        ShopServer.waitFor(() -> Chan.text(a).contains("未支付笔数：\n2\n未支付金额：\n25.5\n关闭提示\n1月\n甲店\n奖励：\n20.0\n"));
        // 全选 also sends the month's paid row (7.0), which is not charged again
        a.findViewById(R.id.platform_notpaid_all).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        // Pay starts PayActivity; the test builds it from that started intent.
        Intent pay = ShopServer.awaitStart(PayActivity.class);
        final PayActivity page = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // 25.50 is the two unpaid rows, 20.0 plus 5.5, without the already paid 7.0.
        ShopServer.waitFor(() -> "25.50".contentEquals(((TextView) page.findViewById(R.id.tv_order_total_money)).getText())
                && "30".contentEquals(((TextView) page.findViewById(R.id.tv_num)).getText()));
        // the wallet covers it: no 其余部分 row and no coin row
        assertEquals(View.GONE, page.findViewById(R.id.ll_other_payway_show_info).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_use_ixnotia_coin).getVisibility());
        // Paying opens a password popup rather than a dialog, so it is read from the latest popup
        // window.
        page.findViewById(R.id.btn_pay).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.edt_pwd)).setText("pay901");
        dialog.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // 500 - 25.5 = 474.5, so the paid 7.0 row sent by 全选 was not charged again.
        assertEquals(474.5, shop.server.records("wallets").getJSONObject(0).getDoubleValue("amount_last"), 0.001);
        // The month group and its second row are marked paid, while the downstream store keeps its
        // unpaid flag 0.
        JSONObject month = shop.server.records("reward_group").getJSONObject(0);
        assertEquals(1, month.getIntValue("isPayReward"));
        assertEquals(1, month.getJSONArray("list").getJSONObject(1).getIntValue("isPayReward"));
        assertEquals(0, shop.server.records("downstream_store").getJSONObject(0).getIntValue("isPayReward"));
        // Back on the list, the reload is empty: the empty text shows and the list redraws with no rows.
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
        ShopServer.waitFor(() -> a.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE && list.getExpandableListAdapter().getGroupCount() == 0);
        // Once nothing is unpaid, the totals read 0.0 and 0.
        assertEquals("0.0 0", ((TextView) a.findViewById(R.id.tv_reward_money)).getText() + " " + ((TextView) a.findViewById(R.id.tv_reward_num)).getText());
        com.ixnotia.mobile.shop.ShopViews.layout(a);
        assertEquals(0, list.getChildCount());
    }

    /** A transfer checks the pay password, then the amount leaves the payer's wallet and reaches the payee's. */
    @Test
    public void transferMovesTheAmountBetweenWallets() throws Exception {
        // Payee 90002 and the amount 66.6 come in extras, so fill is given null for money.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferStepTwoActivity.class)
                .putExtra(TransferStepTwoActivity.EXTRA_WEI_NO, "90002").putExtra(TransferStepTwoActivity.EXTRA_MONEY_AMOUNT, 66.6);
        final Activity a = Robolectric.buildActivity(TransferStepTwoActivity.class, intent).setup().get();
        a.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        fill(a, null, "pay999", shop.server.code("13600000001"));
        ShopServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong password left no transfer record.
        assertEquals(0, shop.server.records("wallet_transfer").size());
        fill(a, null, "pay901", shop.server.code("13600000001"));
        ShopServer.waitFor(a::isFinishing);
        assertEquals(shop.server.records("wallet_transfer").getJSONObject(0).getString("orderNo"),
                shadowOf(a).getResultIntent().getStringExtra(TransferStepTwoActivity.EXTRA_ORDER_NUMBER));
        // 500 - 66.6 = 433.4 for the payer and 10 + 66.6 = 76.6 for the payee.
        assertEquals(433.4, shop.server.records("wallets").getJSONObject(0).getDoubleValue("amount_last"), 0.001);
        assertEquals(76.6, shop.server.records("wallets").getJSONObject(1).getDoubleValue("amount_last"), 0.001);
    }

    /** A transfer to a 微店号 that is no user is refused, nothing taken; one to a user without a wallet record starts his wallet, with its 收支明细 row. */
    @Test
    public void transferReachesAPayeeWithoutAWallet() throws Exception {
        // Removes the second wallet record, 90002's, so the payee has none.
        shop.server.records("wallets").remove(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferStepTwoActivity.class)
                .putExtra(TransferStepTwoActivity.EXTRA_WEI_NO, "90009").putExtra(TransferStepTwoActivity.EXTRA_MONEY_AMOUNT, 66.6);
        final Activity nobody = Robolectric.buildActivity(TransferStepTwoActivity.class, intent).setup().get();
        nobody.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        fill(nobody, null, "pay901", shop.server.code("13600000001"));
        // 90009 is no user, so the server refuses it.
        ShopServer.waitFor(() -> "微店号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shop.server.records("wallet_transfer").size());
        // The balance is still the full 500.
        assertEquals(500.0, shop.server.records("wallets").getJSONObject(0).getDoubleValue("amount_last"), 0.001);

        // Reuses the intent with the payee changed to 90002; the code issued for the first screen
        // is typed again without a new send.
        final Activity a = Robolectric.buildActivity(TransferStepTwoActivity.class, intent.putExtra(TransferStepTwoActivity.EXTRA_WEI_NO, "90002")).setup().get();
        fill(a, null, "pay901", shop.server.code("13600000001"));
        ShopServer.waitFor(a::isFinishing);
        // The new wallet starts at exactly the transferred 66.6.
        assertEquals(66.6, shop.server.records("wallets").getJSONObject(1).getDoubleValue("amount_last"), 0.001);
        // Waiting on the user id makes sure the statement loads 90002's rows; +66.60 and 余额66.60
        // show the row and a balance equal to the transfer.
        ShopServer.logIn("13600000002", "abc123");
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser().getUserId() == 90002);
        final Activity statement = Robolectric.buildActivity(PaymentDetailsActivity.class).setup().get();
        ShopServer.waitFor(() -> Chan.text(statement).contains("+66.60") && Chan.text(statement).contains("余额66.60"));
    }

    /** 收支明细 first loaded with no rows shows its empty text; a row kept meanwhile shows on the next pull to refresh. */
    @Test
    public void statementShowsRowsAfterAnEmptyLoad() throws Exception {
        final PaymentDetailsActivity statement = Robolectric.buildActivity(PaymentDetailsActivity.class).setup().get();
        // The fragment is found among the activity's fragments, since the screen does not expose
        // it.
        final PaymentDetailFragment rows = (PaymentDetailFragment) statement.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PaymentDetailFragment).findFirst().get();
        ShopServer.waitFor(() -> rows.getView().findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        // The record added for 90001 holds one row numbered 转账ZZ1.
        shop.server.records("wallet_payment").add(JSONObject.parseObject("{\"weiId\":90001,\"itype\":1001,\"isNew\":1,\"monthName\":\"本月\","
                + "\"list\":[{\"amount\":\"+8.00\",\"colorValue\":\"#ff0000\",\"dateName\":\"01-02 10:00\",\"dateStr\":\"20270102100000\",\"img\":\"\",\"orderNo\":\"转账ZZ1\",\"restAmountName\":\"余额408.00\"}]}"));
        // onRefresh is called directly, as a pull to refresh would call it.
        rows.onRefresh();
        ShopServer.waitFor(() -> Chan.text(statement).contains("转账ZZ1"));
    }

    /** A user without a wallet record: the wallet reads zeros, 提现 asks for the real-name check, and 消费券 opens at 0.00. */
    @Test
    public void walletWithoutARecordReadsZero() throws Exception {
        // Removes 90001's wallet record.
        shop.server.records("wallets").remove(0);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShopServer.waitFor(() -> "0".contentEquals(((TextView) wallet.findViewById(R.id.tv_overage)).getText())
                && "0.00".contentEquals(((TextView) wallet.findViewById(R.id.cash_coupon_overage)).getText()));
        // With no record, 提现 shows a ConfirmDialog asking for the real-name check.
        wallet.findViewById(R.id.btn_suitcase).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        wallet.findViewById(R.id.ll_cash_coupon_overage).performClick();
        // Tapping the coupon row starts MyVouchersActivity; the test builds it from that started
        // intent.
        Activity coupons = Robolectric.buildActivity(MyVouchersActivity.class, ShopServer.awaitStart(MyVouchersActivity.class)).setup().get();
        ShopServer.waitFor(() -> "0.00".contentEquals(((TextView) coupons.findViewById(R.id.my_cash_coupon_money)).getText()));
    }

    /** Resubmitting a refused real-name check puts the wallet under review, which its row then opens. */
    @Test
    public void realNameResubmitPutsTheWalletUnderReview() throws Exception {
        ShopServer.logIn("13600000002", "abc123");
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser().getUserId() == 90002);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShopServer.waitFor(() -> "10".equals(((TextView) wallet.findViewById(R.id.tv_overage)).getText().toString()));
        wallet.findViewById(R.id.tr_authentication).performClick();
        Intent guide = ShopServer.awaitStart(VerifiedGuideActivity.class);
        // The refused check opens the guide in its fail state.
        assertEquals(VerifiedGuideActivity.STATE_FAIL, guide.getIntExtra(VerifiedGuideActivity.EXTRA_VERIFIED, 0));
        // Modify opens the form, and submitting it starts the guide again, now in the verifying
        // state.
        Robolectric.buildActivity(VerifiedGuideActivity.class, guide).setup().get().findViewById(R.id.verified_info_modify).performClick();
        Activity form = Robolectric.buildActivity(VerifiedActivity.class, ShopServer.awaitStart(VerifiedActivity.class)).setup().get();
        form.findViewById(R.id.verified_info_submit).performClick();
        assertEquals(VerifiedGuideActivity.STATE_VERIFYING,
                ShopServer.awaitStart(VerifiedGuideActivity.class).getIntExtra(VerifiedGuideActivity.EXTRA_VERIFIED, 0));
        // The resubmission set isVerified to 1 on 90002's wallet record.
        assertEquals(1, shop.server.records("wallets").getJSONObject(1).getIntValue("isVerified"));

        // A fresh wallet screen reads the new state, so its row opens the guide in the verifying
        // state too.
        WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShopServer.waitFor(() -> "10".equals(((TextView) again.findViewById(R.id.tv_overage)).getText().toString()));
        again.findViewById(R.id.tr_authentication).performClick();
        assertEquals(VerifiedGuideActivity.STATE_VERIFYING,
                ShopServer.awaitStart(VerifiedGuideActivity.class).getIntExtra(VerifiedGuideActivity.EXTRA_VERIFIED, 0));
    }

    /** A supplier's 对公账户 submission is his one record: the result screen shows it under review with each value named, the form reopens filled, and a second 提交 changes that record. */
    @Test
    public void publicAccountComesBackAndResubmitChangesIt() throws Exception {
        // Region records for the two codes let the saved address come back as 山东省,烟台市.
        shop.server.records("address_all").add(JSONObject.parseObject("{\"regionalList\":[{\"code\":370000,\"name\":\"山东省\",\"parent\":1},"
                + "{\"code\":370600,\"name\":\"烟台市\",\"parent\":370000}]}"));
        // identityType 3 is set on 90001 before logging in again, so the logged-in user carries it
        // and the 对公账户 row shows.
        shop.user("userId", "90001").put("identityType", 3);
        ShopServer.logIn("13600000001", "abc123");
        // Two passes: the first fills and submits a new record ending 2222; the second finds the
        // form filled from that record, changes only the account and submits again.
        for (String account : new String[] {"6222000011112222", "6222000033334444"}) {
            WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
            ShopServer.waitFor(() -> "500".contentEquals(((TextView) wallet.findViewById(R.id.tv_overage)).getText()));
            assertEquals(View.VISIBLE, wallet.findViewById(R.id.tr_public_account).getVisibility());
            wallet.findViewById(R.id.tr_public_account).performClick();
            Activity form = Robolectric.buildActivity(AddToPublicAccountActivity.class, ShopServer.awaitStart(AddToPublicAccountActivity.class)).setup().get();
            if (account.endsWith("4444")) {
                ShopServer.waitFor(() -> "钱记商行有限公司".contentEquals(((TextView) form.findViewById(R.id.edit_company_name)).getText()));
                assertEquals("山东省,烟台市", ((TextView) form.findViewById(R.id.tv_bank_address)).getText().toString());
            } else {
                ShopServer.type(form, R.id.edit_company_name, "钱记商行有限公司");
                ShopServer.type(form, R.id.edit_bank, "中国银行");
                ShopServer.type(form, R.id.edit_bank_branch, "烟台分行");
                // Clicking the region row starts a picker; Chan.next gives its intent, and
                // receiveResult returns the two chosen areas as if picked.
                form.findViewById(R.id.ll_bank_address).performClick();
                ArrayList<AllAddressModel> area = new ArrayList<>(Arrays.asList(Chan.area(370000, "山东省"), Chan.area(370600, "烟台市")));
                shadowOf(form).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", area));
            }
            ShopServer.type(form, R.id.edit_bank_account, account);
            form.findViewById(R.id.btn_submit).performClick();
            Activity result = Robolectric.buildActivity(ToPublicAccountResultActivity.class, ShopServer.awaitStart(ToPublicAccountResultActivity.class)).setup().get();
            // replaceFirst drops everything before 开户名称, so the comparison starts at the named
            // values.
            ShopServer.waitFor(() -> Chan.text(result).contains("审核中"));
            assertEquals("开户名称\n钱记商行有限公司\n开户银行\n中国银行\n开户支行\n烟台分行\n银行账号\n" + account + "\n开户地区\n山东省 烟台市 \n审核中\n",
                    Chan.text(result).replaceFirst("(?s)^.*?(?=开户名称)", ""));
            // Still one record after the second pass: the resubmission changed the existing
            // record.
            assertEquals(1, shop.server.records("public_account").size());
            assertEquals(90001, shop.server.records("public_account").getJSONObject(0).getIntValue("weiId"));
        }
    }
}
