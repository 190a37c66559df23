/*
 * Follows a product from the detail page to the purchase page and on to the cart or an order,
 * against the shop fixture. openProduct builds GoodsDetailActivity for a product id and shop
 * 10002, and waits until the title differs from the app name. Most buying tests then click a
 * detail button and build RetailPurchaseActivity from the started intent. They wait for its cart
 * badge, idle the main looper so the spec panel selects its first choice, and click add or
 * exchange. Results are read back from the fixture's cart_goods records or from the extras of the
 * next started intent.
 */
package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.shoppingcart.SubmitOrderActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.RetailPurchaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** View a product, choose spec and quantity, add it to the cart. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    private GoodsDetailActivity openProduct(int productId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("extra_proid", productId);
        intent.putExtra("extra_pro_weino", 10002);
        GoodsDetailActivity activity = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        // The title equals the app name until the product data arrive, so waiting for a different
        // non-empty title waits for the product to load.
        ShopServer.waitFor(() -> activity.getTitle() != null && activity.getTitle().length() > 0
                && !activity.getTitle().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.app_name)));
        System.out.println("product " + productId + " title: " + activity.getTitle());
        return activity;
    }

    @Test
    public void viewProductThenAddToCart() throws Exception {
        ShopLogin.login("13800000001", "123456");
        GoodsDetailActivity detail = openProduct(1);
        assertEquals("纯棉短袖T恤", detail.getTitle().toString());
        // the product is in the running flash sale: its sale price shows, and the buy bar holds only what this product allows
        ShopServer.waitFor(() -> {
            ShopViews.layout(detail);
            // 39.00 is the flash-sale price. The retail price, seen in the exchange total below,
            // is 59.0.
            return ShopViews.texts(detail.getWindow().getDecorView()).contains("￥39.00\n");
        });
        String shown = ShopViews.texts(detail.getWindow().getDecorView());
        // its countdown reads 距结束： before the time, on the same line or above it
        TextView word = detail.findViewById(R.id.tv_flash_sale_text);
        TextView time = detail.findViewById(R.id.tv_flash_sale_time);
        assertEquals("距结束：", word.getText().toString());
        // The countdown must read as two digits for each of hours, minutes and seconds.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        int[] w = new int[2];
        int[] t = new int[2];
        word.getLocationInWindow(w);
        time.getLocationInWindow(t);
        // Passes if the word ends left of where the time starts, or if its bottom is above the
        // time's top: the same line or the line above.
        assertTrue("the word comes before its time", w[0] + word.getWidth() <= t[0] || w[1] + word.getHeight() <= t[1]);
        assertTrue(shown.contains("零售\n兑换"));
        // Only the retail and exchange buttons may show; no wholesale, procurement or supply
        // action.
        assertFalse(shown.contains("批发") || shown.contains("采购") || shown.contains("供货"));
        detail.findViewById(R.id.btn_retail).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RetailPurchaseActivity.class.getName(), next.getComponent().getClassName());

        RetailPurchaseActivity purchase = Robolectric.buildActivity(RetailPurchaseActivity.class, next).setup().get();
        TextView badge = purchase.findViewById(R.id.tv_tip_goods_count);
        // The badge counts the user's cart rows: two from the fixture.
        ShopServer.waitFor(() -> "2".contentEquals(badge.getText()));
        assertEquals("纯棉短袖T恤", ((TextView) purchase.findViewById(R.id.tv_title)).getText().toString());
        // the spec panel checks its first choice a moment after it is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShopViews.layout(purchase);
        System.out.println("purchase shows:\n" + ShopViews.texts(purchase.getWindow().getDecorView()));
        ((EditText) purchase.findViewById(R.id.edit_count)).setText("2");
        purchase.findViewById(R.id.btn_add_cart).performClick();
        // The two fixture rows plus the new one make three.
        ShopServer.waitFor(() -> shop.server.records("cart_goods").size() == 3);
        JSONObject added = shop.server.records("cart_goods").getJSONObject(2);
        System.out.println("added: " + added);
        assertEquals("1", added.getString("proNum"));
        assertEquals("2", added.getString("count"));
        // 11 is the first spec, the one selected after the idle, and the cart row below shows it
        // as 白色.
        assertEquals("11", added.getString("styleId"));
        // The saved price is the sale price 39.0, not the retail price.
        assertEquals("39.0", added.getString("price"));
        assertEquals("10001", added.getString("buyerId"));
        // The badge rises from 2 to 3 because it counts rows: two units added still make one row.
        ShopServer.waitFor(() -> "3".contentEquals(badge.getText()));

        // the cart lists what was added
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ExpandableListView list = cart.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        // getChildView with a null convertView builds a fresh view for child 2, the added row, so
        // its text can be read without scrolling.
        String row = ShopViews.texts(list.getExpandableListAdapter().getChildView(0, 2, true, null, list));
        System.out.println("cart row shows:\n" + row);
        assertTrue(row.contains("纯棉短袖T恤") && row.contains("白色") && row.contains("×2"));
    }

    /** A spec already in the cart (白色 ×2) added again (×3) grows that row to ×5, no second row. */
    @Test
    public void addingASpecInTheCartGrowsItsRow() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // Seeds this user's row for product 1, spec 11 with count 2, so the badge below starts at
        // 3.
        shop.server.records("cart_goods").add(JSON.parseObject("{\"scid\":\"509\",\"buyerId\":10001,\"proNum\":\"1\",\"styleId\":\"11\",\"count\":2,\"buyType\":1}"));
        openProduct(1).findViewById(R.id.btn_retail).performClick();
        RetailPurchaseActivity purchase = Robolectric.buildActivity(RetailPurchaseActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShopServer.waitFor(() -> "3".contentEquals(((TextView) purchase.findViewById(R.id.tv_tip_goods_count)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) purchase.findViewById(R.id.edit_count)).setText("3");
        purchase.findViewById(R.id.btn_add_cart).performClick();
        // Row index 2 is the seeded one, and 2 + 3 = 5. The size check then shows no fourth row
        // was added.
        ShopServer.waitFor(() -> "5".equals(shop.server.records("cart_goods").getJSONObject(2).getString("count")));
        assertEquals(3, shop.server.records("cart_goods").size());
    }

    /** Flash-sale goods with a buy limit of 0 (no limit, as 加号 reads it) keep a typed count and add it. */
    @Test
    public void aBuyLimitOfZeroKeepsTheTypedCount() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // Sets the first sale product's limit to 0.
        shop.server.records("sale_products").getJSONObject(0).put("actLimitCount", 0);
        openProduct(1).findViewById(R.id.btn_retail).performClick();
        RetailPurchaseActivity purchase = Robolectric.buildActivity(RetailPurchaseActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShopServer.waitFor(() -> "2".contentEquals(((TextView) purchase.findViewById(R.id.tv_tip_goods_count)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) purchase.findViewById(R.id.edit_count)).setText("3");
        // The typed 3 must stay and not be clamped down.
        assertEquals("3", ((EditText) purchase.findViewById(R.id.edit_count)).getText().toString());
        purchase.findViewById(R.id.btn_add_cart).performClick();
        ShopServer.waitFor(() -> shop.server.records("cart_goods").size() == 3);
        assertEquals("3", shop.server.records("cart_goods").getJSONObject(2).getString("count"));
    }

    /** At 360x640 the purchase page reads its price label beside the price, the cart count on 购物车, a word before the stock. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void purchasePageReadsPriceCartCountAndStock() throws Exception {
        ShopLogin.login("13800000001", "123456");
        openProduct(1).findViewById(R.id.btn_retail).performClick();
        RetailPurchaseActivity purchase = Robolectric.buildActivity(RetailPurchaseActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        TextView count = purchase.findViewById(R.id.tv_tip_goods_count);
        ShopServer.waitFor(() -> "2".contentEquals(count.getText()));
        shadowOf(Looper.getMainLooper()).idle();
        Rect label = ShopViews.box(purchase.findViewById(R.id.tv_price_text)), price = ShopViews.box(purchase.findViewById(R.id.tv_retail_price));
        // The label's right edge must not pass the price's left edge, and their vertical ranges
        // must overlap, so the two sit on one line.
        assertTrue(label + " beside " + price, label.right <= price.left && label.top < price.bottom && price.top < label.bottom);
        assertTrue(ShopViews.box(count) + " on 购物车", ShopViews.box(purchase.findViewById(R.id.rl_go_cart)).contains(ShopViews.box(count)));
        TextView stock = purchase.findViewById(R.id.tv_stock_count);
        // The stock's parent must read exactly 库存： followed by the stock number, with nothing
        // else.
        assertEquals("库存：\n" + stock.getText() + "\n", ShopViews.texts((View) stock.getParent()));
    }

    @Test
    public void guestBuyingGoesToLogin() throws Exception {
        // With no logged-in user, buying must send the guest to login.
        AppContext.getInstance().setLoginUser(null);
        GoodsDetailActivity detail = openProduct(1);
        detail.findViewById(R.id.btn_retail).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the end of the class name is checked.
        assertTrue(next.getComponent().getClassName().endsWith("LoginActivity"));
    }

    /** 立即购买 on goods on sale that can also be exchanged buys them at retail. */
    @Test
    public void buyNowOnExchangeableGoodsBuysAtRetail() throws Exception {
        ShopLogin.login("13800000001", "123456");
        GoodsDetailActivity detail = openProduct(1);
        // Waits until the buy view exists before clicking it.
        ShopServer.waitFor(() -> detail.findViewById(R.id.ll_buy) != null);
        detail.findViewById(R.id.ll_buy).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RetailPurchaseActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra also reads as 0 here; either way the purchase is not marked as an
        // exchange.
        assertEquals(0, next.getIntExtra("IS_CAN_EXCHANGE", 0));
    }

    @Test
    public void productOffSaleShowsTheServersReason() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // Product 2 is off sale, so 零售 must show the server's reason in a dialog and start
        // nothing.
        GoodsDetailActivity detail = openProduct(2);
        detail.findViewById(R.id.btn_retail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ShopViews.texts(dialog.getWindow().getDecorView());
        System.out.println("dialog: " + shown);
        assertTrue(shown.contains("该商品已下架"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void redeemAProductGoesToTheExchangeOrder() throws Exception {
        ShopLogin.login("13800000001", "123456");
        GoodsDetailActivity detail = openProduct(1);
        detail.findViewById(R.id.btn_exchange).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The exchange button marks the purchase with IS_CAN_EXCHANGE 1.
        assertEquals(1, next.getIntExtra("IS_CAN_EXCHANGE", 0));
        RetailPurchaseActivity purchase = Robolectric.buildActivity(RetailPurchaseActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) purchase.findViewById(R.id.edit_count)).setText("1");
        purchase.findViewById(R.id.tv_exchange).performClick();
        // peek waits for the start without taking it off the queue, and the next line pops it.
        ShopServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent submit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals(1, submit.getIntExtra("IS_CAN_EXCHANGE", 0));
        JSONObject goods = JSON.parseObject(submit.getStringExtra("shop_car"));
        // buyType 6 marks the exchange order, and property is the chosen spec.
        assertEquals(6, goods.getIntValue("buyType"));
        assertEquals("白色", goods.getString("property"));
        // the redeem order holds the chosen goods, and its total is their price
        JSONObject bought = JSON.parseObject(submit.getStringExtra("exchange_data")).getJSONArray("supplierOrderList")
                .getJSONObject(0).getJSONArray("productList").getJSONObject(0);
        assertEquals("纯棉短袖T恤", bought.getString("productTitle"));
        assertEquals("白色", bought.getString("productStyleName"));
        assertEquals(1, bought.getIntValue("count"));
        // One unit at 59.0, the product's retail price rather than the 39.00 sale price, gives a
        // total of 59.0, checked to within 0.001.
        assertEquals(59.0, submit.getDoubleExtra("extra_totle_price", 0), 0.001);
    }
}
