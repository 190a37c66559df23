/*
 * Exercises the shopping cart against the shop fixture. openCart logs in, builds
 * ShoppingCartActivity, and waits for the list adapter before laying out. selectAndCheckOut checks
 * row layout at a fixed screen size and that paying with nothing ticked only toasts. It then
 * checks that a ticked row is the only one sent to SubmitOrderActivity as JSON, and that the
 * confirm screen renders it. deleteARow taps 删除 with real touch events, confirms, and checks both
 * the server's cart_goods records and the reloaded list.
 */
package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.shoppingcart.SubmitOrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Manage the cart (list, select, check out, delete). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Seeded from the shop fixture; the tests read its tables through shop.server.records.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    /**
     * Returns only after the list has an adapter, that is, after the cart answer arrived. Laying
     * out then gives the views the sizes and positions the tests measure, and the printed text
     * helps when a text check fails.
     */
    private ShoppingCartActivity openCart() throws Exception {
        ShopLogin.login("13800000001", "123456");
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ExpandableListView list = cart.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getExpandableListAdapter() != null);
        ShopViews.layout(cart);
        System.out.println("cart shows:\n" + ShopViews.texts(cart.getWindow().getDecorView()));
        return cart;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void selectAndCheckOut() throws Exception {
        ShoppingCartActivity cart = openCart();
        // at 360x640 a row reads as one product: its tick beside the name, the row (its stepper too) under a third of the screen
        int[] tick = new int[2];
        int[] name = new int[2];
        cart.findViewById(R.id.iv_goods_check).getLocationInWindow(tick);
        cart.findViewById(R.id.tv_goods_name).getLocationInWindow(name);
        View row = (View) cart.findViewById(R.id.ll_content_all).getParent();
        // With the xhdpi qualifier, 360dp by 640dp is 720 by 1280 px, so 1280 / 3 is a third of
        // the screen height in pixels. The tick's right edge must also stay at or left of the
        // name's left edge.
        assertTrue(tick[0] + cart.findViewById(R.id.iv_goods_check).getWidth() <= name[0] && row.getHeight() < 1280 / 3);
        // a row stored with ids only shows its product's title and spec (its delete button between them)
        assertTrue(ShopViews.texts(cart.getWindow().getDecorView()).contains("不锈钢保温杯\n删除\n银色"));
        // Nothing is ticked yet, so paying must only toast and start no activity.
        cart.findViewById(R.id.btn_goto_pay).performClick();
        assertEquals("请选择需要支付的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Ticks the first row, then lays out again so the totals show the change.
        cart.findViewById(R.id.iv_goods_check).performClick();
        ShopViews.layout(cart);
        // each row's price after its word; under the list the total and the count after theirs, then 去付款
        String shown = ShopViews.texts(cart.getWindow().getDecorView());
        // The row costs 45.00 and the total is 90.00, two units at 45.00 (the confirm screen below
        // shows x2). The selected count is 1 because it counts ticked rows, not units.
        assertTrue(shown, shown.contains("现价：\n￥45.00\n") && shown.endsWith("合计：\n90.00\n已选商品：\n1\n去付款\n"));
        cart.findViewById(R.id.btn_goto_pay).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
        // extra_data is a JSON array of groups, each with its own productList.
        JSONArray groups = JSON.parseArray(next.getStringExtra("extra_data"));
        System.out.println("submit data: " + groups);
        // only the available row goes to the order
        assertEquals(1, groups.size());
        assertEquals(1, groups.getJSONObject(0).getJSONArray("productList").size());
        // Only scid 501 may be sent; the other row is not available.
        assertEquals("501", groups.getJSONObject(0).getJSONArray("productList").getJSONObject(0).getString("scid"));
        // the confirm screen prices and names that row from its product's spec
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, next).setup().get();
        // The confirm screen fills itself after its own request, so each try lays it out again
        // before reading the row text.
        ShopServer.waitFor(() -> {
            ShopViews.layout(submit);
            return ShopViews.texts(submit.getWindow().getDecorView()).contains("不锈钢保温杯\nx2\n银色\n单价：\n45.0\n");
        });
    }

    @Test
    public void deleteARow() throws Exception {
        ShoppingCartActivity cart = openCart();
        // a finger on the row's word 删除
        View word = ShopViews.withText(cart.getWindow().getDecorView(), "删除");
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // Down and up share one timestamp and hit the word's centre in window coordinates. Sending
        // them through the root view passes them through the row's own touch handling, as a real
        // tap would.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            word.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f, 0));
        }
        // Waits for the support AlertDialog that the tap opens.
        ShopServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopServer.waitFor(() -> shop.server.records("cart_goods").size() == 1);
        // Only 502 is left, so the other row was the one deleted.
        assertEquals("502", shop.server.records("cart_goods").getJSONObject(0).getString("scid"));
        ExpandableListView list = cart.findViewById(R.id.listView);
        // the cart reloads after the server's answer
        ShopServer.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        ShopViews.layout(cart);
        // 银色, the spec shown on the deleted row, must be gone from the screen.
        assertFalse(ShopViews.texts(cart.getWindow().getDecorView()).contains("银色"));
    }
}
