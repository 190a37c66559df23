/*
 * A Robolectric test of ProductStockWarningActivity for shop 20001. It loads the shop's
 * stock-warning threshold into txt_quantity, refuses an empty value with a toast, and saves a new
 * value that a second instance of the screen reads back from the server.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.productmanage.ProductStockWarningActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Stock warning: ProductStockWarningActivity, declared in the manifest, started directly. */
@RunWith(RobolectricTestRunner.class)
public class StockWarningTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    @Test
    public void showsMyThresholdAndSavesANewOne() throws Exception {
        Seller.login("13900000001", "111111");
        ProductStockWarningActivity activity = Robolectric.buildActivity(ProductStockWarningActivity.class).setup().get();
        EditText quantity = activity.findViewById(R.id.txt_quantity);
        // The field is filled when the threshold arrives from the server, so the test waits for
        // text.
        Seller.waitFor(() -> quantity.getText().length() > 0);
        // 5 is the seeded threshold.
        assertEquals("5", quantity.getText().toString());

        quantity.setText("");
        activity.findViewById(R.id.btn_save).performClick();
        // An empty value is refused at once with a toast.
        assertEquals("库存预警值不能为空!", ShadowToast.getTextOfLatestToast());

        quantity.setText("12");
        activity.findViewById(R.id.btn_save).performClick();
        Seller.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // reopened, the screen shows the value saved
        ProductStockWarningActivity again = Robolectric.buildActivity(ProductStockWarningActivity.class).setup().get();
        EditText shown = again.findViewById(R.id.txt_quantity);
        Seller.waitFor(() -> shown.getText().length() > 0);
        // The fresh instance shows 12, so the value was stored on the server.
        assertEquals("12", shown.getText().toString());
        assertEquals(2, shop.server.records("stock_warnings").size());
    }
}
