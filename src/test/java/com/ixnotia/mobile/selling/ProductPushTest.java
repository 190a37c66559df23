/*
 * Pushes product 501 to downstream shops through ProductPushActivity, which gets an
 * AddedProductModel under the product extra. With nothing checked, the push button shows a tip and
 * writes nothing to product_pushes. Checking one listed shop writes a single push and starts
 * ProductPushSuccessActivity with the product, and that page shows the pushed count.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.AddedProductModel;
import com.ixnotia.mobile.model.Product;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.productmanage.ProductPushActivity;
import com.ixnotia.mobile.ui.productmanage.ProductPushSuccessActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Push a product to downstream shops (ProductPushActivity, from the product list's share popup "push"). */
@RunWith(RobolectricTestRunner.class)
public class ProductPushTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    @Test
    public void checkedShopGetsTheProduct() throws Exception {
        Seller.login("13900000001", "111111");
        AddedProductModel product = new AddedProductModel();
        // Only the product number is set; it is what the push record carries as proId.
        product.setProNO(501);
        Intent intent = new Intent().putExtra("product", product);
        ProductPushActivity activity = Robolectric.buildActivity(ProductPushActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        Seller.waitShown(root, "小陈家居");
        // Checked after the wait, so this shop is really left out of the loaded list and not just
        // missing before loading.
        assertNull(Seller.findText(root, "小赵鞋店"));

        activity.findViewById(R.id.btn_push).performClick();
        assertEquals(activity.getString(R.string.txt_push_downstream_distribution_checked_empty_tips), ShadowToast.getTextOfLatestToast());
        // The empty-selection tip comes without any push being recorded.
        assertTrue(shop.server.records("product_pushes").isEmpty());

        // Clicking the row's downstream view checks that shop.
        Seller.rowOf(Seller.findText(root, "小陈家居")).findViewById(R.id.downstream).performClick();
        activity.findViewById(R.id.btn_push).performClick();
        // Peeking waits for the push to finish without taking the started intent, which is read
        // further down.
        Seller.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JSONObject push = shop.server.records("product_pushes").getJSONObject(0);
        assertEquals("501", push.getString("proId"));
        assertEquals("30002", push.getString("userid"));
        // A single record: only the checked shop got the push.
        assertEquals(1, shop.server.records("product_pushes").size());
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductPushSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success intent carries the product as a Serializable Product, so the cast is needed
        // to read its number.
        assertEquals(501, ((Product) success.getSerializableExtra("product")).getProNO());
        // the success page says how many were pushed
        ProductPushSuccessActivity done = Robolectric.buildActivity(ProductPushSuccessActivity.class, success).setup().get();
        Seller.waitShown(done.getWindow().getDecorView(), "已成功推送1件商品给下游分销商");
    }
}
