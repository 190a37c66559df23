/*
 * Tests the shop screen MySmallStoreActivity, opened with the SHOP JSON under "weishop", together
 * with the product page and the local cart. openShop waits until listView1 has rows and lays the
 * screen out; tapFirstProduct taps row 0 and returns the intent the application started next. A
 * logged-in visitor goes from shop to product to buy, and the GoodsActivity badge then shows 1. A
 * product sent without a spec gets a toast and leaves the cart at 0. Without a login, the product
 * page finishes and a LoginActivity is started.
 */
package com.ixnotia.mobile.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.model.GoodsItem;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.GoodsActivity;
import com.ixnotia.mobile.ui.MySmallStoreActivity;
import com.ixnotia.mobile.ui.MySmallStoreGoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Legacy: the shop a QR code opens (MySmallStoreActivity), its product page and the local cart. */
@RunWith(RobolectricTestRunner.class)
public class LegacyShopTest {
    /**
     * Serves the legacy data file.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/legacy/data.json");

    /** What ui.MainActivity's QR answer "1" hands on: the shop's WeiShop JSON under "weishop". */
    private static final String SHOP = "{\"userId\":20001,\"companyName\":\"李四百货\",\"identityType\":1}";

    /**
     * Returns the shop only after its product list is filled and laid out, so row views exist for
     * tapFirstProduct.
     */
    private MySmallStoreActivity openShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySmallStoreActivity.class);
        intent.putExtra("weishop", SHOP);
        MySmallStoreActivity store = Robolectric.buildActivity(MySmallStoreActivity.class, intent).setup().get();
        // The list or its adapter may be missing until the data arrives, so both are checked
        // before counting rows.
        ShopServer.waitFor(() -> {
            ListView list = store.findViewById(R.id.listView1);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ShopViews.layout(store);
        // Prints everything the shop shows, to help when an assertion fails.
        System.out.println("shop shows:\n" + ShopViews.texts(store.getWindow().getDecorView()));
        return store;
    }

    /**
     * Reads the next start from the application's shadow, so a start from any context is caught;
     * it is null if nothing was started.
     */
    private Intent tapFirstProduct(MySmallStoreActivity store) {
        ListView list = store.findViewById(R.id.listView1);
        // getChildAt(0) needs the layout that openShop did; position 0 is the first product.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void visitorSeesShopGoodsAndAddsOneToTheCart() throws Exception {
        HomeLogin.login("13800000001", "123456");
        MySmallStoreActivity store = openShop();
        String shown = ShopViews.texts(store.getWindow().getDecorView());
        assertTrue(shown.contains("青瓷茶杯"));
        // Only this shop's goods are listed: 青瓷茶杯 is shown and 别家的紫砂壶 is not.
        assertFalse(shown.contains("别家的紫砂壶"));

        Intent detail = tapFirstProduct(store);
        assertEquals(MySmallStoreGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The product travels as JSON under "goodsItem"; the first row must decode to proNum 3001.
        assertEquals(3001, JSON.parseObject(detail.getStringExtra("goodsItem"), GoodsItem.class).getProNum());
        MySmallStoreGoodsDetailActivity page = Robolectric.buildActivity(MySmallStoreGoodsDetailActivity.class, detail)
                .setup().get();
        // The page fills its viewPager asynchronously, so the test waits for at least one page.
        ShopServer.waitFor(() -> page.viewPager.getAdapter().getCount() > 0);
        // Idling the main looper runs the work that is still posted, before layout and the buy
        // tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShopViews.layout(page);
        System.out.println("product shows:\n" + ShopViews.texts(page.getWindow().getDecorView()));
        // This buy tap adds one item to the local cart.
        page.findViewById(R.id.btn_buy).performClick();

        // A GoodsActivity for the same shop, with itype 1003, reads the same cart; its
        // tv_tip_goods_count badge must read "1" for the single item bought.
        Intent goods = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class);
        goods.putExtra("weishop", SHOP);
        goods.putExtra("itype", 1003);
        GoodsActivity list = Robolectric.buildActivity(GoodsActivity.class, goods).setup().get();
        ShopViews.layout(list);
        TextView badge = list.getWindow().getDecorView().findViewById(R.id.tv_tip_goods_count);
        assertEquals("1", badge.getText().toString());
    }

    /** A product the server sends without a spec (no model) has no stock: the page says so instead of adding it. */
    @Test
    public void productWithoutSpecIsNotAdded() throws Exception {
        // The login gives DisplayUtils.getUserId the user whose cart is counted at the end.
        HomeLogin.login("13800000001", "123456");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), MySmallStoreGoodsDetailActivity.class);
        // This JSON has no model field, the spec the buy needs.
        detail.putExtra("goodsItem", "{\"id\":303,\"proNum\":3003,\"name\":\"竹茶盘\",\"price\":60.0}");
        MySmallStoreGoodsDetailActivity page = Robolectric.buildActivity(MySmallStoreGoodsDetailActivity.class, detail)
                .setup().get();
        ShopServer.waitFor(() -> page.viewPager.getAdapter().getCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_buy).performClick();
        // The toast must be the shopping_no_stackcount string.
        assertEquals(page.getString(R.string.shopping_no_stackcount), ShadowToast.getTextOfLatestToast());
        // A CartCountManager for the same user finds 0 goods, so nothing was added.
        assertEquals(0, new CartCountManager(page, DisplayUtils.getUserId()).getGoodsCount());
    }

    @Test
    public void touristSeesTheShopButIsSentToLoginForAProduct() throws Exception {
        // No login in this test, so the shop is browsed as a tourist.
        MySmallStoreActivity store = openShop();
        assertTrue(ShopViews.texts(store.getWindow().getDecorView()).contains("青瓷茶杯"));
        Intent detail = tapFirstProduct(store);
        ActivityController<MySmallStoreGoodsDetailActivity> page =
                Robolectric.buildActivity(MySmallStoreGoodsDetailActivity.class, detail).setup();
        // The product page finishes itself during setup when there is no logged-in user.
        assertTrue(page.get().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("tourist product tap opens: " + next);
        // The check is on the class name's ending, so only LoginActivity must match, whatever
        // package it is in.
        assertTrue(next.getComponent().getClassName().endsWith("LoginActivity"));
    }
}
