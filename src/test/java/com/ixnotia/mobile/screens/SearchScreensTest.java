/*
 * Tests the legacy search result screens. searchProducts opens SearchCloudProductActivity with a
 * keyword and waits until the data rows past the headers reach a given count; tap clicks a list
 * position with a freshly built row view. From there the tests follow the suggestion pop-up to
 * shop results and a company card, use a result row's action menu, and open a found product's
 * details. Each step checks the class of the intent read from Chan and the texts on the screen it
 * opens. The two put-away tests differ only in login state.
 */
package com.ixnotia.mobile.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.CompanyDetailsActivity;
import com.ixnotia.mobile.ui.ProductDetailsActivity;
import com.ixnotia.mobile.ui.SearchCloudProductActivity;
import com.ixnotia.mobile.ui.SearchGoodsActivity;
import com.ixnotia.mobile.ui.SearchShopActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy search screens: the keyword suggestions, the shop found opening its company card, the put-away menu and a product's details. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/screens/data.json");

    @After
    public void logOut() {
        AppContext.getInstance().setLoginUser(null);
    }

    /** Opens the cloud product search as SearchActivity does, with the keyword under "details", and waits for its rows. */
    private static Activity searchProducts(String keyword, int rows) throws Exception {
        // The keyword travels in EXTRA_DETAILS; the rows argument counts data rows only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCloudProductActivity.class)
                .putExtra(SearchCloudProductActivity.EXTRA_DETAILS, keyword);
        Activity search = Robolectric.buildActivity(SearchCloudProductActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.listView1);
        // Header rows are part of the adapter count and are subtracted. For rows = 1 with one
        // header, the wait ends at an adapter count of 2.
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == rows);
        return search;
    }

    private static void tap(ListView list, int position) {
        // The position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void suggestionSearchesShopsAndAShopOpensItsCompanyCard() throws Exception {
        HomeLogin.login("40001", "123456");
        Activity search = searchProducts("龙井", 1);
        ((EditText) search.findViewById(R.id.et_search_input_goods)).setText("茶行");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView suggestions = (ListView) popup.getContentView();
        // Index 2 is checked as the shop-search suggestion before tapping, so a different order
        // fails here rather than opening another screen.
        assertEquals("搜索“茶行”相关店铺", suggestions.getAdapter().getItem(2));
        tap(suggestions, 2);
        Intent open = Chan.next();
        assertEquals(SearchShopActivity.class.getName(), open.getComponent().getClassName());

        Activity shops = Robolectric.buildActivity(SearchShopActivity.class, open).setup().get();
        ListView list = shops.findViewById(R.id.listView1);
        // This shop list is compared without subtracting headers, and position 0 is tapped as its
        // first shop.
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1);
        tap(list, 0);
        Intent card = Chan.next();
        assertEquals(CompanyDetailsActivity.class.getName(), card.getComponent().getClassName());
        Activity company = Robolectric.buildActivity(CompanyDetailsActivity.class, card).setup().get();
        assertEquals("王五茶业有限公司", ((TextView) company.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("微店号：20002", ((TextView) company.findViewById(R.id.tv_user_id)).getText().toString());
    }

    @Test
    public void putAwayMenuMarksTheProductPutAway() throws Exception {
        HomeLogin.login("40001", "123456");
        Activity search = searchProducts("龙井", 1);
        ListView list = search.findViewById(R.id.listView1);
        // The first data row is at the header count; its action button opens a menu whose content
        // is a single text view.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.btn_action).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("上架并分享", ((TextView) menu.getContentView()).getText().toString());
        // One click on the menu content both closes the pop-up and marks the product.
        menu.getContentView().performClick();
        assertFalse(menu.isShowing());
        // The row is rebuilt from the adapter, so the button checked reflects the item's state
        // after the menu click, not the view clicked earlier.
        Button action = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_action);
        assertEquals("已上架", action.getText().toString());
        assertFalse(action.isEnabled());
    }

    /** Logged out, the put-away menu asks for a login and lists nothing, so the product stays unlisted. */
    @Test
    public void putAwayMenuLoggedOutLeavesTheProductUnlisted() throws Exception {
        Activity search = searchProducts("龙井", 1);
        ListView list = search.findViewById(R.id.listView1);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_action).performClick();
        // Same menu click as the logged-in test, but with no user set; the button keeps its label
        // and stays enabled.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Button action = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_action);
        assertEquals("上架", action.getText().toString());
        assertTrue(action.isEnabled());
    }

    @Test
    public void foundProductShowsItsDetails() throws Exception {
        HomeLogin.login("40001", "123456");
        // Here the keyword goes under the literal key "details".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class).putExtra("details", "龙井");
        Activity search = Robolectric.buildActivity(SearchGoodsActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.listView1);
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        // Taps the first data row, which sits right after the headers.
        tap(list, list.getHeaderViewsCount());
        Intent open = Chan.next();
        assertEquals(ProductDetailsActivity.class.getName(), open.getComponent().getClassName());

        Activity details = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
        assertEquals("龙井明前茶", details.getTitle().toString());
        // The price is shown with a currency sign and two decimals.
        assertEquals("￥150.00", ((TextView) details.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("明前采摘，豆香浓郁", ((TextView) details.findViewById(R.id.tv_evaluate)).getText().toString());
    }
}
