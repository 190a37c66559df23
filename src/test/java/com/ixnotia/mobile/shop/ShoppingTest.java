package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.shopping.FlashSaleActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: shopping home's flash sale: rounds, their products, a product opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void flashSaleShowsTheRoundAndOpensAProduct() throws Exception {
        FlashSaleActivity sale = Robolectric.buildActivity(FlashSaleActivity.class).setup().get();
        View root = sale.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(sale);
            return ShopViews.texts(root).contains("不锈钢保温杯");
        });
        System.out.println("flash sale shows:\n" + ShopViews.texts(root));
        // in stock: can be bought; limit reached: sold out and disabled
        assertEquals(true, ShopViews.withText(root, "马上抢").isEnabled());
        assertFalse(ShopViews.withText(root, "已抢光").isEnabled());

        View row = ShopViews.withText(root, "纯棉短袖T恤");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_proid", -1));
    }
}
