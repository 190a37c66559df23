/*
 * Robolectric tests for two screens, run against a ShopServer rule built from the search fixture:
 * the supplier markets list and the add-market form. Each test logs in through HomeLogin, builds
 * its activity with setup(), and then polls with ShopServer.waitFor until the asynchronous load
 * has reached the views. Only then does it assert. The second test also reads the server's tables
 * through shop.server.records, to check the stored market, the uploaded image and the id handed to
 * the success screen.
 */
package com.ixnotia.mobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.MarketModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MoreSuppliersActivity;
import com.ixnotia.mobile.ui.myinformation.AddNewMarketActivity;
import com.ixnotia.mobile.ui.myinformation.AddNewMarketSuccessActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The supplier markets list; a new market with its photo is saved, and the success screen gets the id the server gave it. */
@RunWith(RobolectricTestRunner.class)
public class NewMarketTest {
    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own server
     * from the fixture file; shop.server.records gives access to its tables.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/search/data.json");

    /** MoreSuppliersActivity as SupplyAttentionInfoActivity's footer starts it (no extras): every area's markets. */
    @Test
    public void supplierMarketsOfAllAreasAreListed() throws Exception {
        // Login comes before the activity is built, because setup() runs onCreate through onResume
        // and any request started there goes out at that moment.
        HomeLogin.login("13800000001", "123456");
        MoreSuppliersActivity activity = Robolectric.buildActivity(MoreSuppliersActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.listview);
        // The adapter count includes header and footer views, so both are subtracted. The wait
        // ends when there are exactly two market rows, the two names asserted next.
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // populateItems creates the row views inside the ListView, so that Screens.text can find
        // their texts in the window's view tree.
        shadowOf(list).populateItems();
        assertNotNull(Screens.text(root, "四季青服装市场"));
        assertNotNull(Screens.text(root, "鄞州商城"));
        // 排序 → 商品最多: the market with the most suppliers (2 records, not its stored 30; listed second) comes first
        activity.findViewById(R.id.rl_sort).performClick();
        // The sort control opens a popup window; the option is clicked inside the latest popup
        // that Robolectric recorded for the application.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pro_count).performClick();
        // The first data row sits at the position just after the headers. The wait polls until
        // that row holds 鄞州商城, which shows that the reorder has happened.
        ShopServer.waitFor(() -> Screens.text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "鄞州商城") != null);
        // the count it sorts by reads with its word
        TextView count = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_supplier_count);
        // The label and the count share one parent. Child 0 is read as the label and joined with
        // the count, so "供应商数：" + "2" must read "供应商数：2".
        assertEquals("供应商数：2", ((TextView) ((ViewGroup) count.getParent()).getChildAt(0)).getText() + count.getText().toString());
    }

    /**
     * Builds AddNewMarketActivity with a province and a city as its area, fills the form, attaches
     * a photo, submits, and checks the record stored on the server against the intent sent to the
     * success screen.
     */
    @Test
    public void addedMarketOpensSuccessWithItsNewId() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // The area list is ordered with the province first and then the city; the saved record's
        // city field is expected to be the city's code, 330100.
        ArrayList<AllAddressModel> area = new ArrayList<>();
        AllAddressModel province = new AllAddressModel();
        province.setCode(330000);
        province.setName("浙江省");
        area.add(province);
        AllAddressModel city = new AllAddressModel();
        city.setCode(330100);
        city.setName("杭州市");
        area.add(city);
        // as MoreSuppliersActivity and SelectMarketActivity start it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewMarketActivity.class);
        // An ArrayList goes into the intent through the Serializable overload of putExtra.
        intent.putExtra(AddNewMarketActivity.EXTRA_DATA, area);
        AddNewMarketActivity activity = Robolectric.buildActivity(AddNewMarketActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_detail_address)).setText("江干区凯旋路1号");
        ((EditText) activity.findViewById(R.id.edit_market_name)).setText("凯旋服装城");
        ((EditText) activity.findViewById(R.id.edit_major)).setText("女装");

        // the photo: from the album, cropped, then uploaded
        ShadowActivity screen = shadowOf(activity);
        // Tapping the picture opens a choice dialog. Item index 1 is the album path, and the
        // picker it starts is taken from the shadow next.
        activity.findViewById(R.id.iv_market_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = screen.getNextStartedActivity();
        // The picker's reply carries its selection as a JSON array string of file paths under the
        // key "data".
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", "[\"/sdcard/DCIM/market.jpg\"]"));
        // Once a path has been picked, the activity starts a crop step; the crop replies with a
        // 30x30 bitmap under "data".
        Intent crop = screen.getNextStartedActivity();
        screen.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        TextView status = (TextView) activity.findViewById(R.id.tv_market_info);
        String uploaded = activity.getString(R.string.upload_success);
        // The status text changes to the upload_success string once the upload has finished. The
        // form is submitted only after that, so the saved market can carry the uploaded image
        // checked at the end.
        ShopServer.waitFor(() -> uploaded.contentEquals(status.getText()));

        activity.findViewById(R.id.btn_submit_add_market).performClick();
        // A one-element array lets the lambda store the started intent, since a lambda can only
        // capture effectively final locals. getNextStartedActivity removes the intent it returns,
        // so the intent has to be kept.
        Intent[] next = new Intent[1];
        ShopServer.waitFor(() -> (next[0] = screen.getNextStartedActivity()) != null);
        assertEquals(AddNewMarketSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        // Index 2 is the third market record: it follows the two that the first test lists and is
        // the one just added.
        JSONObject saved = shop.server.records("markets").getJSONObject(2);
        assertEquals("凯旋服装城", saved.getString("marketname"));
        assertEquals(330100, saved.getIntValue("city"));
        // The success screen receives the market as a JSON string, which is parsed back with
        // fastjson. Its id must equal the marketID that the server stored.
        MarketModel market = JSON.parseObject(next[0].getStringExtra(AddNewMarketSuccessActivity.EXTRA_MARKET_MODEL), MarketModel.class);
        assertEquals(saved.getIntValue("marketID"), market.getMarketID());
        assertEquals("凯旋服装城", market.getMarketName());
        // The image saved on the market must be the productImg of the first upload record, which
        // ties the photo step to the saved market.
        assertEquals(shop.server.records("upload_image").getJSONObject(0).getString("productImg"), saved.getString("image"));
    }
}
