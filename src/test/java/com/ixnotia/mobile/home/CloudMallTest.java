/*
 * Drives the cloud mall screens under Robolectric against a ShopServer rule built from the home
 * data file, checking layout, tab switching, class folding and navigation by reading views and
 * started intents. Each test builds its activity, then polls with ShopServer.waitFor until server
 * data has reached the views, since an assertion made earlier would see empty lists. Navigation is
 * checked by clearing the application's queue of started activities just before a click and
 * reading the next started intent after it, so an intent started during setup is never taken for
 * the click's. The box and picture helpers turn a view into a window rectangle or a drawn bitmap
 * for the geometry and icon checks.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.CloudGoodsActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.cloudproduct.CloudProductItemActivity;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.utils.UrlConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

/** The cloud mall (HomePageCloudGoodsActivity, from the home tab's menu) shows each tab's classes, its page under them, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class CloudMallTest {
    /**
     * A fresh rule for each test, built from the shared home data file; the fold test changes its
     * records before building the activity, so such edits must come before the activity loads.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    /**
     * The qualifiers fix a 360x640dp screen at xhdpi, a density of 2, so the pixel numbers below
     * refer to a 720x1280 px window.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void classesShowAndASmallClassOpensItsGoods() throws Exception {
        // Built and made visible so the views are laid out and have real window positions for
        // box() to read.
        HomePageCloudGoodsActivity activity = Robolectric.buildActivity(HomePageCloudGoodsActivity.class).setup().visible().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.product_classify);
        // Tabs arrive from the server after setup, so the count is polled; the data file gives
        // two, 衣 first and 食 second.
        ShopServer.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("衣", tabs.getTabAt(0).getText().toString());
        assertEquals("食", tabs.getTabAt(1).getText().toString());
        // no blank under 搜索; the class's page takes its height under the classes and scrolls with them; go-top waits for a scroll
        assertEquals(box(activity.findViewById(R.id.ll_search)).bottom, box(tabs).top);
        // the menu is the corner one, sized to its icons
        Rect menu = box((View) activity.findViewById(R.id.cloud_goods_my).getParent().getParent());
        // The menu's box is the grandparent of cloud_goods_my: under 150px wide and right edge
        // past 680 in a 720px window puts it at the right, and bottom past 1240 of 1280 puts it at
        // the foot.
        assertTrue("menu " + menu, menu.width() < 150 && menu.right > 680 && menu.bottom > 1240);
        // The go-top button stays hidden until the page has been scrolled.
        assertEquals(View.GONE, activity.findViewById(R.id.top).getVisibility());
        View page = activity.findViewById(R.id.fl_content);
        Chan.find(page, WebView.class).setMinimumHeight(3000); // Robolectric draws no page: a 3000px one, as a device's web view measures it
        page.requestLayout();
        // Idling the main looper runs the requested layout, so the page's new height can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // The page must take the full 3000px and still have some part on screen under the classes.
        assertTrue(page.getHeight() >= 3000 && page.getGlobalVisibleRect(new Rect()));
        ScrollView scroll = activity.findViewById(R.id.scrollview);
        // scrollTo clamps to the content's height, so reading back exactly 2000 shows that the
        // tall page lies inside the scroll view.
        scroll.scrollTo(0, 2000);
        assertEquals(2000, scroll.getScrollY());
        View root = activity.getWindow().getDecorView();
        // each tab shows its own classes (the tabs match their tags against the class names)
        tabs.getTabAt(1).select();
        // Both conditions are needed: 零食 showing proves the second tab's classes arrived, and 女装
        // being gone proves the first tab's were replaced, not kept alongside.
        ShopServer.waitFor(() -> Screens.text(root, "零食") != null && Screens.text(root, "女装") == null);
        tabs.getTabAt(0).select();
        // A one-slot array lets the lambda hand the found view back to the test.
        final TextView[] women = new TextView[1];
        // Waits also for a click listener, since the label can be on screen before it is made
        // clickable.
        ShopServer.waitFor(() -> (women[0] = Screens.text(root, "女装")) != null && women[0].hasOnClickListeners());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        women[0].performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The click opens the class screen with the class name and both type ids as strings, "1"
        // for bigtype and "12" for smalltype.
        assertEquals(CloudProductItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("女装", next.getStringExtra("class"));
        assertEquals("1", next.getStringExtra("bigtype"));
        assertEquals("12", next.getStringExtra("smalltype"));
    }

    /** 产品库's fold button tells 展开 from 收起: while the classes show one line it has its first picture, while they all show another. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void foldButtonTellsUnfoldFromFold() throws Exception {
        // Adds ten step-2 classes with cIds 201 to 210 to the list of the first cloud_classes
        // record before the activity starts, giving 12 classes when all are shown, too many for
        // the folded single line.
        for (int i = 1; i <= 10; i++) {
            shop.server.records("cloud_classes").getJSONObject(0).getJSONArray("list").add(JSON.parseObject("{\"cId\":" + (200 + i) + ",\"cName\":\"小类" + i + "号\",\"step\":2}"));
        }
        HomePageCloudGoodsActivity activity = Robolectric.buildActivity(HomePageCloudGoodsActivity.class).setup().visible().get();
        ViewGroup flow = activity.findViewById(R.id.fl_product_items);
        View fold = activity.findViewById(R.id.iv_fold);
        // Classes load from the server, so the test waits for the first one in the flow layout.
        ShopServer.waitFor(() -> flow.getChildCount() > 0);
        // Idling lets the flow finish laying out in its folded state before its children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Folded, fewer than all 12 classes are shown.
        assertTrue(flow.getChildCount() < 12);
        // The folded state's icon, drawn with native graphics so the pixels are real and sameAs
        // can tell the two pictures apart.
        Bitmap unfold = picture(fold);
        int shownAll = 0;
        // Three taps alternate unfold, fold, unfold, so all 12 show after taps 1 and 3 only and
        // shownAll ends at 2.
        for (int tap = 1; tap <= 3; tap++) {
            Rect at = box(fold);
            // Taps at the centre of the button's window box through the root view, as a finger
            // would, rather than calling performClick.
            ShopViews.fingerAt(fold.getRootView(), at.centerX(), at.centerY());
            boolean all = flow.getChildCount() == 12;
            shownAll += all ? 1 : 0;
            // The icon must equal the folded picture exactly when not all classes show, and differ
            // from it when they all do.
            assertEquals("tap " + tap + ", " + flow.getChildCount() + " classes shown", !all, picture(fold).sameAs(unfold));
        }
        assertEquals(2, shownAll);
    }

    /** The view drawn as it shows. */
    private static Bitmap picture(View view) {
        // Sized to the view's current layout; createBitmap throws on a zero width or height, so
        // the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children into the bitmap from the view's own top-left corner.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view's box in the window. */
    private static Rect box(View view) {
        int[] at = new int[2];
        // Fills at with the view's left and top in window coordinates.
        view.getLocationInWindow(at);
        // Adds the view's size to its corner: a view at (0, 96) that is 720 wide and 88 tall gives
        // Rect(0, 96, 720, 184).
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** A signed-in user's class screen stays open: its list is the class's, and its 分类 panel the class's own classes. */
    @Test
    public void aClassScreenListsItsClassForASignedInUser() throws Exception {
        HomeLogin.login("13800000001", "123456");
        UrlConfig.initDefaultUrls(RuntimeEnvironment.getApplication()); // as SplashActivity does at the start
        // The same extras the cloud mall's class click sends, for class 女装 with bigtype 1 and
        // smalltype 12.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudProductItemActivity.class)
                .putExtra("class", "女装").putExtra("bigtype", "1").putExtra("smalltype", "12");
        CloudProductItemActivity activity = Robolectric.buildActivity(CloudProductItemActivity.class, intent).setup().get();
        WebView list = Chan.find(activity.getWindow().getDecorView(), WebView.class);
        // The web view's first load is the product list path carrying both type ids from the
        // intent.
        assertTrue(shadowOf(list).getLastLoadedUrl().contains("/prolist?") && shadowOf(list).getLastLoadedUrl().contains("&bigtype=1&smalltype=12&"));
        // classList is private, so it is read by reflection to know when the class panel's data
        // has loaded.
        Field classes = CloudProductItemActivity.class.getDeclaredField("classList");
        classes.setAccessible(true);
        ShopServer.waitFor(() -> !((List<?>) classes.get(activity)).isEmpty());
        // Opens the 分类 panel; picking 连衣裙 must reload the list with that class's thirdid of 121
        // rather than open another screen.
        activity.findViewById(R.id.cloud_class).performClick();
        Screens.text(activity.getWindow().getDecorView(), "连衣裙").performClick();
        assertTrue(shadowOf(Chan.find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().contains("&thirdid=121"));
        // The screen stays open and starts no other activity, which the signed-in case needs.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** 筛选's 确定 on a class whose filter names no brands (女装's) shows the class's list, sent with no brand. */
    @Test
    public void aClassWithNoBrandsTakesItsSearch() throws Exception {
        // Sets the default addresses the list URL is built from; there is no sign-in here.
        UrlConfig.initDefaultUrls(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudProductItemActivity.class)
                .putExtra("class", "女装").putExtra("bigtype", "1").putExtra("smalltype", "12");
        CloudProductItemActivity activity = Robolectric.buildActivity(CloudProductItemActivity.class, intent).setup().get();
        Field classes = CloudProductItemActivity.class.getDeclaredField("classList");
        classes.setAccessible(true);
        // Waits for the classes, since 筛选 builds its filter from them.
        ShopServer.waitFor(() -> !((List<?>) classes.get(activity)).isEmpty());
        // Opens 筛选 and confirms at once, with no brand chosen.
        activity.findViewById(R.id.cloud_search).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        String url = shadowOf(Chan.find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The reloaded list keeps both type ids and sends brandid with an empty value.
        assertTrue(url, url.contains("&bigtype=1&smalltype=12&") && url.contains("brandid=&"));
        // Confirming closes the filter panel.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_container).getVisibility());
    }

    /** A small class's goods (CloudGoodsActivity): only that class's goods are listed, and one opens its detail. */
    @Test
    public void classGoodsAreListedAndOneOpens() throws Exception {
        HomeLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudGoodsActivity.class);
        // The class is passed as a JSON string naming class id 12 and its name.
        intent.putExtra(CloudGoodsActivity.EXTRA_CLASS, "{\"brandOrClassID\":12,\"name\":\"女装\"}");
        CloudGoodsActivity activity = Robolectric.buildActivity(CloudGoodsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        final TextView[] coat = new TextView[1];
        // Polled because the goods arrive from the server; the array slot hands the found label
        // back out of the lambda.
        ShopServer.waitFor(() -> (coat[0] = Screens.text(root, "羊毛呢大衣")) != null);
        // Goods of another class must not be listed.
        assertNull(Screens.text(root, "休闲西裤"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View row = coat[0];
        // The click listener sits on the list row, not on its text, so the loop climbs from the
        // label to the direct child of the RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the product id, 4 for this coat, as an int extra.
        assertEquals(4, next.getIntExtra("extra_proid", 0));
    }
}
