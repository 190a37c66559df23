/*
 * Robolectric tests drive the service-point application and review screens against a ShopServer
 * built from Roles.DATA, logging in as different users in turn within one test. Applicants reach
 * their screen through serviceApply, and each test checks which activity the returned intent names
 * and what extras it carries. Reviewers open ExamineVerifierActivity and its detail screens.
 * Helpers chain steps so later ones see what earlier ones wrote: directApplication fills and
 * submits the wholesaler form, and reviewOfAnApplication submits one application and opens it for
 * its reviewer. Assertions read both the screens and the server's recorded tables, such as
 * verifier_apply, verifier_examine and wallets.
 */
package com.ixnotia.mobile.roles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.flow.ApplyWholesalerActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierDetailActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierDetailActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierResultActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierStateActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.SupplierGoVerifierActivity;
import com.ixnotia.mobile.ui.flow.SupplierInWholesaleActivity;
import com.ixnotia.mobile.ui.flow.VerifierApplicationActivity;
import com.ixnotia.mobile.ui.flow.VerifierApplicationSubmitFailureActivity;
import com.ixnotia.mobile.ui.flow.VerifierApplicationSubmitSuccessActivity;
import com.ixnotia.mobile.ui.flow.VerifierExamineRefuseActivity;
import com.ixnotia.mobile.ui.flow.VerifierPaySuccessCallback;
import com.ixnotia.mobile.ui.mainpage.MineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Service points (MineFragment "service_apply" -> SupplierApplyFlow.openByStatusType(2); "service_check" -> ExamineVerifierActivity). */
@RunWith(RobolectricTestRunner.class)
public class VerifierTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own ShopServer
     * from Roles.DATA and reads what the app sent through shop.server.records.
     */
    @Rule
    public ShopServer shop = new ShopServer(Roles.DATA);

    /**
     * The bare Activity only gives SupplierApplyFlow a context. Status type 2 asks for the
     * service-point entry, and the returned intent shows which screen the flow picked for whoever
     * is logged in, so callers must log in first.
     */
    private static Intent serviceApply() throws Exception {
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        new SupplierApplyFlow(mine).openByStatusType(2);
        return Chan.awaitNext();
    }

    @Test
    public void wholesalerAppliesToBeAServicePoint() throws Exception {
        HomeLogin.login("30006", "123456");
        Intent go = serviceApply();
        assertEquals(SupplierGoVerifierActivity.class.getName(), go.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SupplierGoVerifierActivity.class, go).setup().get();
        page.findViewById(R.id.btn_go_verifier).performClick();
        Intent done = Chan.awaitNext();
        assertEquals(VerifierApplicationSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The new application sits at index 2, so verifier_apply already holds two records before
        // it; the empty-photo check near the end of this class asserts that same count of two.
        JSONObject saved = shop.server.records("verifier_apply").getJSONObject(2);
        assertEquals(30006, saved.getIntValue("weino"));
        assertEquals("0", saved.getString("limit"));
        // The go-verifier page finishes once it has submitted, so back does not return to it.
        assertTrue(page.isFinishing());
        // it names its reviewer, the data's 批发认证员 (30002), and 联系 opens his chat
        Activity submitted = Robolectric.buildActivity(VerifierApplicationSubmitSuccessActivity.class, done).setup().get();
        assertEquals("申请已提交", submitted.getTitle().toString());
        assertEquals("申请已提交", ((TextView) submitted.findViewById(R.id.title)).getText().toString());
        // The expected text is the reviewer block as label and value lines in screen order;
        // reordering those views on the page breaks this match.
        assertTrue(Chan.text(submitted).contains("审核认证员\n林认证\n微号\n30002\n手机号码\n13800000002\n"));
        submitted.findViewById(R.id.btn_contact).performClick();
        // The contact button hands the reviewer over as a UserInfo parcel under "participant", and
        // its user id must be the reviewer's, 30002.
        assertEquals("30002", ((UserInfo) Chan.next().getParcelableExtra("participant")).getUserId());
        // 服务点申请 again: the submitted state, not 申请核实, with the same reviewer
        Intent again = serviceApply();
        assertEquals(VerifierApplicationSubmitSuccessActivity.class.getName(), again.getComponent().getClassName());
        // The -1 default makes a missing EXTRA_STATE fail instead of reading as 0, the submitted
        // state.
        assertEquals(0, again.getIntExtra(VerifierApplicationSubmitSuccessActivity.EXTRA_STATE, -1));
        Activity reopened = Robolectric.buildActivity(VerifierApplicationSubmitSuccessActivity.class, again).setup().get();
        assertTrue(Chan.text(reopened).contains("林认证\n微号\n30002\n手机号码\n13800000002\n"));
    }

    /**
     * For 30007, the data makes serviceApply land on the same success screen but with EXTRA_STATE
     * 1, which shows the fee and a pay button instead of the reviewer block.
     */
    @Test
    public void passedApplicantPaysTheFee() throws Exception {
        HomeLogin.login("30007", "123456");
        Intent payPage = serviceApply();
        assertEquals(VerifierApplicationSubmitSuccessActivity.class.getName(), payPage.getComponent().getClassName());
        // The default of 0 differs from the expected 1, so a missing extra fails here too.
        assertEquals(1, payPage.getIntExtra(VerifierApplicationSubmitSuccessActivity.EXTRA_STATE, 0));
        final Activity fee = Robolectric.buildActivity(VerifierApplicationSubmitSuccessActivity.class, payPage).setup().get();
        // The amount arrives after the screen is set up, so the test polls until tv_money exists
        // and reads 2000 before it checks the fee block.
        ShopServer.waitFor(() -> fee.findViewById(R.id.tv_money) != null
                && "2000".equals(((TextView) fee.findViewById(R.id.tv_money)).getText().toString()));
        assertTrue(Chan.text(fee).contains("认证服务点申请费\n应付金额：\n2000\n"));
        fee.findViewById(R.id.btn_pay).performClick();
        Intent pay = Chan.next();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The order code is "RZ-" followed by the applicant's id; the wallet test expects RZ-30006
        // the same way.
        assertEquals("RZ-30007", pay.getStringExtra("order_code"));
        assertEquals(2000.0, pay.getDoubleExtra("total_price", 0), 0.001);
        assertEquals("认证服务点申请费", pay.getStringExtra("order_description"));

        // not paid: the fee screen stays
        shadowOf(fee).receiveResult(pay, Activity.RESULT_CANCELED, null);
        // A cancelled payment starts nothing further, and the fee screen stays open for another
        // try.
        assertNull(Chan.next());
        assertFalse(fee.isFinishing());
        // paid at the second try: the pay-success screen
        fee.findViewById(R.id.btn_pay).performClick();
        // The second click builds a fresh PayActivity intent, which is fed straight back with
        // RESULT_OK. Only this OK result starts the pay-success callback and finishes the fee
        // screen.
        shadowOf(fee).receiveResult(Chan.next(), Activity.RESULT_OK, null);
        assertEquals(VerifierPaySuccessCallback.class.getName(), Chan.next().getComponent().getClassName());
        assertTrue(fee.isFinishing());
    }

    /** 服务点申请 of one without a 批发号 opens the 批发号 form (sent with capplication 2); it is also a 服务点 application, which 服务点审核 lists and opens. */
    @Test
    public void directApplicationIsListedForServicePointReview() throws Exception {
        // directApplication logs in as 30003, so the reviewer's login has to come after it.
        directApplication();
        HomeLogin.login("30002", "123456");
        ListView list = Robolectric.buildActivity(ExamineVerifierActivity.class).setup().get().findViewById(R.id.listView);
        // The list fills from the server, so the test waits for its three rows before searching
        // them.
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 3);
        // The row is found by company, not by position, because the list order depends on when the
        // application was made.
        Roles.tap(list, rowOf(list, "黄记"));
        Activity detail = Robolectric.buildActivity(ExamineSupplierDetailActivity.class, Chan.next()).setup().get();
        // The detail loads after setup, so the test waits until edit_phone shows the number that
        // directApplication typed.
        ShopServer.waitFor(() -> "13800000003".equals(((TextView) detail.findViewById(R.id.edit_phone)).getText().toString()));
    }

    /** Where no 批发认证员 reviews (林认证 only a 见习认证员) and 陈工厂 is a 市场经理, a direct 服务点申请 goes to him: the result page names him, and 我的's 服务点审核 lists it. */
    @Test
    public void directApplicationGoesToOneWhoReviewsServicePoints() throws Exception {
        // identityType is worked as bits: 1 << 4 is 16. Because << binds tighter than |, 5 | 1 <<
        // 8 is 5 | 256 = 261.
        shop.user("userId", "30002").put("identityType", 1 << 4);
        shop.user("userId", "30001").put("identityType", 5 | 1 << 8);
        // The intent from directApplication is opened as SupplierInWholesaleActivity. The reviewer
        // it names is filled in later, hence the wait for 30001's block.
        Activity result = Robolectric.buildActivity(SupplierInWholesaleActivity.class, directApplication()).setup().get();
        ShopServer.waitFor(() -> Chan.text(result).contains("审核认证员\n陈工厂\n微号\n30001\n手机号码\n13800000001\n"));
        HomeLogin.login("30001", "123456");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // service_check only turns visible once the user's data has loaded, so the click waits for
        // it.
        ShopServer.waitFor(() -> mine.findViewById(R.id.service_check).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.service_check).performClick();
        // The click starts ExamineVerifierActivity; ShopServer.awaitStart hands back that intent,
        // and the test builds the screen from it to read its list.
        ListView list = Robolectric.buildActivity(ExamineVerifierActivity.class, ShopServer.awaitStart(ExamineVerifierActivity.class)).setup().get().findViewById(R.id.listView);
        // After the role changes, the direct application is the only row that 30001 sees.
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, rowOf(list, "黄记"));
    }

    /** 黄普通 (30003) sends 服务点申请 from the 批发号 form it opens, and answers the result page it starts. */
    private static Intent directApplication() throws Exception {
        HomeLogin.login("30003", "123456");
        Intent form = serviceApply();
        // This assertion pins the branch for a user without a wholesaler number. The other
        // applicants in this class land on different screens.
        assertEquals(ApplyWholesalerActivity.class.getName(), form.getComponent().getClassName());
        Activity apply = Robolectric.buildActivity(ApplyWholesalerActivity.class, form).setup().visible().get();
        // Clicking the area field starts a picker. Its result is faked as a province-then-city
        // pair (330000, then 330100) in an ArrayList under "data".
        apply.findViewById(R.id.edit_area).performClick();
        shadowOf(apply).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data",
                new ArrayList<AllAddressModel>(Arrays.asList(Chan.area(330000, "浙江省"), Chan.area(330100, "杭州市")))));
        // The market, shop, major, position and linkman fields all get the same value. So
        // whichever field the review list shows as the company, rowOf finds it by that one name.
        for (int id : new int[] {R.id.edit_market_name, R.id.edit_shop_name, R.id.edit_shop_major, R.id.edit_shop_position, R.id.edit_et_linkman}) {
            ShopServer.type(apply, id, "黄记");
        }
        ShopServer.type(apply, R.id.edit_phone, "13800000003");
        Roles.pickPhoto(apply, R.id.iv_shop, R.id.tv_toast_shop);
        apply.findViewById(R.id.btn_submit).performClick();
        // The intent hands back the screen that the submit started, and callers open it
        // themselves.
        return Chan.awaitNext();
    }

    /** 30006 applies; his reviewer (30002, 批发认证员) finds it in his list and opens its detail. */
    private static Activity reviewOfAnApplication() throws Exception {
        HomeLogin.login("30006", "123456");
        // Clicking the go-verifier button submits 30006's application. The success-screen intent
        // that follows is taken and dropped, since only the submission matters here.
        Robolectric.buildActivity(SupplierGoVerifierActivity.class, serviceApply()).setup().get().findViewById(R.id.btn_go_verifier).performClick();
        Chan.awaitNext();
        HomeLogin.login("30002", "123456");
        Activity examine = Robolectric.buildActivity(ExamineVerifierActivity.class).setup().get();
        // The title carries the current filter after a hyphen, and the list opens on the all
        // filter; filtered checks titles the same way.
        assertEquals("认证服务点审核-全部", ((TextView) examine.findViewById(R.id.title)).getText().toString());
        final ListView list = examine.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 3);
        final int at = rowOf(list, "许记批发");
        // With a null convertView the adapter inflates and binds a fresh row, so its texts can be
        // read without the ListView laying anything out.
        android.view.View row = list.getAdapter().getView(at, null, list);
        assertEquals("许记批发", ((TextView) row.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("未审核", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        Roles.tap(list, at);
        Intent detailIntent = Chan.next();
        assertEquals(ExamineSupplierDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The review list opens the shared supplier detail screen with isExamineVerifier set to
        // true.
        assertTrue(detailIntent.getBooleanExtra("isExamineVerifier", false));

        final Activity detail = Robolectric.buildActivity(ExamineSupplierDetailActivity.class, detailIntent).setup().visible().get();
        // The detail fills in after the server answers, so callers only act once the shop name
        // shows.
        ShopServer.waitFor(() -> "许记批发".equals(((TextView) detail.findViewById(R.id.edit_shop_name)).getText().toString()));
        return detail;
    }

    @Test
    public void reviewerRefusesAnApplication() throws Exception {
        Activity detail = reviewOfAnApplication();
        // Clicking OK without the group photo only shows a toast; the later count of one
        // verifier_examine record shows it sent nothing.
        detail.findViewById(R.id.btn_ok).performClick();
        assertEquals("请上传与店铺的合照", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_refuse).performClick();
        Intent refuseIntent = Chan.next();
        assertEquals(VerifierExamineRefuseActivity.class.getName(), refuseIntent.getComponent().getClassName());
        Activity refuse = Robolectric.buildActivity(VerifierExamineRefuseActivity.class, refuseIntent).setup().get();
        ((RadioButton) refuse.findViewById(R.id.rb_reason_photo)).setChecked(true);
        ((EditText) refuse.findViewById(R.id.edit_reason)).setText(" 门头照模糊 ");
        refuse.findViewById(R.id.tv_ok).performClick();
        assertTrue(refuse.isFinishing());
        // Each activity is built on its own, so the refuse screen's result code and intent are
        // passed to the detail by hand, as the framework would.
        shadowOf(detail).receiveResult(refuseIntent, shadowOf(refuse).getResultCode(), shadowOf(refuse).getResultIntent());

        Intent result = Chan.awaitNext();
        assertEquals(ExamineVerifierResultActivity.class.getName(), result.getComponent().getClassName());
        // The default of true makes a missing has_pass extra fail.
        assertFalse(result.getBooleanExtra("has_pass", true));
        JSONObject saved = shop.server.records("verifier_examine").getJSONObject(0);
        assertEquals("30006", saved.getString("id"));
        assertEquals("0", saved.getString("statu"));
        // The saved reason joins the checked photo reason and the free text with a comma, and the
        // surrounding spaces of " 门头照模糊 " are gone.
        assertEquals("照片不清晰,门头照模糊", saved.getString("reason"));
        // There is exactly one record, so the earlier OK without a photo sent no review.
        assertEquals(1, shop.server.records("verifier_examine").size());
        // the refusal reaches the applicant: his 服务点申请 opens the refused screen with the reason
        HomeLogin.login("30006", "123456");
        Intent refused = serviceApply();
        assertEquals(VerifierApplicationSubmitFailureActivity.class.getName(), refused.getComponent().getClassName());
        // extra_verifier is a JSON string, and its msg carries the reviewer's refusal reason to
        // the applicant.
        assertEquals("照片不清晰,门头照模糊", JSONObject.parseObject(refused.getStringExtra("extra_verifier")).getString("msg"));
        Activity failure = Robolectric.buildActivity(VerifierApplicationSubmitFailureActivity.class, refused).setup().get();
        assertTrue(Chan.text(failure).contains("审核认证员\n林认证\n微号\n30002\n手机号码\n13800000002\n"));
    }

    /**
     * His 通过 (with the 合照, and the market's photo and 主营 that an applicant without a supplier record lacks) leaves the
     * applicant the fee's pay order: 支付申请费用 shows it, the wallet pays it, and 服务点申请 then reads paid. On a 360x640
     * phone the detail scrolls to 拒绝.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void passedApplicationIsPaidFromTheWallet() throws Exception {
        final Activity detail = reviewOfAnApplication();
        Roles.pickPhoto(detail, R.id.ll_pic_with_market, R.id.tv_toast_with_market);
        Roles.pickPhoto(detail, R.id.iv_market, R.id.tv_toast_market);
        ShopServer.type(detail, R.id.edit_market_major, "五金工具");
        Screens.scrollOnScreen(detail.findViewById(R.id.btn_refuse));
        detail.findViewById(R.id.btn_ok).performClick();
        assertEquals(ExamineVerifierResultActivity.class.getName(), Chan.awaitNext().getComponent().getClassName());

        HomeLogin.login("30006", "123456");
        final Activity fee = Robolectric.buildActivity(VerifierApplicationSubmitSuccessActivity.class, serviceApply()).setup().get();
        // 30006's fee reads 3000, while 30007's reads 2000, so the amount is not a fixed value.
        ShopServer.waitFor(() -> fee.findViewById(R.id.tv_money) != null
                && "3000".equals(((TextView) fee.findViewById(R.id.tv_money)).getText().toString()));
        fee.findViewById(R.id.btn_pay).performClick();
        Intent payIntent = Chan.next();
        assertEquals("RZ-30006", payIntent.getStringExtra("order_code"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        // The test waits until the pay screen reports it uses the wallet before Roles.walletPays
        // goes on.
        ShopServer.waitFor(pay::isWalletUsed);
        Roles.walletPays(pay, shop, "13800000006");
        // After the 3000 fee, the wallets record at index 2 shows an amount_last of 2000.
        assertEquals(2000.0, shop.server.records("wallets").getJSONObject(2).getDoubleValue("amount_last"), 0.001);
        // Once paid, serviceApply goes straight to the pay-success callback.
        assertEquals(VerifierPaySuccessCallback.class.getName(), serviceApply().getComponent().getClassName());
        // his reviewer's 待付款 no longer lists it; 已审核 shows it paid
        HomeLogin.login("30002", "123456");
        final Activity examine = Robolectric.buildActivity(ExamineVerifierActivity.class).setup().visible().get();
        // filtered first waits for a row known to be in this filter, so the absence check cannot
        // pass on a list that is still loading.
        assertFalse(filtered(examine, "待付款", "赵记茶庄\n").contains("许记批发"));
        assertTrue(filtered(examine, "已审核", "许记批发\n").contains("已缴费"));
        // its row opens its state, which reads the review and pay dates in the seeded rows' format
        Fragment reviewed = ReflectionHelpers.getField(examine, "examinedFragment");
        ListView rows = reviewed.getView().findViewById(R.id.listView);
        Roles.tap(rows, rowOf(rows, "许记批发"));
        Activity state = Robolectric.buildActivity(ExamineVerifierStateActivity.class, Chan.next()).setup().get();
        // (?s) lets .* span the newlines. Both dates must read as four-digit year, month, day,
        // hour and minute, in the seeded rows' format, directly before the company line.
        assertTrue(Chan.text(state).matches("(?s).*审核日期：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n缴费日期：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n公司名称：\n许记批发\n.*"));
    }

    /** Where the list shows this company's row (it answers newest first, so a new application's place depends on the clock). */
    private static int rowOf(ListView list, String company) {
        // The loop has no upper bound, so callers must wait until the company's row is present
        // before calling this.
        int at = 0;
        while (!company.equals(((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.tv_company)).getText().toString())) {
            at++;
        }
        return at;
    }

    /** A tap on the title, then on this filter in its drop-down; waits until the list shows this row, and answers what the screen shows. */
    private static String filtered(final Activity examine, String filter, final String row) throws Exception {
        examine.findViewById(R.id.title).performClick();
        // The filter drop-down is a PopupWindow; Robolectric's shadow application returns the
        // latest one shown, and its content holds its own listView.
        ListView picks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // The items compare as strings against the filter. Every matching item is clicked, since
        // the loop has no break; with distinct labels that is one click.
        for (int i = 0; i < picks.getAdapter().getCount(); i++) {
            if (filter.equals(picks.getAdapter().getItem(i))) {
                picks.performItemClick(null, i, i);
            }
        }
        assertEquals("认证服务点审核-" + filter, ((TextView) examine.findViewById(R.id.title)).getText().toString());
        // The list refreshes after the filter changes, so the test waits for the expected row
        // before it returns the whole screen text.
        ShopServer.waitFor(() -> Chan.text(examine).contains(row));
        return Chan.text(examine);
    }

    /** 服务点审核's filters list the applications in that state: 待审核 the unreviewed one, 已审核 and 待付款 the passed one (its fee unpaid). */
    @Test
    public void reviewFiltersListTheApplicationsInThatState() throws Exception {
        // 30002's data holds one unreviewed application and one passed one with its fee unpaid.
        // Each filter is checked by one row being present and the other absent.
        HomeLogin.login("30002", "123456");
        final Activity examine = Robolectric.buildActivity(ExamineVerifierActivity.class).setup().visible().get();
        ShopServer.waitFor(() -> Chan.text(examine).contains("刘记茶行\n") && Chan.text(examine).contains("赵记茶庄\n"));
        String unreviewed = filtered(examine, "待审核", "刘记茶行\n");
        assertTrue(unreviewed.contains("未审核") && !unreviewed.contains("赵记茶庄"));
        String reviewed = filtered(examine, "已审核", "赵记茶庄\n");
        assertTrue(reviewed.contains("已审核-通过") && !reviewed.contains("刘记茶行"));
        String unpaid = filtered(examine, "待付款", "赵记茶庄\n");
        assertTrue(unpaid.contains("已审核-通过") && !unpaid.contains("刘记茶行"));
    }

    /** A refused row's 已审核-未通过 is a dark red, which reads on the light page. */
    @Test
    public void refusedRowReadsInRed() throws Exception {
        // A raw record with statu 2 for reviewer 30002 is added before login, so the list fetch
        // already includes it.
        shop.server.records("verifier_apply").add(JSONObject.parseObject("{\"verifierWeiId\":30002,\"weino\":30007,\"statu\":2,\"weiName\":\"孙记山货\"}"));
        HomeLogin.login("30002", "123456");
        final Activity examine = Robolectric.buildActivity(ExamineVerifierActivity.class).setup().visible().get();
        ShopServer.waitFor(() -> Chan.text(examine).contains("已审核-未通过"));
        int color = Screens.text(examine.getWindow().getDecorView(), "已审核-未通过").getCurrentTextColor();
        // Worked colors: 0xFFB00000 has red 176 > 0 and a luminance near 0.09, so it passes.
        // 0xFFFF8080 fails, since 255 is not above 2 × 128 = 256. The hex string becomes the
        // failure message.
        assertTrue(Integer.toHexString(color), Color.red(color) > 2 * Color.green(color) && Color.luminance(color) < 0.25);
    }

    /**
     * This opens the older detail screen directly by EXTRA_WEIID 30008 and refuses with only the
     * info reason checked and no free text. The saved reason is then that preset alone, with no
     * comma, and the result's EXTRA_VERIFIER JSON carries the applicant's linkMan.
     */
    @Test
    public void olderDetailScreenRefusesWithTheApplicantsCard() throws Exception {
        HomeLogin.login("30002", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ExamineVerifierDetailActivity.class)
                .putExtra(ExamineVerifierDetailActivity.EXTRA_WEIID, 30008);
        final Activity detail = Robolectric.buildActivity(ExamineVerifierDetailActivity.class, open).setup().get();
        // The screen loads the applicant after setup, so the test waits until tv_weiNum shows
        // 30008 before refusing.
        ShopServer.waitFor(() -> "30008".equals(((TextView) detail.findViewById(R.id.tv_weiNum)).getText().toString()));
        detail.findViewById(R.id.btn_refuse).performClick();
        Intent refuseIntent = Chan.next();
        Activity refuse = Robolectric.buildActivity(VerifierExamineRefuseActivity.class, refuseIntent).setup().get();
        ((RadioButton) refuse.findViewById(R.id.rb_reason_info)).setChecked(true);
        refuse.findViewById(R.id.tv_ok).performClick();
        shadowOf(detail).receiveResult(refuseIntent, shadowOf(refuse).getResultCode(), shadowOf(refuse).getResultIntent());
        Intent result = Chan.awaitNext();
        assertEquals(ExamineVerifierResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("刘老板", JSONObject.parseObject(result.getStringExtra(ExamineVerifierResultActivity.EXTRA_VERIFIER)).getString("linkMan"));
        JSONObject saved = shop.server.records("verifier_examine").getJSONObject(0);
        assertEquals("30008", saved.getString("id"));
        assertEquals("资料不真实", saved.getString("reason"));
    }

    /** On a 360x640 phone the form scrolls to 提交. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void directApplicationFormNeedsAPhotoThenApplies() throws Exception {
        HomeLogin.login("30006", "123456");
        final Activity form = Robolectric.buildActivity(VerifierApplicationActivity.class).setup().visible().get();
        Screens.scrollOnScreen(form.findViewById(R.id.btn_submit));
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.person_pic_not_null), ShadowToast.getTextOfLatestToast());
        // Without the person photo nothing is sent, and verifier_apply keeps its two records.
        assertEquals(2, shop.server.records("verifier_apply").size());

        // the picker's camera cell takes a photo (the test plays the camera); it is uploaded, then the application goes out with it
        form.findViewById(R.id.iv_person).performClick();
        // Position 1 of the choice dialog is the one that starts PickOrTakeImageActivity.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = Chan.next();
        assertEquals(PickOrTakeImageActivity.class.getName(), pick.getComponent().getClassName());
        PickOrTakeImageActivity picker = Robolectric.buildActivity(PickOrTakeImageActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
        Intent camera = Chan.next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A real 600x600 JPEG is written at the EXTRA_OUTPUT path, so the file the camera would
        // have produced exists for the upload.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        // The picker answers with a JSON array of paths under "data", here just the one photo.
        assertEquals("[\"" + photo.getAbsolutePath() + "\"]", shadowOf(picker).getResultIntent().getStringExtra("data"));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The upload completes after the result arrives, so submit waits until tv_toast_person
        // shows the upload_success text.
        ShopServer.waitFor(() -> form.getString(R.string.upload_success).equals(((TextView) form.findViewById(R.id.tv_toast_person)).getText().toString()));
        form.findViewById(R.id.btn_submit).performClick();
        Intent done = Chan.awaitNext();
        assertEquals(VerifierApplicationSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The application's facepic is the productImg value that the upload_image record holds, so
        // the uploaded image goes out with the application.
        assertEquals(shop.server.records("upload_image").getJSONObject(0).getString("productImg"),
                shop.server.records("verifier_apply").getJSONObject(2).getString("facepic"));
    }
}
