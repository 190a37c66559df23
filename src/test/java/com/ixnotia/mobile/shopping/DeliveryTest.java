/*
 * Drives the order-shipping screens under Robolectric against a ShopServer rule seeded from one
 * JSON file, and reads what the app sent from that server's record lists. Robolectric records
 * started intents instead of starting screens, so the seller path builds each next screen by hand:
 * order list, then shipping form, then carrier picker, and back again. Results are handed back
 * with receiveResult, so each step needs the intent taken from the screen before it. The other
 * tests open the form straight from an intent: as a buyer returning a parcel, with an order the
 * server does not know, and with the scanner filling in the number.
 */
package com.ixnotia.mobile.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.qrcode.core.Capture;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.ChooseLogisticsCompanyActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.order.SendDeliveryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seller ships an order from his list: number and carrier are checked, the carrier is picked from the list, the shipment is sent; the buyer confirms receipt and the seller's row reads it. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shopping/data.json");

    @Test
    public void sellerShipsAnOrder() throws Exception {
        // The seller's account; its sold list is expected to hold exactly one paid order.
        ShopLogin.login("13800000002", "654321");
        // the seller's list (我销售的) offers 确认发货 on the paid order
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        // Switches the screen to orders sold; the buyer's run further down opens the same screen
        // without this click and gets its bought rows.
        orders.findViewById(R.id.rl_order_sold).performClick();
        ListView rows = orders.findViewById(R.id.listView);
        // The adapter only appears after the server answers, so the wait goes on while it is null
        // or while its count is not yet one.
        ShopServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // Rows exist as child views only after a layout pass, and getChildAt(0) on the next line
        // depends on that.
        ShopViews.layout(orders);
        rows.getChildAt(0).findViewById(R.id.btn_sure_send_for_sell).performClick();
        // The intent is kept for later: it is passed back to the list when the form finishes,
        // which ties the result to the list's request.
        Intent intent = shadowOf(orders).getNextStartedActivityForResult().intent;
        SendDeliveryActivity send = Robolectric.buildActivity(SendDeliveryActivity.class, intent).setup().get();
        TextView receiver = send.findViewById(R.id.tv_person_info_name);
        // The receiver's name appears only once the order details have loaded, so the address
        // check waits for it first.
        ShopServer.waitFor(() -> "张三".contentEquals(receiver.getText()));
        assertEquals("浙江省杭州市西湖区文三路1号", ((TextView) send.findViewById(R.id.tv_person_info_address)).getText().toString());

        send.findViewById(R.id.btn_sure_send_package).performClick();
        // With an empty number the form stops at the number check and shows this toast.
        assertEquals("请输入正确的单号", ShadowToast.getTextOfLatestToast());
        EditText number = send.findViewById(R.id.et_logistics_number);
        number.setText("SF1234567890");
        send.findViewById(R.id.btn_sure_send_package).performClick();
        // With a number but no carrier the second check fires, which shows that the number is
        // checked before the carrier.
        assertEquals("请输入物流公司", ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.tv_choose_logistics_company).performClick();
        Intent choose = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(ChooseLogisticsCompanyActivity.class.getName(), choose.getComponent().getClassName());
        ChooseLogisticsCompanyActivity companies = Robolectric.buildActivity(ChooseLogisticsCompanyActivity.class, choose).setup().get();
        ListView list = companies.findViewById(R.id.lv_content);
        // The carrier list loads from the server, and two carriers are expected; the one at
        // position 0 is the one whose code SF the delivery record later carries.
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A click at position 0 with no view picks the first carrier; the picker then finishes
        // with RESULT_OK.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(companies).getResultCode());
        // Hands the picker's result back to the form by hand, as the platform would.
        shadowOf(send).receiveResult(choose, Activity.RESULT_OK, shadowOf(companies).getResultIntent());
        assertEquals("顺丰速运", ((TextView) send.findViewById(R.id.tv_choose_logistics_company)).getText().toString());

        // The third click passes both checks and posts the shipment, so exactly one delivery
        // record should appear.
        send.findViewById(R.id.btn_sure_send_package).performClick();
        ShopServer.waitFor(() -> shop.server.records("deliveries").size() == 1);
        JSONObject shipped = shop.server.records("deliveries").getJSONObject(0);
        System.out.println("shipped: " + shipped);
        assertEquals("9101", shipped.getString("supplierOrderId"));
        // The carrier's code is sent, not the name that the form shows.
        assertEquals("SF", shipped.getString("DComanpyNo"));
        assertEquals("SF1234567890", shipped.getString("DeliveryOrder"));
        // The form closes itself with RESULT_OK once the post is done, and the list needs that
        // result to reload.
        ShopServer.waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // the list reloads: the order reads shipped, with no second 确认发货
        shadowOf(orders).receiveResult(intent, Activity.RESULT_OK, null);
        // getView with a null convertView builds a fresh row from the reloaded data rather than
        // reading a stale child view.
        ShopServer.waitFor(() -> ShopViews.texts(rows.getAdapter().getView(0, null, rows)).contains("卖家已发货"));
        assertFalse(ShopViews.texts(rows.getAdapter().getView(0, null, rows)).contains("确认发货"));

        // the buyer's list offers 确认收货 on that same order; he confirms
        ShopLogin.login("13800000001", "123456");
        // The login is switched before this new list is built, so its first load uses the buyer's
        // account.
        OrdersListActivity bought = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView mine = bought.findViewById(R.id.listView);
        ShopServer.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        ShopViews.layout(bought);
        mine.getChildAt(0).findViewById(R.id.btn_sure_receive_for_buy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirm dialog sends the receipt, and the row then reads 交易完成
        // after it reloads.
        ShopServer.waitFor(() -> ShopViews.texts(mine.getAdapter().getView(0, null, mine)).contains("交易完成"));
        // and the seller's row moves on with it
        ShopLogin.login("13800000002", "654321");
        // A third list, built for the seller, reads the order again from the server, so the
        // completed status must come from the server and not from either earlier screen.
        OrdersListActivity sold = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        sold.findViewById(R.id.rl_order_sold).performClick();
        ListView again = sold.findViewById(R.id.listView);
        // Count and status are tested in one wait, because the row may load before its status
        // reads complete.
        ShopServer.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1
                && ShopViews.texts(again.getAdapter().getView(0, null, again)).contains("交易完成"));
    }

    @Test
    public void buyerSendsTheReturnParcel() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // as the refund page's bridge opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendDeliveryActivity.class);
        // The buyer type switches the form to the return-parcel path, which posts to
        // refund_deliveries rather than deliveries.
        intent.putExtra(SendDeliveryActivity.EXTRA_TYPE, "buyer");
        intent.putExtra(SendDeliveryActivity.EXTRA_RECEIVER, "李四");
        intent.putExtra(SendDeliveryActivity.EXTRA_MOBILEPHONE, "13800000002");
        intent.putExtra(SendDeliveryActivity.EXTRA_ADDRESS, "浙江省杭州市上城区1号");
        // The refund order id given here comes back as backOrder in the record.
        intent.putExtra(SendDeliveryActivity.EXTRA_BACKORDER, "R77");
        SendDeliveryActivity send = Robolectric.buildActivity(SendDeliveryActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> "李四".contentEquals(((TextView) send.findViewById(R.id.tv_person_info_name)).getText()));
        EditText number = send.findViewById(R.id.et_logistics_number);
        number.setText("YT0001");
        // only letters and digits are kept
        number.setText("YT0001.");
        // Setting a value with a trailing dot leaves only the six letters and digits.
        assertEquals("YT0001", number.getText().toString());
        // A hand-made picker result that carries the two extras the form reads; this path stores
        // the carrier's name, not its code.
        Intent picked = new Intent().putExtra("typeNo", "YTO").putExtra("typeName", "圆通速递");
        send.findViewById(R.id.tv_choose_logistics_company).performClick();
        // The picker intent the form started is still taken, so the result answers that request.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        send.findViewById(R.id.btn_sure_send_package).performClick();
        ShopServer.waitFor(() -> shop.server.records("refund_deliveries").size() == 1);
        JSONObject sent = shop.server.records("refund_deliveries").getJSONObject(0);
        assertEquals("R77", sent.getString("backOrder"));
        // On the return path kuaidi gets the carrier name, while the seller path sends the code.
        assertEquals("圆通速递", sent.getString("kuaidi"));
        assertEquals("YT0001", sent.getString("danhao"));
        ShopServer.waitFor(send::isFinishing);
    }

    /** An order whose details do not load (here one the server does not know) leaves the form usable. */
    @Test
    public void orderDetailsNotLoadedLeaveTheForm() throws Exception {
        ShopLogin.login("13800000002", "654321");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendDeliveryActivity.class).putExtra("supplierOrderId", "1");
        SendDeliveryActivity send = Robolectric.buildActivity(SendDeliveryActivity.class, intent).setup().get();
        // The send button's listener shows the form finished its setup even though the load
        // failed; the test passes by getting here without a crash or a time-out.
        ShopServer.waitFor(() -> send.findViewById(R.id.btn_sure_send_package).hasOnClickListeners());
    }

    /** 扫一扫 beside the number: the courier's barcode read is the number. */
    @Test
    public void scannedBarcodeFillsTheNumber() throws Exception {
        // The buyer type with no other extras is enough to reach the scan button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendDeliveryActivity.class).putExtra(SendDeliveryActivity.EXTRA_TYPE, "buyer");
        SendDeliveryActivity send = Robolectric.buildActivity(SendDeliveryActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> send.findViewById(R.id.rl_QR_Code).hasOnClickListeners());
        send.findViewById(R.id.rl_QR_Code).performClick();
        Intent scan = shadowOf(send).getNextStartedActivityForResult().intent;
        // A copy of the scan intent aimed at Capture, so the scanner screen runs with the same
        // extras the form sent.
        Capture capture = Robolectric.buildActivity(Capture.class, new Intent(scan).setClass(send, Capture.class)).setup().get();
        // Feeds in a decoded text as if the camera had read it; Capture then finishes with a
        // result.
        capture.handleDecode("YT1234567890");
        ShopServer.waitFor(capture::isFinishing);
        // Capture's own result code and intent are passed back unchanged, so the form's handling
        // of a real scan is what fills in the number.
        shadowOf(send).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("YT1234567890", ((EditText) send.findViewById(R.id.et_logistics_number)).getText().toString());
    }
}
