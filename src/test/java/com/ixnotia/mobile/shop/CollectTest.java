/*
 * Covers the collections screen and collecting from the follow feed, against the shop fixture.
 * Tests seed extra records through shop.server.records, log in, and build NewCollectActivity or
 * MainActivity. Each waits until a known title is laid out, then acts on the row found by climbing
 * from that text to the ListView child. The collects and share_page_collects tables are counted
 * after each action to show the change reached the fixture: the tests expect two collects at the
 * start, three after a new one and two after a delete. The last test draws the screen natively and
 * counts pixels inside the delete icon's drawn art.
 */
package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collections list only my own collected products; one opens its product. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void myCollectionsOpenTheProduct() throws Exception {
        ShopLogin.login("13800000001", "123456");
        NewCollectActivity collect = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        View root = collect.getWindow().getDecorView();
        // The list loads asynchronously, so each try lays out again before reading the text.
        ShopServer.waitFor(() -> {
            ShopViews.layout(collect);
            return ShopViews.texts(root).contains("不锈钢保温杯");
        });
        System.out.println("collections show:\n" + ShopViews.texts(root));
        // The absence of this title is the check that only the logged-in user's collections are
        // listed.
        assertFalse(ShopViews.texts(root).contains("纯棉短袖T恤"));
        View row = ShopViews.withText(root, "不锈钢保温杯");
        // Climbs from the text view up to the list's direct child, the only view the ListView can
        // give a position for.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick with the row's own position and id runs the list's item-click listener,
        // as a tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent must carry product 4 and shop 10002 from the collected record.
        assertEquals(4, next.getIntExtra("extra_proid", -1));
        assertEquals(10002, next.getIntExtra("extra_pro_weino", -1));
    }

    /** 关注's 收藏 on a product makes a 我的收藏 row of that user, with the product's title, picture and price; its 删除 takes it away. */
    @Test
    public void collectedFromTheFollowFeedShowsInMyCollections() throws Exception {
        // Adds a follow-feed entry for follower 10001 on product 1 with an empty imgList. The
        // picture saved later can therefore only come from the goods record set on the next line.
        shop.server.records("new_product").add(JSONObject.parseObject("{\"followerId\":10001,\"proID\":1,\"weiNo\":10002,\"shopName\":\"李四百货\",\"proTitle\":\"纯棉短袖T恤\",\"price\":59.0,\"orignalPrice\":79.0,\"publicTime\":\"2026-12-15 09:30:00\",\"proDesc\":\"白色纯棉\",\"isOnSale\":1,\"imgList\":[]}"));
        // Gives the first goods record a picture; the productImage check below expects the new
        // collect to carry this URL.
        shop.server.records("goods").getJSONObject(0).put("imgList", JSONObject.parseArray("[\"http://img.shop.example/p/1.jpg\"]"));
        ShopLogin.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab index 2 is the follow page. Its feed loads after the switch, so the wait lays out
        // again until the title appears.
        View feed = main.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(main);
            return ShopViews.withText(feed, "纯棉短袖T恤") != null;
        });
        // findViewById returns the first tv_collect in view order, which is the 收藏 button of the
        // seeded entry.
        main.findViewById(R.id.tv_collect).performClick();
        // Two fixture collects plus this one make three.
        ShopServer.waitFor(() -> shop.server.records("collects").size() == 3);
        NewCollectActivity collect = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        View root = collect.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(collect);
            // The new row must show its title and the feed price 59.0 with one decimal place.
            return ShopViews.texts(root).contains("纯棉短袖T恤") && ShopViews.texts(root).contains("￥59.0");
        });
        // Index 2 is the new record, appended after the two fixture ones.
        assertEquals("http://img.shop.example/p/1.jpg", shop.server.records("collects").getJSONObject(2).getString("productImage"));
        View row = ShopViews.withText(root, "纯棉短袖T恤");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // The row's delete icon opens a dialog with its own positiveButton id, which confirms the
        // delete.
        row.findViewById(R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Back to the two fixture collects.
        ShopServer.waitFor(() -> shop.server.records("collects").size() == 2);
    }

    /** 我的收藏 opens on its 我的 page with the 我的 tab marked. */
    @Test
    public void myCollectionsOpenWithTheMineTabMarked() throws Exception {
        ShopLogin.login("13800000001", "123456");
        NewCollectActivity collect = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        // Page 0 of the pager and the checked rb_mine button must agree when the screen opens.
        assertEquals(0, ((ViewPager) collect.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(R.id.rb_mine, ((RadioGroup) collect.findViewById(R.id.rg_group)).getCheckedRadioButtonId());
    }

    /** 关注's 收藏 on a product already collected keeps its one 我的收藏 row (saved again, at the product's new price). */
    @Test
    public void collectingTwiceFromTheFollowFeedKeepsOneRow() throws Exception {
        // The same feed entry as in the first follow test, without orignalPrice.
        shop.server.records("new_product").add(JSONObject.parseObject("{\"followerId\":10001,\"proID\":1,\"weiNo\":10002,\"shopName\":\"李四百货\",\"proTitle\":\"纯棉短袖T恤\",\"price\":59.0,\"publicTime\":\"2026-12-15 09:30:00\",\"proDesc\":\"白色纯棉\",\"isOnSale\":1,\"imgList\":[]}"));
        ShopLogin.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ShopServer.waitFor(() -> {
            ShopViews.layout(main);
            return ShopViews.withText(main.getWindow().getDecorView(), "纯棉短袖T恤") != null;
        });
        main.findViewById(R.id.tv_collect).performClick();
        // The first 收藏 adds a third record.
        ShopServer.waitFor(() -> shop.server.records("collects").size() == 3);
        // Changes the product's sellPrice between the two taps. The second 收藏 must save 49.0,
        // which tells a re-save apart from a tap that did nothing.
        shop.server.records("goods").getJSONObject(0).put("sellPrice", 49.0);
        main.findViewById(R.id.tv_collect).performClick();
        ShopServer.waitFor(() -> shop.server.records("collects").toString().contains("\"price\":49.0"));
        NewCollectActivity collect = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        View root = collect.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(collect);
            return ShopViews.texts(root).contains("￥49.0");
        });
        // Split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence. For example, "a T b" split on T gives 2 pieces, that is 1 row.
        assertEquals(1, ShopViews.texts(root).split("纯棉短袖T恤", -1).length - 1);
    }

    /** 热门's 删除, confirmed, takes back the user's 收藏 of that share page: 删除成功, and his record is gone. */
    @Test
    public void hotTabDeleteCancelsTheCollectedPage() throws Exception {
        // Seeds share page 801 and a collect of it by weiId 10001. The table holds only that
        // record, so it must be empty after the delete.
        shop.server.records("share_pages").add(JSONObject.parseObject("{\"pageId\":801,\"shareOne\":10002,\"pageTitle\":\"保温杯专场\"}"));
        shop.server.records("share_page_collects").add(JSONObject.parseObject("{\"pageId\":801,\"weiId\":10001}"));
        ShopLogin.login("13800000001", "123456");
        NewCollectActivity collect = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        View root = collect.getWindow().getDecorView();
        // Switching to the hot tab loads that list.
        collect.findViewById(R.id.rb_hot).performClick();
        ShopServer.waitFor(() -> {
            ShopViews.layout(collect);
            return ShopViews.withText(root, "保温杯专场") != null;
        });
        View row = ShopViews.withText(root, "保温杯专场");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // On a hot row the delete action sits on iv_good, and the custom dialog's positiveButton
        // confirms it.
        row.findViewById(R.id.iv_good).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        ShopServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shop.server.records("share_page_collects").isEmpty());
    }

    /** A row's 删除 button shows a mark on its ground (its word), not one flat colour: a tenth of its art, as drawn, stands out from the rest. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myCollectionsDeleteButtonShowsItsWord() throws Exception {
        ShopLogin.login("13800000001", "123456");
        NewCollectActivity collect = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        View root = collect.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(collect);
            return ShopViews.texts(root).contains("不锈钢保温杯");
        });
        // 720 by 1280 px is the 360dp by 640dp qualifier at xhdpi's factor of two.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        ImageView delete = collect.findViewById(R.id.iv_del);
        // Starts from the drawable's bounds, maps them through the image matrix to where the art
        // is drawn inside the view, then offsets by the view's box to reach screen pixels.
        RectF art = new RectF(delete.getDrawable().getBounds());
        delete.getImageMatrix().mapRect(art);
        art.offset(ShopViews.box(delete).left, ShopViews.box(delete).top);
        // Truncates to whole pixels so the box can index the bitmap.
        Rect box = new Rect((int) art.left, (int) art.top, (int) art.right, (int) art.bottom);
        int all = box.width() * box.height();
        int mark = ShopViews.standingOut(screen, box);
        // mark * 10 > all means more than a tenth. For a 40 by 40 box of 1600 px, at least 161
        // must stand out. The all > 0 check rejects art with no area.
        assertTrue(mark + " of " + all + " px of " + art + " stand out from its ground", all > 0 && mark * 10 > all);
    }
}
