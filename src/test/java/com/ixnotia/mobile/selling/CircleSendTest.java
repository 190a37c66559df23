/*
 * Drives the circle-sharing screens under Robolectric against a ShopServer rule loaded from the
 * selling fixture. The first test checks that the audience screen refuses its add button until a
 * group box is ticked, and then starts the page picker with a scope extra. The second starts the
 * picker with that scope and checks that sending without a page is refused. It then follows a
 * picked page into the server's circle_sends records and on to the success screen. Each test logs
 * in first, and both read refusal messages through dialogText.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.circle.AddWeiCircleActivity;
import com.ixnotia.mobile.ui.circle.SelectSharePageActivity;
import com.ixnotia.mobile.ui.circle.SendSuccessActivity;
import com.ixnotia.mobile.ui.circle.contacts.SharePageListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Send a share page to my circle (AddWeiCircleActivity, from the circle's ring menu, then SelectSharePageActivity). */
@RunWith(RobolectricTestRunner.class)
public class CircleSendTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    /**
     * Joins every text under the latest dialog's decor view into one string, so a contains check
     * finds the message wherever the dialog lays it out; it is called only right after a click
     * that shows a dialog.
     */
    private static String dialogText() {
        return Seller.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void audienceIsChosenBeforePickingAPage() throws Exception {
        Seller.login("13900000001", "111111");
        AddWeiCircleActivity activity = Robolectric.buildActivity(AddWeiCircleActivity.class).setup().get();
        activity.findViewById(R.id.iv_add).performClick();
        assertTrue(dialogText().contains("请先勾选可查看的人员分组"));

        ((CheckBox) activity.findViewById(R.id.cb_distributor)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cb_friend)).setChecked(true);
        activity.findViewById(R.id.iv_add).performClick();
        // The picker is started through the application's shadow. Ticking both the distributor and
        // friend boxes is expected to give scope 5, and the audience screen finishes itself once
        // it hands over.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectSharePageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("scope", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedPageIsSentToTheCircle() throws Exception {
        Seller.login("13900000001", "111111");
        Intent intent = new Intent().putExtra("scope", 5);
        SelectSharePageActivity activity = Robolectric.buildActivity(SelectSharePageActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The send button is found by its text 发送 anywhere in the window, and the first press
        // comes before any page is ticked.
        View send = Seller.findText(root, "发送");
        assertNotNull(send);
        send.performClick();
        assertTrue(dialogText().contains("请选择您要发送的分享页！"));

        // Fragment 0 of the picker lists the seller's pages; the test waits until 夏日毛巾专场 is shown
        // there before ticking the select icon on its row.
        View mine = Seller.fragment(activity, SharePageListFragment.class, 0).getView();
        Seller.waitShown(mine, "夏日毛巾专场");
        Seller.rowOf(Seller.findText(mine, "夏日毛巾专场")).findViewById(R.id.iv_select).performClick();
        send.performClick();
        // The send is seen only through the server's circle_sends records, so the test waits for
        // the first one and reads scope and page id back as strings.
        Seller.waitFor(() -> !shop.server.records("circle_sends").isEmpty());
        JSONObject sent = shop.server.records("circle_sends").getJSONObject(0);
        assertEquals("5", sent.getString("scope"));
        assertEquals("601", sent.getString("pageId"));
        Seller.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After finishing with RESULT_OK, the picker is expected to start the success screen,
        // again carrying scope 5.
        Intent success = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(5, success.getIntExtra("scope", 0));
    }
}
