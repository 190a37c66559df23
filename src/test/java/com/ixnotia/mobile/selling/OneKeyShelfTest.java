/*
 * Opens the brand and class shelving screens with hand-built JSON string extras and presses their
 * one-key button, against a ShopServer rule fed by the shelves-and-contacts fixture. Each press is
 * checked in three ways: through the server's shelves records, by the button turning to 已上架, and
 * by the button becoming unclickable. For brands, the last broadcast is checked as well. The class
 * test also opens a class whose isOts is 1 and expects it to come up already shelved. Tests log in
 * through ShopServer.logIn, and an After method clears the session.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.BrandShopActvitiy;
import com.ixnotia.mobile.ui.ClassShopActvitiy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** One-key shelving of a supplier's brand or class (BrandShopActvitiy / ClassShopActvitiy, declared in the manifest, no caller in the tree). */
@RunWith(RobolectricTestRunner.class)
public class OneKeyShelfTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/shelves-and-contacts.json");

    /**
     * Clears the login user held by AppContext after each test, so a session from one test does
     * not carry into the next.
     */
    @After
    public void logOut() {
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void brandIsShelvedWithOneKey() throws Exception {
        ShopServer.logIn("13900000001", "111111");
        // The brand arrives as a JSON string extra. Its province and city are shown joined, so 浙江
        // and 杭州 read as 浙江杭州.
        Intent intent = new Intent()
                .putExtra("brand_supplier", "{\"brandId\":51,\"brandName\":\"云棉\",\"weiid\":20003,\"companyName\":\"郑三家纺有限公司\",\"province\":\"浙江\",\"city\":\"杭州\",\"isOts\":0}")
                .putExtra("weishop_maxtype_no", "3");
        BrandShopActvitiy brand = Robolectric.buildActivity(BrandShopActvitiy.class, intent).setup().get();
        assertEquals("浙江杭州", Seller.findText(brand.getWindow().getDecorView(), "浙江杭州").getText().toString());
        Button up = brand.findViewById(R.id.btn_one_key_up);
        up.performClick();
        // The request runs asynchronously, so the test waits for the button text rather than
        // checking right after the click.
        Seller.waitFor(() -> "已上架".equals(up.getText().toString()));
        // The record's weiId comes out as 20001 rather than the brand's weiid 20003. The brand id
        // 51 and the max type number 3 are stored as strings, and a brand is sent with IType 1001
        // where a class gets 1002.
        JSONObject shelf = shop.server.records("shelves").getJSONObject(0);
        assertEquals("51", shelf.getString("BrandOrClassId"));
        assertEquals("1001", shelf.getString("IType"));
        assertEquals("3", shelf.getString("maxTypeNo"));
        assertEquals("20001", shelf.getString("weiId"));
        assertFalse(up.isClickable());
        // getBroadcastIntents lists every broadcast sent during the test, so the last one is taken
        // as the shelving notice, carrying the brand id as a string.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent done = sent.get(sent.size() - 1);
        assertEquals(BrandShopActvitiy.BRAND_UP_SUCCESS_ACTION, done.getAction());
        assertEquals("51", done.getStringExtra("id"));
    }

    @Test
    public void classShelvesAsClassAndShelvedClassCannotAgain() throws Exception {
        ShopServer.logIn("13900000001", "111111");
        // The class screen reads a type extra and a JSON data extra; classId 81 becomes
        // BrandOrClassId 81 in the record.
        Intent intent = new Intent().putExtra("type", "3")
                .putExtra("data", "{\"classId\":81,\"name\":\"家纺\",\"weiName\":\"郑三平台\",\"isOts\":0,\"otsCount\":0,\"productCount\":2}");
        ClassShopActvitiy cls = Robolectric.buildActivity(ClassShopActvitiy.class, intent).setup().get();
        Button up = cls.findViewById(R.id.btn_one_key_up);
        up.performClick();
        Seller.waitFor(() -> "已上架".equals(up.getText().toString()));
        JSONObject shelf = shop.server.records("shelves").getJSONObject(0);
        assertEquals("81", shelf.getString("BrandOrClassId"));
        assertEquals("1002", shelf.getString("IType"));

        // A class whose isOts is 1 must open already marked 已上架, with its button unclickable and
        // no press needed.
        Intent shelved = new Intent().putExtra("type", "3")
                .putExtra("data", "{\"classId\":82,\"name\":\"眼罩\",\"weiName\":\"郑三平台\",\"isOts\":1,\"otsCount\":1,\"productCount\":1}");
        ClassShopActvitiy again = Robolectric.buildActivity(ClassShopActvitiy.class, shelved).setup().get();
        Button done = again.findViewById(R.id.btn_one_key_up);
        assertEquals("已上架", done.getText().toString());
        assertFalse(done.isClickable());
    }
}
