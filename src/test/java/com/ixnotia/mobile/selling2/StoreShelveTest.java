package com.ixnotia.mobile.selling2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.selling.Seller;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.model.StoreCategoryProduct;
import com.ixnotia.mobile.ui.StoreCategoryActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 4 part: shelve another store's products ("我要分销": StoreCategoryActivity with the shop owner's id, as the store page starts it). */
@RunWith(RobolectricTestRunner.class)
public class StoreShelveTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling2/data.json");

    @After
    public void logOut() {
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void pickedProductIsShelvedAndTabsFilterByClass() throws Exception {
        ShopServer.logIn("13900000001", "111111");
        StoreCategoryActivity store = Robolectric.buildActivity(StoreCategoryActivity.class,
                new Intent().putExtra("data", 20003)).setup().get();
        ListView list = store.findViewById(R.id.listView);
        Seller.waitFor(() -> Seller.rows(list, StoreCategoryProduct.class, StoreCategoryProduct::getProductTitle).size() == 3);
        View row = Seller.rowOf(Seller.waitShown(list, "全棉四件套"));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        store.findViewById(R.id.btn_submit).performClick();
        Seller.waitFor(() -> !shop.server.records("store_shelves").isEmpty());
        JSONObject shelved = shop.server.records("store_shelves").getJSONObject(0);
        assertEquals("20003", shelved.getString("shelvWeiId"));
        assertEquals("20001", shelved.getString("weiId"));
        assertEquals(JSON.parseArray("[{\"proNo\":701}]"), JSON.parseArray(shelved.getString("ids")));

        Seller.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())
                && Seller.rows(list, StoreCategoryProduct.class, StoreCategoryProduct::getProductTitle).size() == 3);
        Seller.waitShown(store.getWindow().getDecorView(), "眼罩").performClick();
        Seller.waitFor(() -> Seller.rows(list, StoreCategoryProduct.class, StoreCategoryProduct::getProductTitle)
                .equals(Arrays.asList("真丝眼罩")));
    }
}
