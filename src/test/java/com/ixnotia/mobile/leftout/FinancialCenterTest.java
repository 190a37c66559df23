package com.ixnotia.mobile.leftout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.selling.Seller;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.DeviceTabHost;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MySmallStoreFinancialCenterActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The small store's financial centre (nothing in the app starts it yet): each tab lists the user's own commission records. */
@RunWith(RobolectricTestRunner.class)
public class FinancialCenterTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/leftout/data.json");

    private ActivityController<MySmallStoreFinancialCenterActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppContext.getInstance().setLoginUser(null);
    }

    /** Tab "佣金交易" lists the user's trade commissions, tab "佣金凭证" the certificates; another user's record shows in neither. */
    @Test
    public void tabsShowOwnCommissionRecords() throws Exception {
        HomeLogin.login("13900005001", "123456");
        controller = Robolectric.buildActivity(MySmallStoreFinancialCenterActivity.class).setup();
        final MySmallStoreFinancialCenterActivity a = controller.get();
        ShopServer.waitFor(() -> page(a, 0).contains("佣金订单T1002") && page(a, 1).contains("佣金凭证C2001"));
        String trade = page(a, 0);
        assertTrue(trade, trade.contains("佣金订单T1001") && trade.contains("+3.50") && trade.contains("待结算"));
        assertFalse(trade, trade.contains("佣金凭证C2001") || trade.contains("佣金订单X9001"));
        assertFalse(page(a, 1).contains("佣金订单T1001"));

        // Robolectric's TabHost keeps its tabs without indicator views: pick the tab as a tap does.
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    /** At 360x640, with a device's TabHost: the tabs take their own height and the pager the rest, so 佣金交易's two rows are drawn on screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
    public void pagerRowsAreDrawnBelowTheTabs() throws Exception {
        HomeLogin.login("13900005001", "123456");
        controller = Robolectric.buildActivity(MySmallStoreFinancialCenterActivity.class).setup();
        final MySmallStoreFinancialCenterActivity a = controller.get();
        Fragment trade = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ShopServer.waitFor(() -> Seller.adapterOf(trade).getCount() == 2);
        ShopViews.layout(a);
        View row = ShopViews.withText(a.getWindow().getDecorView(), "佣金订单T1002");
        assertTrue("pager " + a.findViewById(R.id.pager).getHeight(), row != null && row.getHeight() > 0 && ShopViews.box(row).bottom <= 1280);
    }

    /** The text the page at this position of the pager shows. */
    private static String page(MySmallStoreFinancialCenterActivity a, int position) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f == null || f.getView() == null ? "" : String.join("\n", Seller.texts(f.getView()));
    }
}
