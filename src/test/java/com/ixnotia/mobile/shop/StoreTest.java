package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.store.StoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: visit a shop (StoreActivity with the wei number its callers pass) and follow it. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void visitShopShowsItsNameAndFollows() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra(StoreActivity.EXTRA_WEI_NO, "10002");
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> "李四百货".contentEquals(activity.getTitle()));
        ShopServer.waitFor(() -> activity.findViewById(R.id.tv_store_attention_bottom) != null);
        activity.findViewById(R.id.tv_store_attention_bottom).performClick();
        ShopServer.waitFor(() -> shop.server.records("attention").size() == 1);
        assertEquals("10002", shop.server.records("attention").getJSONObject(0).getString("sup_id"));
    }
}
