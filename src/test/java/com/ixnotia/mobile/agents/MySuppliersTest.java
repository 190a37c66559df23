/*
 * Robolectric tests of a user's supplier lists, the supplier audit screen and the
 * investment-demand list, run against a ShopServer rule seeded with Agents.DATA. Each test logs in
 * through HomeLogin before building its activity, waits for text to show, clicks views, then
 * checks either the intent Chan.next returns or the records the shop server now holds. Screens
 * reached by an intent are rebuilt from that intent, so one test can follow a flow across several
 * activities.
 */
package com.ixnotia.mobile.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.selling.Seller;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantAuditActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantEditDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantNewActivity;
import com.ixnotia.mobile.ui.channelManagement.MyInvestmentDemandListActivity;
import com.ixnotia.mobile.ui.channelManagement.MyRecommandMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.MyRecommandMerchantDetailAcitity;
import com.ixnotia.mobile.ui.channelManagement.fragment.ChildMerchantListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** My suppliers (NewProductFragment's ll_my_merchant opens MyChildMerchantActivity with from=higherup). */
@RunWith(RobolectricTestRunner.class)
public class MySuppliersTest {
    /**
     * A fresh ShopServer is made for each test, so records changed by one test (statuses, added
     * demands) are not seen by the next.
     */
    @Rule
    public ShopServer shop = new ShopServer(Agents.DATA);

    @Test
    public void bothTabsListTheirSuppliersAndOpenThem() throws Exception {
        // Login must come first: the screens built below load the logged-in user's data.
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyChildMerchantActivity.class).putExtra("from", "higherup");
        final FragmentActivity a = Robolectric.buildActivity(MyChildMerchantActivity.class, intent).setup().get();
        // both 全部 tabs (status -1) list the user's suppliers, whatever their status; 推荐的 shows it
        Agents.waitShown(a, "自营供应商甲", "推荐供应商乙", "已通过");
        // Proves the list is filtered to this user and does not simply show every stored supplier.
        assertFalse(Chan.text(a).contains("别家供应商丙"));

        // Left null if no ChildMerchantListFragment is attached, in which case the click below
        // fails with a NullPointerException.
        View recommended = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // When several fragments match, the last one in the manager's list wins and is taken
            // as the 推荐的 tab.
            if (f instanceof ChildMerchantListFragment) {
                recommended = f.getView();
            }
        }
        // Clicking txt_new must start MyChildMerchantNewActivity; the started intent is read back
        // and not launched.
        recommended.findViewById(R.id.txt_new).performClick();
        assertEquals(MyChildMerchantNewActivity.class.getName(), Chan.next().getComponent().getClassName());

        ListView list = (ListView) recommended.findViewById(android.R.id.list);
        // Child index equal to the header count is the first data row, so headers are skipped;
        // with one header this is child 1.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent edit = Chan.next();
        assertEquals(MyChildMerchantEditDetailActivity.class.getName(), edit.getComponent().getClassName());
        // The row's account extra must be the supplier's account, 30102, which the edit form then
        // loads.
        assertEquals("30102", edit.getStringExtra("account"));
        // its record holds only accountName: the edit form shows that as its name
        final Activity form = Robolectric.buildActivity(MyChildMerchantEditDetailActivity.class, edit).setup().get();
        // Polls until the loaded record fills the name field, since the load does not finish
        // within setup().
        ShopServer.waitFor(() -> "推荐供应商乙".equals(((EditText) form.findViewById(R.id.txt_merchant_name)).getText().toString()));
    }

    /** 推荐的's pending row opens the audit screen; 通过 with a login password passes the supplier. */
    @Test
    public void passAPendingRecommendedSupplier() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyChildMerchantActivity.class).putExtra("from", "higherup");
        final FragmentActivity a = Robolectric.buildActivity(MyChildMerchantActivity.class, intent).setup().get();
        // The row is found by its text and may not exist until the list loads, so it is polled
        // before the click.
        ShopServer.waitFor(() -> Agents.row(a.getWindow().getDecorView(), "待审供应商丁", false) != null);
        Agents.row(a.getWindow().getDecorView(), "待审供应商丁", false).performClick();
        Intent open = Chan.next();
        assertEquals(MyChildMerchantAuditActivity.class.getName(), open.getComponent().getClassName());
        final Activity audit = Robolectric.buildActivity(MyChildMerchantAuditActivity.class, open).setup().get();
        Agents.waitShown(audit, "待审供应商丁", "浙江省,杭州市,上城区");
        ShopServer.type(audit, R.id.txt_password, "ding888");
        audit.findViewById(R.id.btn_pass).performClick();
        // Passing finishes the audit screen; that is the signal the server call has returned.
        ShopServer.waitFor(audit::isFinishing);
        // Index 3 is the fourth child_account record, expected to be 待审供应商丁's, whose status must
        // now read "3".
        assertEquals("3", shop.server.records("child_account").getJSONObject(3).getString("status"));
        // The result handed back to the caller carries the passed account's id.
        assertEquals("30104", Shadows.shadowOf(audit).getResultIntent().getStringExtra("accountId"));
    }

    /** 不通过 with a reason refuses the supplier; its detail shows the reason. */
    @Test
    public void refuseAPendingSupplierWithAReason() throws Exception {
        HomeLogin.login("20001", "123456");
        // Opens the audit screen straight from an account extra, without going through the list.
        final Activity audit = Robolectric.buildActivity(MyChildMerchantAuditActivity.class, new Intent().putExtra("account", "30104")).setup().get();
        Agents.waitShown(audit, "待审供应商丁");
        audit.findViewById(R.id.btn_not_pass).performClick();
        // The refusal reason is entered in the latest alert dialog, which the 不通过 click is
        // expected to open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input_new_comments)).setText("证照过期");
        dialog.findViewById(R.id.tv_sure).performClick();
        ShopServer.waitFor(audit::isFinishing);
        JSONObject refused = shop.server.records("child_account").getJSONObject(3);
        // A refused record's status must read "4", unlike the "3" set when passing.
        assertEquals("4", refused.getString("status"));
        Intent open = new Intent().putExtra(MyRecommandMerchantDetailAcitity.EXTRA_ACCOUNT_ID, "30104");
        Agents.waitShown(Robolectric.buildActivity(MyRecommandMerchantDetailAcitity.class, open).setup().get(), "拒绝原因：证照过期");
    }

    /** MineFragment opens my investment demands; "停止招商" on a running one stops it (its dialog's 确定 on a 360x640 screen) and it leaves the 招商中 list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void stopARunningInvestmentDemand() throws Exception {
        HomeLogin.login("20001", "123456");
        final Activity a = Robolectric.buildActivity(MyInvestmentDemandListActivity.class).setup().get();
        Agents.waitShown(a, "好味道招商", "招商地区：浙江省", "已加盟落地店：5个", "停止招商");
        String shown = Chan.text(a);
        assertFalse(shown, shown.contains("已停招商") || shown.contains("别家招商"));
        a.findViewById(R.id.ll_button2).performClick();
        Seller.onScreen(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure)).performClick();
        // Index 0 is the first stored demand; its status "2" shows the stop reached the server.
        ShopServer.waitFor(() -> "2".equals(shop.server.records("demand").getJSONObject(0).getString("status")));
        // The list must reload after the stop for the stopped demand to leave it.
        ShopServer.waitFor(() -> !Chan.text(a).contains("好味道招商"));
    }

    /** Switched to 草稿箱, the row that showed 停止招商 shows a draft, whose blank second action stops nothing. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDraftInTheRowOfARunningDemandStopsNothing() throws Exception {
        // Adds a status-0 draft for user 20001 before login, so the 草稿箱 list has a row to show.
        shop.server.records("demand").add(JSONObject.parseObject("{\"demandId\":804,\"merchantWeiId\":20001,\"demandName\":\"草稿招商\",\"areaStr\":\"浙江省\",\"status\":0,\"img\":\"\"}"));
        HomeLogin.login("20001", "123456");
        final Activity a = Robolectric.buildActivity(MyInvestmentDemandListActivity.class).setup().get();
        Agents.waitShown(a, "好味道招商", "停止招商");
        ((Spinner) a.findViewById(R.id.sp_merchant_type)).setSelection(2);
        Agents.waitShown(a, "草稿招商");
        // Clears dialogs recorded earlier, so a null below can only mean the click opened none.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.ll_button2).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** 我推荐的 (it sends no from) lists the suppliers the user recommended, not one it added itself. */
    @Test
    public void recommendedListHoldsOnlyRecommendedSuppliers() throws Exception {
        HomeLogin.login("20001", "123456");
        Activity a = Robolectric.buildActivity(MyRecommandMerchantActivity.class).setup().get();
        Agents.waitShown(a, "推荐供应商乙", "待审供应商丁");
        assertFalse(Chan.text(a).contains("自营供应商甲"));
    }
}
