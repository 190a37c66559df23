/*
 * Drives the factory-number (工厂号) supplier flow end to end against a ShopServer seeded from
 * Roles.DATA: an applicant fills and submits the form, a reviewer lists, reviews, passes or
 * refuses it, and a passed applicant pays for a plan and asks for an invoice. The app never opens
 * its next screen by itself; each test takes the started Intent from Chan, builds that activity,
 * and passes activity results back with receiveResult. HomeLogin decides whose data the server
 * answers with, so tests log in before factoryButton and switch users in the middle of a test.
 * Assertions check both the views and the records the server stored.
 */
package com.ixnotia.mobile.roles;

import static com.ixnotia.mobile.testing.ShopServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.SupplierEnterActivity;
import com.ixnotia.mobile.ui.flow.factory.ExamineFactoryActivity;
import com.ixnotia.mobile.ui.flow.factory.ExamineFactoryDetailActivity;
import com.ixnotia.mobile.ui.flow.factory.ExamineFactoryRefuseReasonActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryApplySuccessActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryEnterActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryInfoStateActivity;
import com.ixnotia.mobile.ui.flow.factory.FactorySelectIndustryActivity;
import com.ixnotia.mobile.ui.flow.factory.FactorySupplyInSuccessActivity;
import com.ixnotia.mobile.ui.flow.factory.InvoiceActivity;
import com.ixnotia.mobile.ui.refund.MyBailAcitivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Factory numbers (SupplierEnterActivity "工厂号" -> FactoryEnterActivity; plan and pay; invoice; review). */
@RunWith(RobolectricTestRunner.class)
public class FactoryTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a new ShopServer
     * built from the data file. Tests add records to it (industries, wallets) and read back what
     * the app sent through shop.server.records.
     */
    @Rule
    public ShopServer shop = new ShopServer(Roles.DATA);

    /** MineFragment's "supplier_in" runs SupplierApplyFlow; its enter screen has the factory button. */
    private static Intent factoryButton() throws Exception {
        // SupplierApplyFlow only needs an Activity to start from, so a bare one is enough.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The flow picks the next screen and posts its Intent to Chan. awaitNext blocks until that
        // Intent arrives, whereas Chan.next returns at once and can be null.
        new SupplierApplyFlow(host).startAction(SupplierApplyFlow.ACTION_CLICK_SELF);
        Intent enter = Chan.awaitNext();
        assertEquals(SupplierEnterActivity.class.getName(), enter.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SupplierEnterActivity.class, enter).setup().get();
        // Where this button leads depends on the logged-in user's factory state. In these tests it
        // opens the blank form for a new applicant, the state page once a form is submitted or
        // refused, the plans page once the form has passed, and the paid screen after payment.
        page.findViewById(R.id.btn_supplier_factory).performClick();
        return Chan.awaitNext();
    }

    /** On a 360x640 phone the form scrolls to 提交. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newApplicantSubmitsTheFactoryForm() throws Exception {
        // 30003 has no factory application in the data, so the button opens an empty form.
        HomeLogin.login("30003", "123456");
        Intent form = factoryButton();
        assertEquals(FactoryEnterActivity.class.getName(), form.getComponent().getClassName());
        // visible() attaches the window, so Screens.scrollOnScreen can measure the layout at
        // 360x640dp.
        final Activity enter = Robolectric.buildActivity(FactoryEnterActivity.class, form).setup().visible().get();
        // The form's fields exist only after the screen finishes loading. Waiting for the company
        // field keeps the test from clicking a button that is not there yet.
        ShopServer.waitFor(() -> enter.findViewById(R.id.edit_company_name) != null);
        Screens.scrollOnScreen(enter.findViewById(R.id.btn_submit));
        enter.findViewById(R.id.btn_submit).performClick();
        // An empty submit stops at the first failed check, the company name, and sets an error
        // there instead of sending anything.
        assertEquals(enter.getString(R.string.check_commpay_name), ((EditText) enter.findViewById(R.id.edit_company_name)).getError().toString());
        type(enter, R.id.edit_company_name, "黄记五金厂");
        type(enter, R.id.edit_shop_major, "门锁");
        type(enter, R.id.edit_et_linkman, "黄普通");
        enter.findViewById(R.id.btn_submit).performClick();
        // With company, business and contact filled in, the phone is the next check that fails.
        assertEquals(enter.getString(R.string.check_phone), ((EditText) enter.findViewById(R.id.edit_phone)).getError().toString());
        type(enter, R.id.edit_phone, "13800000003");
        enter.findViewById(R.id.btn_submit).performClick();
        // The third submit passes every check. The form is sent and the state page is started.
        Intent state = Chan.awaitNext();
        assertEquals(FactoryInfoStateActivity.class.getName(), state.getComponent().getClassName());
        // The data file holds three factory rows, so the new application is the fourth, at index
        // 3.
        JSONObject saved = shop.server.records("factory").getJSONObject(3);
        assertEquals("黄记五金厂", saved.getString("companyName"));
        assertEquals("门锁", saved.getString("shopBusContent"));
        assertEquals("13800000003", saved.getString("phone"));
        // weiId is not typed into the form; it is taken from the logged-in account.
        assertEquals(30003, saved.getIntValue("weiId"));
        assertEquals("提交成功", Robolectric.buildActivity(FactoryInfoStateActivity.class, state).setup().get().getTitle().toString());
        // the entry now opens the application's state, not a blank form
        assertEquals(FactoryInfoStateActivity.class.getName(), factoryButton().getComponent().getClassName());
    }

    /** On a 360x640dp xhdpi phone, eleven industries: all are offered (the picker asks once, with no page), the rows scroll, 保存 stays on screen and brings the 11th to the form. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void elevenIndustriesAreAllOfferedAndTheLastIsPicked() throws Exception {
        // Run i adds id 40+i named 行业i, so the eleventh row is id 51, 行业11.
        for (int i = 1; i <= 11; i++) {
            shop.server.records("industry").add(JSONObject.parseObject("{\"id\":" + (40 + i) + ",\"name\":\"行业" + i + "\"}"));
        }
        HomeLogin.login("30003", "123456");
        // Only setup() is called here, not visible(), because this form is not scrolled.
        final Activity enter = Robolectric.buildActivity(FactoryEnterActivity.class, factoryButton()).setup().get();
        ShopServer.waitFor(() -> enter.findViewById(R.id.edit_company_name) != null);
        enter.findViewById(R.id.ll_industry).performClick();
        // The click starts the picker synchronously, so Chan.next does not need to wait.
        Intent picker = Chan.next();
        final Activity pick = Robolectric.buildActivity(FactorySelectIndustryActivity.class, picker).setup().visible().get();
        final LinearLayout rows = pick.findViewById(R.id.ll_content);
        // Waiting for exactly eleven children shows that every industry came in one load.
        ShopServer.waitFor(() -> rows.getChildCount() == 11);
        Screens.scrollOnScreen(rows.getChildAt(10));
        // Child 10 is the eleventh row; its tv_check selects it.
        rows.getChildAt(10).findViewById(R.id.tv_check).performClick();
        Screens.scrollOnScreen(pick.findViewById(R.id.btn_save));
        pick.findViewById(R.id.btn_save).performClick();
        // Robolectric does not send the picker's result back to the form. Passing the picker's own
        // result code and Intent runs the form's result handling as a real return would.
        shadowOf(enter).receiveResult(picker, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("行业11", ((TextView) enter.findViewById(R.id.tv_industry)).getText().toString());
    }

    /** 30001 has no apply_status record: her state page names the chosen reviewer, also when 工厂号 opens it again. */
    @Test
    public void applicantWithoutAStatusRecordSeesHerReviewer() throws Exception {
        // submitForm leaves 30001 logged in and the state page's Intent waiting in Chan.
        submitForm("30001", "陈记工厂", "陈工厂");
        // The first Intent is the page started right after submitting; the second is the one the
        // button opens later. Both must show the reviewer.
        for (Intent state : new Intent[] {Chan.awaitNext(), factoryButton()}) {
            Activity page = Robolectric.buildActivity(FactoryInfoStateActivity.class, state).setup().get();
            assertEquals("林认证 30002", ((TextView) page.findViewById(R.id.tv_main_name)).getText() + " " + ((TextView) page.findViewById(R.id.tv_main_wei)).getText());
        }
    }

    /**
     * 30004's application has already passed in the data, so the button opens the plans page
     * rather than a form.
     */
    @Test
    public void passedApplicantPaysAPlanThenAsksForAnInvoice() throws Exception {
        HomeLogin.login("30004", "123456");
        Intent plans = factoryButton();
        assertEquals(FactoryApplySuccessActivity.class.getName(), plans.getComponent().getClassName());
        final Activity plan = Robolectric.buildActivity(FactoryApplySuccessActivity.class, plans).setup().get();
        // orderNo is a private field read through reflection. The page starts on the three-year
        // plan and creates order GC3-30004 as it loads, so the test waits for it before switching.
        ShopServer.waitFor(() -> "GC3-30004".equals(ReflectionHelpers.getField(plan, "orderNo")));
        plan.findViewById(R.id.ll_one).performClick();
        // Choosing one year requests a new order, and orderNo becomes GC1-30004 only when the
        // server answers.
        ShopServer.waitFor(() -> "GC1-30004".equals(ReflectionHelpers.getField(plan, "orderNo")));
        plan.findViewById(R.id.btn_pay).performClick();
        Intent pay = Chan.next();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("GC1-30004", pay.getStringExtra("order_code"));
        // The one-year plan is 7000 with year type "1". These extras are all PayActivity is given
        // about the order.
        assertEquals(7000.0, pay.getDoubleExtra("total_price", 0), 0.001);
        assertEquals("1", pay.getStringExtra("extra_year_type"));
        assertEquals("工厂号一年服务套餐", pay.getStringExtra("order_description"));

        // pay from the wallet: pay password and the SMS code sent to the user's phone
        final PayActivity payPage = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // PayActivity loads the order again by itself, so the test waits until both the total,
        // shown with two decimals, and tv_num are filled in.
        ShopServer.waitFor(() -> "7000.00".contentEquals(((TextView) payPage.findViewById(R.id.tv_order_total_money)).getText())
                && "30".contentEquals(((TextView) payPage.findViewById(R.id.tv_num)).getText()));
        // walletPays enters the pay password and the SMS code the server made for this phone, then
        // waits until the pay page finishes.
        Roles.walletPays(payPage, shop, "13800000004");
        // The pay page's result, passed to the plans page, makes it start the paid screen.
        shadowOf(plan).receiveResult(pay, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        Intent in = Chan.next();
        assertEquals(FactorySupplyInSuccessActivity.class.getName(), in.getComponent().getClassName());
        // the plan's price came off the wallet, and the entry now opens the paid state
        assertEquals(1000.0, shop.server.records("wallets").getJSONObject(1).getDoubleValue("amount_last"), 0.001);
        assertEquals(FactorySupplyInSuccessActivity.class.getName(), factoryButton().getComponent().getClassName());
        final Activity done = Robolectric.buildActivity(FactorySupplyInSuccessActivity.class, in).setup().get();
        // On the paid screen, btn_invoice opens InvoiceActivity; its Intent is taken straight from
        // Chan.
        done.findViewById(R.id.btn_invoice).performClick();
        Activity invoice = Robolectric.buildActivity(InvoiceActivity.class, Chan.next()).setup().get();
        ViewGroup fields = (ViewGroup) invoice.findViewById(R.id.et_address).getParent();
        // Child order within the shared parent is the order shown on screen, so the button must
        // come after the address field.
        assertTrue("提交 follows the fields it sends", fields.indexOfChild(invoice.findViewById(R.id.btn_submit)) > fields.indexOfChild(invoice.findViewById(R.id.et_address)));
        // iv_company switches to a company invoice, which is stored as type "2".
        invoice.findViewById(R.id.iv_company).performClick();
        type(invoice, R.id.et_companyname, "郭记五金厂");
        type(invoice, R.id.et_id, "91330700MA2E");
        type(invoice, R.id.et_name, "郭厂长");
        type(invoice, R.id.et_phone, "13800000004");
        invoice.findViewById(R.id.btn_submit).performClick();
        // Everything except the address is filled in, so the submit stops there and sets the
        // address error.
        assertEquals("请输入收件人地址", ((EditText) invoice.findViewById(R.id.et_address)).getError().toString());
        type(invoice, R.id.et_address, "金华市五金城1号");
        invoice.findViewById(R.id.btn_submit).performClick();
        // The invoice screen finishes only after the server has accepted the invoice.
        ShopServer.waitFor(invoice::isFinishing);
        JSONObject saved = shop.server.records("invoice").getJSONObject(0);
        assertEquals("2", saved.getString("type"));
        // billOrder holds the tax number typed into et_id.
        assertEquals("91330700MA2E", saved.getString("billOrder"));
        assertEquals(30004, saved.getIntValue("weiId"));
        // the success screen reloads on the broadcast and now offers to view the invoice
        ShopServer.waitFor(() -> "查看发票".equals(((TextView) done.findViewById(R.id.btn_invoice)).getText().toString()));
    }

    /** 一年 then 支付 before its order answers pays nothing yet; 支付 then pays the one-year order, not the three-year one. */
    @Test
    public void payRightAfterSwitchingPlanPaysTheChosenPlan() throws Exception {
        HomeLogin.login("30004", "123456");
        final Activity plan = Robolectric.buildActivity(FactoryApplySuccessActivity.class, factoryButton()).setup().get();
        // The first order, for three years, must exist before the plan is switched.
        ShopServer.waitFor(() -> "GC3-30004".equals(ReflectionHelpers.getField(plan, "orderNo")));
        plan.findViewById(R.id.ll_one).performClick();
        // The switch to one year has asked for a new order, but no answer has arrived yet when 支付
        // is pressed.
        plan.findViewById(R.id.btn_pay).performClick();
        // Chan.next does not wait, so null means this click started no pay page.
        assertNull(Chan.next());
        ShopServer.waitFor(() -> "GC1-30004".equals(ReflectionHelpers.getField(plan, "orderNo")));
        plan.findViewById(R.id.btn_pay).performClick();
        // Once GC1-30004 has arrived, 支付 pays the one-year price of 7000, not the three-year
        // price.
        assertEquals(7000.0, Chan.next().getDoubleExtra("total_price", 0), 0.001);
    }

    /**
     * 30010's application was refused in the data, so the button opens the state page with the
     * refusal.
     */
    @Test
    public void refusedApplicantSeesTheReasonAndEditsHerForm() throws Exception {
        HomeLogin.login("30010", "123456");
        Intent state = factoryButton();
        assertEquals(FactoryInfoStateActivity.class.getName(), state.getComponent().getClassName());
        // extra_type 2 is the value the state page is given for a refused application.
        assertEquals(2, state.getIntExtra("extra_type", 0));
        Activity refused = Robolectric.buildActivity(FactoryInfoStateActivity.class, state).setup().get();
        assertEquals("门店照片不清晰", ((TextView) refused.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals("林认证", ((TextView) refused.findViewById(R.id.tv_main_name)).getText().toString());
        refused.findViewById(R.id.btn_change_info).performClick();
        final Activity enter = Robolectric.buildActivity(FactoryEnterActivity.class, Chan.next()).setup().get();
        // Checking for the field alone is not enough here; the test waits until the saved company
        // name has loaded into it.
        ShopServer.waitFor(() -> enter.findViewById(R.id.edit_company_name) != null
                && "邓记灯具厂".equals(((EditText) enter.findViewById(R.id.edit_company_name)).getText().toString()));
        // The industry text keeps the trailing comma it is stored with.
        assertEquals("灯具,", ((TextView) enter.findViewById(R.id.tv_industry)).getText().toString());
        // contact and phone were changed once already, the verifier code is fixed
        assertFalse(enter.findViewById(R.id.edit_et_linkman).isEnabled());
        assertFalse(enter.findViewById(R.id.edit_authenticate).isEnabled());
        // Only the main business is changed; every other field is sent as it was loaded.
        type(enter, R.id.edit_shop_major, "LED灯 吸顶灯");
        enter.findViewById(R.id.btn_submit).performClick();
        // The submit opens no screen the test could wait for, so it waits for 30010's record,
        // index 1, to change.
        ShopServer.waitFor(() -> "LED灯 吸顶灯".equals(shop.server.records("factory").getJSONObject(1).getString("shopBusContent")));
        JSONObject saved = shop.server.records("factory").getJSONObject(1);
        // Fields the user did not touch, industry, city and image, are sent back with the same
        // values they were loaded with.
        assertEquals("21,", saved.getString("industy"));
        assertEquals("4420", saved.getString("city"));
        assertEquals("http://img.example/shop30010.jpg", saved.getString("imgSrc"));
        assertEquals("LED灯 吸顶灯", saved.getString("shopBusContent"));
    }

    /** The form a new applicant sends is a row of the reviewer's list, whose detail reads it, and, after the refusal, what her form shows again. */
    @Test
    public void submittedFormIsReadByTheReviewAndHerEdit() throws Exception {
        submitForm("30003", "黄记五金厂", "黄普通");
        // submitForm leaves the state page's Intent in Chan; taking it here keeps the next
        // Chan.next free for the reviewer's screens.
        assertEquals(FactoryInfoStateActivity.class.getName(), Chan.awaitNext().getComponent().getClassName());

        HomeLogin.login("30002", "123456");
        final ListView rows = Robolectric.buildActivity(ExamineFactoryActivity.class).setup().get().findViewById(R.id.lv_content);
        // Three factory rows come from the data file, so the new application is the fourth, at
        // position 3.
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 4);
        // getView builds the row straight from the adapter, so nothing has to be scrolled into
        // view.
        android.view.View row = rows.getAdapter().getView(3, null, rows);
        assertEquals("黄记五金厂 未审核", ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_state)).getText());
        row.findViewById(R.id.tv_examine).performClick();
        final Activity detail = Robolectric.buildActivity(ExamineFactoryDetailActivity.class, Chan.next()).setup().get();
        ShopServer.waitFor(() -> "黄记五金厂".equals(((TextView) detail.findViewById(R.id.tv_company_name)).getText().toString()));
        assertEquals("门锁 黄普通 13800000003", ((TextView) detail.findViewById(R.id.tv_shop_major)).getText() + " "
                + ((TextView) detail.findViewById(R.id.tv_linkman)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_phone)).getText());
        // The note goes with the refusal; the reason itself is chosen on the reason screen.
        refuse(detail, "无门店照片");

        HomeLogin.login("30003", "123456");
        // After the refusal, the button opens the state page, and its edit button starts the form
        // again.
        Robolectric.buildActivity(FactoryInfoStateActivity.class, factoryButton()).setup().get().findViewById(R.id.btn_change_info).performClick();
        final Activity again = Robolectric.buildActivity(FactoryEnterActivity.class, Chan.next()).setup().get();
        ShopServer.waitFor(() -> again.findViewById(R.id.edit_company_name) != null
                && "黄记五金厂".equals(((EditText) again.findViewById(R.id.edit_company_name)).getText().toString()));
        // The main business shown is the one that was submitted.
        assertEquals("门锁", ((EditText) again.findViewById(R.id.edit_shop_major)).getText().toString());
    }

    @Test
    public void reviewRefusalAndFollowUpSendTheirOwnAnswers() throws Exception {
        HomeLogin.login("30002", "123456");
        // Type 0 is the review itself, so this detail page has a reject button.
        refuse(review(30005L, 0, "宏达五金厂"), "电话未接通");
        JSONObject refused = shop.server.records("factory_examine").getJSONObject(0);
        assertEquals("2", refused.getString("isPass"));
        assertEquals("1", refused.getString("isVer"));
        // reason holds the reason picked on the reason screen, not the note typed in et_ps_info.
        assertEquals("店铺与资料不符", refused.getString("reason"));
        assertEquals("2", refused.getString("bzj"));

        // follow-up: no reject button, submit records the visit only
        final Activity follow = review(30005L, 1, "宏达五金厂");
        // Type 1 is a follow-up: there is no reject button, and btn_pass saves the visit.
        assertEquals(android.view.View.GONE, follow.findViewById(R.id.btn_reject).getVisibility());
        answer(follow, "已寄样品");
        follow.findViewById(R.id.btn_pass).performClick();
        ShopServer.waitFor(follow::isFinishing);
        // The follow-up is the second examine record and is marked isVer "0"; isPass is not sent
        // at all, so it reads as null.
        JSONObject visit = shop.server.records("factory_examine").getJSONObject(1);
        assertEquals("0", visit.getString("isVer"));
        assertNull(visit.getString("isPass"));
    }

    /**
     * 30003's form, passed in 30002's review: her 工厂号's plans page pays the three-year plan at the 8600 it states, from her wallet,
     * whose 我的保证金 then lists the plan's 工厂号保证金 of 5000, paid.
     */
    @Test
    public void applicantPassedInTheReviewPaysHerPlan() throws Exception {
        // 9000 covers the 8600 three-year plan. isHavePwd 1 means the wallet asks for the pay
        // password added on the next line.
        shop.server.records("wallets").add(JSONObject.parseObject("{\"userId\":30003,\"amount_last\":9000.0,\"isHavePwd\":1,\"isHaveBond\":0}"));
        // abc123 is the password walletPays types.
        shop.server.records("pay_passwords").add(JSONObject.parseObject("{\"userId\":30003,\"payPwd\":\"abc123\"}"));
        submitForm("30003", "黄记五金厂", "黄普通");
        // This drains the state page's Intent so later Chan reads get the screens that follow.
        Chan.awaitNext();
        HomeLogin.login("30002", "123456");
        final Activity detail = review(30003L, 0, "黄记五金厂");
        answer(detail, "厂房已实地查看");
        detail.findViewById(R.id.btn_pass).performClick();
        // The detail page finishes only after the pass has been saved, so 30003 is shown the plans
        // page next.
        ShopServer.waitFor(detail::isFinishing);

        HomeLogin.login("30003", "123456");
        final Activity plan = Robolectric.buildActivity(FactoryApplySuccessActivity.class, factoryButton()).setup().get();
        // Any order number will do here, since the default three-year plan is the one being paid.
        ShopServer.waitFor(() -> ReflectionHelpers.getField(plan, "orderNo") != null);
        plan.findViewById(R.id.btn_pay).performClick();
        Intent pay = Chan.next();
        assertEquals(8600.0, pay.getDoubleExtra("total_price", 0), 0.001);
        final PayActivity payPage = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        ShopServer.waitFor(() -> "8600.00".contentEquals(((TextView) payPage.findViewById(R.id.tv_order_total_money)).getText())
                && "30".contentEquals(((TextView) payPage.findViewById(R.id.tv_num)).getText()));
        Roles.walletPays(payPage, shop, "13800000003");

        final Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The 我的保证金 row is shown only after the wallet data has loaded.
        ShopServer.waitFor(() -> wallet.findViewById(R.id.tr_mybail).getVisibility() == android.view.View.VISIBLE);
        wallet.findViewById(R.id.tr_mybail).performClick();
        final ListView margins = Robolectric.buildActivity(MyBailAcitivity.class, Chan.next()).setup().get().findViewById(R.id.listView);
        ShopServer.waitFor(() -> margins.getAdapter().getCount() == 2); // after her 批发号's
        // Row 1 is the factory bond, listed after the wholesaler bond.
        android.view.View row = margins.getAdapter().getView(1, null, margins);
        assertEquals("工厂号保证金 5000元", ((TextView) row.findViewById(R.id.tv_margin_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_margin_money)).getText());
    }

    /** 30002's review (type 0) or follow-up (1) of the applicant's factory, once it shows the company. */
    private static Activity review(long applicant, int type, String company) throws Exception {
        // Builds the same Intent a list row would start: the applicant's account as a long, and
        // the type.
        Intent review = new Intent(RuntimeEnvironment.getApplication(), ExamineFactoryDetailActivity.class)
                .putExtra(ExamineFactoryDetailActivity.EXTRA_DATA, applicant).putExtra(ExamineFactoryDetailActivity.EXTRA_TYPE, type);
        final Activity detail = Robolectric.buildActivity(ExamineFactoryDetailActivity.class, review).setup().get();
        // The company name shows only after the detail has loaded, so callers get a page that is
        // ready to fill in.
        ShopServer.waitFor(() -> company.equals(((TextView) detail.findViewById(R.id.tv_company_name)).getText().toString()));
        return detail;
    }

    /** The user fills 工厂号's form (主营 门锁, her own phone) and submits it. */
    private static void submitForm(String account, String company, String linkman) throws Exception {
        // Every caller goes through here, so the account is logged in before the form opens.
        HomeLogin.login(account, "123456");
        final Activity enter = Robolectric.buildActivity(FactoryEnterActivity.class, factoryButton()).setup().get();
        ShopServer.waitFor(() -> enter.findViewById(R.id.edit_company_name) != null);
        type(enter, R.id.edit_company_name, company);
        type(enter, R.id.edit_shop_major, "门锁");
        type(enter, R.id.edit_et_linkman, linkman);
        // The phone is 1380000000 plus everything after the account's fourth character; for 30003
        // that is "3", giving 13800000003, the number the other tests expect.
        type(enter, R.id.edit_phone, "1380000000" + account.substring(4));
        enter.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * Sets every answer the review form reads: price no, deposit doubt, send no, grade C, and the
     * note. The pass path rejects a review whose send question is unanswered.
     */
    private static void answer(Activity detail, String note) {
        ((RadioButton) detail.findViewById(R.id.rb_price_no)).setChecked(true);
        ((RadioButton) detail.findViewById(R.id.rb_money_doubt)).setChecked(true);
        ((RadioButton) detail.findViewById(R.id.rb_send_no)).setChecked(true);
        ((RadioButton) detail.findViewById(R.id.rb_class_c)).setChecked(true);
        ((EditText) detail.findViewById(R.id.et_ps_info)).setText(note);
    }

    /** The review answered with this note and refused for 店铺与资料不符, through the reason screen. */
    private static void refuse(Activity detail, String note) throws Exception {
        answer(detail, note);
        detail.findViewById(R.id.btn_reject).performClick();
        // The reject button only opens the reason screen; the refusal is sent after that screen
        // returns.
        Intent reasonIntent = Chan.next();
        Activity reason = Robolectric.buildActivity(ExamineFactoryRefuseReasonActivity.class, reasonIntent).setup().get();
        ((RadioButton) reason.findViewById(R.id.rb_reason_shop)).setChecked(true);
        reason.findViewById(R.id.tv_ok).performClick();
        // Handing the reason screen's result to the detail page makes it send the refusal and
        // finish.
        shadowOf(detail).receiveResult(reasonIntent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
        ShopServer.waitFor(detail::isFinishing);
    }

    /** On a 360x640 phone the review scrolls to 通过. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void reviewerPassesAFactory() throws Exception {
        HomeLogin.login("30002", "123456");
        Activity list = Robolectric.buildActivity(ExamineFactoryActivity.class).setup().get();
        final ListView rows = list.findViewById(R.id.lv_content);
        // With no application added, the list shows the three from the data file, and 30005's is
        // first.
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 3);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("宏达五金厂", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("未审核", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        row.findViewById(R.id.tv_examine).performClick();
        Intent review = Chan.next();
        assertEquals(ExamineFactoryDetailActivity.class.getName(), review.getComponent().getClassName());
        // EXTRA_DATA holds the applicant's account as a long, the same value review() puts in.
        assertEquals(30005L, review.getLongExtra(ExamineFactoryDetailActivity.EXTRA_DATA, 0));

        // visible() lets the form's layout be measured at 360x640dp, so btn_pass can be scrolled
        // to.
        final Activity detail = Robolectric.buildActivity(ExamineFactoryDetailActivity.class, review).setup().visible().get();
        ShopServer.waitFor(() -> "宏达五金厂".equals(((TextView) detail.findViewById(R.id.tv_company_name)).getText().toString()));
        // Province and city are each followed by a space, so the area text ends with one.
        assertEquals("浙江 金华 ", ((TextView) detail.findViewById(R.id.tv_area)).getText().toString());
        ListView records = detail.findViewById(R.id.mlv_step_in);
        // Each earlier record is shown as a single text: its date and grade, then its three
        // answers, then its note.
        assertEquals("2026-12-01 B级供应商 \n已电话联系 已沟通保证金 未发送材料\n已电话沟通",
                ((TextView) records.getAdapter().getView(0, null, records)).getText().toString());
        ((RadioButton) detail.findViewById(R.id.rb_price_yes)).setChecked(true);
        ((RadioButton) detail.findViewById(R.id.rb_money_yes)).setChecked(true);
        Screens.scrollOnScreen(detail.findViewById(R.id.btn_pass));
        detail.findViewById(R.id.btn_pass).performClick();
        // Price and deposit are answered but sending is not, so pass stops with this toast and
        // saves nothing.
        assertEquals("请选择是否发送资料给供应商", ShadowToast.getTextOfLatestToast());
        ((RadioButton) detail.findViewById(R.id.rb_send_yes)).setChecked(true);
        ((RadioButton) detail.findViewById(R.id.rb_class_a)).setChecked(true);
        ((EditText) detail.findViewById(R.id.et_ps_info)).setText("厂房已实地查看");
        detail.findViewById(R.id.btn_pass).performClick();
        ShopServer.waitFor(detail::isFinishing);
        // This is the first examine record: grade A, isPass "3" for a pass, and isSend "1".
        JSONObject saved = shop.server.records("factory_examine").getJSONObject(0);
        assertEquals("30005", saved.getString("supplierWeiId"));
        assertEquals("A", saved.getString("grade"));
        assertEquals("3", saved.getString("isPass"));
        assertEquals("1", saved.getString("isSend"));
        // After a pass the page returns RESULT_OK and starts no screen, as the null from Chan.next
        // shows.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertNull(Chan.next());
    }
}
