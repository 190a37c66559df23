/*
 * Checks the legacy home, ui.MainActivity, with DeviceTabHost shadows applied to the whole class.
 * After a login the activity is laid out and its tab labels are read. Then the most recent dialog
 * must be a showing SheetDialog that carries AppConfig.VERSION_NAME, and its 确定 button must close
 * it. Finally a click on the 发布 tab must start ProductPublishActivity.
 */
package com.ixnotia.mobile.legacy;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.ixnotia.mobile.AppConfig;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.DeviceTabHost;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MainActivity;
import com.ixnotia.mobile.ui.productmanage.ProductPublishActivity;
import com.ixnotia.mobile.util.SheetDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The legacy home (ui.MainActivity): it opens with its tabs, shows the version sheet, and its publish tab opens the publish screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
public class LegacyMainTest {
    // Serves the legacy data file.
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/legacy/data.json");

    @Test
    public void legacyHomeOpensAndShowsTheVersionSheet() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // Nothing after setup opens a dialog, so the version sheet checked below must appear
        // during this startup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Laying out gives the views their sizes before their texts are collected from the decor
        // view.
        ShopViews.layout(main);
        String tabs = ShopViews.texts(main.getWindow().getDecorView());
        assertTrue(tabs, tabs.contains("首页") && tabs.contains("限时抢购") && tabs.contains("分享") && tabs.contains("发布"));

        // getLatestDialog returns the most recently created dialog, so any other dialog opened
        // after the sheet would make this check fail.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof SheetDialog && sheet.isShowing());
        String shown = ShopViews.texts(sheet.getWindow().getDecorView());
        assertTrue(shown, shown.contains(AppConfig.VERSION_NAME));
        // Tapping 确定 must dismiss the sheet.
        ShopViews.withText(sheet.getWindow().getDecorView(), "确定").performClick();
        assertTrue(!sheet.isShowing());

        // the publish tab opens the publish screen instead of a tab
        ((View) ShopViews.withText(main.getWindow().getDecorView(), "发布").getParent()).performClick();
        // The click goes to the 发布 label's parent, the tab's own view, rather than to the label;
        // the test then waits for ProductPublishActivity to be started.
        ShopServer.awaitStart(ProductPublishActivity.class);
    }
}
