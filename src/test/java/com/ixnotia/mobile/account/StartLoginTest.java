/*
 * Robolectric tests of the app's start and of password sign-in, run against a ShopServer rule
 * built from an account data file. Each test builds activities with setup(), drives their views,
 * and waits on asynchronous work with ShopServer.waitFor. It then checks the intents the
 * application started, the fragments MainActivity holds, the toasts shown, preferences, and the
 * user AppContext reports as signed in. The private helpers read Robolectric's queue of started
 * activities and search views and fragments, so several tests share them.
 */
package com.ixnotia.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.GuideActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.SplashActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.mainpage.fragment.GuestMineFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.MineFragment;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.JsonPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The program's start (guide, guest, saved credentials) and sign-in with account and password. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    /**
     * A JUnit rule, so a new server is built from the data file around each test.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/account/data.json");

    /**
     * The Robolectric application whose shadow records the activities started and the broadcasts
     * sent during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops one intent from the shadow's started-activity queue, so each call consumes it; null
     * once the queue is empty.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Drains the queue until an intent names the given class, and the intents skipped are gone for
     * later calls. For a queue [Guide, Main], asking for Main drops Guide. Intents without a
     * component never match, and null comes back when the queue runs out.
     */
    private Intent nextOf(Class<?> type) {
        Intent it;
        while ((it = next()) != null) {
            if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
                return it;
            }
        }
        return null;
    }

    /**
     * Looks only at fragments currently in the support fragment manager; isInstance means a
     * subclass of the type also counts.
     */
    private static boolean hasFragment(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search returning the first Toolbar in child order, or null. A view that is not a
     * ViewGroup fails the loop test at once and falls through to null.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void guestLogsInFromMineTabAndMainHoldsEachFragmentOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // Index 4 is the mine tab, as the assertion on TAB_MINE_TAG after sign-in confirms.
        tabs.setCurrentTab(4);
        ShopServer.waitFor(() -> main.findViewById(R.id.user_info) != null);
        main.findViewById(R.id.user_info).performClick();
        // awaitStart hands over the intent the user_info click started, so the LoginActivity is
        // built from it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ShopServer.awaitStart(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in only finishes the login screen after it succeeds, so this wait marks the end of
        // the server round trip.
        ShopServer.waitFor(login::isFinishing);

        ShopServer.waitFor(() -> hasFragment(main, MineFragment.class));
        assertEquals(MainActivity.TAB_MINE_TAG, tabs.getCurrentTabTag());
        Set<Class<?>> held = new HashSet<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // HashSet.add returns false for a second fragment of a class already seen, which fails
            // with that class's name.
            assertTrue("twice: " + f.getClass().getSimpleName(), held.add(f.getClass()));
        }
        assertTrue(!hasFragment(main, GuestMineFragment.class));
        // Rebuilds the options menu, so the count below reflects the menu as of the signed-in
        // state.
        main.invalidateOptionsMenu();
        ShopServer.waitFor(() -> true);
        Toolbar bar = toolbar(main.getWindow().getDecorView());
        int messages = 0;
        for (int i = 0; i < bar.getMenu().size(); i++) {
            // String.valueOf turns a null title into "null", which never matches. A second item
            // with this title makes the count 2 and fails the check.
            messages += "消息".equals(String.valueOf(bar.getMenu().getItem(i).getTitle())) ? 1 : 0;
        }
        assertEquals(1, messages);
    }

    @Test
    public void firstRunShowsGuideThenMainPageAsGuest() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first run the splash screen starts the guide; nextOf skips any other start queued
        // before it.
        Intent guide = nextOf(GuideActivity.class);
        assertNotNull(guide);

        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // the guide page's picture has a size of its own, so the page is not blank
        assertTrue(((ImageView) guideScreen.findViewById(R.id.imageview_item_login3)).getDrawable().getIntrinsicHeight() > 0);
        guideScreen.findViewById(R.id.go_home_btn).performClick();
        assertTrue(guideScreen.isFinishing());
        // Returns the guide's result code to the splash screen, with no data intent, as if the
        // guide activity had closed.
        shadowOf(splash).receiveResult(guide, shadowOf(guideScreen).getResultCode(), null);
        ShopServer.waitFor(() -> splash.isFinishing());

        // Any start queued before MainActivity is discarded here.
        Intent mainIntent = nextOf(MainActivity.class);
        assertNotNull(mainIntent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(4);
        assertEquals(MainActivity.TAB_MINE_TAG, tabs.getCurrentTabTag());
        assertTrue(hasFragment(main, GuestMineFragment.class));
        // A guest who picks the circle tab stays where he was and is sent to sign in.
        next();
        tabs.setCurrentTab(3);
        assertEquals(MainActivity.TAB_MINE_TAG, tabs.getCurrentTabTag());
        // A null from next() would throw here, which also fails the test when no sign-in screen
        // was started.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertNull(AppContext.getInstance().getLoginUser());
        assertTrue(!hasFragment(main, MineFragment.class));
    }

    @Test
    public void savedCredentialsLogInAgainAtStart() throws Exception {
        // Saved before the splash screen starts, so it finds them on launch. The password is
        // stored DES-encrypted with ApiKeys.loginSecret.
        JsonPreferences.putObject(app, "version", 604);
        JsonPreferences.putObject(app, "login_name", "13800000001");
        JsonPreferences.putObject(app, "password", EncryptUtil.encryptDes("123456", ApiKeys.loginSecret));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The user is set asynchronously after the splash screen's automatic sign-in, so the test
        // polls for it.
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != null);

        assertEquals(10001, (int) AppContext.getInstance().getLoginUser().getUserId());
        Intent mainIntent = nextOf(MainActivity.class);
        assertNotNull(mainIntent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // With a user already signed in, MainActivity builds the signed-in mine fragment from the
        // start.
        assertTrue(hasFragment(main, MineFragment.class));
    }

    @Test
    public void savedQqLoginLogsInAgainAtStart() throws Exception {
        // A saved QQ token and open id with login type 1 take the place of a saved password.
        OAuthToken token = new OAuthToken();
        token.setOpenId("qq-open-10009");
        token.setUnionId("qq-open-10009");
        token.setAccessToken("qq-access");
        token.setExpiresTime(7776000);
        JsonPreferences.putObject(app, "version", 604);
        JsonPreferences.putObject(app, "new_login_type", 1);
        JsonPreferences.putObject(app, "open_id", "qq-open-10009");
        JsonPreferences.putObject(app, "qq_token", token);

        Robolectric.buildActivity(SplashActivity.class).setup();
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != null);
        assertEquals(10009, AppContext.getInstance().getLoginUser().getUserId());
        assertNotNull(nextOf(MainActivity.class));
    }

    @Test
    public void passwordLoginReachesListeners() throws Exception {
        // MainActivity is built first so that it already exists when the login is announced and
        // can react to it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();

        // The login screen finishing marks a successful sign-in.
        ShopServer.waitFor(() -> login.isFinishing());
        assertEquals(10002, (int) AppContext.getInstance().getLoginUser().getUserId());
        assertNotNull(AppContext.getInstance().getTicket());
        boolean imLogin = false;
        // Each LOGIN broadcast overwrites the flag, so only the last one counts. If a LOGIN for
        // 10002 is followed by one for another user, the flag ends up false.
        for (Intent it : shadowOf(app).getBroadcastIntents()) {
            if ("com.ixnotia.mobile.action.LOGIN".equals(it.getAction())) {
                imLogin = "10002".equals(it.getStringExtra("user_id"));
            }
        }
        assertTrue(imLogin);
        // The main page listens for the login and rebuilds its tabs for the user.
        assertTrue(hasFragment(main, MineFragment.class));
        // A successful sign-in stores the account name in preferences.
        assertEquals("13800000002", JsonPreferences.getObject(app, "login_name", String.class));
    }

    @Test
    public void typedPasswordIsDrawnHidden() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = (EditText) login.findViewById(R.id.et_password);
        password.setText("654321");
        // setText leaves the transformation unchanged, so this checks the field's own setting.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void passwordLoginRejectsEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the account check runs first.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.username_not_null), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
        // With an account but no password, the password message shows next.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.password_not_null), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_password)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        // The two validation toasts already count, so a third one signals the server's rejection
        // of the wrong password.
        ShopServer.waitFor(() -> ShadowToast.shownToastCount() > 2);
        assertNull(AppContext.getInstance().getLoginUser());
        // A rejected sign-in leaves the login screen open.
        assertTrue(!login.isFinishing());
    }

    /** A supplier logging in from the guest's mine tab sees no error, and the mine tab shows his menus on its first open. */
    @Test
    public void loginShowsTheUsersMenusOnTheMineTabWithoutAnError() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        ShopServer.waitFor(() -> main.findViewById(R.id.user_info) != null);
        main.findViewById(R.id.user_info).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ShopServer.awaitStart(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000004");
        ((EditText) login.findViewById(R.id.et_password)).setText("444444");
        login.findViewById(R.id.btn_login).performClick();

        // The pm view becoming visible marks the mine tab as rebuilt for the signed-in user.
        ShopServer.waitFor(() -> main.findViewById(R.id.pm).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rl_apply_supplier).getVisibility());
        // Zero toasts over the whole test; the failure message carries the latest toast's text to
        // show what went wrong.
        assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }
}
