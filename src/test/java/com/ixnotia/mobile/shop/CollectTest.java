package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: my collections list only my own collected products; one opens its product. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void myCollectionsOpenTheProduct() throws Exception {
        ShopLogin.login("13800000001", "123456");
        NewCollectActivity collect = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        View root = collect.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(collect);
            return ShopViews.texts(root).contains("不锈钢保温杯");
        });
        System.out.println("collections show:\n" + ShopViews.texts(root));
        assertFalse(ShopViews.texts(root).contains("纯棉短袖T恤"));
        View row = ShopViews.withText(root, "不锈钢保温杯");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("extra_proid", -1));
        assertEquals(10002, next.getIntExtra("extra_pro_weino", -1));
    }
}
