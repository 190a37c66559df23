/*
 * Drives the seller's product-management screens under Robolectric against the shop data loaded
 * from the selling JSON file; each test logs in first and then builds the screen it checks. Seller
 * helpers find tab fragments by type and index, run the main looper until rows appear, and look up
 * row views by their shown text, so the assertions read what a user would see. The tests cover the
 * on-sale and off-shelf tabs, the batch button's extras, the list a second account gets, a
 * category-filtered list, and reaching product management from the main screen's mine tab.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TabHost;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.mainpage.fragment.MineFragment;
import com.ixnotia.mobile.ui.productmanage.ProductBatchOptActivity;
import com.ixnotia.mobile.ui.productmanage.ProductCastellanListFragment;
import com.ixnotia.mobile.ui.productmanage.ProductListInCategoryActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageListFragment;
import com.ixnotia.mobile.ui.productmanage.ProductStateListFragment;
import com.ixnotia.mobile.ui.productmanage.model.ProductItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Manage my products by state (ProductManageActivity, as MineFragment starts it, no extras). */
@RunWith(RobolectricTestRunner.class)
public class ProductManageTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own rule, and shelve
     * changes made by one test are not seen by the next.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    @Test
    public void onSaleTabListsMyProductsAndTakesOneDown() throws Exception {
        Seller.login("13900000001", "111111");
        ProductManageActivity activity = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        // Index 0 is the first ProductManageListFragment in the fragment manager's list, used as
        // the on-sale tab; index 1 below is the off-shelf tab.
        View onSale = Seller.fragment(activity, ProductManageListFragment.class, 0).getView();
        // Waiting for one title first means the list has loaded; without it the absence check that
        // follows would also pass on a list that is still empty.
        Seller.waitShown(onSale, "竹纤维毛巾");
        assertNotNull(Seller.findText(onSale, "加厚浴巾"));
        assertNull(Seller.findText(onSale, "纯棉方巾"));

        // rowOf climbs from the title to its list row, so the down-shelve button clicked is the
        // one in that product's own row.
        Seller.rowOf(Seller.findText(onSale, "竹纤维毛巾")).findViewById(R.id.tv_down_shelve).performClick();
        // the lists reload: it leaves the on-sale tab and shows in the off-shelf tab (an earlier answer arriving later is dropped)
        View offShelf = Seller.fragment(activity, ProductManageListFragment.class, 1).getView();
        // Both tabs are polled in one condition because they reload on their own; checking only
        // the on-sale side could pass while the off-shelf tab still shows its old rows.
        Seller.waitFor(() -> Seller.findText(onSale, "竹纤维毛巾") == null && Seller.findText(offShelf, "竹纤维毛巾") != null);
        assertNotNull(Seller.findText(onSale, "加厚浴巾"));
        assertNotNull(Seller.findText(offShelf, "纯棉方巾"));
    }

    @Test
    public void batchButtonOpensBatchScreenForTheTabState() throws Exception {
        Seller.login("13900000001", "111111");
        ProductManageActivity activity = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        ProductManageListFragment onSale = Seller.fragment(activity, ProductManageListFragment.class, 0);
        onSale.getView().findViewById(R.id.batch_operation).performClick();
        // The started intent is only recorded on the application, so the batch screen is checked
        // by its extras without being built.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductBatchOptActivity.class.getName(), started.getComponent().getClassName());
        // Both extras are read with a default of 0, so a missing extra fails the test instead of
        // matching.
        assertEquals(1, started.getIntExtra("state", 0));
        assertEquals(6, started.getIntExtra("type", 0));
    }

    @Test
    public void castellanGetsTheAgentPriceList() throws Exception {
        // The second account; the test expects its on-sale tab to be a
        // ProductCastellanListFragment, so a null lookup would fail in adapterOf.
        Seller.login("13900000002", "222222");
        ProductManageActivity activity = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        ProductCastellanListFragment onSale = Seller.fragment(activity, ProductCastellanListFragment.class, 0);
        // Rows are read from the fragment's own adapter through reflection, not from views, so the
        // check holds even where the layout shows no ListView.
        BaseAdapter rows = Seller.adapterOf(onSale);
        Seller.waitFor(() -> rows.getCount() > 0);
        // Exactly one row is expected for this account, and its title is read through the
        // ProductItem the adapter holds.
        assertEquals(1, rows.getCount());
        assertEquals("羊绒披肩", ((ProductItem) rows.getItem(0)).getProductTitle());
    }

    @Test
    public void categoryListShowsOnlyThatCategory() throws Exception {
        Seller.login("13900000001", "111111");
        // The category extra is a JSON string with classId and className; the title extra becomes
        // the activity title, as the next assertion checks.
        Intent intent = new Intent().putExtra("title", "毛巾浴巾>毛巾")
                .putExtra("category", "{\"classId\":71,\"className\":\"毛巾\"}");
        ProductListInCategoryActivity activity = Robolectric.buildActivity(ProductListInCategoryActivity.class, intent).setup().get();
        assertEquals("毛巾浴巾>毛巾", activity.getTitle().toString());
        // the first commit's tab class, rows as the user sees them
        View[] tabs = firstRowsShown(activity, ProductStateListFragment.class);
        // These absence checks only carry weight because firstRowsShown has already waited for a
        // row in each tab.
        assertNull(Seller.findText(tabs[0], "加厚浴巾"));
        assertNull(Seller.findText(tabs[1], "竹纤维毛巾"));
    }

    /** The on-sale and off-shelf tabs' views, once each shows its first row (竹纤维毛巾, 纯棉方巾). */
    private static View[] firstRowsShown(FragmentActivity activity, Class<? extends Fragment> tab) throws Exception {
        // Both views are fetched before any wait; each wait runs the main looper, so the two tabs
        // keep loading while the first one is awaited.
        View onSale = Seller.fragment(activity, tab, 0).getView();
        View offShelf = Seller.fragment(activity, tab, 1).getView();
        Seller.waitShown(onSale, "竹纤维毛巾");
        Seller.waitShown(offShelf, "纯棉方巾");
        return new View[] {onSale, offShelf};
    }

    @Test
    public void sellerOpensProductManagementFromTheMineTab() throws Exception {
        ShopServer.logIn("13900000001", "111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_MINE_TAG);
        Seller.waitFor(() -> Seller.fragment(main, MineFragment.class, 0) != null && Seller.fragment(main, MineFragment.class, 0).getView() != null);
        MineFragment mine = Seller.fragment(main, MineFragment.class, 0);
        // the user pulls the page down, which shows the menus of the user's roles
        mine.onRefresh();
        View entry = mine.getView().findViewById(R.id.pm);
        // The entry is polled with isShown, so the click only happens once the role menus have
        // loaded and made it visible.
        Seller.waitFor(entry::isShown);
        entry.performClick();
        // awaitStart returning non-null means the click led to ProductManageActivity being
        // started.
        assertNotNull(ShopServer.awaitStart(ProductManageActivity.class));
    }
}
