package com.ixnotia.mobile.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.order.ChangeOrderPriceActivity;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.myinformation.ChooseReceiveAddressActivity;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.shoppingcart.SubmitOrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Confirm an order from the cart's selection (one of its two rows): pick the address, get the postage, pick the other carrier, place it, pay it, find it in my orders. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {
    @Rule
    public ShopServer shop = new ShopServer(Orders.DATA);

    @Test
    public void pickAddressGetPostageAndPlaceTheOrder() throws Exception {
        SubmitOrderActivity submit = openSubmit();
        // the confirm screen holds the selected row, not the cart's other one
        ShopViews.layout(submit);
        assertTrue(ShopViews.texts(submit.getWindow().getDecorView()).contains("陶瓷马克杯"));
        assertTrue(!ShopViews.texts(submit.getWindow().getDecorView()).contains("不锈钢保温杯"));
        // the buyer's default address (701) comes with the settlement: the carrier row reads its word and the first carrier
        assertEquals("配送方式：\n圆通快递￥10.0\n", ShopViews.texts(submit.findViewById(R.id.ll_logistics)));

        submit.findViewById(R.id.rl_content).performClick();   // the address panel
        pickTheAddress(submit);

        // the server's postage for the supplier shows under the goods, once its answer has closed the loading dialog
        ShopServer.waitFor(() -> {
            ShopViews.layout(submit);
            return !ShadowDialog.getLatestDialog().isShowing() && ShopViews.texts(submit.getWindow().getDecorView()).contains("圆通快递￥10.0");
        });
        System.out.println("submit shows:\n" + ShopViews.texts(submit.getWindow().getDecorView()));
        assertEquals("文三路100号", ((TextView) submit.findViewById(R.id.tv_address)).getText().toString().replaceAll(".*区", ""));
        assertEquals("40.00", ((TextView) submit.findViewById(R.id.tv_goods_totle_price)).getText().toString());
        // each amount follows its word
        assertTrue(ShopViews.texts(submit.getWindow().getDecorView()).contains("单价：\n30.0\n配送方式：\n圆通快递￥10.0\n小计（含运费）：\n40.00\n合计（含运费）：\n40.00\n"));
        // the supplier's other carrier, the dearer: the total takes its price alone
        submit.findViewById(R.id.ll_logistics).performClick();
        View carriers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RadioButton dearer = (RadioButton) ((ViewGroup) ((ViewGroup) carriers.findViewById(R.id.ll_logistics_method)).getChildAt(0)).getChildAt(1);
        // one circle a carrier, the code's own; 取消 and 确定 side by side
        assertNull(dearer.getButtonDrawable());
        shadowOf(Looper.getMainLooper()).idle();
        View cancel = carriers.findViewById(R.id.tv_cancel);
        View ok = carriers.findViewById(R.id.tv_ok);
        assertTrue(cancel.getWidth() > 0 && cancel.getTop() == ok.getTop() && cancel.getRight() <= ok.getLeft());
        dearer.performClick();
        carriers.findViewById(R.id.tv_ok).performClick();
        ShopViews.layout(submit);
        assertTrue(ShopViews.texts(submit.getWindow().getDecorView()).contains("顺丰速运￥18.0"));
        assertEquals("48.00", ((TextView) submit.findViewById(R.id.tv_goods_totle_price)).getText().toString());

        submit.findViewById(R.id.btn_goto_pay).performClick();
        // the pay order keeps the confirm screen's goods; the order list gets one order per supplier
        ShopServer.waitFor(() -> shop.server.records("orders").size() == 3);
        JSONObject placed = shop.server.records("pay_orders").getJSONObject(0);
        System.out.println("placed: " + placed);
        assertEquals("张三", placed.getJSONObject("receiveInfo").getString("receiveName"));
        assertEquals("701", placed.getJSONObject("receiveInfo").getString("addressId"));
        assertEquals(10001, placed.getIntValue("buyerWeiId"));
        JSONObject bought = placed.getJSONArray("supplierOrderList").getJSONObject(0).getJSONArray("productList").getJSONObject(0);
        assertEquals("503", bought.getString("scid"));
        assertEquals("陶瓷马克杯", bought.getString("productTitle"));
        assertEquals(1, placed.getJSONArray("supplierOrderList").getJSONObject(0).getJSONArray("productList").size());
        // the order and its pay order are at the confirm screen's total, the chosen carrier's postage
        assertEquals(48.0, placed.getDoubleValue("price"), 0.001);
        assertEquals(18.0, shop.server.records("orders").getJSONObject(2).getDoubleValue("postage"), 0.001);
        assertEquals(48.0, shop.server.records("orders").getJSONObject(2).getDoubleValue("amount"), 0.001);
        // the bought row leaves the cart, the other stays
        assertEquals(1, shop.server.records("cart_goods").size());
        assertEquals("501", shop.server.records("cart_goods").getJSONObject(0).getString("scid"));
        Intent[] pay = new Intent[1];
        ShopServer.waitFor(() -> (pay[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals(placed.getString("orderId"), pay[0].getStringExtra("order_code"));
        assertEquals(48.0, pay[0].getDoubleExtra("total_price", 0), 0.001);
        assertTrue(!submit.isFinishing());
        // The pay screen finds the new order on the server and shows its amount.
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay[0]).setup().get();
        // the pay time limit shows once both the order and the wallet arrived
        ShopServer.waitFor(() -> "48.00".contentEquals(((TextView) payScreen.findViewById(R.id.tv_order_total_money)).getText())
                && "30".contentEquals(((TextView) payScreen.findViewById(R.id.tv_num)).getText()));
        assertTrue(!payScreen.getString(R.string.error_network).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // the wallet pays it (password only, under 200)
        payScreen.findViewById(R.id.btn_pay).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) window.getContentView().findViewById(R.id.edt_pwd)).setText("abc123");
        window.getContentView().findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(payScreen::isFinishing);

        // my orders list it first (newest first), paid, with its goods and total; a tap opens its detail
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        String row = ShopViews.texts(list.getAdapter().getView(0, null, list));
        System.out.println("placed order row:\n" + row);
        assertTrue(row.contains("陶瓷马克杯") && row.contains("¥48.00") && row.contains("买家已付款") && row.contains("零售单"));
        ShopViews.layout(orders);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        ShopServer.waitFor(() -> {
            ShopViews.layout(detail);
            return ShopViews.withText(detail.getWindow().getDecorView(), "陶瓷马克杯") != null;
        });
        System.out.println("placed order detail:\n" + ShopViews.texts(detail.getWindow().getDecorView()));
        assertTrue(ShopViews.texts(detail.getWindow().getDecorView()).contains("¥48.00\n"));
        assertTrue(ShopViews.texts(detail.getWindow().getDecorView()).contains("运费：\n18.00\n合计（含运费）：\n¥48.00\n"));
    }

    /** 改价 on an order placed here: the seller's new line price is the line's in the reopened detail, and the buyer's pay page asks the new total. */
    @Test
    public void sellerChangesTheLinePriceOfAPlacedOrder() throws Exception {
        SubmitOrderActivity submit = openSubmit();
        submit.findViewById(R.id.rl_content).performClick();   // the address panel
        pickTheAddress(submit);
        ShopServer.waitFor(() -> "40.00".contentEquals(((TextView) submit.findViewById(R.id.tv_goods_totle_price)).getText()));
        submit.findViewById(R.id.btn_goto_pay).performClick();
        ShopServer.waitFor(() -> shop.server.records("orders").size() == 3);

        // the seller's 价格修改 on it: its line at 25
        ShopLogin.login("13800000002", "654321");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        open.putExtra("supplierOrderId", shop.server.records("orders").getJSONObject(2).getString("supplierOrderId"));
        open.putExtra("isSell", 2);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        ShopServer.waitFor(() -> ShopViews.withText(detail.getWindow().getDecorView(), "价格修改") != null);
        ((View) ShopViews.withText(detail.getWindow().getDecorView(), "价格修改").getParent()).findViewById(R.id.cv_btn).performClick();
        ChangeOrderPriceActivity change = Robolectric.buildActivity(ChangeOrderPriceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView lines = change.findViewById(R.id.lv_content);
        ShopServer.waitFor(() -> {
            ShopViews.layout(change);
            return lines.getChildCount() == 1;
        });
        ((EditText) lines.getChildAt(0).findViewById(R.id.et_input_price)).setText("25");
        change.findViewById(R.id.btn_sure_for_change).performClick();
        ShopServer.waitFor(change::isFinishing);
        OrderDetailActivity again = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        ShopServer.waitFor(() -> "¥35.00".contentEquals(((TextView) again.findViewById(R.id.tv_need_pay)).getText()));
        ShopViews.layout(again);
        String shown = ShopViews.texts(again.findViewById(R.id.lv_content));
        assertTrue(shown, shown.contains("¥25.00") && !shown.contains("¥30.00"));
        // the buyer's 付款 asks the changed total
        ShopLogin.login("13800000001", "123456");
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_not_pay_for_buy).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, ShopServer.awaitStart(PayActivity.class)).setup().get();
        ShopServer.waitFor(() -> "35.00".contentEquals(((TextView) pay.findViewById(R.id.tv_order_total_money)).getText()));
    }

    /** A buyer whose address is his default (701) opens 结算 from the cart on it, with its carrier, and places the order with no pick; the order's detail shows that address. */
    @Test
    public void theDefaultAddressNeedsNoPick() throws Exception {
        ShopLogin.login("13800000001", "123456");
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ShopServer.waitFor(() -> ((ExpandableListView) cart.findViewById(R.id.listView)).getExpandableListAdapter() != null);
        ShopViews.layout(cart);
        cart.findViewById(R.id.iv_goods_check).performClick();   // the first row, 不锈钢保温杯 x2
        cart.findViewById(R.id.btn_goto_pay).performClick();
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, ShopServer.awaitStart(SubmitOrderActivity.class)).setup().get();
        ShopServer.waitFor(() -> ((ExpandableListView) submit.findViewById(R.id.listView)).getExpandableListAdapter() != null
                && submit.findViewById(R.id.tv_address) != null);
        ShopViews.layout(submit);
        // the address block shows the default address, and its carrier is offered
        assertEquals("张三", ((TextView) submit.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800000001", ((TextView) submit.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("浙江省杭州市西湖区文三路100号", ((TextView) submit.findViewById(R.id.tv_address)).getText().toString());
        assertTrue(ShopViews.texts(submit.findViewById(R.id.ll_logistics)).contains("圆通快递￥10.0"));

        submit.findViewById(R.id.btn_goto_pay).performClick();
        ShopServer.waitFor(() -> shop.server.records("orders").size() == 3);
        assertEquals("701", shop.server.records("pay_orders").getJSONObject(0).getJSONObject("receiveInfo").getString("addressId"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("supplierOrderId", shop.server.records("orders").getJSONObject(2).getString("supplierOrderId"));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        ShopServer.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_person_info_address)).getText().length() > 0);
        assertEquals("浙江省杭州市西湖区文三路100号", ((TextView) detail.findViewById(R.id.tv_person_info_address)).getText().toString());
        assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_person_info_name)).getText().toString());
    }

    /** The keyboard's action key in 留言 leaves the confirm screen up, and the message goes with the order. */
    @Test
    public void theMessagesKeyboardActionKeepsTheScreen() throws Exception {
        SubmitOrderActivity submit = openSubmit();
        ShopViews.layout(submit);
        EditText message = submit.findViewById(R.id.edit_message);
        message.setText("请尽快发货");
        message.onEditorAction(EditorInfo.IME_ACTION_DONE);
        submit.findViewById(R.id.btn_goto_pay).performClick();
        ShopServer.waitFor(() -> shop.server.records("orders").size() == 3);
        assertEquals("请尽快发货", shop.server.records("pay_orders").getJSONObject(0).getJSONArray("supplierOrderList").getJSONObject(0).getString("message"));
    }

    /** 13800000001's confirm screen, as ShoppingCartActivity starts it for one 503 of 10002. */
    private static SubmitOrderActivity openSubmit() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
        intent.putExtra("extra_totle_price", Double.valueOf(30.0));
        intent.putExtra("extra_data", "[{\"buyType\":1,\"supplierWeiId\":\"10002\",\"productList\":[{\"scid\":\"503\",\"count\":1}]}]");
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> ((ExpandableListView) submit.findViewById(R.id.listView)).getExpandableListAdapter() != null);
        return submit;
    }

    /** The host has opened the address chooser; the user taps the saved address, which the host receives. */
    static void pickTheAddress(Activity host) throws Exception {
        Intent choose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChooseReceiveAddressActivity.class.getName(), choose.getComponent().getClassName());
        ChooseReceiveAddressActivity chooser = Robolectric.buildActivity(ChooseReceiveAddressActivity.class, choose).setup().get();
        ListView addresses = chooser.findViewById(R.id.lv_content);
        ShopServer.waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 1);
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
        ShopServer.waitFor(chooser::isFinishing);
        shadowOf(host).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }
}
