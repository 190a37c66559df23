/*
 * Checks putting a supplier's product on sale through ProductPublishActivity, started with the
 * productID and productOwnerId extras. The first test covers price validation, the record written
 * to shelved_products, and the product then appearing in the on-sale tab. The second starts
 * publishing from an off-shelf row's button with the intent that list produces, and follows the
 * new price into the seller's list and into GoodsDetailActivity opened by a second account.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageListFragment;
import com.ixnotia.mobile.ui.productmanage.model.ProductItem;
import com.ixnotia.mobile.ui.productmanage.ProductPublishActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Put a supplier's product on sale: ProductPublishActivity with the extras the product list passes. */
@RunWith(RobolectricTestRunner.class)
public class ProductPublishTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    @Test
    public void supplierProductIsShelvedAtMyPrice() throws Exception {
        Seller.login("13900000001", "111111");
        Intent intent = new Intent().putExtra("productID", 505).putExtra("productOwnerId", 20003);
        ProductPublishActivity activity = Robolectric.buildActivity(ProductPublishActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_product_title);
        // The product loads asynchronously, so the price field is only read once the title has
        // arrived.
        Seller.waitFor(() -> "真丝眼罩".contentEquals(title.getText()));
        EditText price = activity.findViewById(R.id.et_my_price);
        // The price field is prefilled from the product's data before the user edits it.
        assertEquals("39.00", price.getText().toString());

        price.setText("0");
        activity.findViewById(R.id.btn_publish).performClick();
        // A price of 0 is refused with this toast, and the activity stays open for the second
        // attempt below.
        assertEquals("请输入正确的零售价", ShadowToast.getTextOfLatestToast());

        price.setText("45");
        activity.findViewById(R.id.btn_publish).performClick();
        // On success the activity finishes itself; waiting for isFinishing keeps the asserts from
        // running before the answer has been handled.
        Seller.waitFor(activity::isFinishing);
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ProductPublishActivity.RESULT_PRODUCT_CHANGED, shadowOf(activity).getResultCode());
        // Index 1 is read because this publish is expected to add the second record to
        // shelved_products.
        JSONObject shelved = shop.server.records("shelved_products").getJSONObject(1);
        assertEquals("505", shelved.getString("productId"));
        assertEquals("20003", shelved.getString("supplierWeiId"));
        // weiId must be 20001, apart from supplierWeiId, which comes from the productOwnerId
        // extra.
        assertEquals("20001", shelved.getString("weiId"));
        // startsWith allows the stored price to carry decimals, for example 45.0.
        assertTrue(shelved.getString("price").startsWith("45"));
        // the product itself is on sale now: my on-sale tab lists it
        ProductManageActivity manage = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        // Seller.tab selects the tab and waits until the pager's fragment, tagged
        // android:switcher:<pagerId>:<index>, has a view.
        ListView onSale = Seller.find(Seller.tab(manage, 0), ListView.class);
        Seller.waitFor(() -> Seller.rows(onSale, ProductItem.class, ProductItem::getProductTitle).contains("真丝眼罩"));
    }

    @Test
    public void myPriceIsWhatMyListAndTheBuyersPageRead() throws Exception {
        Seller.login("13900000001", "111111");
        ProductManageActivity manage = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        View offShelf = Seller.fragment(manage, ProductManageListFragment.class, 1).getView();
        // The product starts in the off-shelf tab; its up-shelve button starts the publish screen,
        // which awaitStart's intent then builds, so the screen gets the extras the list passes.
        Seller.rowOf(Seller.waitShown(offShelf, "真丝眼罩")).findViewById(R.id.tv_up_shelve).performClick();
        ProductPublishActivity publish = Robolectric.buildActivity(ProductPublishActivity.class, ShopServer.awaitStart(ProductPublishActivity.class)).setup().get();
        Seller.waitShown(publish.getWindow().getDecorView(), "真丝眼罩");
        ((EditText) publish.findViewById(R.id.et_my_price)).setText("52");
        publish.findViewById(R.id.btn_publish).performClick();
        Seller.waitFor(publish::isFinishing);
        // my reopened on-sale list, then the product as a buyer opens it from my share page
        ListView onSale = Seller.find(Seller.tab(Robolectric.buildActivity(ProductManageActivity.class).setup().get(), 0), ListView.class);
        // Title and advice price are joined so that one contains check pins both; the 52 entered
        // reads back as 52.0.
        Seller.waitFor(() -> Seller.rows(onSale, ProductItem.class, p -> p.getProductTitle() + p.getAdvicePrice()).contains("真丝眼罩52.0"));
        // Switches to the second account to open the product as a buyer.
        Seller.login("13900000002", "222222");
        Intent open = new Intent().putExtra("extra_proid", 505).putExtra("extra_pro_weino", 20001).putExtra("extra_shareone", 20001);
        GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class, open).setup().get();
        // The buyer's page must show the seller's new price.
        Seller.waitShown(page.getWindow().getDecorView(), "￥52.0");
    }
}
