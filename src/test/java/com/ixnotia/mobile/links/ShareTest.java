/*
 * Drives sharing under Robolectric against the ShopServer rule's fake backend and checks what each
 * channel in the share popup's grid produces. shareProduct opens a product detail screen, waits
 * for its title to load, taps share and returns the popup's grid. Each test then clicks a grid
 * position and checks the outgoing intent, the clipboard, or the share row the server stored.
 * waitCollecting steps the main looper one task at a time and forces a garbage collection whenever
 * AQuery's fetch pool has been given a new task, so a download in flight must survive a
 * collection. popup returns the latest popup window the shadow application recorded.
 */
package com.ixnotia.mobile.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.androidquery.callback.AbstractAjaxCallback;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Share a product from its detail page through SocialShare and SharePopupWindow. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * A new test instance, and so a new rule, is made for each test, so records added or counted
     * in one test never leak into another.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/links/data.json");

    /** Opens product 1 as the product links do and taps its share button; returns the share popup's channel grid. */
    private static GridView shareProduct() throws Exception {
        // The two extras are the product id and the shop number the product links pass; product 1
        // is the one whose title and share link the assertions expect.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("extra_proid", 1);
        intent.putExtra("extra_pro_weino", 10002);
        GoodsDetailActivity activity = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        // The title arrives with the product's server answer, so waiting on it makes sure the
        // share data is loaded before share is tapped; contentEquals compares the CharSequence
        // title without converting it.
        ShopServer.waitFor(() -> "纯棉短袖T恤".contentEquals(activity.getTitle()));
        // 分享 (android:onClick="onSharecallBack" here; the store's own product page sets its listener)
        activity.findViewById(R.id.btn_share).performClick();
        waitCollecting(() -> popup() != null && popup().isShowing());
        return (GridView) popup().getContentView().findViewById(R.id.gridview);
    }

    /**
     * Waits for the app, collecting garbage after each main-thread task that handed AQuery's pool a request or a
     * picture download, as a phone may before the download answers.
     */
    private static void waitCollecting(Callable<Boolean> condition) throws Exception {
        // fetchExe is private and static, so it is read by reflection with a null target; it is
        // read again on each pass because it may stay null until the first request is made.
        Field field = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
        field.setAccessible(true);
        // Gives the app 30 seconds; once they pass, the assertion inside the loop fails the test.
        long end = System.currentTimeMillis() + 30000;
        // given remembers the pool's last task count, so a collection runs once for each newly
        // submitted batch rather than on every pass.
        long given = 0;
        while (!condition.call()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            // When the paused main looper has nothing queued, a 20 ms sleep lets background
            // threads post their results; otherwise exactly one task runs, so the pool is checked
            // between tasks.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            // Example: if a task submits two downloads, the count goes from 0 to 2, given becomes
            // 2 and System.gc runs once; later passes with no new submissions skip it.
            if (pool != null && pool.getTaskCount() > given) {
                given = pool.getTaskCount();
                System.gc();
            }
        }
    }

    /**
     * Returns null before any popup has shown, which is why the waits test for null before
     * isShowing.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void nineImageShareToMoments() throws Exception {
        HomeLogin.login("13800000001", "123456");
        GridView channels = shareProduct();
        // position 1: WeChat Moments; a product share offers the nine-image share first
        channels.performItemClick(null, 1, 1);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(choice);
        // Empties the shadow's queue of started activities, so only activities started after the
        // nine-image click remain.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        choice.findViewById(R.id.rl_nine_image_share).performClick();

        Intent[] next = new Intent[1];
        // Chan.next can be null until the share intent goes out; the one-element array lets the
        // lambda hand the non-null intent back to the test.
        waitCollecting(() -> (next[0] = Chan.next()) != null);
        Intent sent = next[0];
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> images = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, images.size());
        // Kdescription carries the share text: the product's copy followed directly by its share
        // link.
        assertEquals("夏季新款，59元包邮http://wap.example.com/product/1", sent.getStringExtra("Kdescription"));
    }

    @Test
    public void copyLinkPutsTheShareUrlOnTheClipboard() throws Exception {
        HomeLogin.login("13800000001", "123456");
        GridView channels = shareProduct();
        // position 4: copy
        channels.performItemClick(null, 4, 4);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://wap.example.com/product/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePageToQqIsReportedAfterQqConfirms() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // the share_page JSON and from=1 the hot-page rows pass
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePageDetailsActivity.class)
                .putExtra("share_page", "{\"pageId\":701,\"shareOne\":10002,\"pageTitle\":\"李四百货夏季专场\"}")
                .putExtra("from", 1);
        SharePageDetailsActivity activity = Robolectric.buildActivity(SharePageDetailsActivity.class, intent).setup().get();
        // Invoking the menu item through the shadow runs the activity's menu handling without a
        // real action bar.
        shadowOf(activity).clickMenuItem(R.id.action_share_page_share);
        ShopServer.waitFor(() -> popup() != null && popup().isShowing());
        // position 2: QQ
        ((GridView) popup().getContentView().findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        // The test name says the share is reported after the channel confirms; this polls the fake
        // server until exactly one share row exists.
        ShopServer.waitFor(() -> shop.server.records("share_page_shares").size() == 1);
        assertEquals("701", shop.server.records("share_page_shares").getJSONObject(0).getString("pageId"));
        assertEquals("10002", shop.server.records("share_page_shares").getJSONObject(0).getString("shareOne"));
        // the page opened again counts the share in its header
        SharePageDetailsActivity again = Robolectric.buildActivity(SharePageDetailsActivity.class, intent).setup().get();
        // Layout is forced on each poll so the RecyclerView binds the header, whose texts then
        // show 分享 followed by the count 1.
        ShopServer.waitFor(() -> {
            ShopViews.layout(again);
            return ShopViews.texts(again.findViewById(R.id.rv_product)).contains("分享\n1\n");
        });
    }
}
