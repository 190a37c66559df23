/*
 * Tests two screens of the service-point application flow against ShopServer data. The first
 * builds SupplierApplyFlow on a bare activity and opens it for status type 2. It then follows the
 * refusal screen's reapply button to a form that carries the last submitted form. The second logs
 * in as the reviewer and opens one applicant's detail screen. It checks that approval sends
 * nothing while a new market is unchecked, passes the market check, hands its result back to the
 * detail screen by hand, and then approves, reading the record the server saved.
 */
package com.ixnotia.mobile.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.flow.ApplyWholesalerActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierDetailActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierStateActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.VerifierApplicationSubmitFailureActivity;
import com.ixnotia.mobile.ui.flow.VerifyShopMarketActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The refused service-point screen (from SupplierApplyFlow) and the new-market check (from the supplier review). */
@RunWith(RobolectricTestRunner.class)
public class VerifierScreensTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/screens/data.json");

    @After
    public void logOut() {
        // Written fully qualified because AppContext isn't imported in this file.
        com.ixnotia.mobile.AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void refusedServicePointShowsTheReasonAndReappliesWithTheLastForm() throws Exception {
        HomeLogin.login("40001", "123456");
        // MineFragment's "service_apply" runs SupplierApplyFlow.openByStatusType(2)
        new SupplierApplyFlow(Robolectric.buildActivity(Activity.class).setup().get()).openByStatusType(2);
        // Status type 2 leads to the refusal screen, which must be the next screen started.
        Intent open = Chan.awaitNext();
        assertEquals(VerifierApplicationSubmitFailureActivity.class.getName(), open.getComponent().getClassName());

        Activity failure = Robolectric.buildActivity(VerifierApplicationSubmitFailureActivity.class, open).setup().get();
        assertEquals("原因：门店照片不清晰，请更正资料后重新提交",
                ((TextView) failure.findViewById(R.id.tv_refuse_reason)).getText().toString());
        assertEquals("林认证", ((TextView) failure.findViewById(R.id.tv_verifier_name)).getText().toString());
        assertEquals("40002", ((TextView) failure.findViewById(R.id.tv_verifier_weinum)).getText().toString());

        failure.findViewById(R.id.btn_reapply).performClick();
        // The reapply form is started with type "type_self_again" and the earlier form as the
        // serialized "last_info" extra.
        Intent form = Chan.awaitNext();
        assertEquals(ApplyWholesalerActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("type_self_again", form.getStringExtra("extra_apply_type"));
        ApplyWholesalerModel last = (ApplyWholesalerModel) form.getSerializableExtra("last_info");
        assertEquals("周记茶庄", last.shopName);
        assertEquals("西湖茶叶市场", last.marketName);
        // Reapplying also finishes the refusal screen.
        assertTrue(failure.isFinishing());
    }

    @Test
    public void reviewerConfirmsTheNewMarketThenApprovesTheSupplier() throws Exception {
        // A different account from the applicant's is logged in, because this test acts as the
        // reviewer.
        HomeLogin.login("40002", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ExamineVerifierDetailActivity.class)
                .putExtra(ExamineVerifierDetailActivity.EXTRA_EXAMINED_INTYPE, 2)
                .putExtra(ExamineVerifierDetailActivity.EXTRA_WEIID, 40008);
        final Activity detail = Robolectric.buildActivity(ExamineVerifierDetailActivity.class, open).setup().get();
        final View newMarket = detail.findViewById(R.id.tv_is_new_market);
        // The new-market label turning visible shows the details have loaded and the market is
        // new; the approval check below depends on it.
        ShopServer.waitFor(() -> newMarket.getVisibility() == View.VISIBLE);
        // a new market blocks approval until it is checked
        detail.findViewById(R.id.btn_ok).performClick();
        // records lists what the server received under this name; zero means the first approval
        // click sent nothing.
        assertEquals(0, shop.server.records("verifier_examine").size());

        detail.findViewById(R.id.ll_market_check).performClick();
        Intent check = Chan.next();
        assertEquals(VerifyShopMarketActivity.class.getName(), check.getComponent().getClassName());
        Activity market = Robolectric.buildActivity(VerifyShopMarketActivity.class, check).setup().get();
        assertEquals("余杭新茶城", ((TextView) market.findViewById(R.id.tv_market_name)).getText().toString());
        assertEquals("浙江 杭州 余杭区", ((TextView) market.findViewById(R.id.tv_market_area)).getText().toString());
        market.findViewById(R.id.btn_pass).performClick();
        assertTrue(market.isFinishing());
        // Activities built separately aren't linked, so the market screen's result code and intent
        // are delivered to the detail screen by hand. After that the label is expected to hide.
        shadowOf(detail).receiveResult(check, shadowOf(market).getResultCode(), shadowOf(market).getResultIntent());
        assertEquals(View.GONE, newMarket.getVisibility());

        detail.findViewById(R.id.btn_ok).performClick();
        Intent done = Chan.awaitNext();
        assertEquals(ExamineVerifierStateActivity.class.getName(), done.getComponent().getClassName());
        JSONObject saved = shop.server.records("verifier_examine").getJSONObject(0);
        assertEquals("40008", saved.getString("id"));
        // The saved record carries the applicant's id and the status value the approval sent, both
        // as strings.
        assertEquals("1", saved.getString("statu"));
    }
}
