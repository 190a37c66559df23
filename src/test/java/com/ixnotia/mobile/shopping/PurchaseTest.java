/*
 * Checks the three buying pages reached from a product's detail screen, each through the same
 * path. The test logs in as the buyer, opens the detail with product, shop and source extras,
 * clicks one bottom button, builds the page the detail started, and reads the cart record the
 * server stored. The cart already holds one seeded record, so the added item is always the second
 * record, and the cart badge moves from 1 to 2. The landing-store and agent pages report their
 * source value back in the record.
 */
package com.ixnotia.mobile.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.store.AgentPurchaseActivity;
import com.ixnotia.mobile.ui.store.AreaPurchaseActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.WholeSaleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** From a product's detail, the wholesale, landing-store and agent pages add the chosen spec and quantity to the cart. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shopping/data.json");

    /** Opens the product as its callers do, clicks a bottom button and returns the page it starts. */
    private Intent buy(int productId, int source, int button) throws Exception {
        // The buyer's account, whose id 10001 the wholesale test later finds as buyerId.
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("extra_proid", productId);
        // 10002 is the seller's shop id, the same value the shopping tab passes when it opens a
        // product.
        intent.putExtra("extra_pro_weino", 10002);
        intent.putExtra("extra_source_from", source);
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        // Waits for both the button to show and the title to carry the product's name. Product 3
        // expects one name and any other id expects the other; only ids 3 and 4 are used here.
        ShopServer.waitFor(() -> detail.findViewById(button).getVisibility() == View.VISIBLE
                && detail.getTitle().toString().contains(productId == 3 ? "矿泉水" : "茶叶"));
        detail.findViewById(button).performClick();
        // Read from the application's shadow, so a start from any context of the app is seen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private JSONObject added() throws Exception {
        // The seeded cart holds one record, so a count of two means this test's add arrived, and
        // index 1 is the new item.
        ShopServer.waitFor(() -> shop.server.records("cart_goods").size() == 2);
        JSONObject item = shop.server.records("cart_goods").getJSONObject(1);
        System.out.println("added: " + item);
        return item;
    }

    @Test
    public void wholesaleStartsAtTheFirstTier() throws Exception {
        Intent next = buy(3, 0, R.id.btn_wholesale);
        assertEquals(WholeSaleActivity.class.getName(), next.getComponent().getClassName());
        WholeSaleActivity page = Robolectric.buildActivity(WholeSaleActivity.class, next).setup().get();
        TextView badge = page.findViewById(R.id.tv_tip_goods_count);
        // The badge reads the one seeded cart item once the page has loaded its count.
        ShopServer.waitFor(() -> "1".contentEquals(badge.getText()));
        // Lets the main looper run what is due within the next 100 ms, so delayed view updates are
        // applied before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShopViews.layout(page);
        String shown = ShopViews.texts(page.getWindow().getDecorView());
        System.out.println("wholesale shows:\n" + shown);
        // tiers sorted by quantity: the smallest is where buying starts
        assertEquals("10", ((EditText) page.findViewById(R.id.edit_count)).getText().toString());
        page.findViewById(R.id.btn_add).performClick();
        // One click on add raises the starting 10 to 11, and the count in the record confirms it.
        page.findViewById(R.id.btn_add_cart).performClick();
        JSONObject item = added();
        // The tests expect buyType 3 from the wholesale page, 5 from the landing store and 4 from
        // the agent page.
        assertEquals("3", item.getString("buyType"));
        assertEquals("11", item.getString("count"));
        assertEquals("3", item.getString("proNum"));
        // property holds the name of the chosen spec.
        assertEquals("整箱", item.getString("property"));
        assertEquals("10001", item.getString("buyerId"));
    }

    @Test
    public void landingStoreDistributes() throws Exception {
        // Product 4 opened with source 2 leads to the landing-store page.
        Intent next = buy(4, 2, R.id.btn_schedule);
        assertEquals(AreaPurchaseActivity.class.getName(), next.getComponent().getClassName());
        AreaPurchaseActivity page = Robolectric.buildActivity(AreaPurchaseActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // schedule hides the purchase button and leaves distribution
        assertEquals(View.GONE, page.findViewById(R.id.btn_purchase).getVisibility());
        // The same product shows ￥26 here and ￥25 on the agent page, so each page reads its own
        // price.
        assertEquals("￥26", ((TextView) page.findViewById(R.id.tv_area_price)).getText().toString());
        ((EditText) page.findViewById(R.id.edit_count)).setText("3");
        page.findViewById(R.id.btn_distribution).performClick();
        JSONObject item = added();
        assertEquals("5", item.getString("buyType"));
        assertEquals("3", item.getString("count"));
        assertEquals("2", item.getString("source"));
        TextView badge = page.findViewById(R.id.tv_tip_goods_count);
        // The badge moves from the seeded 1 to 2 after the add.
        ShopServer.waitFor(() -> "2".contentEquals(badge.getText()));
    }

    @Test
    public void agentPurchases() throws Exception {
        Intent next = buy(4, 1, R.id.btn_purchase);
        assertEquals(AgentPurchaseActivity.class.getName(), next.getComponent().getClassName());
        AgentPurchaseActivity page = Robolectric.buildActivity(AgentPurchaseActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, page.findViewById(R.id.btn_distribution).getVisibility());
        assertEquals("￥25", ((TextView) page.findViewById(R.id.tv_agent_price)).getText().toString());
        // No quantity is typed, so the default of 1 goes to the cart.
        page.findViewById(R.id.btn_purchase).performClick();
        JSONObject item = added();
        assertEquals("4", item.getString("buyType"));
        assertEquals("1", item.getString("count"));
        assertEquals("1", item.getString("source"));
    }
}
