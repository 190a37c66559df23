package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.ProductClassifyActivity;
import com.ixnotia.mobile.ui.PublishPurchaseOrderActivity;
import com.ixnotia.mobile.ui.PublishPurchaseOrderSuccessActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 12: publish a purchase request (text, industry), with the screen's own checks. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRequestTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void publishAPurchaseRequest() throws Exception {
        ShopLogin.login("13800000001", "123456");
        PublishPurchaseOrderActivity publish = Robolectric.buildActivity(PublishPurchaseOrderActivity.class).setup().get();
        EditText text = publish.findViewById(R.id.order_desc);
        text.setText("求购保温杯");
        publish.findViewById(R.id.publish).performClick();
        assertEquals("采购需求10~140字", ShadowToast.getTextOfLatestToast());
        text.setText("求购不锈钢保温杯五百个，要求带包装盒");
        publish.findViewById(R.id.publish).performClick();
        assertEquals("请选择发布行业", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.order_classify).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductClassifyActivity.class.getName(), pick.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("name", "日用百货").putExtra("data", 12);
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, chosen);
        publish.findViewById(R.id.publish).performClick();
        ShopServer.waitFor(() -> shop.server.records("purchase_orders").size() == 1);
        JSONObject saved = shop.server.records("purchase_orders").getJSONObject(0);
        assertEquals("求购不锈钢保温杯五百个，要求带包装盒", saved.getString("content"));
        assertEquals("12", saved.getString("productsClass"));
        assertEquals("10001", saved.getString("weiId"));
        ShopServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent done = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishPurchaseOrderSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(saved.getIntValue("cid"), done.getIntExtra("id", -1));
    }
}
