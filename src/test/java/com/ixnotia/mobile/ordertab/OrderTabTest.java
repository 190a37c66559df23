package com.ixnotia.mobile.ordertab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.callback.SchemeDispatcherActivity;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.mainpage.AgentAndLandingMainActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.mainpage.PlatformMainActivity;
import com.ixnotia.mobile.ui.mainpage.fragment.OrderFragment;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order tab of the platform and agent/landing mains, reached by okwp://.../sellorder?type= links. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/ordertab/data.json");

    @After
    public void logOut() {
        AppContext.getInstance().setLoginUser(null);
        // onCreate of a main points MainActivity.buildIntent at its class: put the plain main back
        MainActivity.activityClass = MainActivity.class;
    }

    private static void openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Setting the class explicitly sends the VIEW intent straight to the dispatcher instead of
        // leaving it to intent resolution by the link's scheme.
        view.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class);
        Robolectric.buildActivity(SchemeDispatcherActivity.class, view).setup();
    }

    private static ListView orderList(MainActivity main) {
        // Returns the list of the first OrderFragment found, or null when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    @Test
    public void sellOrderLinkShowsThatTypeInTheOrderTab() throws Exception {
        ShopServer.logIn("13900000001", "123456");
        PlatformMainActivity main = Robolectric.buildActivity(PlatformMainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());

        openLink("okwp://com.ixnotia.mobile/sellorder?type=9");
        // Both the count of 1 and the product name in row 0 must hold, so the wait ends only once
        // the list for type 9 has loaded, not on an earlier list.
        ShopServer.waitFor(() -> orderList(main).getAdapter().getCount() == 1
                && ShopViews.texts(orderList(main).getAdapter().getView(0, null, orderList(main))).contains("纯棉T恤"));
        assertEquals(2, tabs.getCurrentTab());
        assertEquals("星河平台旗舰店-订单管理", main.getTitle().toString());
        String row = ShopViews.texts(orderList(main).getAdapter().getView(0, null, orderList(main)));
        System.out.println("order tab row:\n" + row);
        assertTrue(row.contains("批发单"));

        // a tap on the order opens its detail as the seller
        ShopViews.layout(main);
        // Clearing the activities started so far, including any from the link, makes the next
        // getNextStartedActivity the one started by this row tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        orderList(main).getChildAt(0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7001", detail.getStringExtra("supplierOrderId"));
        // isSell defaults to 0 here, so reading 2 shows the extra was set rather than missing.
        assertEquals(2, detail.getIntExtra("isSell", 0));
    }

    @Test
    public void purchaseLinkOpensTheAgentsPurchaseTab() throws Exception {
        ShopServer.logIn("13900000002", "123456");
        AgentAndLandingMainActivity main = Robolectric.buildActivity(AgentAndLandingMainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());

        openLink("okwp://com.ixnotia.mobile/purchasetab");
        // The purchase link carries no type and lands on tab 1, whose tag must equal the
        // activity's channelTab constant.
        ShopServer.waitFor(() -> tabs.getCurrentTab() == 1);
        assertEquals(AgentAndLandingMainActivity.channelTab, tabs.getCurrentTabTag());
        assertEquals("赵六代理店", main.getTitle().toString());
    }
}
