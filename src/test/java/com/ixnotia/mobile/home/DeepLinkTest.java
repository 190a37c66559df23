/*
 * Checks how SchemeDispatcherActivity turns okwp links into screens by building it with a VIEW
 * intent and reading the intent it starts. The open helper first asks the package manager which
 * activity the link resolves to, so every call also proves the manifest routes the scheme to the
 * dispatcher before the test builds it directly. The tests cover each path's target and extras, a
 * number that fails to parse, openurl addresses on and off the app's domains, and the pay path's
 * wait for a result.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.callback.SchemeDispatcherActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.MoreSuppliersActivity;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.cloudproduct.NewSearchActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** Links of the form okwp://com.ixnotia.mobile/<path> open their screens with the right extras. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Returns the dispatcher's next started intent, or null when it started none, in which case
     * callers fail on getComponent.
     */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Limits resolution to this app, so the check below cannot be met by another app's filter.
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // the manifest's filter for the okwp scheme picks the dispatcher
        assertEquals(SchemeDispatcherActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // Robolectric builds the activity from an explicit class, so the component is set after
        // the resolution check.
        view.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class);
        SchemeDispatcherActivity activity = Robolectric.buildActivity(SchemeDispatcherActivity.class, view).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirScreens() {
        // wid comes through as a string extra.
        Intent shop = open("okwp://com.ixnotia.mobile/shop?wid=10002");
        assertEquals(StoreActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("10002", shop.getStringExtra(StoreActivity.EXTRA_WEI_NO));

        // Each numeric parameter becomes an int extra with its own key: pid 4, wid 10002,
        // sharePageId 501, shareOne 10001.
        Intent product = open("okwp://com.ixnotia.mobile/product?pid=4&wid=10002&sharePageId=501&shareOne=10001");
        assertEquals(GoodsDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(4, product.getIntExtra("extra_proid", 0));
        assertEquals(10002, product.getIntExtra("extra_pro_weino", 0));
        assertEquals(501, product.getIntExtra("extra_sharepageid", 0));
        assertEquals(10001, product.getIntExtra("extra_shareone", 0));

        // areaid is carried as a long.
        Intent search = open("okwp://com.ixnotia.mobile/search?from=market&areaid=330100");
        assertEquals(NewSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("market", search.getStringExtra("extra_from"));
        assertEquals(330100L, search.getLongExtra("extra_areaid", 0));

        // The amount is parsed to a double, compared within 0.001, and the percent-encoded UTF-8
        // orderhint reaches the pay screen decoded as 订单.
        Intent pay = open("okwp://com.ixnotia.mobile/pay?orderno=A100&amount=12.5&orderhint=%E8%AE%A2%E5%8D%95");
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("A100", pay.getStringExtra("order_code"));
        assertEquals(12.5, pay.getDoubleExtra("total_price", 0), 0.001);
        assertEquals("订单", pay.getStringExtra("order_hint"));

        // The market list gets extra_type 2 even though the link names no type.
        Intent markets = open("okwp://com.ixnotia.mobile/marketlist?areaid=330100");
        assertEquals(MoreSuppliersActivity.class.getName(), markets.getComponent().getClassName());
        assertEquals(2, markets.getIntExtra("extra_type", 0));
        assertEquals(330100L, markets.getLongExtra("extra_areaid", 0));
    }

    @Test
    public void badNumbersFallBackToZero() {
        // A wid that is not a number reaches the store screen as the string "0", not as the text
        // given.
        Intent shop = open("okwp://com.ixnotia.mobile/shop?wid=abc");
        assertEquals("0", shop.getStringExtra(StoreActivity.EXTRA_WEI_NO));
    }

    /** A page's link to an address with escapes, encoded once as its url parameter, opens that very address. */
    @Test
    public void openUrlOpensTheAddressAsEncoded() throws Exception {
        String address = "http://m.shop.example/search?q=%E5%9B%B4%E5%B7%BE&page=2";
        // URLEncoder turns each % of the address into %25, so a single decode gives back the
        // address with its escapes intact; decoding twice would turn those escapes into characters
        // and fail the check.
        Intent web = open("okwp://com.ixnotia.mobile/openurl?url=" + URLEncoder.encode(address, "UTF-8"));
        assertEquals(WebExActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(address, web.getStringExtra("url"));
    }

    /** An openurl link from another page or app to an address off the app's own domains goes to the browser, not the app's web view. */
    @Test
    public void openUrlOpensOtherSitesInTheBrowser() throws Exception {
        // The host only starts like the shop's domain and ends in another one.
        String address = "http://m.shop.example.other.example/";
        Intent browser = open("okwp://com.ixnotia.mobile/openurl?url=" + URLEncoder.encode(address, "UTF-8"));
        // No component means an implicit VIEW intent with the address as its data, which the
        // system hands to a browser.
        assertNull(browser.getComponent());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(address, browser.getDataString());
    }

    /** The pay link's dispatcher waits for the pay screen's answer, then closes. */
    @Test
    public void payLinkWaitsForThePayResult() {
        // Built directly without the resolution check, as only the result handling is under test
        // here.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("okwp://com.ixnotia.mobile/pay?orderno=A100&amount=12.5"));
        view.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class);
        SchemeDispatcherActivity activity = Robolectric.buildActivity(SchemeDispatcherActivity.class, view).setup().get();
        // The pay screen is started for a result rather than with a plain start.
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The dispatcher stays open until the result comes back, then finishes on RESULT_OK.
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
    }
}
