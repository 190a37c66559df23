/*
 * Robolectric tests drive the shop's checkout, payment, order list, order detail and price-change
 * screens, plus the picture boxes of an order line, a factory row and the bank check, against a
 * ShopServer rule loaded from a JSON fixture. Each test logs in through ShopLogin, builds an
 * activity, and waits with ShopServer.waitFor until its asynchronous load has reached the expected
 * state. It then clicks views and checks toasts, started intents, rendered texts and pixels.
 * Assertions on shop.server.records read what the screens actually sent, so they check the
 * requests as well as the UI.
 */
package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.flow.factory.ExamineFactoryActivity;
import com.ixnotia.mobile.ui.order.ChangeOrderPriceActivity;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.refund.CheckBankAccount;
import com.ixnotia.mobile.ui.shoppingcart.SubmitOrderActivity;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Confirm an order, pay it, list my orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * JUnit builds a new OrderTest for each test method, so each test gets its own ShopServer, and
     * records a test adds (factories, bank cards, extra orders) only reach that test's server.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void confirmOrderNeedsAnAddress() throws Exception {
        // Every test logs in before opening a screen; later the same tests switch between the
        // buyer and the seller account by logging in again.
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
        // These extras are what checkout reads: a total and a JSON array with one supplier group
        // holding one product line of count 2, which is why exactly one group is expected below.
        intent.putExtra("extra_totle_price", 90.0);
        intent.putExtra("extra_data", "[{\"buyType\":1,\"supplierWeiId\":\"10002\",\"productList\":[{\"scid\":\"501\",\"count\":2}]}]");
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup().get();
        ExpandableListView goods = submit.findViewById(R.id.listView);
        // The adapter is attached only after the asynchronous load, so reading the group count
        // before this wait could hit null.
        ShopServer.waitFor(() -> goods.getExpandableListAdapter() != null);
        ShopViews.layout(submit);
        System.out.println("submit shows:\n" + ShopViews.texts(submit.getWindow().getDecorView()));
        // One group in the extra array gives one group in the list.
        assertEquals(1, goods.getExpandableListAdapter().getGroupCount());
        // No address has been chosen, so the check fires on the click itself and the toast can be
        // read at once, without waiting.
        submit.findViewById(R.id.btn_goto_pay).performClick();
        assertEquals("请先选择收货地址...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payShowsTheOrderAndAsksForAWay() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        // P9001 is the pay order code; buyerCancelsAnUnpaidOrder opens the same code again after
        // cancelling to show that it has been closed.
        intent.putExtra(PayActivity.EXTRA_ORDER_CODE, "P9001");
        intent.putExtra(PayActivity.EXTRA_TOTAL_PRICE, 90.0);
        intent.putExtra(PayActivity.EXTRA_ORDER_HINT, "提交订单成功");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        TextView total = pay.findViewById(R.id.tv_order_total_money);
        // The total shows with two decimals once the page has loaded; contentEquals is used
        // because getText returns a CharSequence.
        ShopServer.waitFor(() -> "90.00".contentEquals(total.getText()));
        // No pay way has been picked, so paying is refused with the string resource, which is
        // compared through getString so the check does not depend on its wording.
        pay.findViewById(R.id.btn_pay).performClick();
        System.out.println("pay toast: " + ShadowToast.getTextOfLatestToast());
        assertEquals(pay.getString(R.string.choose_pay_way_please), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the page open.
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void myOrdersListsTheBoughtOrder() throws Exception {
        ShopLogin.login("13800000001", "123456");
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        // The buyer's fixture holds two orders, so a count of two means the list has fully loaded.
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // newest first: after 9002 (12-02)
        String row = ShopViews.texts(list.getAdapter().getView(1, null, list));
        System.out.println("order row shows:\n" + row);
        assertTrue(row.contains("不锈钢保温杯"));
        assertTrue(row.contains("李四百货"));
        // unpaid: the buyer's row offers no receipt or delivery actions
        assertFalse(row.contains("确认收货") || row.contains("查看物流"));
        // the type filter: 铺货订单 lists the 铺货单 (as the app's checkout stores it, 12) alone, 零售订单 the 零售单
        Spinner type = orders.findViewById(R.id.sp_order_type);
        // Spinner positions are indexes into its type items; each change reloads the list
        // asynchronously, so the test waits for the filtered count of 1 and checks that the single
        // row carries the right type label.
        type.setSelection(4);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1 && ShopViews.texts(list.getAdapter().getView(0, null, list)).contains("铺货单"));
        type.setSelection(1);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1 && ShopViews.texts(list.getAdapter().getView(0, null, list)).contains("零售单"));
    }

    /** A one-product row whose product has no picture (9002) shows the product placeholder in a box of its own. */
    @Test
    public void myOrdersShowThePlaceholderForAProductWithoutPicture() throws Exception {
        ShopLogin.login("13800000001", "123456");
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Layout is needed because unlaid views report zero width and height and getChildAt
        // returns no rows.
        ShopViews.layout(orders);
        // The first visible child is the newest order, 9002, whose product has no picture.
        ImageView photo = list.getChildAt(0).findViewById(R.id.iv_photo);
        // The size goes into the failure message; a zero on either side would mean the box
        // collapsed.
        assertTrue(photo.getWidth() + "x" + photo.getHeight(), photo.getWidth() > 0 && photo.getHeight() > 0);
        // The placeholder may be set as the image or as the background; either one counts.
        assertTrue(photo.getDrawable() != null || photo.getBackground() != null);
    }

    /** An order line and a factory row without picture show the placeholder in a box of their own; the bank check's photo taken shows in its slot, the other still shows its hint. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureBoxesShowThePlaceholderOrThePhotoTaken() throws Exception {
        // The factory record has an empty imgSrc, so its row must fall back to the placeholder;
        // both records are added before login so the screens load them.
        shop.server.records("factory").add(JSON.parseObject("{\"advisorWeiId\":10001,\"companyName\":\"甲厂\",\"imgSrc\":\"\"}"));
        // The card belongs to user 10001, giving CheckBankAccount exactly one card to list.
        shop.server.records("bank_cards").add(JSON.parseObject("{\"userId\":10001,\"bankName\":\"建设银行\",\"bankType\":\"1\",\"CardNO\":\"2047\"}"));
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("supplierOrderId", "9001");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> ShopViews.withText(detail.getWindow().getDecorView(), "不锈钢保温杯") != null);
        ExamineFactoryActivity factories = Robolectric.buildActivity(ExamineFactoryActivity.class).setup().get();
        ListView rows = factories.findViewById(R.id.lv_content);
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        ShopViews.layout(detail);
        ShopViews.layout(factories);
        // The order line's picture is found through the product name's parent, which is that
        // line's row.
        for (ImageView photo : new ImageView[] {((View) ShopViews.withText(detail.getWindow().getDecorView(), "不锈钢保温杯").getParent()).findViewById(R.id.iv_photo),
                rows.getChildAt(0).findViewById(R.id.iv_pic)}) {
            // A width above zero and below 720 pixels, plus a background, means the placeholder
            // sits in a box of its own rather than spanning the row.
            assertTrue(photo.getWidth() + "x" + photo.getHeight(), photo.getWidth() > 0 && photo.getWidth() < 720 && photo.getHeight() > 0 && photo.getBackground() != null);
        }
        CheckBankAccount bank = Robolectric.buildActivity(CheckBankAccount.class).setup().get();
        ListView cards = bank.findViewById(R.id.mlv_content);
        ShopServer.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        ((CheckBox) cards.getAdapter().getView(0, null, cards)).setChecked(true);
        ImageView face = bank.findViewById(R.id.iv_face_pic);
        // Tapping the face slot opens a choice dialog; item 0 starts the camera.
        face.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera intent names in EXTRA_OUTPUT the file it expects; the test writes a 300x300
        // red JPEG to that path, as the camera would.
        Intent camera = shadowOf(bank).getNextStartedActivity();
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning RESULT_OK makes the screen read that file and upload it; the wait below ends
        // on the success text.
        shadowOf(bank).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ShopServer.waitFor(() -> "上传成功".contentEquals(((TextView) bank.findViewById(R.id.tv_face_toast)).getText()));
        ShopViews.layout(bank);
        // The slot is drawn into a bitmap of its own size and its centre pixel is sampled: red
        // above 200 and green below 60 means the red photo is showing, not the hint.
        Bitmap slot = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        face.draw(new Canvas(slot));
        int middle = slot.getPixel(slot.getWidth() / 2, slot.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 60);
        // The permission slot got no photo, so it still has its hint background.
        assertTrue(((ImageView) bank.findViewById(R.id.iv_permission_pic)).getBackground() != null);
    }

    /** 11 orders: 我的订单 shows 10; scrolled to the end, it appends the 11th, the oldest (page 2, sent as pageindex), not page 1 again. */
    @Test
    public void myOrdersScrollToTheNextPage() throws Exception {
        // Nine copies of the second fixture order (i from 3 to 11), each renamed and given ids
        // 9003 to 9011, bring the list to 11 orders; the copies keep the original's other fields.
        for (int i = 3; i <= 11; i++) {
            JSONObject order = JSON.parseObject(shop.server.records("orders").getJSONObject(1).toJSONString().replace("帆布托特包", "第" + i + "单"));
            order.put("supplierOrderId", String.valueOf(9000 + i));
            shop.server.records("orders").add(order);
        }
        ShopLogin.login("13800000001", "123456");
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        // The first page holds ten orders.
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // the list tells its scroll listener that its last rows are shown and scrolling stopped
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First visible 5 plus 5 visible equals the total of 10, so the last row is shown; the
        // idle state that follows is what starts the next page load.
        scroll.onScroll(list, 5, 5, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Row index 10 must be the oldest order, the fixture's unrenamed product; if page 1 had
        // been fetched again, it would repeat a copy from the first page instead.
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 11);
        assertTrue(ShopViews.texts(list.getAdapter().getView(10, null, list)).contains("不锈钢保温杯"));
    }

    @Test
    public void buyerCancelsAnUnpaidOrder() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("supplierOrderId", "9001");
        // isSell 1 with the buyer logged in; sellerChangesThePrice opens the same order with 2 and
        // the seller.
        intent.putExtra("isSell", 1);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The cancel title appears only once the detail has loaded.
        ShopServer.waitFor(() -> ShopViews.withText(detail.getWindow().getDecorView(), "取消订单") != null);
        System.out.println("order detail shows:\n" + ShopViews.texts(detail.getWindow().getDecorView()));
        View cancel = ShopViews.withText(detail.getWindow().getDecorView(), "取消订单");
        // the title sits on its operate button, the card
        View button = (View) cancel.getParent();
        // The click has to go to the cv_btn card, not the title text.
        assertEquals(R.id.cv_btn, button.getId());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the order itself is cancelled (交易取消, 7), and the reloaded detail no longer offers to cancel it
        ShopServer.waitFor(() -> shop.server.records("orders").getJSONObject(0).getIntValue("orderState") == 7);
        // The toast comes from the cancel reply, and the detail then reloads without the cancel
        // action.
        ShopServer.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        ShopServer.waitFor(() -> ShopViews.withText(detail.getWindow().getDecorView(), "取消订单") == null);
        // its pay order is closed with it: the pay page refuses it
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra(PayActivity.EXTRA_ORDER_CODE, "P9001");
        Robolectric.buildActivity(PayActivity.class, pay.putExtra(PayActivity.EXTRA_TOTAL_PRICE, 90.0)).setup();
        ShopServer.waitFor(() -> ShadowToast.showedToast("订单已付款或已关闭"));

        // the seller's list (我销售的) offers 删除 on the cancelled order; it takes the order off his list
        ShopLogin.login("13800000002", "654321");
        OrdersListActivity sold = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        // rl_order_sold switches the list to the seller's sold orders, which hold only the
        // cancelled one.
        sold.findViewById(R.id.rl_order_sold).performClick();
        ListView rows = sold.findViewById(R.id.listView);
        ShopServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // Layout is needed before getChildAt can return the row holding its delete button.
        ShopViews.layout(sold);
        rows.getChildAt(0).findViewById(R.id.btn_delelte_for_sell).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive button sends the delete; the row leaves the list once the
        // reply arrives.
        ShopServer.waitFor(() -> ShadowToast.showedToast("删除订单成功") && rows.getAdapter().getCount() == 0);
    }

    /** 价格修改 opens the price change with the order; the seller's line price and postage become the order's, in its detail and the buyer's 我的订单. */
    @Test
    public void sellerChangesThePrice() throws Exception {
        ShopLogin.login("13800000002", "654321");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("supplierOrderId", "9001");
        // isSell 2 opens the detail from the seller's side, which offers 价格修改.
        intent.putExtra("isSell", 2);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> ShopViews.withText(detail.getWindow().getDecorView(), "价格修改") != null);
        ((View) ShopViews.withText(detail.getWindow().getDecorView(), "价格修改").getParent()).findViewById(R.id.cv_btn).performClick();
        // The price page is started through the application, so its intent is taken from the
        // application's shadow and then used to build that page.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChangeOrderPriceActivity.class.getName(), next.getComponent().getClassName());
        // The data extra carries the order as JSON.
        assertEquals("9001", JSON.parseObject(next.getStringExtra("data")).getString("supplierOrderId"));
        ChangeOrderPriceActivity change = Robolectric.buildActivity(ChangeOrderPriceActivity.class, next).setup().get();
        ListView lines = change.findViewById(R.id.lv_content);
        // The list gets its rows only through layout, so each poll lays the page out again before
        // counting children.
        ShopServer.waitFor(() -> {
            ShopViews.layout(change);
            return lines.getChildCount() == 1;
        });
        ((EditText) lines.getChildAt(0).findViewById(R.id.et_input_price)).setText("40");
        // Postage is edited in a dialog: it opens here, takes the new value and is confirmed
        // before the change is sent.
        change.findViewById(R.id.rl_postage_price).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_new_postage)).setText("5");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        change.findViewById(R.id.btn_sure_for_change).performClick();
        // The page finishes once the change has been saved.
        ShopServer.waitFor(change::isFinishing);
        // the reopened detail: the line at 40.00, postage 5.00, the total 85.00
        OrderDetailActivity again = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> "¥85.00".contentEquals(((TextView) again.findViewById(R.id.tv_need_pay)).getText()));
        ShopViews.layout(again);
        assertEquals("5.00", ((TextView) again.findViewById(R.id.tv_delivery_price)).getText().toString());
        assertTrue(ShopViews.texts(again.findViewById(R.id.lv_content)).contains("¥40.00"));
        // the buyer's 我的订单 row
        ShopLogin.login("13800000001", "123456");
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Index 1 is order 9001 in the newest-first list, now showing the changed total.
        assertTrue(ShopViews.texts(list.getAdapter().getView(1, null, list)).contains("¥85.00"));
    }

    /** 我销售的's unpaid row: its button reads 价格修改 and opens the price change with the order's line and total. */
    @Test
    public void theSoldRowOpensThePriceChange() throws Exception {
        ShopLogin.login("13800000002", "654321");
        OrdersListActivity sold = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        sold.findViewById(R.id.rl_order_sold).performClick();
        ListView rows = sold.findViewById(R.id.listView);
        ShopServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        ShopViews.layout(sold);
        // The unpaid sold row's button carries the price-change label and action.
        Button button = rows.getChildAt(0).findViewById(R.id.btn_not_pay_for_sell);
        assertEquals("价格修改", button.getText().toString());
        button.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page is built from the intent the button started, so it gets the same order data.
        ChangeOrderPriceActivity page = Robolectric.buildActivity(ChangeOrderPriceActivity.class, next).setup().get();
        ShopServer.waitFor(() -> {
            ShopViews.layout(page);
            return ShopViews.texts(page.getWindow().getDecorView()).contains("不锈钢保温杯");
        });
        // 2 items at 45 give the unchanged total of 90.
        assertEquals("¥90.00", ((TextView) page.findViewById(R.id.tv_total_money)).getText().toString());
    }

    /** 整单改价 with the total field cleared; the confirm sends the order's own total instead of failing on the empty figure. */
    @Test
    public void wholeOrderPriceWithTheTotalClearedKeepsTheTotal() throws Exception {
        ShopLogin.login("13800000002", "654321");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChangeOrderPriceActivity.class).putExtra("supplierOrderId", "9001");
        ChangeOrderPriceActivity page = Robolectric.buildActivity(ChangeOrderPriceActivity.class, open).setup().get();
        // The whole-order switch gets its listener only after the order has loaded, so its
        // presence marks the end of the load.
        ShopServer.waitFor(() -> page.findViewById(R.id.tv_change_all_price).hasOnClickListeners());
        // Whole-order mode exposes the total field, which is then cleared.
        page.findViewById(R.id.tv_change_all_price).performClick();
        ((EditText) page.findViewById(R.id.et_total_money)).setText("");
        page.findViewById(R.id.btn_sure_for_change).performClick();
        ShopServer.waitFor(page::isFinishing);
        // The stored total is still the order's 90, showing that the confirm sent the order's own
        // total.
        assertEquals(90.0, shop.server.records("orders").getJSONObject(0).getDoubleValue("totalPrice"), 0.001);
    }

    /** A price-limited order (type 27), its line at 45 x2 limited to 40~50: 48 is taken, 60 is not (the line keeps its 45), nor sent. */
    @Test
    public void priceAboveTheLinesLimitIsNotTaken() throws Exception {
        ShopLogin.login("13800000002", "654321");
        // The record is changed where the server keeps it, so the page loads the type and limit,
        // and the final asserts read what the confirm left there.
        JSONObject order = shop.server.records("orders").getJSONObject(0);
        order.put("orderType", ChangeOrderPriceActivity.ORDER_TYPE_PRICE_LIMIT);
        order.getJSONArray("productList").getJSONObject(0).put("priceLimit", JSON.parseObject("{\"priceMin\":40,\"priceMax\":50}"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChangeOrderPriceActivity.class).putExtra("supplierOrderId", "9001");
        ChangeOrderPriceActivity page = Robolectric.buildActivity(ChangeOrderPriceActivity.class, open).setup().get();
        ListView lines = page.findViewById(R.id.lv_content);
        ShopServer.waitFor(() -> {
            ShopViews.layout(page);
            return lines.getChildCount() == 1;
        });
        EditText price = lines.getChildAt(0).findViewById(R.id.et_input_price);
        price.setText("48");
        // 48 lies within 40 to 50, so the total becomes 48 x 2 = 96.
        assertEquals("¥96.00", ((TextView) page.findViewById(R.id.tv_total_money)).getText().toString());
        price.setText("60");
        // 60 exceeds the maximum of 50, so the line falls back to 45 and the total to 45 x 2 = 90.
        assertEquals("¥90.00", ((TextView) page.findViewById(R.id.tv_total_money)).getText().toString());
        page.findViewById(R.id.btn_sure_for_change).performClick();
        ShopServer.waitFor(page::isFinishing);
        // After the confirm the server still holds 45 for the line and 90 for the order.
        assertEquals(45.0, order.getJSONArray("productList").getJSONObject(0).getDoubleValue("price"), 0.001);
        assertEquals(90.0, order.getDoubleValue("totalPrice"), 0.001);
    }
}
