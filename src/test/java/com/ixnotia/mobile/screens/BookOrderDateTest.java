/*
 * Robolectric tests open OrderListDetailActivity for seller 40001 against a ShopServer built from
 * the screens data file. They check that confirming a booked order needs a picked ship date, which
 * the confirm request then carries. They also check that an order which fails to load closes its
 * loading dialog, and that a failed reload keeps the order already shown. confirmOrder taps 确认订单,
 * accepts the dialog and idles the main looper, and the @After hook clears the logged-in user.
 */
package com.ixnotia.mobile.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.order.OrderListDetailActivity;
import com.ixnotia.mobile.widget.dialog.DatePickerDialogHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seller's expected ship date on a booked order (OrderListDetailActivity's date picker). */
@RunWith(RobolectricTestRunner.class)
public class BookOrderDateTest {
    /**
     * A new test instance is made for each test method, so each test gets its own server from the
     * data file.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/screens/data.json");

    @After
    public void logOut() {
        // The login user lives on the AppContext.getInstance object rather than on a test, so it
        // is cleared after each test.
        AppContext.getInstance().setLoginUser(null);
    }

    private static void confirmOrder(Activity order) {
        Screens.text(order.getWindow().getDecorView(), "确认订单").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sellerPicksTheShipDateBeforeConfirmingABookedOrder() throws Exception {
        HomeLogin.login("40001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListDetailActivity.class)
                .putExtra("supplierOrderId", "BK4001").putExtra("isSell", 2);
        Activity order = Robolectric.buildActivity(OrderListDetailActivity.class, intent).setup().get();
        // The ship-date placeholder "请选择 >" appears once the order has loaded, so the test waits
        // for it.
        ShopServer.waitFor(() -> Screens.text(order.getWindow().getDecorView(), "请选择 >") != null);

        // without a ship date the order is not confirmed
        confirmOrder(order);
        assertEquals(order.getString(R.string.txt_please_input_send_time), ShadowToast.getTextOfLatestToast());
        // The ship-date check happens before any request, so no confirm_order record exists yet.
        assertEquals(0, shop.server.records("confirm_order").size());

        Screens.text(order.getWindow().getDecorView(), "请选择 >").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialogHelper);
        // DatePickerDialog months are zero-based, so month 0 is January and the label shows month
        // 01.
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback, which writes the formatted date into the row that the
        // next line finds.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.text(order.getWindow().getDecorView(), "2027-01-15") != null);

        confirmOrder(order);
        ShopServer.waitFor(() -> shop.server.records("confirm_order").size() == 1);
        String sent = shop.server.records("confirm_order").getJSONObject(0).getString("param");
        // The confirm request's "param" is a JSON string, and it must carry the picked date as
        // preSendTime in year-month-day form along with action "confirm".
        assertTrue(sent, sent.contains("\"preSendTime\":\"2027-01-15\""));
        assertTrue(sent, sent.contains("\"action\":\"confirm\""));
    }

    /** An order the server cannot give (an unknown id): its error shows and the loading dialog closes, not left over the screen. */
    @Test
    public void orderThatFailsToLoadClosesItsLoadingDialog() throws Exception {
        HomeLogin.login("40001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListDetailActivity.class)
                .putExtra("supplierOrderId", "BK4999").putExtra("isSell", 2);
        Robolectric.buildActivity(OrderListDetailActivity.class, intent).setup();
        // BK4999 is an id the server does not know, and its error text comes back as a toast.
        ShopServer.waitFor(() -> ShadowToast.showedToast("记录不存在"));
        // The latest dialog is the loading one, and it must be dismissed once the error shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A reload that fails (back on the screen with the server gone) keeps the order it showed: 价格修改 still opens on it. */
    @Test
    public void failedReloadKeepsTheOrderShown() throws Exception {
        HomeLogin.login("40001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListDetailActivity.class)
                .putExtra("supplierOrderId", "BK4001").putExtra("isSell", 2);
        ActivityController<OrderListDetailActivity> screen = Robolectric.buildActivity(OrderListDetailActivity.class, intent).setup();
        ShopServer.waitFor(() -> Screens.text(screen.get().getWindow().getDecorView(), "请选择 >") != null);
        shop.server.stop();
        // With the server stopped, the pause and resume make the screen load again, and that
        // reload fails with the network toast.
        screen.pause().resume();
        ShopServer.waitFor(() -> ShadowToast.showedToast("网络不给力，请检查网络设置"));
        // changePrice is called directly. The intent it starts still carries the previously loaded
        // order in its "data" JSON.
        screen.get().changePrice();
        assertTrue(shadowOf(screen.get()).getNextStartedActivity().getStringExtra("data").contains("\"supplierOrderId\":\"BK4001\""));
    }
}
