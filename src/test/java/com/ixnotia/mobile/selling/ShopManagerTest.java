/*
 * A Robolectric test that follows the market shop manager through four steps: from
 * MarketManagementActivity to ShopManagerActivity's web page, then through the page's JavaScript
 * bridge to AreaOptActivity's zone list, and back into the page as a JavaScript call. It uses
 * shelves-and-contacts.json, logs in through ShopServer and clears the logged-in user after each
 * test. Activity results are handed on by hand with receiveResult.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.AreaOptActivity;
import com.ixnotia.mobile.ui.MarketManagementActivity;
import com.ixnotia.mobile.ui.ShopManagerActivity;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The market's shop manager page (MarketManagementActivity -> 商铺管理) picks a market zone for its page. */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/shelves-and-contacts.json");

    @After
    public void logOut() {
        // Clearing the user on AppContext keeps this login from carrying into later tests.
        AppContext.getInstance().setLoginUser(null);
    }


    @Test
    public void pagePicksAZoneAndGetsItBack() throws Exception {
        ShopServer.logIn("13900000003", "333333");
        // the page address comes from the url config the app keeps after start
        UrlConfig.saveUrl(RuntimeEnvironment.getApplication(), "OKWWAPURL_SHICHANG_SHANGPU_GUANLI", "http://m.shop.example/market/shops");
        MarketManagementActivity manage = Robolectric.buildActivity(MarketManagementActivity.class).setup().get();
        // The market-manage row starts ShopManagerActivity, with the saved address as its url
        // extra.
        manage.findViewById(R.id.rl_market_manage).performClick();
        Intent page = shadowOf(manage).getNextStartedActivity();
        assertEquals(ShopManagerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.shop.example/market/shops", page.getStringExtra("url"));

        ShopManagerActivity shops = Robolectric.buildActivity(ShopManagerActivity.class, page).setup().get();
        WebView web = Seller.find(shops.getWindow().getDecorView(), WebView.class);
        // the page's script calls the bridge it finds under "external"
        ((MyWebAppInterface) shadowOf(web).getJavascriptInterface("external")).selectMarketZone("onZone", 20003);
        // The bridge call starts AreaOptActivity for a result.
        ShadowActivity.IntentForResult pick = shadowOf(shops).getNextStartedActivityForResult();
        assertEquals(AreaOptActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(4097, pick.intent.getIntExtra("area_data_name", 0));

        AreaOptActivity zones = Robolectric.buildActivity(AreaOptActivity.class, pick.intent).setup().get();
        android.view.View list = zones.findViewById(R.id.area_rv);
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) list;
        // Layout runs on each try so the RecyclerView binds its rows, and two rows mean both zones
        // have loaded.
        Seller.waitFor(() -> {
            ShopViews.layout(zones);
            return rv.getChildCount() == 2;
        });
        // the market's own zones, not another market's
        assertEquals("一楼A区", ((TextView) rv.getChildAt(0).findViewById(R.id.select_class)).getText().toString());
        assertEquals("二楼B区", ((TextView) rv.getChildAt(1).findViewById(R.id.select_class)).getText().toString());
        // Tapping the second row selects 二楼B区 before area_ok returns it.
        rv.getChildAt(1).performClick();
        ShopViews.layout(zones);
        zones.findViewById(R.id.area_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(zones).getResultCode());
        // The zone screen's result intent is passed on unchanged as the answer to the bridge's
        // request.
        shadowOf(shops).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
        // The page gets its answer as a javascript: URL that calls the callback named in the
        // bridge call, onZone. The value from the picked zone comes first and the market id 20003
        // second.
        Seller.waitFor(() -> "javascript:onZone(42,20003);".equals(shadowOf(web).getLastLoadedUrl()));
    }
}
