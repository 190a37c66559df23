/*
 * Drives the settings screen, the mine page and the about screens under Robolectric, with a
 * ShopServer rule seeded from the settings fixture. It checks which screens they start and with
 * which extras. Started activities are read from the shadow application's queue, and next drains
 * that queue until it reaches the wanted class, so tests clear the queue before the click they
 * check. loadServerUrls logs in, builds the main page and runs the queued InitConfigIntentService
 * by hand, which the two URL tests need before UrlConfig holds server values. The update tests
 * walk two alert dialogs and end at a started install intent, once with external storage mounted
 * and once without.
 */
package com.ixnotia.mobile.settings;

import static com.ixnotia.mobile.settings.PayPasswordTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.ixnotia.mobile.AppConfig;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.service.InitConfigIntentService;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.AboutActivity;
import com.ixnotia.mobile.ui.SettingsActivity;
import com.ixnotia.mobile.ui.V2AboutUsActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.UrlConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings (switches, about, update check) and the about screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a fresh test instance for each test, so each test gets its own rule built from
     * the settings fixture.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/settings/data.json");

    /**
     * Robolectric's application; its shadow records started activities and services, which next,
     * loadServerUrls and the update tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops started activities one at a time and returns the first whose component class is type.
     * Intents popped before it are dropped for good, so a later call cannot see them. Intents
     * without a component are skipped, and the result is null once the queue is empty.
     */
    private Intent next(Class<?> type) {
        Intent it;
        while ((it = shadowOf(app).getNextStartedActivity()) != null) {
            if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
                return it;
            }
        }
        return null;
    }

    /** Logs in and runs the url-config service that the main page starts once a user is logged in. */
    private void loadServerUrls() throws Exception {
        logIn("13800000001", "123456");
        // Robolectric only records started services and does not run them, so the config service
        // queued by the logged-in main page must be found and run below.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent config = null;
        // Drains every started service and keeps the last InitConfigIntentService intent, so a
        // repeated start does no harm; any other service intent is discarded.
        for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; ) {
            if (it.getComponent().getClassName().equals(InitConfigIntentService.class.getName())) {
                config = it;
            }
        }
        assertNotNull(config);
        // Runs the service on the test thread with the same intent the main page built, so
        // UrlConfig receives the fixture's URLs.
        Robolectric.buildIntentService(InitConfigIntentService.class, config).create().handleIntent();
    }

    @Test
    public void aboutPageComesFromTheServersUrlConfig() throws Exception {
        loadServerUrls();
        // Waits until UrlConfig holds a non-empty about-us URL, so the settings row below reads
        // the server's value rather than nothing.
        ShopServer.waitFor(() -> !UrlConfig.getUrl(app, UrlConfig.ABOUT_US_URL_KEY).isEmpty());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clears the activities started during setup, so next only sees what the row click starts.
        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.tableRow8).performClick();
        // The row must open WebExActivity with the server's about page, including its weiid query
        // parameter, as the url extra.
        assertEquals("http://m.shop.example/app/about.html?weiid=10001", next(WebExActivity.class).getStringExtra("url"));
    }

    @Test
    public void theServersPostedOrdersPageOutlastsTheNextStart() throws Exception {
        loadServerUrls();
        // The orders-list URL must have switched to the fixture host; this shows the server value
        // replaced the default.
        ShopServer.waitFor(() -> UrlConfig.getUrl(app, UrlConfig.MYPROCUREMENTORDERLIST_URL_KEY).startsWith("http://m.shop.example/"));

        // Re-initialising the defaults must leave an already stored server URL in place; otherwise
        // the click below would open the default page.
        UrlConfig.initDefaultUrls(app); // the next start, as SplashActivity does
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        mine.findViewById(R.id.my_post_orders).performClick();
        // The ticket belongs to the current session, so the expected URL is built at run time and
        // not taken from the fixture.
        assertEquals("http://m.shop.example/shejiao/myorderlist?tiket=" + AppContext.getInstance().getTicket(),
                next(WebExActivity.class).getStringExtra("url"));
    }

    @Test
    public void settingsSwitchesAreKeptAndTheUpdateCheckAnswers() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox push = (CheckBox) settings.findViewById(R.id.cb_push_flag);
        CheckBox vibrate = (CheckBox) settings.findViewById(R.id.cb_vibrate_flag);
        // On a fresh install push starts checked, so one click turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        vibrate.performClick();
        // Reading the stored preference back as a Boolean proves the click was saved, not just
        // shown.
        assertEquals(false, JsonPreferences.getObject(app, "push_flag", Boolean.class));
        // A second instance reads the switches back from storage. Vibrate, clicked once, stays
        // off, and audio, never touched, stays on.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_vibrate_flag)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_audio_flag)).isChecked());

        // The server's update description has a newer versionCode: the app offers the update
        // (first asking, off wifi, whether to download), then downloads the package to the SD card and installs it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The update check row; the first dialog it brings up must be the off-wifi warning.
        settings.findViewById(R.id.tableRow5).performClick();
        // The dialogs come from background work, so each step waits for them instead of reading at
        // once.
        ShopServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(settings.getString(R.string.network_not_wifi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog shows the server's update text. It is compared with contentEquals
        // because getMessage returns a CharSequence.
        ShopServer.waitFor(() -> "修复了已知问题".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it polls, since a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        ShopServer.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The started activity must carry the APK MIME type, the type of a package install.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    /** Without mounted external storage the update is downloaded into the app's own files and installed from there. */
    @Test
    public void updateWithoutAnSdCardIsKeptInTheAppsFiles() throws Exception {
        // Storage is set unmounted before the activity is built, so the update code finds no SD
        // card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tableRow5).performClick();
        ShopServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first dialog is accepted without checking its text; the other update test already
        // checks it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopServer.waitFor(() -> "修复了已知问题".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        ShopServer.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The install intent must point at update.apk in the app's files, and the next check shows
        // the download wrote bytes there.
        assertEquals(app.getFileStreamPath("update.apk").getPath(), install[0].getData().getPath());
        assertTrue(app.getFileStreamPath("update.apk").length() > 0);
    }

    @Test
    public void aboutUsOpensAboutAndTheWebPages() throws Exception {
        V2AboutUsActivity about = Robolectric.buildActivity(V2AboutUsActivity.class).setup().get();
        // Lays out the screen so the text lookups below can find the rows.
        ShopViews.layout(about);
        // the user taps the rows by their words
        ((View) ShopViews.withText(about.getWindow().getDecorView(), "关于软件").getParent()).performClick();
        // AboutActivity is built from the intent the row started, so it reads the extras that the
        // about-us screen put there.
        AboutActivity aboutApp = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        ShopViews.layout(aboutApp);
        String shown = ShopViews.texts(aboutApp.getWindow().getDecorView());
        // The full screen text is the assertion message, so a failure shows what was actually on
        // screen.
        assertTrue(shown, shown.contains(aboutApp.getString(R.string.app_name)));
        assertTrue(shown, shown.contains("版本 " + AppConfig.VERSION_NAME));
        ((View) ShopViews.withText(about.getWindow().getDecorView(), "关于我们").getParent()).performClick();
        // The 关于我们 row opens WebActivity, not WebExActivity, with a fixed page on the fixture
        // host.
        assertEquals("http://m.shop.example/app/aboutus.html", next(WebActivity.class).getStringExtra("url"));
    }
}
