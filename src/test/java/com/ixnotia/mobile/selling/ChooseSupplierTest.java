/*
 * Robolectric tests for the screen that lists the suppliers a seller follows, run on a ShopServer
 * with the selling fixture. The first test checks a row's product counts and that tapping it opens
 * StoreActivity with that supplier's shop as JSON. The second test fills the followed table past
 * one page, returns from the follow screen with RESULT_OK after one record was removed, and
 * expects the first page to be loaded again.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.ChooseSupplierAddProductActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choose a followed supplier to shelve its products (ChooseSupplierAddProductActivity, declared in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class ChooseSupplierTest {
    /**
     * A fresh server is built from the selling fixture for each test.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    @Test
    public void followedSupplierOpensItsStore() throws Exception {
        Seller.login("13900000001", "111111");
        ChooseSupplierAddProductActivity activity = Robolectric.buildActivity(ChooseSupplierAddProductActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The wait ends when the followed supplier's row is shown; 周一工厂店 is expected to be absent
        // from the list.
        Seller.waitFor(() -> Seller.findText(root, "郑三平台") != null);
        assertNotNull(Seller.findText(root, "共12款"));
        assertNotNull(Seller.findText(root, "已上架3款"));
        assertNull(Seller.findText(root, "周一工厂店"));

        ListView list = activity.findViewById(R.id.listview);
        View row = Seller.rowOf(Seller.findText(root, "郑三平台"));
        int position = list.getPositionForView(row);
        // performItemClick goes through the list's item-click listener with the row's real
        // position and id, as a tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());
        // The store receives the shop as a JSON string under "weishop"; its userId must be 20003.
        assertEquals(20003, JSON.parseObject(started.getStringExtra("weishop")).getIntValue("userId"));
    }

    /** Back from the follow screen, where a followed supplier was dropped, the list is page 1 again, without him. */
    @Test
    public void backFromFollowingReloadsTheFirstPage() throws Exception {
        // Eleven more followed suppliers are added for follower 20001, named 店0 to 店10 with weiNo
        // 30000 to 30010, so the list holds more than the ten rows the wait expects.
        for (int i = 0; i < 11; i++) {
            shop.server.records("atten_suppliers").add(JSON.parseObject("{\"followerId\":20001,\"weiNo\":\"" + (30000 + i) + "\",\"shopName\":\"店" + i + "\",\"logo\":\"\"}"));
        }
        Seller.login("13900000001", "111111");
        ChooseSupplierAddProductActivity activity = Robolectric.buildActivity(ChooseSupplierAddProductActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ListView list = activity.findViewById(R.id.listview);
        // Ten adapter rows are the first page.
        Seller.waitFor(() -> Seller.findText(root, "郑三平台") != null && list.getAdapter().getCount() == 10);

        activity.findViewById(R.id.go_supplier).performClick();
        Intent follow = shadowOf(activity).getNextStartedActivity();
        // The first followed record is removed while the follow screen is open; it is the record
        // behind 郑三平台, which the wait below expects to be gone.
        shop.server.records("atten_suppliers").remove(0);
        // Delivering RESULT_OK to the activity is what triggers the reload.
        shadowOf(activity).receiveResult(follow, Activity.RESULT_OK, null);
        // 郑三平台 gone and 店0 shown, with the count back at 10, means page 1 was loaded again rather
        // than rows added to the old list.
        Seller.waitFor(() -> Seller.findText(root, "郑三平台") == null && Seller.findText(root, "店0") != null);
        assertEquals(10, list.getAdapter().getCount());
    }
}
