/*
 * Tests the reviewer's 我的代申请 lists and the authorization that ties an applicant to a reviewer, on
 * a new ShopServer per test. HomeLogin switches the acting account in the middle of a test.
 * Screens the app starts are taken from Chan or ShopServer.awaitStart and built by the test, and
 * page content is checked as text through Chan.text. supplierEntry shows where the wholesaler
 * button leads for the logged-in user, which changes once an authorization is made or cancelled;
 * notFilledIn opens the list filtered to 未填写 through the state popup.
 */
package com.ixnotia.mobile.roles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.MineTest;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.qrcode.core.Capture;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.QrAuthorizationActivity;
import com.ixnotia.mobile.ui.flow.ApplySubstituteWholesalerActivity;
import com.ixnotia.mobile.ui.flow.ApplyWholesalerActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierActivity;
import com.ixnotia.mobile.ui.flow.MySubstituteApplicationActivity;
import com.ixnotia.mobile.ui.flow.SubmitAuthorizationActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.SupplierEnterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A reviewer's 我的代申请 (MySubstituteApplicationActivity, as MineFragment's CLICK_INSTEAD opens it for a 批发认证员). */
@RunWith(RobolectricTestRunner.class)
public class SubstituteListTest {
    /**
     * JUnit creates a new instance for each test, so every test starts from the data file, and a
     * cancelled authorization does not carry over to the next test.
     */
    @Rule
    public ShopServer shop = new ShopServer(Roles.DATA);

    /** 全部 lists his own applications, not another reviewer's; 待付款 lists none, as his one awaits no payment, and says so. */
    @Test
    public void reviewerSeesHisOwnApplicationsByState() throws Exception {
        HomeLogin.login("30002", "123456");
        final FragmentActivity a = Robolectric.buildActivity(MySubstituteApplicationActivity.class).setup().get();
        // Each row appears in the page text as company, contact and state, one per line.
        ShopServer.waitFor(() -> Chan.text(a).contains("钱塘茶庄\n钱老板\n打回"));
        // That application belongs to another reviewer in the data, so it must not appear.
        assertFalse(Chan.text(a).contains("别家干货"));

        // The title text is the state picker; clicking it opens a popup list of states.
        Screens.text(a.getWindow().getDecorView(), "我的代申请-全部").performClick();
        ListView states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Position 4 in the popup is 待付款.
        states.performItemClick(null, 4, 4); // 待付款
        ShopServer.waitFor(() -> {
            List<Fragment> lists = a.getSupportFragmentManager().getFragments();
            // Picking a state adds a second fragment for that state, and its list is hidden when
            // the state has no rows.
            return lists.size() == 2 && lists.get(1).getView().findViewById(R.id.listView).getVisibility() == View.GONE;
        });
        assertFalse(Chan.text(a).contains("钱塘茶庄"));
        assertTrue(Chan.text(a).contains("暂无申请"));
    }

