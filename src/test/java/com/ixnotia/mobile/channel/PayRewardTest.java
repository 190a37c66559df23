/*
 * Robolectric tests for paying the reward on a downstream landing store, with user 20001 logged in
 * against a ShopServer rule seeded from Chan.DATA. open starts the pay-reward screen with an int
 * "shopId". Each test waits for the store to load, taps pay, and checks the reward_order records
 * and whichever activity Chan.next reports. Store 601 is unpaid, 602 is paid, and 699 is absent
 * from the seeded data.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.channelManagement.PayRewardForDownstreamStoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pay the reward for a downstream landing store (DownstreamStoreListFragment passes "shopId"). */
@RunWith(RobolectricTestRunner.class)
public class PayRewardTest {
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    private static Activity open(int shopId) {
        // The store is passed as the int extra "shopId".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayRewardForDownstreamStoreActivity.class).putExtra("shopId", shopId);
        return Robolectric.buildActivity(PayRewardForDownstreamStoreActivity.class, intent).setup().get();
    }

    @Test
    public void unpaidRewardMakesAnOrderAndOpensPay() throws Exception {
        Chan.login("20001", "123456");
        final Activity a = open(601);
        ShopServer.waitFor(() -> a.findViewById(R.id.btn_pay_reward).getVisibility() == View.VISIBLE);
        assertEquals("城东落地店", ((TextView) a.findViewById(R.id.tv_agent_name)).getText().toString());
        // The reward text is shown with its ￥ sign and a trailing full-width comma.
        assertEquals("￥50，", ((TextView) a.findViewById(R.id.tv_reward_amount)).getText().toString());
        assertEquals("吴认证", ((TextView) a.findViewById(R.id.tv_verifier_name)).getText().toString());

        a.findViewById(R.id.btn_pay_reward).performClick();
        // Tapping pay creates a reward order on the server before the pay screen opens.
        ShopServer.waitFor(() -> shop.server.records("reward_order").size() == 1);
        JSONObject order = shop.server.records("reward_order").getJSONObject(0);
        // ids holds the store ids as a JSON array of strings, and the order is stored with type
        // "1".
        assertEquals("[\"601\"]", order.getString("ids"));
        assertEquals("1", order.getString("type"));
        // A one-element array lets the lambda keep the intent, since a lambda can only capture
        // effectively final locals.
        final Intent[] pay = new Intent[1];
        // The condition calls Chan.next until it returns an intent, which comes after the order
        // request.
        ShopServer.waitFor(() -> (pay[0] = Chan.next()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        // The pay screen is keyed by the server's orderId, passed under "order_code".
        assertEquals(order.getString("orderId"), pay[0].getStringExtra("order_code"));
        final PayActivity payPage = Robolectric.buildActivity(PayActivity.class, pay[0]).setup().get();
        // The pay screen loads the order's amount and shows 50 with two decimals.
        ShopServer.waitFor(() -> "50.00".equals(((TextView) payPage.findViewById(R.id.tv_order_money)).getText().toString()));
    }

    @Test
    public void paidOrMissingStoreOffersNoPayment() throws Exception {
        Chan.login("20001", "123456");
        final Activity paid = open(602);
        ShopServer.waitFor(() -> paid.findViewById(R.id.btn_pay_reward).getVisibility() == View.VISIBLE);
        // A paid store still shows the button but hides the verifier row.
        assertEquals(View.GONE, paid.findViewById(R.id.ll_verifier).getVisibility());
        paid.findViewById(R.id.btn_pay_reward).performClick();
        // The sleep and the always-true wait give any request the tap started time to run, so the
        // zero count below is not read too early.
        Thread.sleep(300);
        ShopServer.waitFor(() -> true);
        assertEquals(0, shop.server.records("reward_order").size());

        final Activity missing = open(699);
        // An unknown store shows the error block and hides the pay button.
        ShopServer.waitFor(() -> missing.findViewById(R.id.ll_error_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.findViewById(R.id.btn_pay_reward).getVisibility());
        // No activity is started for the missing store.
        assertNull(Chan.next());
    }
}
