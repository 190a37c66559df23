/*
 * Exercises the home screen's shopping tab and the screens it opens, against the seeded
 * ShopServer. Several tests fix a 360x640 dp screen and compare view rectangles, so that the
 * floating corner menu covers no title bar, row or countdown. Taps are dispatched through the
 * window, so the tests also check that each finger lands on the right target. Navigation is read
 * with Chan.next(), which gives the next started intent or null when nothing started. Any change
 * to the data goes into the server's record lists before the first activity is built, because the
 * screens load it when they are created.
 */
package com.ixnotia.mobile.shopping;

import static com.ixnotia.mobile.shop.ShopViews.box;
import static com.ixnotia.mobile.shop.ShopViews.fingerAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.callback.SchemeDispatcherActivity;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.DeviceTabHost;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.shopping.AreaDetailsActivity;
import com.ixnotia.mobile.ui.shopping.DailySaleActivity;
import com.ixnotia.mobile.ui.shopping.MarketActivity;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.DemandDetailActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.UrlConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The shopping tab and the pages it opens (theme area, daily sale, wholesale market, demand sheet). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingHomeTest {
    /**
     * Created again for each test, so changes one test makes to the record lists do not reach
     * another.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shopping/data.json");

    /** The row of a list (RecyclerView or AdapterView) that holds this view. */
    private static View rowOf(View view) {
        // Climbs from the view through its parents and stops at the direct child of a RecyclerView
        // or AdapterView, which is the row; callers pass only views inside a list.
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void shoppingTabShowsProductsAreasAndShops() throws Exception {
        // the market page address comes from the url config the app keeps after start
        UrlConfig.saveUrl(RuntimeEnvironment.getApplication(), "OKWWAPURL_MARKET_V5", "http://m.shop.example/market/v5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View root = main.getWindow().getDecorView();
        // Layout runs inside the wait because rows appear only as the data arrives, so each poll
        // lays out again before it reads the texts.
        ShopServer.waitFor(() -> {
            ShopViews.layout(main);
            String shown = ShopViews.texts(root);
            return shown.contains("批发矿泉水") && shown.contains("饮水专区") && shown.contains("李四百货")
                    && shown.contains("整点开抢") && shown.contains("天天低价"); // flash and daily sale blocks
        });
        System.out.println("shopping tab shows:\n" + ShopViews.texts(root));
        // The row holding the product name is clicked, as a user would tap the item.
        rowOf(ShopViews.withText(root, "批发矿泉水")).performClick();
        Intent product = Chan.next();
        assertEquals(GoodsDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(3, product.getIntExtra("extra_proid", 0));
        // Product id and shop id are the same extras that PurchaseTest passes when it opens a
        // detail screen.
        assertEquals(10002, product.getIntExtra("extra_pro_weino", 0));

        rowOf(ShopViews.withText(root, "李四百货")).performClick();
        Intent store = Chan.next();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The store is passed as a JSON string, and its userId is the shop's id 10002.
        assertEquals(10002, JSON.parseObject(store.getStringExtra("weishop")).getIntValue("userId"));

        main.findViewById(R.id.ll_area_one).performClick();
        Intent area = Chan.next();
        assertEquals(AreaDetailsActivity.class.getName(), area.getComponent().getClassName());
        // The first large slot opens area 21.
        assertEquals(21, JSON.parseObject(area.getStringExtra("model")).getIntValue("areaId"));

        main.findViewById(R.id.ll_everyday_special_btn).performClick();
        Intent daily = Chan.next();
        assertEquals(DailySaleActivity.class.getName(), daily.getComponent().getClassName());
        // Area 7 is the daily-sale area; the link test further down opens it through the same id.
        assertEquals(7, JSON.parseObject(daily.getStringExtra("model")).getIntValue("areaId"));

        main.findViewById(R.id.ll_wholesale_market_btn).performClick();
        Intent market = Chan.next();
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        MarketActivity page = Robolectric.buildActivity(MarketActivity.class, market).setup().get();
        assertEquals("批发市场", page.getTitle().toString());
        // The web view loads exactly the address saved under the market key at the start of the
        // test.
        assertEquals("http://m.shop.example/market/v5", shadowOf(Chan.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /** 逛逛's two large area slots show their areas and no name of the slots themselves. */
    @Test
    public void shoppingTabShowsNoSlotNames() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View root = main.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(main);
            return ShopViews.texts(root).contains("饮水专区");
        });
        String shown = ShopViews.texts(root);
        // The failure message is the whole shown text, so a failure shows what the tab displayed.
        assertTrue(shown, !shown.contains("大广告位"));
    }

    /** A finger's tap (down, up) at the middle of the view, through the window. */
    private static void fingerOn(View view) {
        // The tap goes through the root view, so the window's hit testing decides which view gets
        // it, overlapping views included.
        Rect at = box(view);
        fingerAt(view.getRootView(), at.centerX(), at.centerY());
    }

    /** The screen that the 逛逛 tab's block with this id opens, once it shows the text. */
    private static Activity openFromShoppingTab(int block, String text) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShopServer.waitFor(() -> {
            ShopViews.layout(main);
            return ShopViews.texts(main.getWindow().getDecorView()).contains("饮水专区");
        });
        // The block is clicked directly; only the intent it starts matters here.
        main.findViewById(block).performClick();
        Intent intent = Chan.next();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ShopServer.waitFor(() -> {
            ShopViews.layout(screen);
            return ShopViews.texts(screen.getWindow().getDecorView()).contains(text);
        });
        return screen;
    }

    /** A prefecture of one area shows it in the first large slot; the empty second slot opens nothing. */
    @Test
    public void oneAreaShowsInTheFirstSlot() throws Exception {
        // subList(1, 3) covers indexes 1 and 2, so clearing it leaves only the first area of the
        // first prefecture; the list must hold at least three areas.
        shop.server.records("shopping_prefecture").getJSONObject(0).getJSONArray("shoppingAreaList").subList(1, 3).clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShopServer.waitFor(() -> "春茶专区".contentEquals(((TextView) main.findViewById(R.id.tv_area_title_one)).getText()));
        main.findViewById(R.id.ll_area_two).performClick();
        // No intent is started, so the click on the empty slot is ignored.
        assertEquals(null, Chan.next());
    }

    /** 逛逛's 限时抢购 block: its countdown stands beside the words, over none of them, and its long subtitle lies under no menu. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flashSaleCountdownLiesOverNoWord() throws Exception {
        // A long subtitle, so the block has to fit it without running into the countdown or the
        // menu.
        shop.server.records("shopping_prefecture").getJSONObject(0).getJSONObject("flashSaleArea").put("subTitle", "整点秒杀，每天上午十点准时开抢，每人限购两件，售完即止");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShopServer.waitFor(() -> {
            ShopViews.layout(main);
            // The countdown counts as ready once its row is visible and the seconds field has
            // text.
            return main.findViewById(R.id.ll_time).getVisibility() == View.VISIBLE && ((TextView) main.findViewById(R.id.tv_sale_second)).length() > 0;
        });
        // The first child of the sale block is taken as its label.
        View label = ((ViewGroup) main.findViewById(R.id.rl_sale)).getChildAt(0);
        // The grandparent of the menu's icon is taken as the whole corner-menu panel; the later
        // tests find the panel the same way from other ids.
        View menu = (View) main.findViewById(R.id.iv_person).getParent().getParent();
        // Each of the four boxes is checked against each of the three time fields, twelve checks
        // in all.
        for (View word : new View[] {label, main.findViewById(R.id.tv_sale_title), main.findViewById(R.id.tv_sale_sub_title), menu}) {
            for (int id : new int[] {R.id.tv_sale_hour, R.id.tv_sale_minute, R.id.tv_sale_second}) {
                TextView time = main.findViewById(id);
                assertTrue(time.getText() + " " + box(time) + " under " + word + " " + box(word), !Rect.intersects(box(time), box(word)));
            }
            // The menu is itself one of the boxes, so it is exempt from the overlap check with
            // itself but is still checked against the countdown.
            assertTrue(word + " " + box(word) + " under the menu " + box(menu), word == menu || !Rect.intersects(box(word), box(menu)));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dailySaleMenuLeavesTheBarAndRowsFree() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Activity sale = openFromShoppingTab(R.id.ll_everyday_special_btn, "疯抢茶叶");
        View root = sale.getWindow().getDecorView();
        // The menu panel's box, found from one of its words as on the tab.
        Rect menu = box((View) sale.findViewById(R.id.cloud_goods_my).getParent().getParent());
        Toolbar bar = Chan.find(root, Toolbar.class);
        assertTrue("menu " + menu + " over the title bar " + box(bar), !Rect.intersects(menu, box(bar)));
        Rect firstRow = box(rowOf(ShopViews.withText(root, "疯抢茶叶")));
        assertTrue("menu " + menu + " over the first row " + firstRow, !Rect.intersects(menu, firstRow));
        // a finger on the back arrow goes back
        fingerOn(Chan.find(bar, ImageButton.class));
        // Back finishes the page and starts no other screen.
        assertTrue(sale.isFinishing());
        assertEquals(null, Chan.next());
    }

    /** A finger on the corner menu reaches no row beneath it: on a word it opens the word's screen, on the panel's edge nothing. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dailySaleMenuTakesTheFingersOnIt() throws Exception {
        ShopLogin.login("13800000001", "123456");
        addDailySale(1, 9);
        Activity sale = openFromShoppingTab(R.id.ll_everyday_special_btn, "疯抢茶叶");
        View root = sale.getWindow().getDecorView();
        Rect word = box(ShopViews.withText(root, "我的收藏"));
        // Taps six pixels above the bottom edge of the word, so the tap only counts if the word's
        // whole box takes touches.
        fingerAt(root, word.centerX(), word.bottom - 6);
        assertEquals(NewCollectActivity.class.getName(), Chan.next().getComponent().getClassName());
        Rect menu = box((View) sale.findViewById(R.id.cloud_goods_my).getParent().getParent());
        // Two pixels inside the panel's left edge, a tap hits the panel but no word; it must start
        // nothing and must not reach a row.
        fingerAt(root, menu.left + 2, menu.centerY());
        assertEquals(null, Chan.next());
    }

    /** 逛逛 with short blocks above 批发市场 (no sale records) and products to scroll: the corner menu lies over no row, a finger on
     *  a word of it opens that screen, one on 批发市场's middle opens the market as the list moves it up through the menu's band. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
    public void shoppingTabMenuTakesItsWordsAndLeavesTheMarketFree() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // Clearing every prefecture record leaves the area, flash-sale and daily blocks empty, so
        // the blocks above 批发市场 are short.
        shop.server.records("shopping_prefecture").clear();
        for (int i = 1; i <= 8; i++) {
            // Products 201 to 208 give the list enough height to scroll.
            shop.server.records("shopping_products").add(JSON.parseObject("{\"productId\":" + (200 + i) + ",\"sellerWid\":10002,\"productName\":\"逛逛" + i + "号\",\"productPicture\":\"\",\"retailPrice\":9.5}"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View root = main.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(main);
            return ShopViews.texts(root).contains("批发矿泉水");
        });
        RecyclerView list = main.findViewById(R.id.recycler_view);
        View market = main.findViewById(R.id.ll_wholesale_market_btn);
        Rect at = box(market);
        // Five taps, with a 40 px scroll and a new layout between them, hit the market block at
        // five heights, the last one 160 px up. The update clause runs once more after the fifth
        // tap, so the list ends 200 px down while at keeps the fifth tap's box.
        for (int step = 0; step < 5; step++, list.scrollBy(0, 40), ShopViews.layout(main)) {
            at = box(market);
            fingerOn(market);
            assertEquals("market " + at, MarketActivity.class.getName(), Chan.next().getComponent().getClassName());
        }
        Rect word = box(ShopViews.withText(root, "我的"));
        // The market's middle must end above the bottom of 我的; otherwise the taps never crossed
        // the menu's band.
        assertTrue("market last at " + at + ", not up to 我的 " + word, at.centerY() < word.bottom);
        word = box(ShopViews.withText(root, "购物车"));
        // As on the daily-sale page, the tap is six pixels above the word's bottom edge.
        fingerAt(root, word.centerX(), word.bottom - 6);
        assertEquals(ShoppingCartActivity.class.getName(), Chan.next().getComponent().getClassName());
        Rect menu = box((View) main.findViewById(R.id.iv_person).getParent().getParent());
        // The list's box and the menu's box must not overlap at all.
        assertTrue("list " + box(list) + " under the menu " + menu, !Rect.intersects(box(list), menu));
    }

    /** 每日特惠 pages: a finger drag that ends at the bottom of the page loads the next ten. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dailySaleLoadsTheNextPageAtTheBottom() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // Eleven added to the seeded product make twelve, more than one page of ten, so 特惠11号 is
        // on the second page.
        addDailySale(1, 11);
        Activity sale = openFromShoppingTab(R.id.ll_everyday_special_btn, "疯抢茶叶");
        View page = sale.findViewById(R.id.sv_daily_sale);
        // Before the drag only the first page of ten is shown, and it does not reach 特惠11号.
        assertTrue(!ShopViews.texts(page).contains("特惠11号"));
        dragAtTheBottom(page);
        ShopServer.waitFor(() -> {
            ShopViews.layout(sale);
            return ShopViews.texts(page).contains("特惠11号");
        });
        // The seeded product plus the eleven added ones give twelve rows.
        assertEquals(12, ((AdapterView<?>) sale.findViewById(R.id.lv_daily_sale)).getCount());
    }

    /** Daily-sale products 特惠<from>号 … 特惠<to>号 (no picture) after the seeded one. */
    private void addDailySale(int from, int to) {
        for (int i = from; i <= to; i++) {
            // Products get ids from 101 upward, all sold by shop 10002.
            shop.server.records("daily_sale_products").add(JSON.parseObject("{\"productId\":" + (100 + i) + ",\"sellerWid\":10002,\"productName\":\"特惠" + i + "号\",\"productPicture\":\"\",\"retailPrice\":9.5}"));
        }
    }

    /** A finger drag up that ends at the bottom of the scrolled page. */
    private static void dragAtTheBottom(View page) {
        // The offset is far beyond any content height, so the page sits at its bottom before the
        // drag.
        page.scrollTo(0, 1 << 20);
        Rect at = box(page);
        // All four events share one timestamp, used as both their down time and their event time.
        long t = System.currentTimeMillis();
        // Down at the centre, then moves to 60 and 120 px higher, then up where the last move
        // ended: a 120 px upward drag.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -60}, {MotionEvent.ACTION_MOVE, -120}, {MotionEvent.ACTION_UP, -120}}) {
            // Sent through the root view, so the window's touch dispatch picks the target as it
            // would for a real finger.
            page.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], at.centerX(), at.centerY() + step[1], 0));
        }
    }

    /** 每日特惠 with 23 products: after paging to the end, the page scrolls down to the 23rd row. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dailySaleReachesItsLastRow() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // Twenty-two added to the seeded product give 23, which loads as pages of 10, then 20,
        // then 23.
        addDailySale(2, 23);
        Activity sale = openFromShoppingTab(R.id.ll_everyday_special_btn, "疯抢茶叶");
        View page = sale.findViewById(R.id.sv_daily_sale);
        AdapterView<?> list = sale.findViewById(R.id.lv_daily_sale);
        // Each drag at the bottom loads one more page, and the count confirms it before the next
        // drag.
        for (int count : new int[] {20, 23}) {
            dragAtTheBottom(page);
            ShopServer.waitFor(() -> list.getCount() == count);
        }
        // Runs the pending main-thread work so the last rows are laid out before scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls to the bottom again, because the page grew after the last load.
        page.scrollTo(0, 1 << 20);
        View last = ShopViews.withText(page, "特惠23号");
        // The row of the 23rd product must lie wholly inside the page's visible box.
        assertTrue("list " + box(list) + " page " + box(page), last != null && box(page).contains(box(rowOf(last))));
    }

    /** 每日特惠 answers a guest (逛逛 opens it without a login), as the theme areas do: its products, no 登录已失效. */
    @Test
    public void dailySaleShowsAGuestItsProducts() throws Exception {
        AppContext.getInstance().setLoginUser(null);
        openFromShoppingTab(R.id.ll_everyday_special_btn, "疯抢茶叶");
        // No toast was shown at all, so neither the 登录已失效 message nor any other appeared.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** 每日特惠 of an area with no picture: its products, and the placeholder as its banner once the area answers. */
    @Test
    public void dailySaleOfAnAreaWithNoPictureShowsThePlaceholder() throws Exception {
        shop.server.records("shopping_prefecture").getJSONObject(0).getJSONObject("specialSaleArea").remove("imageUrl");
        // The picture is removed both from the tab's daily block and from the area record the sale
        // page asks for.
        shop.server.records("sale_areas").getJSONObject(0).remove("imageUrl");
        Activity sale = openFromShoppingTab(R.id.ll_everyday_special_btn, "疯抢茶叶");
        ImageView banner = sale.findViewById(R.id.iv_top_img);
        // The banner counts as done once it has any drawable, which here can only be the
        // placeholder.
        ShopServer.waitFor(() -> banner.getDrawable() != null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void themeAreaSellingRowShowsItsPictureAndWords() throws Exception {
        Activity area = openFromShoppingTab(R.id.ll_area_one, "落地店茶叶");
        View row = rowOf(ShopViews.withText(area.getWindow().getDecorView(), "落地店茶叶"));
        Rect picture = box(row.findViewById(R.id.iv_shopping_image));
        // The picture must have height and lie wholly inside its row.
        assertTrue(picture + " in row " + box(row), picture.height() > 0 && box(row).contains(picture));
        // Each of the four text fields of the row is checked.
        for (int id : new int[] {R.id.tv_title, R.id.tv_original_price, R.id.tv_sold, R.id.tv_present_price}) {
            TextView word = row.findViewById(id);
            // each word has a whole line's height, inside its row
            assertTrue(word.getText() + " " + box(word) + " in row " + box(row),
                    word.getHeight() >= word.getLineHeight() && box(row).contains(box(word)));
        }
    }

    /** 照明专区's recommend grid gives each row the first one's height: a long name keeps its item that height, so the last item shows whole. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void themeAreaGridShowsItsLastItemWhole() throws Exception {
        // A very long name and a short one are added to area 21, so the last item follows the tall
        // one.
        shop.server.records("area_recommend_products").add(JSON.parseObject("{\"areaId\":21,\"productId\":5,\"sellerWid\":10002,\"productName\":\"儿童学习专用护眼台灯（国AA级照度、无频闪、三档色温、可折叠、USB充电）\",\"productPicture\":\"\",\"retailPrice\":45.66,\"displayPrice\":60.58}"));
        shop.server.records("area_recommend_products").add(JSON.parseObject("{\"areaId\":21,\"productId\":6,\"sellerWid\":10002,\"productName\":\"推荐夹子灯\",\"productPicture\":\"\",\"retailPrice\":49.83,\"displayPrice\":65.79}"));
        Activity area = openFromShoppingTab(R.id.ll_area_one, "推荐夹子灯");
        View last = rowOf(ShopViews.withText(area.getWindow().getDecorView(), "推荐夹子灯"));
        View price = last.findViewById(R.id.tv_original_price);
        Rect grid = box((View) last.getParent());
        // The last item's price must have height and lie inside the grid's box, so a row cut short
        // would fail here.
        assertTrue("￥65.79 " + box(price) + " in the grid " + grid, price.getHeight() > 0 && grid.contains(box(price)));
    }

    @Test
    public void themeAreaShowsItsProducts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaDetailsActivity.class);
        // The model is a JSON string with only areaId and title, and the title becomes the screen
        // title.
        intent.putExtra("model", "{\"areaId\":21,\"title\":\"春茶专区\"}");
        AreaDetailsActivity area = Robolectric.buildActivity(AreaDetailsActivity.class, intent).setup().get();
        View root = area.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(area);
            return ShopViews.texts(root).contains("推荐矿泉水") && ShopViews.texts(root).contains("落地店茶叶");
        });
        System.out.println("area shows:\n" + ShopViews.texts(root));
        assertEquals("春茶专区", area.getTitle().toString());
        // only this area's products
        assertTrue(!ShopViews.texts(root).contains("推荐茶叶"));
        View row = rowOf(ShopViews.withText(root, "推荐矿泉水"));
        AdapterView<?> grid = (AdapterView<?>) row.getParent();
        // performItemClick gets the row's real position in the grid, as a tap on it would.
        grid.performItemClick(row, grid.getPositionForView(row), 0);
        assertEquals(3, Chan.next().getIntExtra("extra_proid", 0));
    }

    @Test
    public void dailySaleFromALink() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // areaid=7 is the daily-sale area the tab also opens; the dispatcher only turns the link
        // into an intent, and the test builds that screen by hand.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("okwp://com.ixnotia.mobile/opensalearea?areaid=7&areatype=2"));
        link.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class);
        Robolectric.buildActivity(SchemeDispatcherActivity.class, link).setup();
        Intent intent = Chan.next();
        assertEquals(DailySaleActivity.class.getName(), intent.getComponent().getClassName());
        DailySaleActivity sale = Robolectric.buildActivity(DailySaleActivity.class, intent).setup().get();
        View root = sale.getWindow().getDecorView();
        ShopServer.waitFor(() -> {
            ShopViews.layout(sale);
            return ShopViews.texts(root).contains("疯抢茶叶");
        });
        System.out.println("daily sale shows:\n" + ShopViews.texts(root));
        // The price shows with two decimals.
        assertTrue(ShopViews.texts(root).contains("￥99.50"));
        View row = rowOf(ShopViews.withText(root, "疯抢茶叶"));
        // The row's see-more field opens the seller's store.
        row.findViewById(R.id.tv_see_more).performClick();
        Intent store = Chan.next();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(10002, JSON.parseObject(store.getStringExtra("weishop")).getIntValue("userId"));
    }

    @Test
    public void demandSheetOpensItsPage() throws Exception {
        ShopLogin.login("13800000001", "123456");
        UrlConfig.saveUrl(RuntimeEnvironment.getApplication(), "OKWWAPURL_DEMAND_DETAIL",
                "http://m.shop.example/demand?parid={parid}&tiket={tiket}&needreword={needreword}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemandDetailActivity.class);
        intent.putExtra(DemandDetailActivity.EXTRA_PARID, "88");
        DemandDetailActivity demand = Robolectric.buildActivity(DemandDetailActivity.class, intent).setup().get();
        String url = shadowOf(Chan.find(demand.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        System.out.println("demand page: " + url);
        // parid comes from the extra as 88, and the tiket value is not fixed, so only the start
        // and the needreword=0 ending are checked.
        assertTrue(url.startsWith("http://m.shop.example/demand?parid=88&tiket="));
        assertTrue(url.endsWith("&needreword=0"));
    }
}
