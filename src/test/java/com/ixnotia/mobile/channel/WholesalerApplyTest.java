package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.flow.ApplyWholesalerActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.SupplierEnterActivity;
import com.ixnotia.mobile.ui.flow.SupplierInWholesaleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: apply for a wholesale number (MineFragment starts SupplierApplyFlow with ACTION_CLICK_SELF). */
@RunWith(RobolectricTestRunner.class)
public class WholesalerApplyTest {
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    private static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        ShopServer.waitFor(() -> (next[0] = Chan.next()) != null);
        return next[0];
    }

    private static Activity startFlow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new SupplierApplyFlow(host).startAction(SupplierApplyFlow.ACTION_CLICK_SELF);
        return host;
    }

    @Test
    public void newApplicantGetsTheApplicationForm() throws Exception {
        Chan.login("20003", "123456");
        startFlow();
        Intent enter = next();
        assertEquals(SupplierEnterActivity.class.getName(), enter.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SupplierEnterActivity.class, enter).setup().get();
        page.findViewById(R.id.btn_supplier).performClick();
        Intent form = next();
        assertEquals(ApplyWholesalerActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("type_self", form.getStringExtra(ApplyWholesalerActivity.EXTRA_APPLY_TYPE));
        Activity apply = Robolectric.buildActivity(ApplyWholesalerActivity.class, form).setup().get();
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("市场区域不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicationStateDecidesWhatOpens() throws Exception {
        // in review: the waiting screen
        Chan.login("20001", "123456");
        startFlow();
        Activity page = Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get();
        page.findViewById(R.id.btn_supplier).performClick();
        assertEquals(SupplierInWholesaleActivity.class.getName(), Chan.next().getComponent().getClassName());

        // already a wholesaler: a message, nothing opens
        Chan.login("20004", "123456");
        startFlow();
        page = Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get();
        page.findViewById(R.id.btn_supplier).performClick();
        assertEquals("您已成功进驻批发号", ShadowToast.getTextOfLatestToast());
        assertNull(Chan.next());

        // a service point may not apply
        Chan.login("20005", "123456");
        startFlow();
        page = Robolectric.buildActivity(SupplierEnterActivity.class, next()).setup().get();
        page.findViewById(R.id.btn_supplier).performClick();
        assertEquals("认证服务点无法申请批发号", ShadowToast.getTextOfLatestToast());
        assertNull(Chan.next());
    }
}
