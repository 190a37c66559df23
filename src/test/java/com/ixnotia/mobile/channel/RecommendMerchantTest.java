/*
 * Robolectric tests for recommending a supplier to a platform mall as user 20001, against a
 * ShopServer rule seeded from Chan.DATA. The main test walks the form's checks in order, mall
 * first and then province, city and district. It fills the form, picks a mall in its dialog and an
 * area through a picker result, and checks the child_account record saved. It then hands the
 * form's result back to the list, follows the detail and audit screens, reopens the list, and uses
 * the lists helper to check which MyChildMerchantActivity tab shows the supplier. The second test
 * shows that checking a mall without confirming the dialog leaves none chosen.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantAuditActivity;
import com.ixnotia.mobile.ui.channelManagement.fragment.ChildAccountListFragment;
import com.ixnotia.mobile.ui.channelManagement.MyRecommandMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.MyRecommandMerchantDetailAcitity;
import com.ixnotia.mobile.ui.channelManagement.MyRecommandMerchantNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Recommend a supplier to a platform mall (MyRecommandMerchantActivity "新建"). */
@RunWith(RobolectricTestRunner.class)
public class RecommendMerchantTest {
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    @Test
    public void recommendSupplierToChosenMall() throws Exception {
        Chan.login("20001", "123456");
        Activity list = Robolectric.buildActivity(MyRecommandMerchantActivity.class).setup().get();
        list.findViewById(R.id.txt_new).performClick();
        Intent next = Chan.next();
        assertEquals(MyRecommandMerchantNewActivity.class.getName(), next.getComponent().getClassName());
        final Activity add = Robolectric.buildActivity(MyRecommandMerchantNewActivity.class, next).setup().get();

        // Submitting the empty form is refused first for the missing mall.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择平台商城", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.ll_mall).performClick();
        // The dialog is shown asynchronously, so the test waits until it is up.
        ShopServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        RadioGroup malls = (RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_mall);
        // Two malls are offered; the second is checked and then confirmed with tv_sure, which is
        // what makes the choice.
        assertEquals(2, malls.getChildCount());
        ((RadioButton) malls.getChildAt(1)).setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();

        ((EditText) add.findViewById(R.id.txt_merchant_name)).setText("鑫源食品");
        ((EditText) add.findViewById(R.id.txt_link_name)).setText("陈总");
        ((EditText) add.findViewById(R.id.txt_link_phone)).setText("13612345678");
        add.findViewById(R.id.btn_submit).performClick();
        // With a mall and the text fields set, the missing area is the next refusal.
        assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.ll_location).performClick();
        Intent pick = Chan.next();
        // The picker hands back a list of AllAddressModel as the "data" extra: province, city and
        // district, in that order.
        ArrayList<AllAddressModel> areas = new ArrayList<>();
        areas.add(Chan.area(330000, "浙江省"));
        areas.add(Chan.area(330100, "杭州市"));
        areas.add(Chan.area(330106, "西湖区"));
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", areas));
        ((EditText) add.findViewById(R.id.txt_detail_address)).setText("文三路1号");
        add.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after the server has saved the recommendation.
        ShopServer.waitFor(add::isFinishing);

        // The new account is read at index 1, after the seeded record at index 0.
        JSONObject saved = shop.server.records("child_account").getJSONObject(1);
        // 40002 belongs to the mall chosen in the dialog and is returned again as "merchant_id".
        assertEquals("40002", saved.getString("merchantWeiId"));
        assertEquals("鑫源食品", saved.getString("companyName"));
        // Only the district code, the last area picked, is stored as location.
        assertEquals("330106", saved.getString("location"));
        Intent result = Shadows.shadowOf(add).getResultIntent();
        assertEquals(saved.getString("accountId"), result.getStringExtra("account_id"));
        assertEquals(40002L, result.getLongExtra("merchant_id", 0));
        // The area names are shown joined by commas, and startsWith allows for text after them.
        assertTrue(((android.widget.TextView) add.findViewById(R.id.tv_location)).getText().toString().startsWith("浙江省,杭州市,西湖区"));

        // the list shows the new supplier by name beside the user's other supplier, not the employee accounts
        Shadows.shadowOf(list).receiveResult(next, Activity.RESULT_OK, result);
        Intent detail = Chan.next();
        assertEquals(saved.getString("accountId"), detail.getStringExtra("account_id"));
        // its detail: waiting for the mall's review; the 待审核 row's screen shows its name and location
        final Activity shown = Robolectric.buildActivity(MyRecommandMerchantDetailAcitity.class, detail).setup().get();
        ShopServer.waitFor(() -> Chan.text(shown).contains("请等待平台商城审核"));
        // The audit screen is opened directly, with the account id under "account".
        final Activity audit = Robolectric.buildActivity(MyChildMerchantAuditActivity.class, new Intent().putExtra("account", saved.getString("accountId"))).setup().get();
        ShopServer.waitFor(() -> Chan.text(audit).contains("鑫源食品") && Chan.text(audit).contains("浙江省,杭州市,西湖区"));
        final Activity again = Robolectric.buildActivity(MyRecommandMerchantActivity.class).setup().get();
        ShopServer.waitFor(() -> Chan.text(again).contains("鑫源食品") && Chan.text(again).contains("老字号供应商"));
        assertFalse(Chan.text(again).contains("zhou01"));

        // a recommended one (from 1): my suppliers list it under 推荐的, not under 我添加的
        assertEquals("1", saved.getString("from"));
        final FragmentActivity mine = Robolectric.buildActivity(MyChildMerchantActivity.class, new Intent().putExtra("from", "higherup")).setup().get();
        final View[] tabs = new View[2];
        // The ChildAccountListFragment's view goes to tabs[0] and the other fragment's view to
        // tabs[1].
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            tabs[f instanceof ChildAccountListFragment ? 0 : 1] = f.getView();
        }
        // The recommended supplier appears under the second tab and not under the
        // ChildAccountListFragment.
        ShopServer.waitFor(() -> lists(tabs[1], "鑫源食品"));
        assertFalse(lists(tabs[0], "鑫源食品"));
    }

    /** A mall checked in the dialog but not confirmed is not chosen. */
    @Test
    public void aMallCheckedButNotConfirmedIsNotChosen() throws Exception {
        Chan.login("20001", "123456");
        Activity add = Robolectric.buildActivity(MyRecommandMerchantNewActivity.class).setup().get();
        add.findViewById(R.id.ll_mall).performClick();
        ShopServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog is kept in a local so it can be cancelled after the check.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.list_mall)).getChildAt(1)).setChecked(true);
        // Cancelling, rather than tapping tv_sure, leaves the mall unchosen.
        dialog.cancel();
        // Clears earlier toasts, so the assertion reads only the toast the submit raises.
        ShadowToast.reset();
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择平台商城", ShadowToast.getTextOfLatestToast());
    }

    /** Whether the tab's list has a row (as its adapter makes it) showing this text. */
    private static boolean lists(View tab, String text) {
        // android.R.id.list is the ListView held by the tab's fragment.
        ListView list = (ListView) tab.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row from the adapter, so rows not laid out
            // on screen are checked too. Screens.text returns non-null when the row shows the
            // text.
            if (com.ixnotia.mobile.home.Screens.text(list.getAdapter().getView(i, null, list), text) != null) {
                return true;
            }
        }
        return false;
    }
}
