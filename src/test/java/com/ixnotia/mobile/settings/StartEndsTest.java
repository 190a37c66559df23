package com.ixnotia.mobile.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TabHost;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.SplashActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.JsonPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and login loose ends: a saved third-party login closes the splash; the main page's tab strip. */
@RunWith(RobolectricTestRunner.class)
public class StartEndsTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/settings/data.json");

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedQqLoginClosesTheSplash() throws Exception {
        OAuthToken token = new OAuthToken();
        token.setOpenId("qq-open-10009");
        token.setUnionId("qq-open-10009");
        token.setAccessToken("qq-access");
        token.setExpiresTime(7776000);
        JsonPreferences.putObject(app, "version", 604);
        JsonPreferences.putObject(app, "new_login_type", 1);
        JsonPreferences.putObject(app, "open_id", "qq-open-10009");
        JsonPreferences.putObject(app, "qq_token", token);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != null && splash.isFinishing());
        assertEquals(10009, AppContext.getInstance().getLoginUser().getUserId());
    }

    /** Collects the tab labels under the view, in order. */
    private static void labels(View v, StringBuilder seen) {
        if (v.getId() == R.id.tv_tab) {
            seen.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                labels(((ViewGroup) v).getChildAt(i), seen);
            }
        }
    }

    @Test
    public void mainPageBuildsItsFiveTabIndicators() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        StringBuilder seen = new StringBuilder();
        labels(host, seen);
        assertEquals("首页 逛逛 关注 微圈 我的 ", seen.toString());
        // Robolectric's TabHost shadow keeps the tabs itself and puts each indicator straight into
        // the TabHost, not into its TabWidget: that is why the strip is empty under Robolectric.
    }
}
