package com.ixnotia.mobile.leftout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.selling.Seller;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MySmallStoreFinancialCenterActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    /** The text the page at this position of the pager shows. */
    private static String page(MySmallStoreFinancialCenterActivity a, int position) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f == null || f.getView() == null ? "" : String.join("\n", Seller.texts(f.getView()));
    }
}
