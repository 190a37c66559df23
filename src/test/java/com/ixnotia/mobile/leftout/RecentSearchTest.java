/*
 * Runs SearchActivity with RecentlySearchFragment added on top and checks the recent-keyword list
 * the fragment shows. Each test first searches 保温杯 from one fresh SearchActivity so the keyword is
 * saved. It then builds further SearchActivity instances and adds the fragment to each with
 * commitNow, so the list can be read straight away. tearDown clears AppContext's login user so one
 * test's login does not carry into the next.
 */
package com.ixnotia.mobile.leftout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.RecentlySearchFragment;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.SearchActivity;
import com.ixnotia.mobile.ui.SearchCloudProductActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recent-searches list (nothing in the app shows it yet), put on the search screen: a tapped keyword is searched again. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchTest {
    /**
     * Serves the leftout data file to every test in this class.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/leftout/data.json");

    @After
    public void tearDown() {
        // AppContext is reached through getInstance, so the login user set by HomeLogin.login
        // stays set unless it is cleared here.
        AppContext.getInstance().setLoginUser(null);
    }

    /** A keyword searched on SearchActivity is listed by the fragment; tapping it fills the box and opens the product results for it. */
    @Test
    public void tappedRecentKeywordIsSearchedAgain() throws Exception {
        // The saved keywords belong to this logged-in user.
        HomeLogin.login("13900005001", "123456");
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_search_input)).setText("保温杯");
        // The started SearchCloudProductActivity on the next line shows the search really ran, and
        // that is the step that saves the keyword.
        shadowOf(first).clickMenuItem(R.id.action_search);
        assertEquals(SearchCloudProductActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second SearchActivity hosts the fragment, so the keyword it lists must come from what
        // was saved, not from the first screen's input box.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // commitNow adds the fragment at once, so list_myListView can be found on the very next
        // line.
        search.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RecentlySearchFragment.newInstance(0)).commitNow();
        ListView list = (ListView) search.findViewById(R.id.list_myListView);
        // populateItems makes the ListView build its row views; without it getChildAt(0) would
        // have no row to read.
        shadowOf(list).populateItems();
        assertEquals("保温杯", ((TextView) list.getChildAt(0).findViewById(R.id.txt_item_name)).getText().toString());

        // Tapping row 0 copies the keyword into the host activity's et_search_input and starts
        // SearchCloudProductActivity with the keyword under EXTRA_DETAILS.
        shadowOf(list).performItemClick(0);
        assertEquals("保温杯", ((EditText) search.findViewById(R.id.et_search_input)).getText().toString());
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchCloudProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("保温杯", next.getStringExtra(SearchActivity.EXTRA_DETAILS));
    }

    /** A logged-in user's clear control deletes his saved keywords: a search screen opened after it lists none. */
    @Test
    public void clearedRecentKeywordsStayGone() throws Exception {
        HomeLogin.login("13900005001", "123456");
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_search_input)).setText("保温杯");
        shadowOf(first).clickMenuItem(R.id.action_search);
        // Pass 0 expects 1 - 0 = 1 keyword and then clears it; pass 1 opens a new screen and
        // expects 1 - 1 = 0, which shows the clearing was saved.
        for (int i = 0; i < 2; i++) {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            search.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, RecentlySearchFragment.newInstance(0)).commitNow();
            ListView list = (ListView) search.findViewById(R.id.list_myListView);
            // The ListView's count includes its footer views, so they are subtracted to count
            // keyword rows only.
            assertEquals(1 - i, list.getCount() - list.getFooterViewsCount());
            // ll_del is the clear control, and the list must empty at once.
            search.findViewById(R.id.ll_del).performClick();
            assertEquals(0, list.getCount() - list.getFooterViewsCount());
        }
    }
}
