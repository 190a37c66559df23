/*
 * Drives the refund-detail screen under Robolectric against a ShopServer fixture, then acts as the
 * web page by calling the JavaScript bridge object directly. The WebView is found by a depth-first
 * search of the window's views. Its shadow gives both the bridge registered as "external" and the
 * last URL loaded, which is how each javascript: callback the activity fires is read back. Login
 * comes before the activity is built, and the address step runs before the parcel step.
 */
package com.ixnotia.mobile.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.order.SendDeliveryActivity;
import com.ixnotia.mobile.ui.order.drawback.RefundDetailsActivity;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Follow a refund: the refund page (as the refund application opens it) and its bridge. */
@RunWith(RobolectricTestRunner.class)
public class RefundFollowTest {
    @Rule
    public ShopServer shop = new ShopServer(Orders.DATA);

    /**
     * Searches depth-first, with children in index order, and returns the first WebView it meets,
     * or null when the tree holds none. The loop guard re-checks instanceof on each pass, so a
     * leaf that is not a ViewGroup never enters the loop.
     */
    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pageAsksForTheReturnAddressAndTheParcel() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundDetailsActivity.class);
        intent.putExtra("extra_linkman", "10002");
        intent.putExtra("url", "http://m.shop.example/refund/9001");
        RefundDetailsActivity page = Robolectric.buildActivity(RefundDetailsActivity.class, intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        assertEquals("http://m.shop.example/refund/9001", shadowOf(web).getLastLoadedUrl());
        MyWebAppInterface external = (MyWebAppInterface) shadowOf(web).getJavascriptInterface("external");

        // the page asks for an address: the user picks the saved one, the page's callback gets it
        external.selectAddress("onAddr");
        PlaceOrderTest.pickTheAddress(page);
        String script = shadowOf(web).getLastLoadedUrl();
        // The prefix "javascript:onAddr(" is 11 + 7 = 18 characters, so the JSON argument runs
        // from index 18 up to, but not including, the closing parenthesis.
        assertEquals("javascript:onAddr(", script.substring(0, 18));
        JSONObject address = JSON.parseObject(script.substring(18, script.length() - 1));
        assertEquals("701", address.getString("a"));
        assertEquals("浙江省杭州市西湖区文三路100号", address.getString("b"));
        assertEquals("张三", address.getString("d"));

        // the page sends the return parcel: the buyer's delivery screen opens, and the page refreshes after it
        external.returnSend("T9001", "浙江省杭州市上城区解放路1号", "李四", "13800000002", "refreshCb");
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendDeliveryActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("buyer", send.getStringExtra("extra_type"));
        assertEquals("T9001", send.getStringExtra("extra_backorder"));
        // Handing RESULT_OK back as the delivery screen's result is what makes the activity call
        // the page's refresh callback with no arguments.
        shadowOf(page).receiveResult(send, Activity.RESULT_OK, new Intent());
        assertEquals("javascript:refreshCb()", shadowOf(web).getLastLoadedUrl());
    }
}
