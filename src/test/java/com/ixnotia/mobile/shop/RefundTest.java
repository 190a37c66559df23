package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.order.drawback.SupplyDrawbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: apply for a refund of an order (as the order detail's refund button opens it). */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void applyForARefund() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplyDrawbackActivity.class);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_issell", 1);
        intent.putExtra("extra_supply_order_id", "9001");
        SupplyDrawbackActivity refund = Robolectric.buildActivity(SupplyDrawbackActivity.class, intent).setup().get();
        EditText money = refund.findViewById(R.id.edt_min_money);
        ShopServer.waitFor(() -> "90.00".contentEquals(money.getText()));
        ((Spinner) refund.findViewById(R.id.spinner_reason)).setSelection(1);
        ShopServer.waitFor(() -> {
            ShopViews.layout(refund);
            return true;
        });
        refund.findViewById(R.id.btn_submit).performClick();
        ShopServer.waitFor(() -> shop.server.records("refunds").size() == 1);
        JSONObject applied = shop.server.records("refunds").getJSONObject(0);
        System.out.println("refund: " + applied);
        assertEquals("9001", applied.getString("supOrderID"));
        assertEquals("90.00", applied.getString("tkMoney"));
        assertEquals("收到商品有破损", applied.getString("tkReason"));
        assertEquals("10001", applied.getString("buyerWeiId"));
        ShopServer.waitFor(refund::isFinishing);
    }
}
