/*
 * Tests the keyword search screens against the search data served by the ShopServer rule: which
 * screen a search starts, which rows it lists, paging, replacement of results, the empty-keyword
 * guard and the stored history. A search is started by typing into the input field and clicking
 * the search menu item through the activity's shadow. The started intent is then built into its
 * result activity, and the list is polled with ShopServer.waitFor until rows arrive. history reads
 * stored keywords for one search type through CartCountManager, keyed by the current user's key,
 * so tests that check it log in first.
 */
package com.ixnotia.mobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.model.Company;
import com.ixnotia.mobile.model.SearchHistory;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.SearchActivity;
import com.ixnotia.mobile.ui.SearchCloudProductActivity;
import com.ixnotia.mobile.ui.SearchSuppliersActivity;
import com.ixnotia.mobile.ui.SearchSuppliersDetailActivity;
import com.ixnotia.mobile.ui.SearchSuppliersGoodsDetailActivity;
import com.ixnotia.mobile.ui.MySmallStoreGoodsDetailActivity;
import com.ixnotia.mobile.ui.SearchTypeActivity;
import com.ixnotia.mobile.util.DisplayUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A keyword typed in the search screens finds only what matches it, and is kept in the search history. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/search/data.json");

    private static List<SearchHistory> history(int type) {
        // Selects history rows whose search_type equals the given number. These tests use 0 after
        // a product search and 1 after a supplier search, and take the first row after a single
        // search of that type.
        return new CartCountManager(RuntimeEnvironment.getApplication(), DisplayUtils.getUserKey())
                .query("search_type = ?", new String[]{String.valueOf(type)});
    }

    /** SearchTypeActivity (the legacy home's search), type 0: cloud products whose name holds the keyword. */
    @Test
    public void productSearchListsOnlyMatchesAndKeepsKeyword() throws Exception {
        HomeLogin.login("13800000001", "123456");
        SearchTypeActivity activity = Robolectric.buildActivity(SearchTypeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("保温");
        // clickMenuItem calls the activity's menu handling directly, so no toolbar has to be
        // drawn.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // getNextStartedActivity takes the intent off the queue, so each started screen is read
        // once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchCloudProductActivity.class.getName(), next.getComponent().getClassName());
        // The keyword is already stored before the result screen is built.
        assertEquals("保温", history(0).get(0).getKeyword());

        SearchCloudProductActivity result = Robolectric.buildActivity(SearchCloudProductActivity.class, next).setup().get();
        ListView list = (ListView) result.findViewById(R.id.listView1);
        // one header row before any data
        ShopServer.waitFor(() -> list.getAdapter().getCount() > 1);
        // populateItems makes the list create its row views, so Screens.text can find result names
        // in the view tree.
        shadowOf(list).populateItems();
        View root = result.getWindow().getDecorView();
        assertNotNull(Screens.text(root, "不锈钢保温杯"));
        assertNotNull(Screens.text(root, "保温饭盒"));
        assertNull(Screens.text(root, "牛仔长裤"));
        // a result row opens that goods
        shadowOf(list).performItemClick(list.getPositionForView(Screens.text(root, "保温饭盒")));
        Intent goods = shadowOf(result).getNextStartedActivity();
        assertEquals(MySmallStoreGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The goods are passed as a JSON string extra; only its name is checked.
        assertEquals("保温饭盒", JSONObject.parseObject(goods.getStringExtra(MySmallStoreGoodsDetailActivity.KEY_GOODS_ITEM)).getString("name"));
        // the goods page loads that product
        MySmallStoreGoodsDetailActivity page = Robolectric.buildActivity(MySmallStoreGoodsDetailActivity.class, goods).setup().get();
        // The wait ends either when the page finishes or when its pager has pages, and the next
        // assertion tells which one happened.
        ShopServer.waitFor(() -> page.isFinishing() || page.viewPager.getAdapter().getCount() > 0);
        assertFalse(page.isFinishing());
        // Idling the main looper runs work posted during loading before layout and text reading.
        shadowOf(Looper.getMainLooper()).idle();
        ShopViews.layout(page);
        System.out.println("goods page:\n" + ShopViews.texts(page.getWindow().getDecorView()));
        assertTrue(ShopViews.texts(page.getWindow().getDecorView()).contains("保温饭盒\n"));
    }

    /** SearchActivity, spinner on suppliers: the keyword is kept for the logged-in user and only matching suppliers are listed. */
    @Test
    public void supplierSearchFromSearchActivity() throws Exception {
        HomeLogin.login("13800000001", "123456");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spin_serach)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("鞋");
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchSuppliersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("鞋", history(1).get(0).getKeyword());

        SearchSuppliersActivity result = Robolectric.buildActivity(SearchSuppliersActivity.class, next).setup().get();
        ListView list = (ListView) result.findViewById(R.id.listView1);
        ShopServer.waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        // Only one supplier matches, and this list has no header rows in the count.
        assertEquals(1, list.getAdapter().getCount());
        View root = result.getWindow().getDecorView();
        assertNotNull(Screens.text(root, "王五鞋业"));
        assertNull(Screens.text(root, "李四百货"));
    }

    /** Results come 20 a page: scrolling loads each next page up to the last, and a refresh lists page 1 again, without repeats. */
    @Test
    public void supplierResultsPageToTheEndAndRefreshWithoutRepeats() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // Adds 45 shops whose names all hold the keyword. At 20 per page, the pages hold 20, 20
        // and 5.
        for (int i = 0; i < 45; i++) {
            JSONObject record = new JSONObject();
            record.put("userId", 30000 + i);
            record.put("name", "鞋店" + i);
            shop.server.records("shops").add(record);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSuppliersActivity.class);
        intent.putExtra(SearchActivity.EXTRA_DETAILS, "鞋店");
        SearchSuppliersActivity activity = Robolectric.buildActivity(SearchSuppliersActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 20);
        // Each pass triggers one more page: 20 becomes 40, then 40 becomes 45, the last page.
        for (int expected : new int[]{40, 45}) {
            // the list tells its scroll listener that rows are shown and scrolling stopped
            activity.onScroll(list, 10, 10, list.getAdapter().getCount());
            activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            ShopServer.waitFor(() -> list.getAdapter().getCount() == expected);
        }
        // as AddActionIxnoTiaActivity announces a follow
        activity.sendBroadcast(new Intent("com.ixnotia.mobile.action.REFRESH_DATA")
                .putExtra("call_url", "http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx"));
        // The count drops back to 20 rather than staying at 45 or growing, so earlier pages aren't
        // kept after the refresh.
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals("鞋店0", ((Company) list.getAdapter().getItem(0)).getName());
    }

    /** SearchSuppliersDetailActivity, as SearchTypeActivity starts it for suppliers: a second keyword replaces the first one's results. */
    @Test
    public void newKeywordReplacesSupplierResults() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSuppliersDetailActivity.class);
        intent.putExtra("details", "百货");
        // The type is passed as the string "2", as given by the caller named in the comment above.
        intent.putExtra("type", "2");
        SearchSuppliersDetailActivity activity = Robolectric.buildActivity(SearchSuppliersDetailActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // The first result object is kept so the wait below can tell when the list holds new
        // items.
        Object first = list.getAdapter().getItem(0);
        ((EditText) activity.findViewById(R.id.et_search_input_goods)).setText("鞋");
        shadowOf(activity).clickMenuItem(R.id.action_search_goods);
        // Compares identity, so the wait ends once item 0 is a different object, even if the count
        // stays at one.
        ShopServer.waitFor(() -> list.getAdapter().getItem(0) != first);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五鞋业", ((Company) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void emptyKeywordStartsNoSearch() {
        // No login and no text typed: the keyword is empty.
        SearchTypeActivity activity = Robolectric.buildActivity(SearchTypeActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The toast shows the string resource value_inavailable.
        assertEquals(activity.getString(R.string.value_inavailable), ShadowToast.getTextOfLatestToast());
    }

    /** A keyword searched in SearchActivity shows in its history when the screen opens again, and a tap searches it again. */
    @Test
    public void searchHistoryShowsWhenSearchActivityReopens() throws Exception {
        HomeLogin.login("13800000001", "123456");
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((Spinner) first.findViewById(R.id.spin_serach)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) first.findViewById(R.id.et_search_input)).setText("鞋");
        // The first screen's search stores the keyword; a fresh screen built next must read it
        // back.
        shadowOf(first).clickMenuItem(R.id.action_search);

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((Spinner) again.findViewById(R.id.spin_serach)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) again.findViewById(R.id.list_myListView);
        shadowOf(list).populateItems();
        View keyword = Screens.text(again.getWindow().getDecorView(), "鞋");
        assertNotNull(keyword);
        // The first screen's search already queued an intent in the application; without clearing
        // it, getNextStartedActivity would return that one instead of the tap's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(list).performItemClick(list.getPositionForView(keyword));
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(SearchSuppliersActivity.class.getName(), next.getComponent().getClassName());
        // Tapping a history row searches again, with the keyword under "details".
        assertEquals("鞋", next.getStringExtra("details"));
    }

    /** A supplier's goods searched by keyword (SearchSuppliersGoodsDetailActivity): only that supplier's matches are listed, and a row opens the goods. */
    @Test
    public void supplierGoodsSearchListsMatchesAndOpensOne() throws Exception {
        HomeLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSuppliersGoodsDetailActivity.class);
        // The supplier is passed by its id as a string extra.
        intent.putExtra(SearchSuppliersGoodsDetailActivity.EXTRA_WEISHOP, "10002");
        SearchSuppliersGoodsDetailActivity activity = Robolectric.buildActivity(SearchSuppliersGoodsDetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_network_info).getVisibility());
        ((EditText) activity.findViewById(R.id.et_search_input_goods)).setText("保温杯");
        shadowOf(activity).clickMenuItem(R.id.action_search_goods);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // Headers and footers are subtracted, so the wait is for exactly one matching goods row.
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        shadowOf(list).populateItems();
        View root = activity.getWindow().getDecorView();
        View row = Screens.text(root, "不锈钢保温杯");
        assertNotNull(row);
        assertNull(Screens.text(root, "保温饭盒"));
        // Clears intents queued earlier so the next read is the one the row tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(list).performItemClick(list.getPositionForView(row));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySmallStoreGoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("不锈钢保温杯", JSONObject.parseObject(next.getStringExtra(MySmallStoreGoodsDetailActivity.KEY_GOODS_ITEM)).getString("name"));
    }
}
