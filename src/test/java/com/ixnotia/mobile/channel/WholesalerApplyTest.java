/*
 * Exercises the wholesale-number application flow. SupplierApplyFlow or a mine-page click opens
 * SupplierEnterActivity, whose supplier button sends the user to ApplyWholesalerActivity or
 * SupplierInWholesaleActivity, or only shows a toast, depending on his status in the server data.
 * Tests follow the chain by building each activity from the Intent the previous one started, read
 * with the next() helper. Picker, album and cropper results are faked with receiveResult.
 * Applications are also made on another's behalf through SubstituteWholesalerActivity and reviewed
 * through ExamineSupplierActivity and its detail and refuse screens, with Chan.login switching
 * users between steps. What the app saves is read back from the server's supplier and zone
 * records.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.ExamineSupplierModel;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.MarketModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.AreaOptActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.flow.ApplyWholesalerActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierDetailActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierPassedActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierRefuseActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierRefuseReasonActivity;
import com.ixnotia.mobile.ui.flow.MySubstituteApplicationActivity;
import com.ixnotia.mobile.ui.flow.SubmitSubstituteApplicationSuccessActivity;
import com.ixnotia.mobile.ui.flow.SubstituteWholesalerActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.SupplierEnterActivity;
import com.ixnotia.mobile.ui.flow.SupplierInWholesaleActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Apply for a wholesale number (MineFragment starts SupplierApplyFlow with ACTION_CLICK_SELF). */
@RunWith(RobolectricTestRunner.class)
public class WholesalerApplyTest {
    /**
     * Built from Chan.DATA; several tests add markets, suppliers or examine_supplier rows to its
     * records before logging in, so the screens load them.
     */
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    /**
     * Polls Chan.next() until an Intent appears and returns it, for screens whose next step waits
     * on a server reply; the one-element array carries the value out of the lambda.
     */
    private static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        ShopServer.waitFor(() -> (next[0] = Chan.next()) != null);
        return next[0];
    }

    /**
     * Starts SupplierApplyFlow with ACTION_CLICK_SELF from a blank host activity, the start the
     * class comment describes for the mine page; callers then read SupplierEnterActivity's Intent
     * with next().
     */
    private static Activity startFlow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new SupplierApplyFlow(host).startAction(SupplierApplyFlow.ACTION_CLICK_SELF);
        return host;
    }

    /** On a 360x640 phone: the mine page scrolls to 供应商入驻, and the form to 提交. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newApplicantGetsTheApplicationForm() throws Exception {
        Chan.login("20003", "123456");
        // 服务点申请 of a first-time applicant opens the form without 记录不存在 (his own supplier record is an empty one)
        new SupplierApplyFlow(Robolectric.buildActivity(Activity.class).setup().get()).openByStatusType(2);
        // Status type 2 opens the application form for a user with no application, and the "record
        // does not exist" toast must not appear.
        assertEquals(ApplyWholesalerActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(ShadowToast.showedToast("记录不存在"));
        // The mine page is made visible so that scrollOnScreen can bring supplier_in into the
        // 360x640 window before it is clicked.
        View supplierIn = Robolectric.buildActivity(MineActivity.class).setup().visible().get().findViewById(R.id.supplier_in);
        Screens.scrollOnScreen(supplierIn);
        supplierIn.performClick();
        Intent enter = next();
        assertEquals(SupplierEnterActivity.class.getName(), enter.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SupplierEnterActivity.class, enter).setup().get();
        page.findViewById(R.id.btn_supplier).performClick();
        Intent form = next();
        assertEquals(ApplyWholesalerActivity.class.getName(), form.getComponent().getClassName());
        // Reaching the form from the supplier-enter page marks it as his own application,
        // type_self.
        assertEquals("type_self", form.getStringExtra(ApplyWholesalerActivity.EXTRA_APPLY_TYPE));
        Activity apply = Robolectric.buildActivity(ApplyWholesalerActivity.class, form).setup().visible().get();
        Screens.scrollOnScreen(apply.findViewById(R.id.btn_submit));
        // An empty form is refused with the market-area toast.
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("市场区域不能为空", ShadowToast.getTextOfLatestToast());

        // filled in and sent (he has no status record yet): 批发号 and 服务点申请 then show it awaits review, not the form
        fillIn(apply);
        // A real 600x600 JPEG is written to a temp file because the album result passes the file's
        // path, as a one-string JSON array, to the form.
        File photo = File.createTempFile("shop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        apply.findViewById(R.id.iv_shop).performClick();
        // The shop-picture slot opens a source dialog, and item 1 is chosen; the next Intent is
        // answered as the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(apply).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", "[\"" + photo + "\"]"));
        // The following Intent, the crop step, is answered with a 300x300 bitmap under data.
        shadowOf(apply).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The upload runs in the background; submitting waits until the slot's text reads
        // upload_success.
        ShopServer.waitFor(() -> apply.getString(R.string.upload_success).contentEquals(((TextView) apply.findViewById(R.id.tv_toast_shop)).getText()));
        apply.findViewById(R.id.btn_submit).performClick();
        // in review, it names its reviewer (the data's first 认证员, 20002) and 联系认证员 opens his chat
        String reviewer = "审核认证员\n吴认证\n微号\n20002\n手机号码\n13900000002\n";
        Activity inReview = inWholesale(next());
        ShopServer.waitFor(() -> Chan.text(inReview).contains("申请已提交，等待审核\n" + reviewer));
        // The chat Intent names the reviewer as its participant, a UserInfo whose user id is
        // 20002.
        inReview.findViewById(R.id.btn_chat_him).performClick();
        assertEquals("20002", ((UserInfo) Chan.next().getParcelableExtra("participant")).getUserId());
        // Going through the flow again lands on the same waiting screen with the same reviewer,
        // not on the form.
        startFlow();
        Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get().findViewById(R.id.btn_supplier).performClick();
        Activity again = inWholesale(next());
        ShopServer.waitFor(() -> Chan.text(again).contains(reviewer));
        // With an application pending, status type 2 now only toasts that he must wait for the
        // review result.
        new SupplierApplyFlow(Robolectric.buildActivity(Activity.class).setup().get()).openByStatusType(2);
        ShopServer.waitFor(() -> "您已提交批发号申请，请等待审核结果".equals(ShadowToast.getTextOfLatestToast()));

        // his 供应商审核 lists it; his refusal reaches 20003's 批发号
        Chan.login("20002", "123456");
        Activity review = Robolectric.buildActivity(ExamineSupplierActivity.class).setup().get();
        ListView rows = Chan.list(review);
        // Reviewer 20002's list holds two rows, one seeded and the new one; the test does not rely
        // on their order, so the row is chosen by company name.
        ShopServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        int row = "郑记".equals(((ExamineSupplierModel) rows.getAdapter().getItem(0)).getCompanyName()) ? 0 : 1;
        assertEquals("郑记", ((ExamineSupplierModel) rows.getAdapter().getItem(row)).getCompanyName());
        // The view passed to performItemClick is built from the adapter for the chosen position.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Activity detail = Robolectric.buildActivity(ExamineSupplierDetailActivity.class, next()).setup().get();
        ShopServer.waitFor(() -> "郑记".equals(((TextView) detail.findViewById(R.id.edit_shop_name)).getText().toString()));
        // each value with the word its result screens give it
        String shown = Chan.text(detail);
        // The assertion message is the whole screen text, so a failure shows what was rendered.
        assertTrue(shown, shown.contains("所在地区：\n浙江省杭州市\n") && shown.contains("所在市场：\n郑记\n")
                && shown.contains("公司名称：\n郑记\n档口位置：\n郑记\n店铺照片\n主营：\n郑记\n联系人：\n郑记\n联系电话：\n13800020003\n"));
        detail.findViewById(R.id.btn_refuse).performClick();
        Intent refuseIntent = next();
        // The refuse screen is built from the Intent the detail screen started, so its result can
        // be routed back by hand.
        Activity refuse = Robolectric.buildActivity(ExamineSupplierRefuseActivity.class, refuseIntent).setup().get();
        // 确定 at once takes the reason the screen opens with (none ticked crashed)
        refuse.findViewById(R.id.tv_ok).performClick();
        // The refuse screen's result code and Intent are handed back to the detail screen, which
        // then starts ExamineSupplierRefuseReasonActivity.
        shadowOf(detail).receiveResult(refuseIntent, shadowOf(refuse).getResultCode(), shadowOf(refuse).getResultIntent());
        assertEquals(ExamineSupplierRefuseReasonActivity.class.getName(), next().getComponent().getClassName());
        // Back as 20003, the flow now opens the refused state of SupplierInWholesaleActivity.
        Chan.login("20003", "123456");
        startFlow();
        Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get().findViewById(R.id.btn_supplier).performClick();
        Intent refused = next();
        assertEquals(SupplierInWholesaleActivity.STATUS_DEFEATED, refused.getStringExtra(SupplierInWholesaleActivity.FLAG_EXTRA_KEY));
        // The verifier's refusal message arrives as a serialized ExamineUserInfo under
        // VERIFIER_EXTRA_KEY.
        assertEquals("资料不真实", ((ExamineUserInfo) refused.getSerializableExtra(SupplierInWholesaleActivity.VERIFIER_EXTRA_KEY)).getMsg());
        // 服务点申请 then opens the form again, filled from his own supplier record
        new SupplierApplyFlow(Robolectric.buildActivity(Activity.class).setup().get()).openByStatusType(2);
        Intent formAgain = next();
        assertEquals(ApplyWholesalerActivity.class.getName(), formAgain.getComponent().getClassName());
        // last_info carries his saved record so the form opens prefilled; one string checks shop
        // name, phone and province plus city together.
        ApplyWholesalerModel last = (ApplyWholesalerModel) formAgain.getSerializableExtra("last_info");
        assertEquals("郑记 13800020003 浙江省杭州市", last.getShopName() + " " + last.mobilePhone + " " + last.provinceName + last.cityName);
        // so does 重新提交批发号申请 on the refused screen
        inWholesale(refused).findViewById(R.id.btn_modify_data).performClick();
        assertEquals("郑记", ((ApplyWholesalerModel) next().getSerializableExtra("last_info")).getShopName());
    }

    /** Applying for himself, the form asks for no market picture: the code shows that slot only on another's behalf, for a new market. */
    @Test
    public void ownApplicationAsksForNoMarketPicture() throws Exception {
        Chan.login("20003", "123456");
        startFlow();
        Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get().findViewById(R.id.btn_supplier).performClick();
        Activity apply = Robolectric.buildActivity(ApplyWholesalerActivity.class, next()).setup().visible().get();
        String shown = Chan.text(apply);
        // Either the market-picture label or a shown market-major field would mean the new-market
        // part appeared.
        assertFalse(shown, shown.contains("上传市场照片") || apply.findViewById(R.id.edit_market_major).isShown());
    }

    /** Started with no apply type, the form opens as his own application, its default. */
    @Test
    public void withNoApplyTypeTheFormIsHisOwnApplication() throws Exception {
        Chan.login("20003", "123456");
        // Built with no Intent at all, so no apply-type extra is present.
        Activity apply = Robolectric.buildActivity(ApplyWholesalerActivity.class).setup().visible().get();
        assertFalse(apply.findViewById(R.id.edit_market_major).isShown());
    }

    /** On another's behalf (我的代申请's row of one who never applied opens it so), a new market's picture slot opens 选择图片来源, and 提交 is there. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAnothersBehalfANewMarketTakesItsPicture() throws Exception {
        Chan.login("20002", "123456");
        // instead_id names 20003 as the one applied for; a market name not in the list counts as a
        // new market, which shows the picture slot.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SubstituteWholesalerActivity.class).putExtra("instead_id", 20003);
        Activity form = Robolectric.buildActivity(SubstituteWholesalerActivity.class, open).setup().visible().get();
        ShopServer.type(form, R.id.edit_market_name, "郑记新市");
        Screens.scrollOnScreen(form.findViewById(R.id.iv_market));
        form.findViewById(R.id.iv_market).performClick();
        // The picture slot opens an AlertDialog whose title is the pic_source string.
        assertEquals(form.getString(R.string.pic_source), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue("no 提交", form.findViewById(R.id.btn_submit).isShown());
        form.findViewById(R.id.btn_submit).performClick();
        // With no area picked, submit is refused with the market-area toast.
        assertEquals("市场区域不能为空", ShadowToast.getTextOfLatestToast());
    }

    /** 我的代申请's 未提交申请 row opens the form; 提交 shows what was sent, and the row then awaits the supplier (待供应商确认). */
    @Test
    public void onAnothersBehalfTheSubmissionAwaitsTheSupplier() throws Exception {
        Chan.login("20002", "123456");
        Activity mine = Robolectric.buildActivity(MySubstituteApplicationActivity.class).setup().get();
        ListView rows = Chan.list(mine);
        // 20002's data has exactly one row, the unsubmitted application.
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity form = Robolectric.buildActivity(SubstituteWholesalerActivity.class, next()).setup().visible().get();
        form.findViewById(R.id.edit_area).performClick();
        ArrayList<AllAddressModel> area = new ArrayList<>(Arrays.asList(Chan.area(330000, "浙江省"), Chan.area(330100, "杭州市")));
        // The area picker's result is faked as a list of AllAddressModel, province then city,
        // under data.
        shadowOf(form).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", area));
        ShopServer.type(form, R.id.edit_market_name, "郑记新市");
        ShopServer.type(form, R.id.edit_market_major, "干货");
        ShopServer.type(form, R.id.edit_shop_name, "郑记");
        ShopServer.type(form, R.id.edit_shop_major, "香菇");
        ShopServer.type(form, R.id.edit_shop_position, "3排1号");
        ShopServer.type(form, R.id.edit_et_linkman, "郑老板");
        ShopServer.type(form, R.id.edit_phone, "13800020003");
        // A new market on another's behalf needs three pictures: market, shop and the with-market
        // photo, each with its own status text.
        addPhotos(form, new int[] {R.id.iv_market, R.id.tv_toast_market}, new int[] {R.id.iv_shop, R.id.tv_toast_shop}, new int[] {R.id.iv_pic_with_market, R.id.tv_toast_with_market});
        form.findViewById(R.id.btn_submit).performClick();
        Intent sent = next();
        // On another's behalf, success opens SubmitSubstituteApplicationSuccessActivity rather
        // than the waiting screen.
        assertEquals(SubmitSubstituteApplicationSuccessActivity.class.getName(), sent.getComponent().getClassName());
        String shown = Chan.text(Robolectric.buildActivity(SubmitSubstituteApplicationSuccessActivity.class, sent).setup().get());
        // The success page echoes the sent fields in this fixed order.
        assertTrue(shown, shown.contains("公司名称：\n郑记\n联系人：\n郑老板\n联系电话：\n13800020003\n所在地区：\n浙江省杭州市\n所在市场：\n郑记新市\n档口位置：\n3排1号\n"));
        Activity again = Robolectric.buildActivity(MySubstituteApplicationActivity.class).setup().get();
        // A freshly built list shows the new market name and the awaiting-supplier state.
        ShopServer.waitFor(() -> Chan.text(again).contains("郑记新市\n") && Chan.text(again).contains("待供应商确认"));
    }

    /** On another's behalf, 西湖区's listed market is offered as its name is typed; picked, it asks no market picture or 市场主营 and goes with its id. */
    @Test
    public void onAnothersBehalfAListedMarketIsPickedAndSentWithItsId() throws Exception {
        Chan.login("20002", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SubstituteWholesalerActivity.class).putExtra("instead_id", 20003);
        Activity form = Robolectric.buildActivity(SubstituteWholesalerActivity.class, open).setup().visible().get();
        form.findViewById(R.id.edit_area).performClick();
        // Picking down to the district makes the form fetch that district's markets behind a
        // progress dialog, which the test waits to see closed.
        ArrayList<AllAddressModel> area = new ArrayList<>(Arrays.asList(Chan.area(330000, "浙江省"), Chan.area(330100, "杭州市"), Chan.area(330106, "西湖区")));
        shadowOf(form).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", area));
        ShopServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // 正在获取市场信息
        ShopServer.type(form, R.id.edit_market_name, "干货");
        // Typing part of a name shows suggestions in a PopupWindow; its first row is picked by
        // clicking the view the adapter builds for it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("nothing offered", popup != null && popup.isShowing());
        ListView offered = popup.getContentView().findViewById(R.id.ll_content);
        offered.getAdapter().getView(0, null, offered).performClick();
        assertEquals("西湖干货城", ((TextView) form.findViewById(R.id.edit_market_name)).getText().toString());
        // Picking a listed market hides the market-major field.
        assertFalse(form.findViewById(R.id.edit_market_major).isShown());
        for (int id : new int[] {R.id.edit_shop_name, R.id.edit_shop_major, R.id.edit_shop_position, R.id.edit_et_linkman}) {
            ShopServer.type(form, id, "郑记");
        }
        ShopServer.type(form, R.id.edit_phone, "13800020003");
        // A listed market needs no market picture, so only the shop and with-market photos are
        // added.
        addPhotos(form, new int[] {R.id.iv_shop, R.id.tv_toast_shop}, new int[] {R.id.iv_pic_with_market, R.id.tv_toast_with_market});
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(SubmitSubstituteApplicationSuccessActivity.class.getName(), next().getComponent().getClassName());
        // The stored supplier's market is the listed market's id, 7101.
        assertEquals(7101, shop.server.records("supplier").getJSONObject(0).getIntValue("market"));
    }

    /** The form gets all of an area's markets, not a page of ten: 西湖区's twelfth is offered as its name is typed. */
    @Test
    public void theFormOffersEveryMarketOfTheArea() throws Exception {
        // Adds eleven markets in the same district with ids 7102 to 7112, which with 7101 makes
        // twelve, more than a page of ten.
        for (int i = 1; i <= 11; i++) {
            shop.server.records("markets").add(JSON.parseObject("{\"marketID\":" + (7101 + i) + ",\"marketName\":\"西湖" + i + "号市场\",\"province\":330000,\"city\":330100,\"district\":330106,\"allIn\":0}"));
        }
        Activity apply = ownFormWithAreaPicked();
        // Among these names only 西湖11号市场 contains 11号, so it must be the first suggestion.
        ShopServer.type(apply, R.id.edit_market_name, "11号");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("nothing offered", popup != null && popup.isShowing());
        ListView offered = popup.getContentView().findViewById(R.id.ll_content);
        assertEquals("西湖11号市场", ((MarketModel) offered.getAdapter().getItem(0)).getMarketName());
    }

    /** A listed market's name typed in full, not picked from the popup, goes as that market (it crashed 提交). */
    @Test
    public void aListedMarketTypedInFullIsSentWithItsId() throws Exception {
        Activity apply = ownFormWithAreaPicked();
        for (int id : new int[] {R.id.edit_market_name, R.id.edit_shop_name, R.id.edit_shop_major, R.id.edit_shop_position, R.id.edit_et_linkman}) {
            // Every field gets 郑记 except the market name, which is the listed market's full name.
            ShopServer.type(apply, id, id == R.id.edit_market_name ? "西湖干货城" : "郑记");
        }
        ShopServer.type(apply, R.id.edit_phone, "13800020003");
        // His own application needs only the shop picture.
        addPhotos(apply, new int[] {R.id.iv_shop, R.id.tv_toast_shop});
        apply.findViewById(R.id.btn_submit).performClick();
        // His own application goes to the waiting screen, not to the substitute success page.
        assertEquals(SupplierInWholesaleActivity.class.getName(), next().getComponent().getClassName());
        // Both the listed id and the name are stored, read together as "7101 西湖干货城".
        assertEquals("7101 西湖干货城", shop.server.records("supplier").getJSONObject(0).getString("market") + " " + shop.server.records("supplier").getJSONObject(0).getString("marketname"));
    }

    /** A 分区 its operator (20006, whose market is 西湖干货城, all in) makes in 分区管理 is offered in the form once that market is given. */
    @Test
    public void aMarketOffersTheZonesItsOperatorMade() throws Exception {
        // Sets allIn on the first market and bmid 7101 on the first market_info record, so that
        // operator 20006's zones belong to market 7101.
        shop.server.records("markets").getJSONObject(0).put("allIn", 1);
        shop.server.records("market_info").getJSONObject(0).put("bmid", 7101);
        Chan.login("20006", "123456");
        // A new zone is named through the ConfirmDialog's text field and saved with its ok button;
        // the test waits for one stored zone record.
        Robolectric.buildActivity(AreaOptActivity.class).setup().get().findViewById(R.id.area_new).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).contentEdit.setText("干货一区");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShopServer.waitFor(() -> shop.server.records("zone").size() == 1);
        // as on a device, a spinner set to the row it shows tells its listener nothing (the form's listener sets it again)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            Activity apply = ownFormWithAreaPicked();
            ShopServer.type(apply, R.id.edit_market_name, "西湖干货城");
            final Spinner zones = apply.findViewById(R.id.sp_areas);
            // The spinner fills after the market name is given; with two rows the new zone is the
            // second.
            ShopServer.waitFor(() -> zones.getAdapter().getCount() == 2);
            assertEquals("干货一区", ((TextView) zones.getAdapter().getView(1, null, zones)).getText().toString());
        } finally {
            // Cleared in finally so the property does not carry over into other tests.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** 申请批发号 on a 认证服务点's profile (孙服务点, not the data's first 认证员): the application names him, awaits review on 批发号, and is a row of his 供应商审核. */
    @Test
    public void throughAChosenServicePointTheApplicationReachesHim() throws Exception {
        Activity apply = formThroughServicePoint();
        fillIn(apply);
        addPhotos(apply, new int[] {R.id.iv_shop, R.id.tv_toast_shop});
        apply.findViewById(R.id.btn_submit).performClick();
        // The named reviewer is 20005, the chosen service point, not 20002, who reviews in
        // newApplicantGetsTheApplicationForm.
        String reviewer = "审核认证员\n孙服务点\n微号\n20005\n";
        Activity sent = inWholesale(next());
        ShopServer.waitFor(() -> Chan.text(sent).contains(reviewer));
        // Re-entering through the flow shows the same reviewer on the waiting screen.
        startFlow();
        Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get().findViewById(R.id.btn_supplier).performClick();
        Activity inReview = inWholesale(next());
        ShopServer.waitFor(() -> Chan.text(inReview).contains(reviewer));
        // The application appears in 20005's own review list.
        Chan.login("20005", "123456");
        Activity review = Robolectric.buildActivity(ExamineSupplierActivity.class).setup().get();
        ShopServer.waitFor(() -> Chan.text(review).contains("郑记"));
    }

    /** The form 申请批发号 on a 认证服务点's profile opens takes his market and area, and the applicant's own earlier record (shop name). */
    @Test
    public void theFormThroughAServicePointTakesHisMarket() throws Exception {
        // 20005's supplier record supplies the market and area; 20003's earlier record supplies
        // shop name, contact and phone.
        shop.server.records("supplier").add(JSONObject.parseObject("{\"weiid\":20005,\"shopname\":\"孙记服务点\",\"market\":7101,\"marketname\":\"西湖干货城\","
                + "\"province\":330000,\"provinceName\":\"浙江省\",\"city\":330100,\"cityName\":\"杭州市\",\"district\":330106,\"districtName\":\"西湖区\"}"));
        shop.server.records("supplier").add(JSONObject.parseObject("{\"weiid\":20003,\"shopname\":\"郑记干货\",\"linkman\":\"郑老板\",\"phone\":\"13800020003\"}"));
        Activity apply = formThroughServicePoint();
        ShopServer.waitFor(() -> "西湖干货城".equals(((TextView) apply.findViewById(R.id.edit_market_name)).getText().toString()));
        // The area text joins province, city and district with single spaces.
        assertEquals("浙江省 杭州市 西湖区", ((TextView) apply.findViewById(R.id.edit_area)).getText().toString());
        assertEquals("郑记干货", ((TextView) apply.findViewById(R.id.edit_shop_name)).getText().toString());
    }

    /** 20003's 批发号 form as 申请批发号 on 孙服务点's (20005's) profile opens it, through 供应商入驻's 批发号. */
    private static Activity formThroughServicePoint() throws Exception {
        Chan.login("20003", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoPreviewActivity.class).putExtra(UserInfoPreviewActivity.EXTRA_WEI_ID, "20005");
        Activity profile = Robolectric.buildActivity(UserInfoPreviewActivity.class, open).setup().get();
        // The apply button shows only after the profile loads, so the test waits for VISIBLE
        // before clicking.
        ShopServer.waitFor(() -> profile.findViewById(R.id.btn_supplier_apply).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.btn_supplier_apply).performClick();
        Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get().findViewById(R.id.btn_supplier).performClick();
        Intent form = next();
        // This path marks the form type_verifier rather than type_self.
        assertEquals("type_verifier", form.getStringExtra(ApplyWholesalerActivity.EXTRA_APPLY_TYPE));
        return Robolectric.buildActivity(ApplyWholesalerActivity.class, form).setup().visible().get();
    }

    /** 20003's own 批发号 form, 西湖区 picked as its area and its markets loaded. */
    private static Activity ownFormWithAreaPicked() throws Exception {
        Chan.login("20003", "123456");
        startFlow();
        Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get().findViewById(R.id.btn_supplier).performClick();
        Activity apply = Robolectric.buildActivity(ApplyWholesalerActivity.class, next()).setup().visible().get();
        apply.findViewById(R.id.edit_area).performClick();
        ArrayList<AllAddressModel> area = new ArrayList<>(Arrays.asList(Chan.area(330000, "浙江省"), Chan.area(330100, "杭州市"), Chan.area(330106, "西湖区")));
        shadowOf(apply).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", area));
        // The dialog shown while the district's markets load must be closed before the caller
        // types a market name.
        ShopServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // 正在获取市场信息
        return apply;
    }

    /** 供应商审核's row of an application for a listed market (西湖干货城): its 合照 slot shows, and 通过 with the 合照 alone passes it. */
    @Test
    public void reviewOfAListedMarketAsksNoMarketPicture() throws Exception {
        // Adds an application by 20011 for listed market 7101, alongside the one already in
        // 20002's review list.
        shop.server.records("supplier").add(JSONObject.parseObject("{\"weiid\":20011,\"shopname\":\"鑫源干货\",\"market\":7101,\"marketname\":\"西湖干货城\"}"));
        shop.server.records("examine_supplier").add(JSONObject.parseObject("{\"weino\":20011,\"companyName\":\"鑫源干货\",\"statu\":0}"));
        Chan.login("20002", "123456");
        ListView rows = Chan.list(Robolectric.buildActivity(ExamineSupplierActivity.class).setup().get());
        // As in the earlier review, the row is found by company name because the test does not
        // rely on row order.
        ShopServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        int row = "鑫源干货".equals(((ExamineSupplierModel) rows.getAdapter().getItem(0)).getCompanyName()) ? 0 : 1;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Activity detail = Robolectric.buildActivity(ExamineSupplierDetailActivity.class, next()).setup().visible().get();
        ShopServer.waitFor(() -> "西湖干货城".equals(((TextView) detail.findViewById(R.id.edit_market_name)).getText().toString()));
        // A height above zero shows the slot was laid out, which is why the detail is built
        // visible.
        assertTrue("no 合照 slot", detail.findViewById(R.id.iv_pic_with_market).getHeight() > 0);
        // The reviewer's with-market slot is clicked through its container ll_pic_with_market; its
        // status view, tv_toast_with_market, skips the crop step in addPhotos.
        addPhotos(detail, new int[] {R.id.ll_pic_with_market, R.id.tv_toast_with_market});
        detail.findViewById(R.id.btn_ok).performClick();
        // With the with-market photo alone, approval opens ExamineSupplierPassedActivity.
        assertEquals(ExamineSupplierPassedActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Each slot's picture from the album (cropped, but for the with-market photo), until the slot reads 上传成功. */
    /** The form's area (浙江省 杭州市) picked and its fields typed: 郑记 and the phone 13800020003. */
    private static void fillIn(Activity apply) {
        // The area result is a two-item list, province then city, answered to the Intent the area
        // click started.
        apply.findViewById(R.id.edit_area).performClick();
        ArrayList<AllAddressModel> area = new ArrayList<>(Arrays.asList(Chan.area(330000, "浙江省"), Chan.area(330100, "杭州市")));
        shadowOf(apply).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", area));
        // All text fields but the phone get 郑记.
        for (int id : new int[] {R.id.edit_market_name, R.id.edit_shop_name, R.id.edit_shop_major, R.id.edit_shop_position, R.id.edit_et_linkman}) {
            ShopServer.type(apply, id, "郑记");
        }
        ShopServer.type(apply, R.id.edit_phone, "13800020003");
    }

    /**
     * Each slot is a pair of ids: the view to click, then the TextView that must read
     * upload_success. One temp JPEG serves every slot, and slots run in the order given, each
     * waiting for its own upload before the next starts.
     */
    private static void addPhotos(Activity form, int[]... slots) throws Exception {
        File photo = File.createTempFile("shop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        for (int[] slot : slots) {
            form.findViewById(slot[0]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // The album result gives the file path as a one-string JSON array under data.
            shadowOf(form).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", "[\"" + photo + "\"]"));
            if (slot[1] != R.id.tv_toast_with_market) { // the with-market photo is not cropped
                shadowOf(form).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
            }
            // Waits on this slot's own status text, so a slot's upload finishes before the next
            // click.
            ShopServer.waitFor(() -> form.getString(R.string.upload_success).contentEquals(((TextView) form.findViewById(slot[1])).getText()));
        }
    }

    /**
     * Asserts the target class before building, so a wrong screen fails on the Intent rather than
     * later.
     */
    private static Activity inWholesale(Intent intent) {
        assertEquals(SupplierInWholesaleActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SupplierInWholesaleActivity.class, intent).setup().get();
    }

    @Test
    public void applicationStateDecidesWhatOpens() throws Exception {
        // in review: the waiting screen
        Chan.login("20001", "123456");
        startFlow();
        Activity page = Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get();
        page.findViewById(R.id.btn_supplier).performClick();
        // 20001 has an application in review in the data and gets the waiting screen.
        assertEquals(SupplierInWholesaleActivity.class.getName(), Chan.next().getComponent().getClassName());

        // already a wholesaler: a message, nothing opens
        Chan.login("20004", "123456");
        startFlow();
        page = Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get();
        page.findViewById(R.id.btn_supplier).performClick();
        // 20004 is already a wholesaler: only a toast, and Chan.next() stays null because nothing
        // starts.
        assertEquals("您已成功进驻批发号", ShadowToast.getTextOfLatestToast());
        assertNull(Chan.next());

        // a service point may not apply
        Chan.login("20005", "123456");
        startFlow();
        page = Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get();
        page.findViewById(R.id.btn_supplier).performClick();
        // 20005 is a service point: a refusal toast, and again no screen starts.
        assertEquals("认证服务点无法申请批发号", ShadowToast.getTextOfLatestToast());
        assertNull(Chan.next());
    }
}
