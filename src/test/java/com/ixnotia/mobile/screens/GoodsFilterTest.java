/*
 * Tests that picking a row in each of the goods list's three header pop-ups narrows the goods
 * shown. Each test logs in and opens GoodsActivity for one category and shop through openTeaGoods,
 * which waits until the fragment's list holds three goods. pick then clicks a header button, takes
 * the newest pop-up from Robolectric's shadow application and taps the row with the given text.
 * The test waits for the smaller count before comparing names. The ShopServer rule serves
 * data.json, and logOut clears the stored user after each test so the next one starts logged out.
 */
package com.ixnotia.mobile.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.model.GoodsItem;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.GoodsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The category, brand and price pop-ups of a shop's goods list (GoodsActivity, as the legacy main page's category drawer opens it). */
@RunWith(RobolectricTestRunner.class)
public class GoodsFilterTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/screens/data.json");

    /**
     * Set by openTeaGoods, which every test must call before pick or shown can use it.
     */
    private GoodsActivity goods;
    /**
     * Assigned inside the wait condition in openTeaGoods, and read by shown on every poll.
     */
    private ListView list;

    @After
    public void logOut() {
        // The login lives in the AppContext singleton, so without this a later test would start
        // with this test's user.
        AppContext.getInstance().setLoginUser(null);
    }

    private void openTeaGoods() throws Exception {
        HomeLogin.login("40001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class);
        // Both extras are JSON text; the category name is what the first test later reads back as
        // the activity title.
        intent.putExtra(GoodsActivity.EXTRA_CATEGORY, "{\"cateId\":\"12\",\"cateName\":\"茶叶\"}");
        intent.putExtra(GoodsActivity.EXTRA_WEISHOP, "{\"userId\":20001,\"companyName\":\"李四百货\"}");
        goods = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        ShopViews.layout(goods);
        ShopServer.waitFor(() -> {
            // The list is looked up again on each poll, so when the count reaches three it refers
            // to the fragment view that holds those rows.
            list = goods.getSupportFragmentManager().findFragmentByTag("goods_fragment")
                    .getView().findViewById(R.id.listView1);
            return shown().size() == 3;
        });
    }

    private List<String> shown() {
        // Only GoodsItem entries are collected, so adapter items of other types add no name. Order
        // follows the adapter, and tests compare the list's string form, such as "[a, b]".
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof GoodsItem) {
                names.add(((GoodsItem) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /** Opens the pop-up the header button shows, waits for its rows, and taps the row with this text. */
    private void pick(int button, String row) throws Exception {
        goods.findViewById(button).performClick();
        // The pop-up can't be reached from the button, so the one most recently shown in the
        // application is taken, which must be the one this click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView rows = (ListView) popup.getContentView();
        // The rows may load after the pop-up opens; indexOf returns -1 until the text appears.
        ShopServer.waitFor(() -> indexOf(rows, row) >= 0);
        int at = indexOf(rows, row);
        // A row view is built fresh only to pass to the click; the index serves as both position
        // and id.
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
    }

    /**
     * Items are matched with equals against the text, so a non-String item never matches; returns
     * the first match or -1.
     */
    private static int indexOf(ListView rows, String text) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text.equals(rows.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void categoryPopupShowsTheCategorysClassesAndFiltersByOne() throws Exception {
        openTeaGoods();
        assertEquals("茶叶", goods.getTitle().toString());
        pick(R.id.btn_class, "绿茶");
        // Three goods become two once the class filter's reload finishes; waiting on the count
        // avoids reading the list mid-request.
        ShopServer.waitFor(() -> shown().size() == 2);
        assertEquals("[龙井明前茶, 碧螺春]", shown().toString());
    }

    @Test
    public void brandPopupFiltersByTheBrand() throws Exception {
        openTeaGoods();
        pick(R.id.btn_brand, "西湖牌");
        ShopServer.waitFor(() -> shown().size() == 1);
        assertEquals("[西湖牌藕粉]", shown().toString());
    }

    @Test
    public void pricePopupAsksForThePriceBand() throws Exception {
        openTeaGoods();
        // The price order button opens a pop-up of price bands; picking this band leaves a single
        // good.
        pick(R.id.rb_order_price, "50-100元");
        ShopServer.waitFor(() -> shown().size() == 1);
        assertEquals("[碧螺春]", shown().toString());
    }
}
