/*
 * Drives shelving of another store's products from its category screen, with data coming from a
 * ShopServer rule seeded from a JSON file. The one test logs in and opens StoreCategoryActivity
 * with store id 20003 in the "data" extra. It picks two rows, submits, and then checks the result
 * in three places: the reloaded rows, the user's own on-sale tab in ProductManageActivity, and a
 * class tab that narrows the list. The @After hook clears the AppContext login user so that
 * singleton state does not leak into the next test.
 */
package com.ixnotia.mobile.selling;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.model.StoreCategoryProduct;
import com.ixnotia.mobile.ui.StoreCategoryActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageListFragment;
import com.ixnotia.mobile.ui.productmanage.model.ProductItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Shelve another store's products ("我要分销": StoreCategoryActivity with the shop owner's id, as the store page starts it). */
@RunWith(RobolectricTestRunner.class)
public class StoreShelveTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/shelves-and-contacts.json");

    @After
    public void logOut() {
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void pickedProductsAreShelvedAndTabsFilterByClass() throws Exception {
        ShopServer.logIn("13900000001", "111111");
        StoreCategoryActivity store = Robolectric.buildActivity(StoreCategoryActivity.class,
                new Intent().putExtra("data", 20003)).setup().get();
        ListView list = store.findViewById(R.id.listView);
        // Rows are clicked only after all three of the store's products are listed by title,
        // because the list fills after the screen is set up.
        Seller.waitFor(() -> Seller.rows(list, StoreCategoryProduct.class, StoreCategoryProduct::getProductTitle).size() == 3);
        for (String title : Arrays.asList("全棉四件套", "蚕丝被")) {
            View row = Seller.rowOf(Seller.waitShown(list, title));
            // performItemClick needs the row's adapter position and item id, so both are read back
            // from the list for the row holding that title rather than taken from the loop order.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        // both products not yet shelved are picked: the screen sends them as "all" of the store
        store.findViewById(R.id.btn_submit).performClick();
        // The toast "保存成功" is taken as the sign that the submission was answered, before the list
        // is checked again.
        Seller.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // reloaded, each row shows it is shelved
        Seller.waitFor(() -> Seller.rows(list, StoreCategoryProduct.class, StoreCategoryProduct::getProductTitle).size() == 3
                && Seller.rowOf(Seller.findText(list, "全棉四件套")).findViewById(R.id.tv_uped).isShown()
                && Seller.rowOf(Seller.findText(list, "蚕丝被")).findViewById(R.id.tv_uped).isShown());
        // my own on-sale tab holds them
        ProductManageActivity manage = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        // Fragment index 0 of the manage screen is the on-sale tab whose list the next wait reads.
        View onSale = Seller.fragment(manage, ProductManageListFragment.class, 0).getView();
        ListView onSaleRows = Seller.find(onSale, ListView.class);
        Seller.waitFor(() -> Seller.rows(onSaleRows, ProductItem.class, ProductItem::getProductTitle).containsAll(Arrays.asList("全棉四件套", "蚕丝被")));
        // The "眼罩" tab is looked up in the store's whole window, not in the list. After the click
        // the list must hold exactly "真丝眼罩", one row in that order.
        Seller.waitShown(store.getWindow().getDecorView(), "眼罩").performClick();
        Seller.waitFor(() -> Seller.rows(list, StoreCategoryProduct.class, StoreCategoryProduct::getProductTitle)
                .equals(Arrays.asList("真丝眼罩")));
    }
}
