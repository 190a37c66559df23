/*
 * Checks the refund form's reason rule end to end. With no reason chosen, submit is refused by a
 * toast and the server records no refund. Once the fifth reason is picked, a free-text field
 * appears, and its typed text becomes the stored tkReason. The form is laid out and used only
 * after the refundable amount has loaded into edt_min_money.
 */
package com.ixnotia.mobile.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.order.drawback.SupplyDrawbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The refund reason rule: none chosen is refused; "其它" sends the typed reason. */
@RunWith(RobolectricTestRunner.class)
public class RefundReasonTest {
    @Rule
    public ShopServer shop = new ShopServer(Orders.DATA);

    @Test
    public void aReasonMustBeChosenOrTyped() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplyDrawbackActivity.class);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_issell", 1);
        intent.putExtra("extra_supply_order_id", "9001");
        SupplyDrawbackActivity refund = Robolectric.buildActivity(SupplyDrawbackActivity.class, intent).setup().get();
        EditText money = refund.findViewById(R.id.edt_min_money);
        // Waiting for the loaded amount makes sure the order's data is in before any click.
        ShopServer.waitFor(() -> "90.00".contentEquals(money.getText()));
        ShopViews.layout(refund);

        refund.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择退款理由", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shop.server.records("refunds").size());

        Spinner reasons = refund.findViewById(R.id.spinner_reason);
        // Index 4 is the fifth entry. The wait below relies on et_reason becoming shown after this
        // selection, and the text typed into it is what the stored record must carry.
        reasons.setSelection(4);
        ShopServer.waitFor(() -> {
            ShopViews.layout(refund);
            return refund.findViewById(R.id.et_reason).isShown();
        });
        ((EditText) refund.findViewById(R.id.et_reason)).setText("尺码不合适");
        refund.findViewById(R.id.btn_submit).performClick();
        ShopServer.waitFor(() -> shop.server.records("refunds").size() == 1);
        assertEquals("尺码不合适", shop.server.records("refunds").getJSONObject(0).getString("tkReason"));
    }
}
