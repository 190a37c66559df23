/*
 * Drives the unpaid-reward tab of MoneyRewardListActivity against a ShopServer rule built from
 * Chan.DATA, logged in as 20001. Each test waits for the list to load one group, then clicks the
 * select-all and per-row checkers and presses pay. It then reads the reward_order record the
 * server stored to see which reward ids were sent. The first test also builds PayActivity from the
 * Intent the pay button started and checks the total it shows. That step needs the order record to
 * exist before the pay Intent is read.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MoneyRewardListActivity;
import com.ixnotia.mobile.ui.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay development rewards (MoneyRewardListActivity, tab "未支付"). */
@RunWith(RobolectricTestRunner.class)
public class RewardPaymentTest {
    /**
     * The rule is built from Chan.DATA, and tests read what the app stored through
     * shop.server.records(name).
     */
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    @Test
    public void selectAllAndPayUnpaidRewards() throws Exception {
        Chan.login("20001", "123456");
        final Activity a = Robolectric.buildActivity(MoneyRewardListActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.paid_message_expandablelistview);
        // The list fills in the background, so the test polls until the adapter exists and has
        // exactly one group; reading children earlier would hit a null adapter.
        ShopServer.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // The seeded data gives this user two unpaid rewards in that single group.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        // Pay with nothing checked must only toast; Chan.next() returning null shows that no
        // screen was started.
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择要支付的悬赏费", ShadowToast.getTextOfLatestToast());
        assertNull(Chan.next());

        // Select-all checks both rows, and the total label reads their sum, 7.5, before anything
        // is paid.
        a.findViewById(R.id.platform_notpaid_all).performClick();
        assertEquals("未支付：7.5", ((TextView) a.findViewById(R.id.tv_all_money)).getText().toString());
        a.findViewById(R.id.btn_pay).performClick();
        // The order is posted in the background, so wait for exactly one stored reward_order
        // record.
        ShopServer.waitFor(() -> shop.server.records("reward_order").size() == 1);
        JSONObject order = shop.server.records("reward_order").getJSONObject(0);
        // Both reward ids, 71 and 72, are sent together as a JSON array of strings.
        assertEquals("[\"71\",\"72\"]", order.getString("ids"));
        final Intent[] pay = new Intent[1];
        // The pay Intent may come only after the server replies, so Chan.next() is polled and the
        // first non-null Intent is kept in a one-element array the lambda can write to.
        ShopServer.waitFor(() -> (pay[0] = Chan.next()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        // The pay page learns which order to pay from the order_code extra, which must equal the
        // orderId the server stored.
        assertEquals(order.getString("orderId"), pay[0].getStringExtra("order_code"));
        // the pay page shows the sum of the picked rewards
        final PayActivity payPage = Robolectric.buildActivity(PayActivity.class, pay[0]).setup().get();
        // This page formats the amount with two decimals, 7.50, unlike the list's 7.5.
        ShopServer.waitFor(() -> "7.50".equals(((TextView) payPage.findViewById(R.id.tv_order_money)).getText().toString()));
    }

    /** 全选 on then off, then one row checked: the select-all total stays hidden and only that row is paid. */
    @Test
    public void oneRowCheckedAfterSelectAllOff() throws Exception {
        Chan.login("20001", "123456");
        final Activity a = Robolectric.buildActivity(MoneyRewardListActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.paid_message_expandablelistview);
        ShopServer.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // Two clicks turn select-all on and then off again, leaving no row checked.
        a.findViewById(R.id.platform_notpaid_all).performClick();
        a.findViewById(R.id.platform_notpaid_all).performClick();
        // The row view for group 0, child 0 is built straight from the adapter and its checker
        // clicked, so only reward 71 is picked.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.item_notpaid_imageview_is).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tv_all_money).getVisibility());
        a.findViewById(R.id.btn_pay).performClick();
        ShopServer.waitFor(() -> shop.server.records("reward_order").size() == 1);
        // Only the single id 71 is sent, not the pair that select-all would give.
        assertEquals("[\"71\"]", shop.server.records("reward_order").getJSONObject(0).getString("ids"));
    }
}
