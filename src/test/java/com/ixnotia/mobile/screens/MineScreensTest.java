/*
 * Tests that rows on MyFragment start the expected screens, and that those screens show the
 * logged-in user's data or lead on to further screens. tapMyRow hosts the fragment in a bare
 * AppCompatActivity, clicks one row and returns the intent read from Chan. Each test then builds
 * the started activity from that intent and repeats the same steps: click, read Chan.next, check
 * the target class. Data comes from the ShopServer rule, and logOut clears the AppContext user
 * after each test.
 */
package com.ixnotia.mobile.screens;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.fragment.MyFragment;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.CompanyCardActivity;
import com.ixnotia.mobile.ui.PromoteCodeActivity;
import com.ixnotia.mobile.ui.V2FoundActivity;
import com.ixnotia.mobile.ui.V2MyShoppingActivity;
import com.ixnotia.mobile.ui.WeiShopCompanyListActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens the legacy "my" page (MyFragment) opens: my promotion code, what I buy, and the followed companies under "found". */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/screens/data.json");

    @After
    public void logOut() {
        // Runs after each test so the user set by HomeLogin.login can't carry into the next test
        // through the shared AppContext.
        AppContext.getInstance().setLoginUser(null);
    }

    /** Shows MyFragment as its host page does and taps one of its rows; returns the screen it starts. */
    private static Intent tapMyRow(int row) throws Exception {
        // setup drives the host to resumed, so the fragment added next is attached and gets its
        // view created.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyFragment mine = new MyFragment();
        // commitNow runs the transaction at once, so getView on the next line returns the
        // fragment's view; a plain commit would leave it pending.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        mine.getView().findViewById(row).performClick();
        // The intent the click started is read here; callers compare its component class, since
        // the row ids don't tell which screen is meant.
        return Chan.next();
    }

    @Test
    public void promoteCodeShowsTheUsersOwnCode() throws Exception {
        // Logged in before the tap, because the code screen shows the logged-in account's company
        // and number.
        HomeLogin.login("40001", "123456");
        Intent open = tapMyRow(R.id.mystore_tab8);
        assertEquals(PromoteCodeActivity.class.getName(), open.getComponent().getClassName());
        Activity code = Robolectric.buildActivity(PromoteCodeActivity.class, open).setup().get();
        assertEquals("我的推广码", code.getTitle().toString());
        assertEquals("周小店", ((TextView) code.findViewById(R.id.tv_company_name)).getText().toString());
        // The promotion code shown is the account number used to log in.
        assertEquals("推广码：40001", ((TextView) code.findViewById(R.id.tv_user_id)).getText().toString());
    }

    @Test
    public void myShoppingOpensOrdersAndCart() throws Exception {
        HomeLogin.login("40001", "123456");
        Intent open = tapMyRow(R.id.mystore_tab5);
        assertEquals(V2MyShoppingActivity.class.getName(), open.getComponent().getClassName());
        Activity shopping = Robolectric.buildActivity(V2MyShoppingActivity.class, open).setup().get();
        // Each tab click is followed at once by Chan.next, so each intent read belongs to the
        // click just made: tab 1 opens orders, tab 2 opens the cart.
        shopping.findViewById(R.id.v2_myshopping_tab1).performClick();
        assertEquals(OrdersListActivity.class.getName(), Chan.next().getComponent().getClassName());
        shopping.findViewById(R.id.v2_myshopping_tab2).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), Chan.next().getComponent().getClassName());
    }

    @Test
    public void followedCompanyOpensItsCardThenItsShop() throws Exception {
        HomeLogin.login("40001", "123456");
        Intent found = tapMyRow(R.id.mystore_tab12);
        assertEquals(V2FoundActivity.class.getName(), found.getComponent().getClassName());
        Activity foundPage = Robolectric.buildActivity(V2FoundActivity.class, found).setup().get();
        foundPage.findViewById(R.id.v2_found_tab4).performClick();
        Intent open = Chan.next();
        assertEquals(WeiShopCompanyListActivity.class.getName(), open.getComponent().getClassName());

        Activity companies = Robolectric.buildActivity(WeiShopCompanyListActivity.class, open).setup().get();
        final ListView list = companies.findViewById(R.id.listView1);
        // The adapter count includes header and footer rows, so they are subtracted to count
        // companies only.
        final int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
        ShopServer.waitFor(() -> list.getAdapter().getCount() - frame == 2);
        // Position of the second company. With one header it is 1 + 1 = 2.
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent card = Chan.next();
        assertEquals(CompanyCardActivity.class.getName(), card.getComponent().getClassName());

        Activity cardPage = Robolectric.buildActivity(CompanyCardActivity.class, card).setup().get();
        assertEquals("王五茶行", ((TextView) cardPage.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("王五", ((TextView) cardPage.findViewById(R.id.tv_user_name)).getText().toString());
        cardPage.findViewById(R.id.btn_go_shop).performClick();
        Intent store = Chan.next();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The shop button passes the company's shop number as a string extra, not an int.
        assertEquals("20002", store.getStringExtra(StoreActivity.EXTRA_WEI_NO));
    }
}
