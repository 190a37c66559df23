/*
 * Exercises the batch screen for a seller's products, opened with the extras the product list's
 * batch button passes, against the selling fixture served by a ShopServer rule. open logs in,
 * builds the screen and waits until its list has rows. extras builds the state-dependent extras,
 * and row gets a fresh row view from the adapter so single rows can be inspected and ticked. The
 * tests tick rows and press shelve, delete or change-category. They then check the server's
 * products records, or reopen other screens to see the change from their side.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.ChageProductClassActivity;
import com.ixnotia.mobile.ui.productmanage.ProductBatchOptActivity;
import com.ixnotia.mobile.ui.productmanage.ProductListInCategoryActivity;
import com.ixnotia.mobile.ui.productmanage.ProductStateListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Batch operations, with the extras ProductManageListFragment's batch button passes. */
@RunWith(RobolectricTestRunner.class)
public class ProductBatchOptTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    /**
     * Waiting for a non-empty adapter keeps tests from acting before the server load lands, so any
     * caller needs at least one matching product in the fixture.
     */
    private ProductBatchOptActivity open(Intent intent) throws Exception {
        Seller.login("13900000001", "111111");
        ProductBatchOptActivity activity = Robolectric.buildActivity(ProductBatchOptActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.batch_lv);
        Seller.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * onsale is true only for state 1: extras(1) opens the on-sale list, while extras(4) gives
     * onsale false with state 4.
     */
    private static Intent extras(int state) {
        Intent intent = new Intent();
        intent.putExtra("onsale", state == 1);
        intent.putExtra("type", 6);
        intent.putExtra("state", state);
        return intent;
    }

    /**
     * Asks the adapter for a new view with nothing to recycle, so the row is not a child of the
     * list and has no size until measured; the tests click it through the listeners the adapter
     * binds.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.batch_lv);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void selectedProductIsTakenOffShelf() throws Exception {
        ProductBatchOptActivity activity = open(extras(1));
        ListView list = activity.findViewById(R.id.batch_lv);
        assertEquals(2, list.getAdapter().getCount());
        // the tick beside the photo, the stock after its word
        View towel = row(activity, 1);
        towel.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        towel.layout(0, 0, 720, towel.getMeasuredHeight());
        assertTrue(towel.findViewById(R.id.batch_select).getRight() <= towel.findViewById(R.id.iv_product_photo).getLeft());
        // The check needs 库存： and then 60, each ending a line of the row's joined texts, so the
        // stock value follows its label.
        assertTrue(ShopViews.texts(towel).contains("库存：\n60\n"));
        towel.findViewById(R.id.batch_select).performClick();
        activity.findViewById(R.id.shelve_product).performClick();
        // Shelving the ticked product shrinks the list from 2 rows to 1 and sets RESULT_OK on the
        // screen.
        Seller.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // reloaded, the product manager's off-shelf tab holds it
        ProductBatchOptActivity offShelf = Robolectric.buildActivity(ProductBatchOptActivity.class, extras(4)).setup().get();
        ListView offList = offShelf.findViewById(R.id.batch_lv);
        Seller.waitShown(offList, "加厚浴巾");
    }

    /** Every loaded row ticked one by one: only those go off the shelf, not the products on the page not loaded. */
    @Test
    public void tickedRowsAloneAreTakenOffShelf() throws Exception {
        // Ten more on-sale products for seller 20001 make 13 at state 1 in all, three of them from
        // the fixture; ticking the ten rows loaded first leaves three still at state 1.
        for (int i = 0; i < 10; i++) {
            shop.server.records("products").add(new JSONObject().fluentPut("productId", 600 + i).fluentPut("weiId", 20001).fluentPut("type", 1).fluentPut("state", 1));
        }
        ProductBatchOptActivity activity = open(extras(1));
        for (int i = 0; i < 10; i++) {
            row(activity, i).findViewById(R.id.batch_select).performClick();
        }
        activity.findViewById(R.id.shelve_product).performClick();
        Seller.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        // the two not loaded, and another seller's
        assertEquals(3, ((List<?>) JSONPath.eval(shop.server.records("products"), "$[state=1]")).size());
    }

    /** A product with no picture at all (a draft saved without one is kept so) is listed with the placeholder. */
    @Test
    public void productWithoutPictureIsListed() throws Exception {
        // Removing defaultImg from the first fixture product leaves it with no picture field, and
        // the list must still show it by title.
        shop.server.records("products").getJSONObject(0).remove("defaultImg");
        ProductBatchOptActivity activity = open(extras(1));
        Seller.waitShown(activity.findViewById(R.id.batch_lv), "竹纤维毛巾");
    }

    @Test
    public void nothingSelectedIsRefused() throws Exception {
        ProductBatchOptActivity activity = open(extras(1));
        // Both buttons are pressed with nothing ticked. The latest toast must be select_none, and
        // the states of all six fixture products stay 1, 1, 4, 1, 6, 4.
        activity.findViewById(R.id.shelve_product).performClick();
        activity.findViewById(R.id.delete_product).performClick();
        assertEquals(activity.getString(R.string.select_none), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1, 1, 4, 1, 6, 4), JSONPath.eval(shop.server.records("products"), "$[*].state"));
    }

    @Test
    public void changeCategoryOfAllInTheCategory() throws Exception {
        Intent intent = extras(1);
        // classId 71 together with onsale_detail narrows the list to that category's one on-sale
        // product.
        intent.putExtra("classId", 71);
        intent.putExtra("onsale_detail", true);
        ProductBatchOptActivity activity = open(intent);
        assertEquals(1, ((ListView) activity.findViewById(R.id.batch_lv)).getAdapter().getCount());
        activity.findViewById(R.id.selected_all_iv).performClick();
        activity.findViewById(R.id.change_class).performClick();
        // The category picker is started for a result. Feeding back RESULT_OK with classId 72
        // moves the ticked product, after which the list for category 71 empties.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChageProductClassActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("classId", 72));
        Seller.waitFor(() -> ((ListView) activity.findViewById(R.id.batch_lv)).getAdapter().getCount() == 0);
        // the products now list under the new category
        Intent towels = new Intent().putExtra("category", "{\"classId\":72,\"className\":\"浴巾\"}");
        ProductListInCategoryActivity category = Robolectric.buildActivity(ProductListInCategoryActivity.class, towels).setup().get();
        View onSale = Seller.fragment(category, ProductStateListFragment.class, 0).getView();
        Seller.waitShown(onSale, "竹纤维毛巾");
        assertNotNull(Seller.findText(onSale, "加厚浴巾"));
    }
}
