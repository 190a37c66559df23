/*
 * Robolectric tests of FlashSaleActivity against a ShopServer rule loaded from a JSON data file.
 * One test checks the enabled state of the buy buttons and that a product row's item click starts
 * GoodsDetailActivity with its product id. The other, on a 720 by 1280 pixel screen, checks where
 * the countdown sits, that it reads as one line, and that a tap on 我的收藏 opens NewCollectActivity.
 */
package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.shopping.FlashSaleActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Shopping home's flash sale: rounds, their products, a product opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void flashSaleShowsTheRoundAndOpensAProduct() throws Exception {
        FlashSaleActivity sale = Robolectric.buildActivity(FlashSaleActivity.class).setup().get();
        View root = sale.getWindow().getDecorView();
        // Layout runs in each check so the list rows are built and their texts can be found.
        ShopServer.waitFor(() -> {
            ShopViews.layout(sale);
            return ShopViews.texts(root).contains("不锈钢保温杯");
        });
        System.out.println("flash sale shows:\n" + ShopViews.texts(root));
        // in stock: can be bought; limit reached: sold out and disabled
        assertEquals(true, ShopViews.withText(root, "马上抢").isEnabled());
        assertFalse(ShopViews.withText(root, "已抢光").isEnabled());

        // Climbs from the title text up to the view whose parent is the ListView, which is the row
        // getPositionForView needs.
        View row = ShopViews.withText(root, "纯棉短袖T恤");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row must carry product id 1; the default -1 would mean the extra is missing.
        assertEquals(1, next.getIntExtra("extra_proid", -1));
    }

    /** 限时抢购 at 360x640dp: the countdown and rounds start under the title bar, the countdown reads on one line (结束hh:mm:ss), and the corner menu takes a finger on its word. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flashSaleStartsAtTheTopWithTheCornerMenu() throws Exception {
        ShopLogin.login("13800000001", "123456");
        FlashSaleActivity sale = Robolectric.buildActivity(FlashSaleActivity.class).setup().get();
        View root = sale.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(sale);
            return ShopViews.texts(root).contains("不锈钢保温杯");
        });
        View time = sale.findViewById(R.id.ll_time);
        // Both boxes are in window coordinates, so the countdown must start exactly at the
        // toolbar's bottom edge.
        assertEquals(ShopViews.box(Chan.find(root, Toolbar.class)).bottom, ShopViews.box(time).top);
        // Newlines from texts are removed first, so pieces in separate views, such as 结束 and
        // 01:23:45, are matched as 结束01:23:45.
        assertTrue(ShopViews.texts(time), ShopViews.texts(time).replace("\n", "").matches("结束\\d\\d:\\d\\d:\\d\\d"));
        // A countdown wrapped onto two lines would be at least about twice the height of the
        // seconds view.
        assertTrue("one line", ShopViews.box(time).height() < 2 * ShopViews.box(sale.findViewById(R.id.seconds)).height());
        Rect word = ShopViews.box(ShopViews.withText(root, "我的收藏"));
        // The tap lands six pixels above the word's lower edge instead of at its centre.
        ShopViews.fingerAt(root, word.centerX(), word.bottom - 6);
        assertEquals(NewCollectActivity.class.getName(), Chan.next().getComponent().getClassName());
    }
}
