/*
 * Runs the home tab of MainActivity against the ShopServer data, finding the feed list with
 * Screens and rows with rowOf. Most tests wait for the adapter to hold three items, the banner
 * header and two hot pages, then call populateItems so Robolectric builds the row views, since row
 * lookups find nothing before that. Likes and shares are checked both in a row's counter text and
 * in the records the server keeps, and the banner tests check the ViewPager's adapter and page
 * views.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.mainpage.fragment.HomeBannerFragment;
import com.ixnotia.mobile.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab of mainpage.MainActivity shows the hot share pages and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    @Test
    public void homeTabShowsHotSharePagesAndBanner() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ListView list = Screens.list(root);
        // the banner header and the two hot pages
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 3);
        // Robolectric does not build list rows on its own; this creates them so their texts can be
        // found.
        shadowOf(list).populateItems();
        assertNotNull(Screens.text(root, "秋冬保暖专区"));
        ViewPager banner = (ViewPager) activity.findViewById(R.id.viewPager_banner);
        // only the type-1005 ad is a banner
        ShopServer.waitFor(() -> banner.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        TextView likes = (TextView) rowOf(Screens.text(root, "夏季新品专区")).findViewById(R.id.tv_good);
        // The like counter shows the count in parentheses, three from the data file.
        assertEquals("(3)", likes.getText().toString());
    }

    /** Three ads kept from an earlier start, one on the server now; the banner drops the cached pages for the one fetched. */
    @Test
    public void bannerReplacesALongerCachedAdList() throws Exception {
        // Three ads are cached under HOME_ADS_MODEL before the activity starts; commit writes them
        // at once, so startup reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(HomeBannerFragment.HOME_ADS_MODEL,
                "[{\"ID\":7,\"ImageUrl\":\"http://img.example.com/7.jpg\"},{\"ID\":8,\"ImageUrl\":\"http://img.example.com/8.jpg\"},{\"ID\":9,\"ImageUrl\":\"http://img.example.com/9.jpg\"}]").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banner = (ViewPager) activity.findViewById(R.id.viewPager_banner);
        // The adapter may not be set when polling starts, so it is checked for null first.
        ShopServer.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
        // One child view shows the cached pages were removed from the pager itself, not only from
        // the adapter's count.
        ShopServer.waitFor(() -> banner.getChildCount() == 1);
    }

    @Test
    public void guestLikeOpensLogin() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ListView list = Screens.list(root);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        View row = rowOf(Screens.text(root, "夏季新品专区"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // ll_good is the like area; a guest's tap must open LoginActivity.
        row.findViewById(R.id.ll_good).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The server records no like from a guest.
        assertEquals(0, shop.server.records("share_page_likes").size());
    }

    /** A like raises the page's count: the row shows the count the answer carries, and the page keeps it. */
    @Test
    public void likeRaisesThePagesCount() throws Exception {
        HomeLogin.login("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ListView list = Screens.list(root);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        View row = rowOf(Screens.text(root, "夏季新品专区"));
        // Signed in, the tap likes the page and the row's counter goes from (3) to (4), the count
        // the answer carries.
        row.findViewById(R.id.ll_good).performClick();
        ShopServer.waitFor(() -> "(4)".equals(((TextView) row.findViewById(R.id.tv_good)).getText().toString()));
        // The first share_pages record, this row's page, now holds a likeCount of 4.
        assertEquals(4, shop.server.records("share_pages").getJSONObject(0).getIntValue("likeCount"));
    }

    /** A hot page shared to WeChat through the share popup counts one more share and is reported. */
    @Test
    public void sharePageToWeChatFriend() throws Exception {
        HomeLogin.login("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ListView list = Screens.list(root);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        View row = rowOf(Screens.text(root, "秋冬保暖专区"));
        row.findViewById(R.id.ll_share).performClick();
        // The share popup opens after the tap, so the test waits until it exists and is showing.
        ShopServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        GridView channels = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridview);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // position 0: WeChat friend
        channels.performItemClick(null, 0, 0);
        final Intent[] answer = new Intent[1];
        // Polled because the share goes out after the click; the slot keeps the found intent for
        // the checks below.
        ShopServer.waitFor(() -> (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        // the WeChat stand-in answers through the app's WXEntryActivity
        Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup();
        ShopServer.waitFor(() -> shop.server.records("share_page_shares").size() == 1);
        // One share is recorded for this row's page, whose id is 502.
        assertEquals("502", shop.server.records("share_page_shares").getJSONObject(0).getString("pageId"));
        // The row's share counter shows (3) after the share.
        assertEquals("(3)", ((TextView) row.findViewById(R.id.tv_share)).getText().toString());
    }

    /**
     * Finds the row holding the like area.
     */
    static View rowOf(View view) {
        return rowOf(view, R.id.ll_good);
    }

    /** The nearest ancestor of view (or view) that holds the view with the given id. */
    static View rowOf(View view, int id) {
        View v = view;
        // Climbs one parent at a time until the current view holds the id; the caller must pass a
        // view that lies inside such a row, or the climb reaches the top of the view tree.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v;
    }
}
