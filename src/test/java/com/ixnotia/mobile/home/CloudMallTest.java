package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.CloudGoodsActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.cloudproduct.CloudProductItemActivity;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the cloud mall (HomePageCloudGoodsActivity, from the home tab's menu) shows each tab's classes and opens one. */
@RunWith(RobolectricTestRunner.class)
public class CloudMallTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    @Test
    public void classesShowAndASmallClassOpensItsGoods() throws Exception {
        HomePageCloudGoodsActivity activity = Robolectric.buildActivity(HomePageCloudGoodsActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.product_classify);
        ShopServer.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("衣", tabs.getTabAt(0).getText().toString());
        assertEquals("食", tabs.getTabAt(1).getText().toString());
        View root = activity.getWindow().getDecorView();
        // each tab shows its own classes (the tabs match their tags against the class names)
        tabs.getTabAt(1).select();
        ShopServer.waitFor(() -> Screens.text(root, "零食") != null && Screens.text(root, "女装") == null);
        tabs.getTabAt(0).select();
        final TextView[] women = new TextView[1];
        ShopServer.waitFor(() -> (women[0] = Screens.text(root, "女装")) != null && women[0].hasOnClickListeners());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        women[0].performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudProductItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("女装", next.getStringExtra("class"));
        assertEquals("1", next.getStringExtra("bigtype"));
        assertEquals("12", next.getStringExtra("smalltype"));
    }

    /** A small class's goods (CloudGoodsActivity): only that class's goods are listed, and one opens its detail. */
    @Test
    public void classGoodsAreListedAndOneOpens() throws Exception {
        HomeLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudGoodsActivity.class);
        intent.putExtra(CloudGoodsActivity.EXTRA_CLASS, "{\"brandOrClassID\":12,\"name\":\"女装\"}");
        CloudGoodsActivity activity = Robolectric.buildActivity(CloudGoodsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        final TextView[] coat = new TextView[1];
        ShopServer.waitFor(() -> (coat[0] = Screens.text(root, "羊毛呢大衣")) != null);
        assertNull(Screens.text(root, "休闲西裤"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View row = coat[0];
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("extra_proid", 0));
    }
}