    /** 提交 on 提交授权 (as scanning 林认证's QR opens it) shows on both sides: 黄普通's 批发号 names 林认证, 林认证's 未填写 lists him; 取消代申请 takes both back. */
    @Test
    public void anAuthorizationShowsOnBothSidesUntilCancelled() throws Exception {
        HomeLogin.login("30003", "123456");
        ExamineUserInfo verifier = new ExamineUserInfo();
        verifier.setName("林认证");
        verifier.setWeino(30002);
        // Builds what a scan of reviewer 30002's code would pass on: his name and account.
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), SubmitAuthorizationActivity.class).putExtra(SubmitAuthorizationActivity.EXTRA_DATA, verifier);
        Robolectric.buildActivity(SubmitAuthorizationActivity.class, scanned).setup().get().findViewById(R.id.btn_submit).performClick();
        // awaitStart returns only once the app has started that screen, so the authorization has
        // been stored by then.
        ShopServer.awaitStart(ApplySubstituteWholesalerActivity.class);
        // For this user the wholesaler entry now leads to the on-behalf screen.
        FragmentActivity authorized = Robolectric.buildActivity(ApplySubstituteWholesalerActivity.class, supplierEntry()).setup().get();
        ShopServer.waitFor(() -> Chan.text(authorized).contains("你已授权认证员  林认证  代为申请"));
        HomeLogin.login("30002", "123456");
        // The reviewer's 未填写 list shows the applicant by account number.
        ShopServer.waitFor(() -> Chan.text(notFilledIn()).contains("30003"));

        HomeLogin.login("30003", "123456");
        // The overflow menu opens a popup whose item 0 is 取消代申请.
        shadowOf(authorized).clickMenuItem(R.id.action_apply_substitute_overflow);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShopServer.waitFor(authorized::isFinishing);
        // After cancelling, the entry opens the user's own application form again.
        assertEquals(ApplyWholesalerActivity.class.getName(), supplierEntry().getComponent().getClassName());
        HomeLogin.login("30002", "123456");
        FragmentActivity mine = notFilledIn();
        // Waiting for the empty text first means the rows have loaded before the test checks the
        // account is gone.
        ShopServer.waitFor(() -> Chan.text(mine).contains("暂无申请"));
        assertFalse(Chan.text(mine).contains("30003"));
    }

    /** 黄普通's 批发号 flow on behalf (type 2) back at 未申请 (-1): 供应商入驻's 批发号 opens the application form. */
    @Test
    public void aSubstituteFlowBackAtNotAppliedOpensTheForm() throws Exception {
        // Replaces the supplier flow in the first apply_status record with type 2, on behalf, and
        // flowStatu -1, not yet applied.
        shop.server.records("apply_status").getJSONObject(0).put("supplier", JSON.parseObject("{\"flowid\":3,\"type\":2,\"flowStatu\":-1,\"state\":0}"));
        HomeLogin.login("30003", "123456");
        assertEquals(ApplyWholesalerActivity.class.getName(), supplierEntry().getComponent().getClassName());
    }

    /** What 供应商入驻's 批发号 opens for the user logged in. */
    private static Intent supplierEntry() throws Exception {
        // The same entry as in FactoryTest. Here awaitStart waits for the enter screen instead of
        // reading it from Chan.
        new SupplierApplyFlow(Robolectric.buildActivity(Activity.class).setup().get()).startAction(SupplierApplyFlow.ACTION_CLICK_SELF);
        // btn_supplier is the 批发号 button; the Intent it starts is what this method returns.
        Robolectric.buildActivity(SupplierEnterActivity.class, ShopServer.awaitStart(SupplierEnterActivity.class)).setup().get().findViewById(R.id.btn_supplier).performClick();
        return Chan.awaitNext();
    }

    /** 我的代申请 on its 未填写 list. */
    private static FragmentActivity notFilledIn() {
        FragmentActivity a = Robolectric.buildActivity(MySubstituteApplicationActivity.class).setup().get();
        // This opens the state popup; position 1 in its list is 未填写.
        Screens.text(a.getWindow().getDecorView(), "我的代申请-全部").performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // The page is returned before its rows load, so each caller waits for the text it needs.
        return a;
    }

    /** 我要代别人申请 shows his QR code; another user who scans it gets 提交授权 naming him. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hisQrCodeScansToAuthorizeHim() throws Exception {
        HomeLogin.login("30002", "123456");
        FragmentActivity mine = Robolectric.buildActivity(MySubstituteApplicationActivity.class).setup().get();
        // The overflow menu's popup item 0 opens the QR page.
        shadowOf(mine).clickMenuItem(R.id.action_my_substitute);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Activity qr = Robolectric.buildActivity(QrAuthorizationActivity.class, ShopServer.awaitStart(QrAuthorizationActivity.class)).setup().get();
        String[] link = new String[1];
        // NATIVE graphics gives the drawn code real pixels to decode. The one-element array lets
        // the lambda keep the decoded link, and decoding is retried until the image has been
        // drawn.
        ShopServer.waitFor(() -> (link[0] = MineTest.decode(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable())) != null);
        HomeLogin.login("30003", "123456");
        // handleDecode receives the link as though 30003 had scanned it with the camera.
        Robolectric.buildActivity(Capture.class).setup().get().handleDecode(link[0]);
        Activity submit = Robolectric.buildActivity(SubmitAuthorizationActivity.class, ShopServer.awaitStart(SubmitAuthorizationActivity.class)).setup().get();
        assertEquals("林认证 30002", ((TextView) submit.findViewById(R.id.tv_verifier_name)).getText() + " " + ((TextView) submit.findViewById(R.id.tv_verifier_weinum)).getText());
    }

    /** While 我的代申请 and 服务点审核 load, 暂无申请 is not shown; their rows come after. */
    @Test
    public void listsSayNoWordWhileTheyLoad() throws Exception {
        HomeLogin.login("30002", "123456");
        FragmentActivity substitutes;
        Activity examine;
        // The screens are built and checked while the server's lock is held, so their first loads
        // cannot have answered yet.
        synchronized (shop.server) { // the stand-in answers once this lets go
            substitutes = Robolectric.buildActivity(MySubstituteApplicationActivity.class).setup().get();
            examine = Robolectric.buildActivity(ExamineVerifierActivity.class).setup().get();
            assertFalse(Chan.text(substitutes).contains("暂无申请"));
            assertFalse(Chan.text(examine).contains("暂无申请"));
        }
        // Once the lock is released, both lists fill with rows from the data file.
        ShopServer.waitFor(() -> Chan.text(substitutes).contains("钱塘茶庄") && Chan.text(examine).contains("刘记茶行"));
    }
}
