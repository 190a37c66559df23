/*
 * Exercises the search entry screens against the ShopServer rule's home data. NewSearchActivity,
 * built by start with an optional extra_from, must pass a typed keyword to NewSearchMarketActivity
 * as its data extra for the market caller, and must refuse an empty keyword with a toast.
 * SearchShopActivity, given its keyword in details, must list the matching shops, and must bring
 * the list back after a network-error broadcast and a tap on its error panel. shopSearch is the
 * shared setup: it returns only once the list's adapter holds a row.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.SearchShopActivity;
import com.ixnotia.mobile.ui.cloudproduct.NewSearchActivity;
import com.ixnotia.mobile.ui.NewSearchMarketActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The search box (NewSearchActivity) sends the keyword to the result screen its caller asked for. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    /**
     * A null from leaves extra_from off the intent altogether, which differs from passing an empty
     * string.
     */
    private static NewSearchActivity start(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchActivity.class);
        if (from != null) {
            intent.putExtra("extra_from", from);
        }
        // setup takes the activity through create, start and resume, so its views exist for
        // findViewById when this returns.
        return Robolectric.buildActivity(NewSearchActivity.class, intent).setup().get();
    }

    @Test
    public void keywordFromMarketLinkOpensMarketSearch() {
        NewSearchActivity activity = start("market");
        ((EditText) activity.findViewById(R.id.et_search)).setText("服装城");
        activity.findViewById(R.id.tv_search).performClick();
        // performClick runs the listener on the calling thread, so any start is already recorded
        // on the activity's shadow and no wait is needed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSearchMarketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("服装城", next.getStringExtra("data"));
    }

    /** The shop search for 百货 (the keyword its caller passes as "details"), once shops are listed. */
    private static SearchShopActivity shopSearch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchShopActivity.class);
        intent.putExtra("details", "百货");
        SearchShopActivity activity = Robolectric.buildActivity(SearchShopActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // The adapter is filled from the server's answer, so rows are checked only after a
        // non-empty count. A search that finds nothing would never meet this condition.
        ShopServer.waitFor(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    /** The shop search (SearchShopActivity, with the keyword its caller passes as "details") lists the shops found. */
    @Test
    public void shopSearchListsShops() throws Exception {
        SearchShopActivity activity = shopSearch();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // A Robolectric ListView has no item views until it is laid out. populateItems creates
        // them so the text search below has rows to walk.
        shadowOf(list).populateItems();
        assertNotNull(Screens.text(activity.getWindow().getDecorView(), "李四百货"));
    }

    /** A network error hides the shops; a tap on its panel that loads them shows them again. */
    @Test
    public void shopSearchShowsTheShopsAgainAfterANetworkErrorAndARetry() throws Exception {
        SearchShopActivity activity = shopSearch();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // The broadcast goes through the activity's context, so the action string must match what
        // the screen listens for.
        activity.sendBroadcast(new Intent("com.ixnotia.mobile.action.NETWORK_ERROR"));
        // This is a wait rather than an immediate check, because the broadcast's effect may reach
        // the view only after the main looper runs.
        ShopServer.waitFor(() -> list.getVisibility() == View.INVISIBLE);
        activity.findViewById(R.id.ll_network_info).performClick();
        ShopServer.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // After the retry the error panel must be hidden again, not just the list shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_network_info).getVisibility());
    }

    @Test
    public void emptyKeywordIsRefused() {
        NewSearchActivity activity = start("shopping");
        activity.findViewById(R.id.tv_search).performClick();
        // With nothing typed, no activity may start, and the toast tells the user why.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
    }
}
