/*
 * Robolectric tests of the refund flow on one order, run against a ShopServer rule loaded from a
 * JSON data file. Each test logs in and sets the state fields of the first record in the orders
 * collection. It then reaches SupplyDrawbackActivity through openOrder, which opens the detail of
 * order 9001, and openRefund, which clicks a button found by its text and builds the refund screen
 * from the intent that click started. The tests fill and submit the form, then check the new
 * refunds record, the order's state and what a reopened detail shows.
 */
package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.order.drawback.SupplyDrawbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Apply for a refund of a paid order from its detail. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own ShopServer built
     * from the same data file.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    /**
     * Opens the detail of supplier order 9001 with isSell 1 and returns once the product title is
     * found; it is called again after a refund so the state is read from a freshly loaded screen.
     */
    private OrderDetailActivity openOrder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("supplierOrderId", "9001");
        intent.putExtra("isSell", 1);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> {
            // Layout runs inside each check because list rows exist only after a measure and
            // layout, and withText finds nothing in rows never built.
            ShopViews.layout(detail);
            return ShopViews.withText(detail.getWindow().getDecorView(), "不锈钢保温杯") != null;
        });
        return detail;
    }

    /** The order's detail → the button with this word → the refund screen it opens. */
    private SupplyDrawbackActivity openRefund(String word) throws Exception {
        ((View) ShopViews.withText(openOrder().getWindow().getDecorView(), word).getParent()).performClick();
        // Under Robolectric the click only records the intent; the refund activity is built from
        // that intent, so it gets the extras the detail put in.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SupplyDrawbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SupplyDrawbackActivity.class, intent).setup().get();
    }

    @Test
    public void applyForARefund() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // the order is paid
        JSONObject order = shop.server.records("orders").getJSONObject(0);
        // Both fields are set to 1 before the detail opens; the orderState check after the refund
        // reads this same object.
        order.put("orderState", 1);
        order.put("state", 1);
        SupplyDrawbackActivity refund = openRefund("申请退款");
        EditText money = refund.findViewById(R.id.edt_min_money);
        // Waiting for the screen to fill in 90.00 shows the order has loaded before a reason is
        // chosen, and the submitted tkMoney must equal this text.
        ShopServer.waitFor(() -> "90.00".contentEquals(money.getText()));
        ((Spinner) refund.findViewById(R.id.spinner_reason)).setSelection(1);
        // The condition always returns true; it only lays the screen out again after the reason
        // changes, before submit is clicked.
        ShopServer.waitFor(() -> {
            ShopViews.layout(refund);
            return true;
        });
        refund.findViewById(R.id.btn_submit).performClick();
        ShopServer.waitFor(() -> shop.server.records("refunds").size() == 1);
        JSONObject applied = shop.server.records("refunds").getJSONObject(0);
        System.out.println("refund: " + applied);
        // supOrderID must match the supplierOrderId 9001 that openOrder passed, and tkReason is
        // the spinner's entry at position 1.
        assertEquals("9001", applied.getString("supOrderID"));
        assertEquals("90.00", applied.getString("tkMoney"));
        assertEquals("收到商品有破损", applied.getString("tkReason"));
        assertEquals("10001", applied.getString("buyerWeiId"));
        ShopServer.waitFor(refund::isFinishing);
        // the order waits for the seller (5); its detail shows that and offers no refund any more
        assertEquals(5, order.getIntValue("orderState"));
        OrderDetailActivity again = openOrder();
        String shown = ShopViews.texts(again.getWindow().getDecorView());
        System.out.println("order detail after the refund:\n" + shown);
        // contains is a substring check, so no text may contain 申请退款 at all, which also rules out
        // 申请退款退货.
        assertTrue(shown.contains("等待卖家处理") && !shown.contains("申请退款"));
    }

    /** A refunding order offers 取消退款 (我的订单) and 取消退款申请 (its detail), which takes it back to 待发货, offering 申请退款 again. */
    @Test
    public void cancelTheRefund() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // fluentPut returns the same JSONObject, so order still refers to the first record after
        // both fields are set.
        JSONObject order = shop.server.records("orders").getJSONObject(0).fluentPut("orderState", 1).fluentPut("state", 1);
        SupplyDrawbackActivity refund = openRefund("申请退款");
        ShopServer.waitFor(() -> "90.00".contentEquals(((EditText) refund.findViewById(R.id.edt_min_money)).getText()));
        ((Spinner) refund.findViewById(R.id.spinner_reason)).setSelection(1);
        ShopServer.waitFor(() -> {
            ShopViews.layout(refund);
            return true;
        });
        refund.findViewById(R.id.btn_submit).performClick();
        ShopServer.waitFor(refund::isFinishing);
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        // The list must have an adapter with two entries; getView(1, null, list) then builds the
        // second row afresh, whether or not it is on screen, so its texts can be read.
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(ShopViews.texts(list.getAdapter().getView(1, null, list)).contains("取消退款"));
        OrderDetailActivity detail = openOrder();
        ((View) ShopViews.withText(detail.getWindow().getDecorView(), "取消退款申请").getParent()).performClick();
        // Passes once the server has put the order back to state 1 and the same detail screen
        // shows 申请退款 again.
        ShopServer.waitFor(() -> order.getIntValue("orderState") == 1
                && ShopViews.withText(detail.getWindow().getDecorView(), "申请退款") != null);
    }

    /** The empty add-picture slot shows its word on its ground, not one flat grey: a twentieth of it, as drawn, stands out. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAddPictureSlotShowsItsWord() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // put sets state to 1 on the record fluentPut returned; its return value is dropped.
        shop.server.records("orders").getJSONObject(0).fluentPut("orderState", 1).put("state", 1);
        SupplyDrawbackActivity refund = openRefund("申请退款");
        EditText money = refund.findViewById(R.id.edt_min_money);
        ShopServer.waitFor(() -> "90.00".contentEquals(money.getText()));
        ShopViews.layout(refund);
        // The qualifiers give 360 by 640 dp at xhdpi, twice the density, so 720 by 1280 pixels,
        // matching ShopViews.layout and this bitmap.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The decor view draws from the window's origin, so boxes from ShopViews.box line up with
        // bitmap pixels.
        refund.getWindow().getDecorView().draw(new Canvas(screen));
        Rect slot = ShopViews.box(refund.findViewById(R.id.iv_add_img));
        // Counts pixels whose red plus green plus blue, from 0 to 765, differs by more than 240
        // from the pixel one in from the slot's top left.
        int mark = ShopViews.standingOut(screen, slot);
        // For a slot of 160 by 160 pixels, 25600 in all, mark must be at least 1281, since 1280
        // times 20 only equals 25600.
        assertTrue(mark + " px of " + slot + " stand out from its ground", mark * 20 > slot.width() * slot.height());
    }

    /** A received order's 申请退款退货 lists its lines: a finger on a line's name picks it, its box ticks and the amount shows. */
    @Test
    public void aFingerOnALinePicksItForTheRefund() throws Exception {
        ShopLogin.login("13800000001", "123456");
        shop.server.records("orders").getJSONObject(0).fluentPut("orderState", 3).put("state", 3);
        SupplyDrawbackActivity refund = openRefund("申请退款退货");
        ListView lines = refund.findViewById(R.id.listView);
        ShopServer.waitFor(() -> {
            ShopViews.layout(refund);
            return lines.getChildCount() == 1;
        });
        Rect name = ShopViews.box(ShopViews.withText(lines, "不锈钢保温杯"));
        // The tap goes to the centre of the name's box from the window root, and the main looper
        // is then run so the click's work happens before the checks.
        ShopViews.fingerAt(refund.getWindow().getDecorView(), name.centerX(), name.centerY());
        ImageView box = lines.getChildAt(0).findViewById(R.id.iv_goods_check);
        // Drawables from one resource share a ConstantState, so this compares images even though
        // getDrawable returns separate objects.
        assertEquals(refund.getDrawable(R.drawable.list_item_checked).getConstantState(), box.getDrawable().getConstantState());
        assertEquals(View.VISIBLE, refund.findViewById(R.id.tv_min_money).getVisibility());
    }

    /**
     * A received order of three lines: its detail's 申请退款退货 and the refund's 全选, amount, reason and 提交 are each
     * scrolled onto the screen with a real size and taken by a finger; the refund holds the three lines and the order
     * then waits for the seller.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aThreeLineRefundIsSentByFinger() throws Exception {
        ShopLogin.login("13800000001", "123456");
        JSONObject order = shop.server.records("orders").getJSONObject(0).fluentPut("orderState", 3).fluentPut("state", 3);
        JSONArray lines = order.getJSONArray("productList");
        // Two lines join the order's productList before its detail opens, so the refund must list
        // three rows.
        lines.add(new JSONObject().fluentPut("productId", 1).fluentPut("prodcutTitle", "纯棉短袖T恤").fluentPut("count", 1)
                .fluentPut("price", 59.0).fluentPut("styleDes", "白色").fluentPut("productOrderId", "90012"));
        lines.add(new JSONObject().fluentPut("productId", 2).fluentPut("prodcutTitle", "羊毛围巾").fluentPut("count", 1)
                .fluentPut("price", 89.0).fluentPut("styleDes", "灰色").fluentPut("productOrderId", "90013"));
        OrderDetailActivity detail = openOrder();
        fingerOn((View) ShopViews.withText(detail.getWindow().getDecorView(), "申请退款退货").getParent());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SupplyDrawbackActivity.class.getName(), intent.getComponent().getClassName());
        SupplyDrawbackActivity refund = Robolectric.buildActivity(SupplyDrawbackActivity.class, intent).setup().get();
        ListView rows = refund.findViewById(R.id.listView);
        ShopServer.waitFor(() -> {
            ShopViews.layout(refund);
            return rows.getChildCount() == 3;
        });
        // Selecting all is what puts every line's id into the proOrderID checked below.
        fingerOn(refund.findViewById(R.id.iv_all_select));
        EditText money = refund.findViewById(R.id.edt_min_money);
        Screens.scrollOnScreen(money);
        // This replaces the amount the screen filled in; the submitted tkMoney must equal it.
        money.setText("100.00");
        Spinner reasons = refund.findViewById(R.id.spinner_reason);
        Screens.scrollOnScreen(reasons);
        reasons.setSelection(1);
        ShopServer.waitFor(() -> {
            ShopViews.layout(refund);
            return true;
        });
        fingerOn(refund.findViewById(R.id.btn_submit));
        ShopServer.waitFor(() -> shop.server.records("refunds").size() == 1);
        JSONObject applied = shop.server.records("refunds").getJSONObject(0);
        // Ids are joined in row order with a comma after each: the existing line's 90011, then
        // 90012 and 90013.
        assertEquals("90011,90012,90013,", applied.getString("proOrderID"));
        assertEquals("100.00", applied.getString("tkMoney"));
        ShopServer.waitFor(refund::isFinishing);
        assertTrue(ShopViews.texts(openOrder().getWindow().getDecorView()).contains("等待卖家处理"));
    }

    /** Scrolls the view onto the screen, checks it shows whole with a real size, and taps its middle. */
    private static void fingerOn(View view) {
        Screens.scrollOnScreen(view);
        Rect at = ShopViews.box(view);
        ShopViews.fingerAt(view.getRootView(), at.centerX(), at.centerY());
    }
}
