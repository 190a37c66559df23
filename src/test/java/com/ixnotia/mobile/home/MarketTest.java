/*
 * Robolectric tests that log in against a ShopServer rule seeded from a JSON file, then drive the
 * market screens. Each test builds activities from crafted intents, waits for the server's answers
 * to fill their lists, and reads or clicks rows found by their text. Some tests feed results back
 * to an activity, clear the AddressManager singleton so regions load into the current app, or add
 * records to the server before logging in. The assertions cover the picked market, the started
 * activity and its extras, row texts and visibilities, and the server's stored records.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.callback.SchemeDispatcherActivity;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.MarketModel;
import com.ixnotia.mobile.service.InitConfigIntentService;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MoreSuppliersActivity;
import com.ixnotia.mobile.ui.MoreSuppliersDetailActivity;
import com.ixnotia.mobile.ui.SelectMarketActivity;
import com.ixnotia.mobile.ui.flow.ApplyWholesalerActivity;
import com.ixnotia.mobile.ui.flow.SupplierInWholesaleActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.AddressManager;
import com.ixnotia.mobile.ui.myinformation.AddNewMarketActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** Pick a market of an area (SelectMarketActivity); adding a market checks its fields first. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets a ShopServer built
     * anew from the same data file.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    /**
     * Builds the area list that the tests pass as an extra or return as a picker result: entry 0
     * is the province and entry 1 the city, each with the given code and a fixed name.
     */
    private static ArrayList<AllAddressModel> area(long province, long city) {
        ArrayList<AllAddressModel> list = new ArrayList<>();
        AllAddressModel p = new AllAddressModel();
        p.setCode(province);
        p.setName("浙江省");
        list.add(p);
        AllAddressModel c = new AllAddressModel();
        c.setCode(city);
        c.setName("杭州市");
        list.add(c);
        return list;
    }

    @Test
    public void marketsOfTheAreaAreListedAndOneIsPicked() throws Exception {
        // Logs in before building the activity, so the user is on AppContext from the activity's
        // first lifecycle call.
        HomeLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMarketActivity.class);
        intent.putExtra(SelectMarketActivity.EXTRA_MARKET, area(330000, 330100));
        // setup() drives the activity through create, start, postCreate, resume and visible; the
        // list fills only when the server's answer arrives, hence the wait that follows.
        SelectMarketActivity activity = Robolectric.buildActivity(SelectMarketActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // the footer row counts too
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View root = activity.getWindow().getDecorView();
        // Under Robolectric a ListView has no row views until it is laid out; populateItems makes
        // it create them, so the text search can find the market names.
        shadowOf(list).populateItems();
        assertNotNull(Screens.text(root, "四季青服装市场"));
        // the Ningbo market is of another city
        assertNull(Screens.text(root, "鄞州商城"));
        // Takes the list row that holds the name; getPositionForView turns that row into the
        // adapter position that the click needs.
        View row = HomeFeedTest.rowOf(Screens.text(root, "四季青服装市场"), R.id.tv_add_name);
        shadowOf(list).performItemClick(list.getPositionForView(row));
        // A pick sets RESULT_OK with the chosen MarketModel under the extra data; 7001 is the
        // market id that the other tests also use for this market.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MarketModel picked = (MarketModel) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals(7001, picked.getMarketID());
    }

    @Test
    public void addMarketWithoutDetailAddressIsRefused() throws Exception {
        HomeLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewMarketActivity.class);
        intent.putExtra(AddNewMarketActivity.EXTRA_DATA, area(330000, 330100));
        AddNewMarketActivity activity = Robolectric.buildActivity(AddNewMarketActivity.class, intent).setup().get();
        // Submits with no field filled in; besides the toast, the server's markets records stay at
        // their seeded two, so nothing was added.
        activity.findViewById(R.id.btn_submit_add_market).performClick();
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shop.server.records("markets").size());
    }

    /**
     * okwp://…/marketlist?areaid= of a city, after the start-up config service stored the server's regions: the
     * city is preselected, only its markets are listed, and a market opens its detail.
     */
    @Test
    public void marketLinkOfACityListsItsMarketsAndOpensOne() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // AddressManager keeps the first test app's database: this test's app gets its own
        Field instance = AddressManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the receiver, which a static field ignores; the second null clears the
        // cached instance.
        instance.set(null, null);
        Intent config = new Intent(RuntimeEnvironment.getApplication(), InitConfigIntentService.class);
        config.putExtra("INFO_ID", InitConfigIntentService.defaultInfoId);
        // handleIntent calls onHandleIntent on the test thread, so the config request starts here;
        // the wait then polls until code 330100 is found through the AddressManager.
        Robolectric.buildIntentService(InitConfigIntentService.class, config).create().handleIntent();
        ShopServer.waitFor(() -> AddressManager.getInstance().findByCode(330100, RuntimeEnvironment.getApplication()) != null);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("okwp://com.ixnotia.mobile/marketlist?areaid=330100"));
        // setClass makes the VIEW intent explicit, so Robolectric builds the dispatcher without
        // resolving the okwp scheme. Robolectric only records the activity the dispatcher starts,
        // so its intent is taken from the shadow and built by hand.
        link.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class);
        Intent open = shadowOf(Robolectric.buildActivity(SchemeDispatcherActivity.class, link).setup().get()).getNextStartedActivity();
        MoreSuppliersActivity activity = Robolectric.buildActivity(MoreSuppliersActivity.class, open).setup().get();
        assertEquals("杭州市", ((TextView) activity.findViewById(R.id.tv_area)).getText().toString());
        View root = activity.getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.listview);
        // Exactly one row without the footer: subtracting getFooterViewsCount keeps the footer out
        // of the count.
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        shadowOf(list).populateItems();
        assertNull(Screens.text(root, "鄞州商城"));
        View row = HomeFeedTest.rowOf(Screens.text(root, "四季青服装市场"), R.id.tv_supplier_count);
        shadowOf(list).performItemClick(list.getPositionForView(row));
        // The market id arrives as the String "7001", not as an int; getStringExtra returns null
        // for an extra of another type.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreSuppliersDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7001", detail.getStringExtra("market_id"));
        // the market's own suppliers
        MoreSuppliersDetailActivity suppliers = Robolectric.buildActivity(MoreSuppliersDetailActivity.class, detail).setup().get();
        View page = suppliers.getWindow().getDecorView();
        ListView supplierList = Screens.list(page);
        // The wait needs one of the market's suppliers on screen before the absence check, or that
        // check could pass on a list not yet filled.
        ShopServer.waitFor(() -> supplierList.getAdapter() != null && Screens.text(page, "李四百货") != null);
        assertNull(Screens.text(page, "王五鞋业"));
    }

    /** After a guest logs in, the main screen loads the regions as a start with a ticket does, so a city's market link opens. */
    @Test
    public void regionsAreLoadedWhenAGuestLogsIn() throws Exception {
        // Clears the cached AddressManager before MainActivity exists, so the regions this test
        // loads go to a manager of this test's application.
        Field instance = AddressManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // MainActivity is built with no user logged in; ShopServer.logIn then logs that guest in
        // while the activity exists.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShopServer.logIn("13800000001", "123456");
        Intent config;
        // Each call removes one started service from Robolectric's queue, so earlier services are
        // skipped until the config service's intent is reached; that intent supplies the extras
        // the service then runs with.
        do {
            config = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!InitConfigIntentService.class.getName().equals(config.getComponent().getClassName()));
        Robolectric.buildIntentService(InitConfigIntentService.class, config).create().handleIntent();
        ShopServer.waitFor(() -> AddressManager.getInstance().findByCode(330100, RuntimeEnvironment.getApplication()) != null);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("okwp://com.ixnotia.mobile/marketlist?areaid=330100"));
        link.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class);
        Intent open = shadowOf(Robolectric.buildActivity(SchemeDispatcherActivity.class, link).setup().get()).getNextStartedActivity();
        MoreSuppliersActivity activity = Robolectric.buildActivity(MoreSuppliersActivity.class, open).setup().get();
        assertEquals("杭州市", ((TextView) activity.findViewById(R.id.tv_area)).getText().toString());
    }

    /** A 批发号 application for 四季青服装市场 (its name typed in full) makes the applicant's shop one of that market's suppliers. */
    @Test
    public void anApplicantForTheMarketIsAmongItsSuppliers() throws Exception {
        HomeLogin.login("13800000005", "123456");
        Intent form = new Intent(RuntimeEnvironment.getApplication(), ApplyWholesalerActivity.class)
                .putExtra(ApplyWholesalerActivity.EXTRA_APPLY_TYPE, "type_self");
        Activity apply = Robolectric.buildActivity(ApplyWholesalerActivity.class, form).setup().visible().get();
        // Clicking the area field starts a picker; receiveResult answers that started intent with
        // RESULT_OK and the area list, as if the city had been picked.
        apply.findViewById(R.id.edit_area).performClick();
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", area(330000, 330100)));
        ShopServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // 正在获取市场信息
        // The market field gets the market's full name; the other four fields all get the shop
        // name, and the supplier list is later searched for that text.
        for (int id : new int[] {R.id.edit_market_name, R.id.edit_shop_name, R.id.edit_shop_major, R.id.edit_shop_position, R.id.edit_et_linkman}) {
            ShopServer.type(apply, id, id == R.id.edit_market_name ? "四季青服装市场" : "周记女装");
        }
        ShopServer.type(apply, R.id.edit_phone, "13800000005");
        // A real JPEG file on disk, 600 by 600 at quality 90, so the path handed back names a
        // readable image.
        File photo = File.createTempFile("shop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        apply.findViewById(R.id.iv_shop).performClick();
        // Item 1 is the dialog's second entry; the activity it starts is answered with a JSON
        // array string holding the one file path, and the activity started after that is answered
        // with a 300 by 300 bitmap under the same extra name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", "[\"" + photo + "\"]"));
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // Submit is clicked only after the shop label shows the upload_success string;
        // contentEquals compares that String with the label's CharSequence.
        ShopServer.waitFor(() -> apply.getString(R.string.upload_success).contentEquals(((TextView) apply.findViewById(R.id.tv_toast_shop)).getText()));
        apply.findViewById(R.id.btn_submit).performClick();
        // The start of SupplierInWholesaleActivity is taken as the sign that the application went
        // through.
        ShopServer.awaitStart(SupplierInWholesaleActivity.class);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreSuppliersDetailActivity.class)
                .putExtra(MoreSuppliersDetailActivity.EXTRA_MARKET_ID, "7001");
        // A new supplier list for market 7001, opened directly with its id extra rather than
        // through the market list.
        View page = Robolectric.buildActivity(MoreSuppliersDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        ShopServer.waitFor(() -> Screens.text(page, "周记女装") != null);
        // The row's area reads the province and city names that area() set, joined in that order
        // with no separator.
        assertEquals("浙江省杭州市", ((TextView) HomeFeedTest.rowOf(Screens.text(page, "周记女装"), R.id.tv_area).findViewById(R.id.tv_area)).getText().toString());
    }

    /**
     * Following a supplier on a market's supplier list turns the row's 关注 into the followed mark, for that user alone;
     * in a market of two pages, 关注 and a pull to refresh list page 1 again, not page 2 appended.
     */
    @Test
    public void followingAMarketSupplierMarksItsRow() throws Exception {
        // Adds ten suppliers to market 7001, with weiid 20000 to 20009 and shop names numbered 0
        // to 9. With the market's one seeded supplier that makes 11, one more than the 10 rows of
        // the first page, so a second page exists.
        for (int i = 0; i < 10; i++) {
            shop.server.records("supplier").add(JSONObject.parseObject("{\"market\":7001,\"weiid\":" + (20000 + i) + ",\"shopname\":\"鞋店" + i + "\"}"));
        }
        HomeLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreSuppliersDetailActivity.class)
                .putExtra(MoreSuppliersDetailActivity.EXTRA_MARKET_ID, "7001");
        MoreSuppliersDetailActivity suppliers = Robolectric.buildActivity(MoreSuppliersDetailActivity.class, intent).setup().get();
        View page = suppliers.getWindow().getDecorView();
        ListView list = Screens.list(page);
        ShopServer.waitFor(() -> Screens.text(page, "李四百货") != null);
        HomeFeedTest.rowOf(Screens.text(page, "李四百货"), R.id.tv_attention).findViewById(R.id.tv_attention).performClick();
        ShopServer.waitFor(() -> HomeFeedTest.rowOf(Screens.text(page, "李四百货"), R.id.tv_attented)
                .findViewById(R.id.tv_attented).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, HomeFeedTest.rowOf(Screens.text(page, "李四百货"), R.id.tv_attention).findViewById(R.id.tv_attention).getVisibility());
        assertEquals("已关注", ((TextView) HomeFeedTest.rowOf(Screens.text(page, "李四百货"), R.id.tv_attented)
                .findViewById(R.id.tv_attented)).getText().toString());
        // Ten rows before any scrolling: the first page only, not all eleven suppliers.
        assertEquals(10, list.getAdapter().getCount());
        // the list tells its scroll listener that its last rows are shown and scrolling stopped: page 2, then a refresh
        suppliers.onScroll(list, 5, 5, 10);
        suppliers.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Eleven rows, not counting the footer, once page 2 is appended.
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
        suppliers.onRefresh();
        // Back to ten rows: the refresh lists page 1 alone, counted the same way as at the first
        // load.
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 10);
        // the follow is that user's own: another user's row still offers 关注
        HomeLogin.login("13800000005", "123456");
        // The same intent builds a new activity, now under the second user's login.
        View other = Robolectric.buildActivity(MoreSuppliersDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        ShopServer.waitFor(() -> Screens.text(other, "李四百货") != null);
        assertEquals(View.VISIBLE, HomeFeedTest.rowOf(Screens.text(other, "李四百货"), R.id.tv_attention).findViewById(R.id.tv_attention).getVisibility());
    }

    /** 更多供应商's row reads as 供应商数 the market's supplier records, the ones its supplier list shows. */
    @Test
    public void aMarketRowCountsItsSuppliers() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // No extras are passed, and both seeded markets are listed.
        View root = Robolectric.buildActivity(MoreSuppliersActivity.class).setup().get().getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.listview);
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        shadowOf(list).populateItems();
        View row = HomeFeedTest.rowOf(Screens.text(root, "四季青服装市场"), R.id.tv_supplier_count);
        // The count reads "1", the market's one seeded supplier.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_supplier_count)).getText().toString());
    }
}
