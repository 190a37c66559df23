/*
 * Exercises the deposit (保证金) flows for several fixture users: listing deposits from the wallet,
 * withdrawing one to a bank card, cancelling a withdrawal in review, paying an unpaid deposit, and
 * the rules that block each step. Screens are not launched by the system. Each test reads the
 * intent the previous screen started through Chan, asserts its target and extras, and builds that
 * activity itself with Robolectric, then polls with ShopServer.waitFor until the fixture server's
 * data shows. margins, shownDialog and bankCards wrap the common entries: the deposit list, the
 * latest dialog holding a given view, and the two-card account picker. Results are checked both on
 * screen and in the server's cash_fund_state and wallets records.
 */
package com.ixnotia.mobile.roles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierDetailActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierPassedActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.SupplierEnterActivity;
import com.ixnotia.mobile.ui.flow.VerifierApplicationSubmitSuccessActivity;
import com.ixnotia.mobile.ui.flow.WholeSalePayActivity;
import com.ixnotia.mobile.ui.refund.CashFundActivity;
import com.ixnotia.mobile.ui.refund.CheckBankAccount;
import com.ixnotia.mobile.ui.refund.ExamineCashFundStateActivity;
import com.ixnotia.mobile.ui.refund.MyBailAcitivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Deposits (WalletActivity "我的保证金" -> MyBailAcitivity -> withdraw / cancel a withdrawal). */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {
    @Rule
    public ShopServer shop = new ShopServer(Roles.DATA);

    /**
     * Goes through the wallet's 我的保证金 row rather than opening MyBailAcitivity directly, so it also
     * checks that the row starts that screen. Each call builds fresh activities, which is how
     * tests re-read the list after a change. Returns once the adapter has at least one row.
     */
    private static ListView margins() throws Exception {
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        wallet.findViewById(R.id.tr_mybail).performClick();
        Intent bail = Chan.next();
        assertEquals(MyBailAcitivity.class.getName(), bail.getComponent().getClassName());
        final ListView list = Robolectric.buildActivity(MyBailAcitivity.class, bail).setup().get().findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * The dialogs here differ only in their views, so the id picks which one is awaited: cb_check
     * marks the withdrawal agreement, tv_detail the result notice, and tv_sure any dialog with a
     * confirm button. Returns the latest dialog once it is showing and holds that view.
     */
    private static Dialog shownDialog(int id) throws Exception {
        ShopServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paidDepositIsWithdrawnToACard() throws Exception {
        HomeLogin.login("30001", "123456");
        ListView list = margins();
        // For this user, row 0 shows its amount, a paid deposit; unpaid rows read 去缴纳 instead, as
        // later tests show.
        assertEquals("500元", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_margin_money)).getText().toString());
        Roles.tap(list, 0);
        Intent cash = Chan.next();
        assertEquals(CashFundActivity.class.getName(), cash.getComponent().getClassName());
        Activity fund = Robolectric.buildActivity(CashFundActivity.class, cash).setup().get();
        assertEquals("\uffe5500", ((TextView) fund.findViewById(R.id.tv_money)).getText().toString());
        fund.findViewById(R.id.btn_draw).performClick();
        Dialog agreement = shownDialog(R.id.cb_check);
        assertEquals("提取后工厂号身份将被取消\n", ((TextView) agreement.findViewById(R.id.tv_detail)).getText().toString());
        agreement.findViewById(R.id.tv_sure).performClick();
        // With cb_check unticked, the confirm tap starts no screen; the same tap after ticking
        // opens the account check.
        assertNull(Chan.next()); // not agreed yet
        ((CheckBox) agreement.findViewById(R.id.cb_check)).setChecked(true);
        agreement.findViewById(R.id.tv_sure).performClick();
        Intent check = Chan.next();
        assertEquals(CheckBankAccount.class.getName(), check.getComponent().getClassName());
        // CheckBankAccount is opened here with EXTRA_TYPE 1; bankCards builds the same extra to
        // reach the picker directly.
        assertEquals(1, check.getIntExtra(CheckBankAccount.EXTRA_TYPE, 0));

        final Activity bank = Robolectric.buildActivity(CheckBankAccount.class, check).setup().get();
        final ListView cards = bank.findViewById(R.id.mlv_content);
        ShopServer.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        // Each row the adapter builds is itself a CheckBox labelled with the bank name and card
        // tail, and ticking it is how a card is picked.
        CheckBox first = (CheckBox) cards.getAdapter().getView(0, null, cards);
        assertEquals("工商银行 尾号：7788", first.getText().toString());
        first.setChecked(true);
        bank.findViewById(R.id.btn_submit).performClick();
        // The picker finishing itself is the signal that submit was accepted, so it is awaited
        // before the toast is read.
        ShopServer.waitFor(bank::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // The fixture holds two cash_fund_state records, as the size checks of 2 below show, so
        // the new request sits at index 2, the third record.
        JSONObject saved = shop.server.records("cash_fund_state").getJSONObject(2);
        assertEquals("1", saved.getString("type"));
        assertEquals("1", saved.getString("isPublic"));
        assertEquals("C-7788", saved.getString("bankNo"));
        assertEquals(30001, saved.getIntValue("weiId"));
    }

    @Test
    public void withdrawalInReviewIsCancelled() throws Exception {
        HomeLogin.login("30001", "123456");
        ListView list = margins();
        Roles.tap(list, 1);
        Intent state = Chan.next();
        assertEquals(ExamineCashFundStateActivity.class.getName(), state.getComponent().getClassName());
        final Activity page = Robolectric.buildActivity(ExamineCashFundStateActivity.class, state).setup().get();
        // The status text comes from the server, so the page is polled until it reads 审核中 before
        // the account and button are checked.
        ShopServer.waitFor(() -> "保证金提取申请审核中".equals(((TextView) page.findViewById(R.id.tv_content)).getText().toString()));
        assertEquals("提款账户：工商银行 尾号7788", ((TextView) page.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("取消申请", ((TextView) page.findViewById(R.id.btn_click)).getText().toString());
        page.findViewById(R.id.btn_click).performClick();
        Dialog done = shownDialog(R.id.tv_detail);
        // Cancelling leaves one of the fixture's two cash_fund_state records.
        ShopServer.waitFor(() -> shop.server.records("cash_fund_state").size() == 1);
        assertEquals("申请已取消，供应商身份已恢复", ((TextView) done.findViewById(R.id.tv_detail)).getText().toString());
        done.findViewById(R.id.tv_sure).performClick();
        // Confirming the result dialog finishes the state page.
        assertTrue(page.isFinishing());
    }

    /** 选择账户 for a withdrawal (CheckBankAccount, type 1), once both cards are listed. */
    private static Activity bankCards() throws Exception {
        // Opened directly with type 1, as the withdrawal agreement opens it, so the account rules
        // can be tested without the dialog steps.
        Intent c = new Intent(RuntimeEnvironment.getApplication(), CheckBankAccount.class).putExtra(CheckBankAccount.EXTRA_TYPE, 1);
        Activity bank = Robolectric.buildActivity(CheckBankAccount.class, c).setup().get();
        ListView cards = bank.findViewById(R.id.mlv_content);
        ShopServer.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        return bank;
    }

    /** A withdrawal request is in review where 我的保证金 and its state page read it; its 取消申请 gives the deposit back. */
    @Test
    public void withdrawalRequestIsInReviewUntilCancelled() throws Exception {
        HomeLogin.login("30001", "123456");
        Activity bank = bankCards();
        final ListView cards = bank.findViewById(R.id.mlv_content);
        ((CheckBox) cards.getAdapter().getView(0, null, cards)).setChecked(true);
        // This submit files a real request, which is why the deposit list then reads 申请提取中 instead
        // of an amount.
        bank.findViewById(R.id.btn_submit).performClick();
        ShopServer.waitFor(bank::isFinishing);
        ListView list = margins();
        assertEquals("申请提取中", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_margin_money)).getText().toString());
        Roles.tap(list, 0);
        final Activity page = Robolectric.buildActivity(ExamineCashFundStateActivity.class, Chan.next()).setup().get();
        ShopServer.waitFor(() -> "保证金提取申请审核中".equals(((TextView) page.findViewById(R.id.tv_content)).getText().toString()));
        assertEquals("\uffe5500 提款账户：工商银行 尾号7788", ((TextView) page.findViewById(R.id.tv_money)).getText() + " "
                + ((TextView) page.findViewById(R.id.tv_account)).getText());
        page.findViewById(R.id.btn_click).performClick();
        // Confirming the cancel returns the deposit, so a freshly built list shows 500元 again.
        shownDialog(R.id.tv_detail).findViewById(R.id.tv_sure).performClick();
        ListView after = margins();
        assertEquals("500元", ((TextView) after.getAdapter().getView(0, null, after).findViewById(R.id.tv_margin_money)).getText().toString());
    }

    @Test
    public void unpaidServicePointDepositOpensItsPayment() throws Exception {
        HomeLogin.login("30007", "123456");
        ListView list = margins();
        assertEquals("去缴纳", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_margin_money)).getText().toString());
        Roles.tap(list, 0);
        Intent pay = Chan.awaitNext();
        assertEquals(VerifierApplicationSubmitSuccessActivity.class.getName(), pay.getComponent().getClassName());
        // EXTRA_STATE 1 is the same value feePageWithoutItsPayOrderCloses builds by hand to reach
        // this page.
        assertEquals(1, pay.getIntExtra(VerifierApplicationSubmitSuccessActivity.EXTRA_STATE, 0));
        final Activity fee = Robolectric.buildActivity(VerifierApplicationSubmitSuccessActivity.class, pay).setup().get();
        // The null check lets the poll run before tv_money exists instead of throwing, and the
        // wait ends once it shows 2000.
        ShopServer.waitFor(() -> fee.findViewById(R.id.tv_money) != null
                && "2000".equals(((TextView) fee.findViewById(R.id.tv_money)).getText().toString()));
    }

    /** The fee's pay page whose pay order the server cannot give (a user with none) shows the error and closes, not left blank. */
    @Test
    public void feePageWithoutItsPayOrderCloses() throws Exception {
        HomeLogin.login("30001", "123456");
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), VerifierApplicationSubmitSuccessActivity.class)
                .putExtra(VerifierApplicationSubmitSuccessActivity.EXTRA_STATE, 1);
        Activity fee = Robolectric.buildActivity(VerifierApplicationSubmitSuccessActivity.class, pay).setup().get();
        // The page is checked as finishing only after the server's 记录不存在 toast has shown.
        ShopServer.waitFor(() -> ShadowToast.showedToast("记录不存在"));
        assertTrue(fee.isFinishing());
    }

    /** A withdrawn service-point deposit's 重新申请 asks its fee's pay order again, and the pay screen opens on it. */
    @Test
    public void withdrawnServicePointAppliesAgainToPay() throws Exception {
        HomeLogin.login("30007", "123456");
        // With EXTRA_TYPE 4, the page's button must come to read 重新申请成为供应商 before it is tapped.
        Intent state = new Intent(RuntimeEnvironment.getApplication(), ExamineCashFundStateActivity.class).putExtra(ExamineCashFundStateActivity.EXTRA_TYPE, 4);
        final Activity page = Robolectric.buildActivity(ExamineCashFundStateActivity.class, state).setup().get();
        ShopServer.waitFor(() -> "重新申请成为供应商".equals(((TextView) page.findViewById(R.id.btn_click)).getText().toString()));
        page.findViewById(R.id.btn_click).performClick();
        Intent again = Chan.awaitNext();
        // The re-application reaches the fee page through extraType rather than EXTRA_STATE, and
        // it is also set to 1.
        assertEquals(1, again.getIntExtra(VerifierApplicationSubmitSuccessActivity.extraType, 0));
        final Activity fee = Robolectric.buildActivity(VerifierApplicationSubmitSuccessActivity.class, again).setup().get();
        ShopServer.waitFor(() -> fee.findViewById(R.id.tv_money) != null
                && "2000".equals(((TextView) fee.findViewById(R.id.tv_money)).getText().toString()));
    }

    /** A wholesale deposit paid from the wallet is marked paid: the list shows its amount instead of 去缴纳, and 批发号 reads entered. */
    @Test
    public void depositPaidFromTheWalletShowsPaid() throws Exception {
        HomeLogin.login("30004", "123456");
        ListView list = margins();
        assertEquals("去缴纳", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_margin_money)).getText().toString());
        Roles.tap(list, 0);
        Activity wholesale = Robolectric.buildActivity(WholeSalePayActivity.class, Chan.awaitNext()).setup().get();
        wholesale.findViewById(R.id.btn_pay).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, Chan.awaitNext()).setup().get();
        // Paying proceeds only after the pay screen has switched to the wallet. The password popup
        // that pay opens is then read as the latest PopupWindow.
        ShopServer.waitFor(pay::isWalletUsed);
        pay.findViewById(R.id.btn_pay).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) window.getContentView().findViewById(R.id.edt_pwd)).setText("abc123");
        window.getContentView().findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(pay::isFinishing);
        // A double compare needs a tolerance, and 0.001 is far below a cent.
        assertEquals(7850.0, shop.server.records("wallets").getJSONObject(1).getDoubleValue("amount_last"), 0.001);
        ListView after = margins();
        // A freshly built list shows the paid amount, 150元, in place of 去缴纳.
        assertEquals("150元", ((TextView) after.getAdapter().getView(0, null, after).findViewById(R.id.tv_margin_money)).getText().toString());
        // MineFragment's "supplier_in" runs SupplierApplyFlow; its enter screen's 批发号 button
        new SupplierApplyFlow(Robolectric.buildActivity(Activity.class).setup().get()).startAction(SupplierApplyFlow.ACTION_CLICK_SELF);
        Robolectric.buildActivity(SupplierEnterActivity.class, Chan.awaitNext()).setup().get().findViewById(R.id.btn_supplier).performClick();
        assertEquals("您已成功进驻批发号", ShadowToast.getTextOfLatestToast());
        // Once the user has entered, 批发号 only shows the toast and starts no further screen.
        assertNull(Chan.next());
    }

    /** His reviewer's 通过 of a 批发号 application leaves him the deposit: 批发号 pays it from the wallet, then 我的保证金 shows and reads it paid, and 提现 opens its agreement. */
    @Test
    public void approvedWholesalerPaysHisDeposit() throws Exception {
        HomeLogin.login("30002", "123456");
        Activity review = Robolectric.buildActivity(ExamineSupplierActivity.class).setup().get();
        // The review screen's list is found by type in its view tree.
        final ListView rows = Chan.find(review.getWindow().getDecorView(), ListView.class);
        ShopServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        Roles.tap(rows, 0);
        final Activity detail = Robolectric.buildActivity(ExamineSupplierDetailActivity.class, Chan.next()).setup().get();
        ShopServer.waitFor(() -> "曾记干货".equals(((TextView) detail.findViewById(R.id.edit_shop_name)).getText().toString()));
        // Roles.pickPhoto is given the market photo slot and its label before 通过 is tapped.
        Roles.pickPhoto(detail, R.id.ll_pic_with_market, R.id.tv_toast_with_market);
        detail.findViewById(R.id.btn_ok).performClick();
        assertEquals(ExamineSupplierPassedActivity.class.getName(), Chan.awaitNext().getComponent().getClassName());

        // Logging in as the applicant switches the session partway through the test; the approval
        // done as 30002 is what lets 30011 go on to pay as a wholesaler.
        HomeLogin.login("30011", "123456");
        new SupplierApplyFlow(Robolectric.buildActivity(Activity.class).setup().get()).startAction(SupplierApplyFlow.ACTION_CLICK_SELF);
        Robolectric.buildActivity(SupplierEnterActivity.class, Chan.awaitNext()).setup().get().findViewById(R.id.btn_supplier).performClick();
        Robolectric.buildActivity(WholeSalePayActivity.class, Chan.awaitNext()).setup().get().findViewById(R.id.btn_pay).performClick();
        Intent payIntent = Chan.awaitNext();
        // Joining the code and price into one string checks both extras in one assertion, and
        // getDoubleExtra renders the 1000 deposit as 1000.0.
        assertEquals("BZ-30011 1000.0", payIntent.getStringExtra("order_code") + " " + payIntent.getDoubleExtra("total_price", 0));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        ShopServer.waitFor(pay::isWalletUsed);
        Roles.walletPays(pay, shop, "13800000011");
        final Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The wallet's 我的保证金 row is awaited as visible before the list is opened through it.
        ShopServer.waitFor(() -> wallet.findViewById(R.id.tr_mybail).getVisibility() == View.VISIBLE);
        ListView list = margins();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("批发号保证金 1000元", ((TextView) row.findViewById(R.id.tv_margin_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_margin_money)).getText());
        Roles.tap(list, 0);
        Robolectric.buildActivity(CashFundActivity.class, Chan.next()).setup().get().findViewById(R.id.btn_draw).performClick();
        // This is the same agreement as in paidDepositIsWithdrawnToACard, but its text names 批发号
        // instead of 工厂号, matching this deposit's kind.
        assertEquals("提取后批发号身份将被取消\n", ((TextView) shownDialog(R.id.cb_check).findViewById(R.id.tv_detail)).getText().toString());
    }

    /** A card tapped again (checked, then unchecked) is no longer picked: 提交 asks for an account and sends nothing. */
    @Test
    public void cardTappedAgainIsNoLongerPicked() throws Exception {
        HomeLogin.login("30001", "123456");
        Activity bank = bankCards();
        final ListView cards = bank.findViewById(R.id.mlv_content);
        CheckBox card = (CheckBox) cards.getAdapter().getView(0, null, cards);
        // Two clicks toggle the box on and back off, unlike the setChecked used elsewhere, so the
        // picker sees both changes.
        card.performClick();
        card.performClick();
        bank.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择账户", ShadowToast.getTextOfLatestToast());
        // Still two records: the refused submit wrote nothing.
        assertEquals(2, shop.server.records("cash_fund_state").size());
    }

    @Test
    public void withdrawalRules() throws Exception {
        // a deposit whose isAble allows nothing ignores taps
        HomeLogin.login("30003", "123456");
        Roles.tap(margins(), 0);
        assertNull(Chan.next());

        // the server says this deposit cannot be taken: the notice, nothing opens
        HomeLogin.login("30001", "123456");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CashFundActivity.class)
                .putExtra(CashFundActivity.EXTRA_TYPE, 2).putExtra(CashFundActivity.EXTRA_MONEY, 300);
        Activity fund = Robolectric.buildActivity(CashFundActivity.class, i).setup().get();
        fund.findViewById(R.id.btn_draw).performClick();
        Dialog notice = shownDialog(R.id.tv_sure);
        // Only the agreement dialog has cb_check, so its absence marks this as the plain notice.
        assertNull(notice.findViewById(R.id.cb_check));
        assertNull(Chan.next());

        // the bank account check: a card must be picked; a private card needs its photos
        Activity bank = bankCards();
        final ListView cards = bank.findViewById(R.id.mlv_content);
        bank.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择账户", ShadowToast.getTextOfLatestToast());
        ((CheckBox) cards.getAdapter().getView(1, null, cards)).setChecked(true);
        // With row 1, the private card, ticked, the pick check passes and the submit fails next on
        // the missing front photo.
        bank.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传正面照", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reaches the server, so cash_fund_state keeps its two fixture
        // records.
        assertEquals(2, shop.server.records("cash_fund_state").size());
    }
}
