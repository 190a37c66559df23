/*
 * Drives the legacy checkout screen under Robolectric against a ShopServer rule loaded from the
 * order data file. openCheckout logs in, starts ShoppingOrderActivity directly with a one-line
 * cart JSON and polls until an EMS postage option appears, so each test begins with postage
 * loaded. The tests then read the address and totals, pick a postage, submit, and check the
 * legacy_orders record on the server, the OrderCompleteActivity started with that order's id, the
 * result passed back and the cart saved on the device.
 */
package com.ixnotia.mobile.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.cart.CartStore;
import com.ixnotia.mobile.model.PurchasedItem;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.OrderCompleteActivity;
import com.ixnotia.mobile.ui.ShoppingOrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Legacy checkout (declared, started directly): default address, postage per shop, order placed. */
@RunWith(RobolectricTestRunner.class)
public class LegacyCheckoutTest {
    /**
     * Each test gets its own server, filled from Orders.DATA, so records written by one test do
     * not reach the next.
     */
    @Rule
    public ShopServer shop = new ShopServer(Orders.DATA);

    /** Opens the checkout of one cart line (2 x 不锈钢保温杯 of 李四百货) and waits for its postage. */
    private static ShoppingOrderActivity openCheckout() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingOrderActivity.class);
        // The extra holds a JSON array of cart lines; this one has count 2 at price 45.0, which is
        // the goods total of 90.0 used below.
        intent.putExtra(ShoppingOrderActivity.SHOPPING_CART_EXTRA,
                "[{\"id\":4,\"proNum\":4,\"name\":\"不锈钢保温杯\",\"price\":45.0,\"ProductCount\":2,\"model\":\"{}\",\"shopName\":\"李四百货\"}]");
        ShoppingOrderActivity order = Robolectric.buildActivity(ShoppingOrderActivity.class, intent).setup().get();
        // Polls with a fresh layout before each search, since the EMS option only appears once the
        // postage has arrived.
        ShopServer.waitFor(() -> {
            ShopViews.layout(order);
            return ShopViews.withText(order.getWindow().getDecorView(), "EMS") != null;
        });
        return order;
    }

    @Test
    public void placeTheCartWithTheChosenPostage() throws Exception {
        ShoppingOrderActivity order = openCheckout();
        System.out.println("legacy checkout shows:\n" + ShopViews.texts(order.getWindow().getDecorView()));
        assertEquals("张三", ((TextView) order.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(ShopViews.texts(order.getWindow().getDecorView()).contains("不锈钢保温杯"));

        ShopViews.withText(order.getWindow().getDecorView(), "EMS").performClick();
        // Goods 90.0 plus EMS postage: 110.0 − 90.0 = 20.0.
        assertEquals("￥110.0", ((TextView) order.findViewById(R.id.tv_all_price)).getText().toString());
        order.findViewById(R.id.btn1).performClick();
        // The submit posts asynchronously, so the test waits for exactly one record before reading
        // it.
        ShopServer.waitFor(() -> shop.server.records("legacy_orders").size() == 1);
        JSONObject placed = shop.server.records("legacy_orders").getJSONObject(0);
        assertEquals("701", placed.getString("Cadderid"));
        assertEquals("[{\"key\":\"10002\",\"value\":\"EMS\"}]", placed.getString("Ysfskv"));

        Intent[] complete = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the lambda keeps it in an
        // array slot, as a lambda cannot assign a local.
        ShopServer.waitFor(() -> (complete[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(OrderCompleteActivity.class.getName(), complete[0].getComponent().getClassName());
        assertEquals(placed.getIntValue("SingleSuggID"), complete[0].getIntExtra("OrderWeiID", 0));
        OrderCompleteActivity done = Robolectric.buildActivity(OrderCompleteActivity.class, complete[0]).setup().get();
        done.findViewById(R.id.btn_done).performClick();
        // Robolectric does not route the finished screen's result back on its own, so the test
        // hands over its result code.
        shadowOf(order).receiveResult(complete[0], shadowOf(done).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        assertTrue(order.isFinishing());
    }

    /** The goods an order placed leave the cart saved on the device. */
    @Test
    public void placedGoodsLeaveTheSavedCart() throws Exception {
        // The device id is set to the same id the cart below is saved under.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        PurchasedItem cup = new PurchasedItem();
        cup.setId(4);
        cup.setModel("{}");
        new CartStore(RuntimeEnvironment.getApplication(), "device1").addItem(cup, 2);
        openCheckout().findViewById(R.id.btn1).performClick();
        ShopServer.awaitStart(OrderCompleteActivity.class);
        assertEquals(0, new CartStore(RuntimeEnvironment.getApplication(), "device1").getGoodsCount());
    }

    /** The totals count the goods and the first postage as soon as the postage loads, before any is clicked. */
    @Test
    public void totalsShowOnceThePostageLoads() throws Exception {
        ShoppingOrderActivity order = openCheckout();
        // Before any postage is clicked the total is already 100.0, goods 90.0 plus a first
        // postage of 10.0.
        assertEquals("￥100.0", ((TextView) order.findViewById(R.id.tv_all_price)).getText().toString());
    }
}
