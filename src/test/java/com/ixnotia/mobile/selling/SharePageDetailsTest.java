/*
 * Robolectric tests that open SharePageDetailsActivity on share page 603, owned by shop 20002,
 * against a ShopServer rule whose records come from data.json. Each test builds the activity
 * through setup() and then waits for server records, toasts or views that arrive after the click
 * or load. Some tests change server records before building the activity, so the screen loads the
 * changed data. The 360x640dp xhdpi tests compare view boxes in pixels. The drawing tests render
 * the whole window into a 720x1280 bitmap, which is that screen at twice the density.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Share page detail: SharePageDetailsActivity with the share_page JSON and from=1 the circle's rows pass. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SharePageDetailsTest {
    /**
     * Tests read and change the server's records through shop.server.records(name), and each
     * activity built afterwards loads what they leave there.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    /**
     * Every test opens this same page, whose owner in the extra, 20002, differs from the seller
     * the tests log in as, 20001.
     */
    private static Intent page() {
        return new Intent().putExtra("share_page", "{\"pageId\":603,\"shareOne\":20002,\"pageTitle\":\"围巾上新\"}")
                .putExtra("from", 1);
    }

    @Test
    public void loggedInUserCollectsThePage() throws Exception {
        Seller.login("13900000001", "111111");
        // setup() takes the activity through create, start, resume and visible before the menu
        // item is clicked.
        SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, page()).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_share_page_collect);
        // The collect request finishes later than the click, so the record check is retried until
        // the server holds one.
        Seller.waitFor(() -> !shop.server.records("share_page_collects").isEmpty());
        JSONObject collect = shop.server.records("share_page_collects").getJSONObject(0);
        assertEquals("603", collect.getString("pageId"));
        // The record carries the logged-in viewer's id 20001, not the page owner's 20002 from the
        // intent.
        assertEquals("20001", collect.getString("weiId"));
        Seller.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guestIsSentToLoginToCollect() throws Exception {
        SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, page()).setup().get();
        // With no login, the collect item starts LoginActivity, and the empty record list below
        // shows that nothing was stored.
        shadowOf(activity).clickMenuItem(R.id.action_share_page_collect);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(shop.server.records("share_page_collects").isEmpty());
    }

    @Test
    public void pageListsItsProducts() throws Exception {
        SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, page()).setup().get();
        android.support.v7.widget.RecyclerView grid = activity.findViewById(R.id.rv_product);
        // The wait covers both the adapter being set and a product row being bound with its name.
        Seller.waitFor(() -> grid.getAdapter() != null && Seller.findText(grid, "羊绒披肩") != null);
    }

    /** At 360x640dp the page's products start under the title bar, and the corner menu takes a finger on its word. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pageStartsAtTheTopWithTheCornerMenu() throws Exception {
        Seller.login("13900000001", "111111");
        SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, page()).setup().get();
        View root = activity.getWindow().getDecorView();
        Seller.waitFor(() -> {
            // Layout runs again on each try, so views bound since the last check have positions
            // and isShown reflects the current state.
            ShopViews.layout(activity);
            return Seller.findText(root, "羊绒披肩") != null && !activity.findViewById(R.id.tv_loading).isShown();
        });
        // Equal edges mean the content container starts exactly at the toolbar's bottom, with no
        // gap or overlap.
        assertEquals(ShopViews.box(Seller.find(root, Toolbar.class)).bottom, ShopViews.box(activity.findViewById(R.id.swipe_container)).top);
        Rect word = ShopViews.box(Seller.findText(root, "我的收藏"));
        // The touch lands 6 px (3dp at xhdpi) above the word's bottom edge, so the test checks
        // that the menu's hit area reaches the lower part of the word and not only its centre.
        ShopViews.fingerAt(root, word.centerX(), word.bottom - 6);
        assertEquals(NewCollectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A page of 23 products at 360x640dp: the grid, scrolled to its end, pages in the last 3 once and stays on the last product. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridPagesToItsLastProduct() throws Exception {
        // Shelve id 611 stays first, and products 2 to 23 get shelve ids 612 to 633 and product
        // ids 702 to 723, so the page holds 23 shelved products in that order.
        StringBuilder ids = new StringBuilder("611");
        for (int i = 2; i <= 23; i++) {
            shop.server.records("shelved_products").add(JSONObject.parseObject("{\"shelveId\":" + (610 + i) + ",\"productId\":" + (700 + i)
                    + ",\"sellerWid\":20002,\"productName\":\"围巾" + i + "号\",\"productPicture\":\"\",\"retailPrice\":99.0,\"displayPrice\":80.0}"));
            ids.append(',').append(610 + i);
        }
        // The third share_pages record is rewritten so the page opened lists all 23
        // comma-separated shelve ids.
        shop.server.records("share_pages").getJSONObject(2).put("shelveIds", ids.toString());
        SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, page()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_product);
        View loading = activity.findViewById(R.id.tv_loading);
        // The loading view being hidden means the first load has answered before any scrolling.
        Seller.waitFor(() -> grid.getAdapter() != null && !loading.isShown());
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Twenty steps of 200 px (100dp each at xhdpi) add up to 4000 px. Texts are collected at
        // every step because rows scrolled off screen are recycled and would not be found at the
        // end.
        for (int i = 0; i < 20; i++) {
            // scrolled down about a row at a time, past the end; each load it starts answered
            ShopViews.layout(activity);
            grid.scrollBy(0, 200);
            Seller.waitFor(() -> !loading.isShown());
            ShopViews.layout(activity);
            seen.addAll(Seller.texts(grid));
        }
        for (int i = 2; i <= 23; i++) {
            assertTrue(seen.toString(), seen.contains("围巾" + i + "号"));
        }
        // 24 is the 23 products plus the header row at position 0, so a page loaded twice at the
        // end would raise the count.
        assertEquals(24, grid.getAdapter().getItemCount());
        Seller.onScreen(grid.findContainingItemView(ShopViews.withText(grid, "围巾23号")));
    }

    /** At 360x640dp the title bar's 收藏 shows on the bar before and after 收藏成功, in two pictures, and 取消收藏 brings the first back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collectShowsOnTheTitleBarInBothStates() throws Exception {
        Seller.login("13900000001", "111111");
        SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, page()).setup().get();
        View root = activity.getWindow().getDecorView();
        Seller.waitFor(() -> Seller.findText(root, "羊绒披肩") != null);
        // The item as drawn before any tap is the reference that both later states are compared
        // with.
        Bitmap first = titleBarCollect(activity);
        for (String toast : new String[] {"收藏成功", "取消收藏成功"}) {
            Rect at = ShopViews.box(activity.findViewById(R.id.action_share_page_collect));
            // The tap goes to the item's screen box rather than through clickMenuItem, so it only
            // works if touches reach the item where it is drawn.
            ShopViews.fingerAt(root, at.centerX(), at.centerY());
            Seller.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // The expected value is whether the toast starts with 取消. After 收藏成功 the drawing must
            // differ from the first (false), and after 取消收藏成功 it must match the first again
            // (true).
            assertEquals(toast, toast.startsWith("取消"), titleBarCollect(activity).sameAs(first));
        }
    }

    /** 收藏成功, back: the page opened again shows 已收藏 as the title bar drew it after the tap, and one tap cancels it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collectedPageReopensCollected() throws Exception {
        Seller.login("13900000001", "111111");
        // collected holds the item as drawn after the previous round's tap, so the second opening
        // is compared with the collected look.
        Bitmap collected = null;
        for (String toast : new String[] {"收藏成功", "取消收藏成功"}) {
            SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, page()).setup().get();
            View root = activity.getWindow().getDecorView();
            Seller.waitFor(() -> Seller.findText(root, "羊绒披肩") != null);
            if (collected != null) {
                assertTrue("opened again as 收藏", titleBarCollect(activity).sameAs(collected));
            }
            Rect at = ShopViews.box(activity.findViewById(R.id.action_share_page_collect));
            ShopViews.fingerAt(root, at.centerX(), at.centerY());
            Seller.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            collected = titleBarCollect(activity);
            // Back finishes this activity, so the next round builds a fresh one that must load the
            // collected state from the server.
            activity.onBackPressed();
        }
        // The second round's tap cancels the collect, so no record is left.
        assertTrue(shop.server.records("share_page_collects").isEmpty());
    }

    /** The title bar's 收藏 as drawn; fails if under a fifth of it differs from the bar's colour beside it. */
    private static Bitmap titleBarCollect(SharePageDetailsActivity activity) {
        ShopViews.layout(activity);
        // 720x1280 px is the 360x640dp screen at xhdpi's density of two, so view boxes index the
        // bitmap directly.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(screen));
        Rect at = ShopViews.box(activity.findViewById(R.id.action_share_page_collect));
        // The crop needs the item's box inside the screen, and the reference pixel at left - 1
        // also needs a column of the bar to the left of it.
        Bitmap item = Bitmap.createBitmap(screen, at.left, at.top, at.width(), at.height());
        int shown = 0;
        for (int x = 0; x < item.getWidth(); x++) {
            for (int y = 0; y < item.getHeight(); y++) {
                // Every pixel of the item is compared with the one pixel just left of its top-left
                // corner, which stands for the bar's colour.
                shown += item.getPixel(x, y) == screen.getPixel(at.left - 1, at.top) ? 0 : 1;
            }
        }
        // More than a fifth of the pixels must differ. For a 100 by 100 px box, shown must exceed
        // 2000, so an item that is not drawn, or is drawn in the bar's colour, fails.
        assertTrue(shown + " of " + at.width() * at.height() + " px differ from the bar", shown * 5 > at.width() * at.height());
        return item;
    }

    /** The header's like and share counts each stand on one line right of the word that says what they count. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerCountsStandBesideTheirWords() throws Exception {
        // Setting the counts on the page's record before the activity starts puts 8 likes and 4
        // shares into the loaded page.
        JSONObject record = shop.server.records("share_pages").getJSONObject(2);
        record.put("likeCount", 8);
        record.put("shareCount", 4);
        SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, page()).setup().get();
        ViewGroup grid = activity.findViewById(R.id.rv_product);
        Seller.waitFor(() -> {
            ShopViews.layout(activity);
            return Seller.findText(grid, "羊绒披肩") != null;
        });
        // Child 0 of the grid is the header, which holds both counts.
        View header = grid.getChildAt(0);
        String[][] counts = {{"赞", "8"}, {"分享", "4"}};
        for (String[] count : counts) {
            Rect word = ShopViews.box(Seller.findText(header, count[0]));
            Rect number = ShopViews.box(Seller.findText(header, count[1]));
            // The word must end before the number starts, and the number's vertical centre must
            // lie within the word's height, which places the two on one line.
            assertTrue(count[0] + " " + word + ", " + count[1] + " " + number, word.right <= number.left && word.top < number.centerY() && number.centerY() < word.bottom);
        }
    }
}
