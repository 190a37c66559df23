package com.ixnotia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.ixnotia.imkit.ui.LoginActivity;
import com.ixnotia.imkit.ui.MainActivity;
import com.ixnotia.imlib.ClientFactory;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.utils.JsonPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The IM screens on their own: imkit LoginActivity signs in over OKWP and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneLoginTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/im/shop.json");
    private ImRig rig;

    @After
    public void tearDown() throws Exception {
        if (rig != null) {
            rig.stop();
        }
        ClientFactory.currentType = ClientFactory.ClientType.OKWP;
    }

    @Test
    public void signInOpensTheMainTabs() throws Exception {
        rig = ImRig.okwp();
        LoginActivity login = fill("1001", ImRig.PASSWORD);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent[] next = new Intent[1];
        ImRig.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // the id is kept for the form, the password in no preference
        assertEquals("1001", JsonPreferences.getObject(login, LoginActivity.USER_ID_KEY, String.class));
        assertNull(JsonPreferences.getObject(login, LoginActivity.PASSWORD_KEY, String.class));
        // the service's login task may still restart the link and sign in again (its second step)
        ImRig.waitFor(() -> rig.service.getCurrentUser() != null && "1001".equals(rig.service.getCurrentUser().getUserId()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(MainActivity.SESSION_LIST_TAG, tabs.getCurrentTabTag());
        // signed in, 消息 and 通讯录 show no status line (消息服务器未连接 sits in the panel hidden on sign-in)
        for (String tag : new String[] {MainActivity.SESSION_LIST_TAG, MainActivity.CONTACT_LIST_TAG}) {
            tabs.setCurrentTabByTag(tag);
            ImRig.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag).getView().isShown()
                    && !main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.tv_progress_text).isShown());
        }
    }

    @Test
    public void shortPasswordGetsTheFormsMessage() throws Exception {
        rig = ImRig.okwp();
        LoginActivity login = fill("1001", "12");
        login.findViewById(R.id.sign_in_button).performClick();
        ImRig.idle();
        assertEquals(login.getString(R.string.error_invalid_password),
                String.valueOf(((EditText) login.findViewById(R.id.password)).getError()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A wrong password: the service's error brings the form back, and no screen opens. */
    @Test
    public void wrongPasswordBringsTheFormBack() throws Exception {
        rig = ImRig.okwp();
        LoginActivity login = fill("1001", "wrong-password");
        login.findViewById(R.id.sign_in_button).performClick();
        // the click shows the progress at once; the looper's next run may already bring the error and the form back
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_status).getVisibility());
        ImRig.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return login.findViewById(R.id.login_status).getVisibility() == View.GONE
                    && login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE;
        });
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * XMPP picked on the screen: refused logins in a row end no thread (the disconnect a refusal posts may close
     * the link under the login task's second step), then the right password on the same screen signs in.
     */
    @Test
    public void xmppRightPasswordAfterRefusalsSignsIn() throws Exception {
        assumeTrue("prosody not started (IM_XMPP_PORT unset)", ImRig.xmppPort() > 0);
        rig = ImRig.xmpp(ImRig.xmppPort());
        LoginActivity login = fill("1002", ImRig.PASSWORD);
        login.findViewById(R.id.rbXMPP).performClick();
        ((EditText) login.findViewById(R.id.port)).setText(String.valueOf(ImRig.xmppPort()));
        List<Throwable> deaths = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> deaths.add(e));
        try {
            for (int i = 0; i < 20; i++) {
                login.findViewById(R.id.sign_in_button).performClick();
                ImRig.waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    return login.findViewById(R.id.login_status).getVisibility() == View.GONE
                            && login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE;
                });
                rig.settle();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", deaths.toString());
        long retyped = System.currentTimeMillis();
        ((EditText) login.findViewById(R.id.password)).setText(ImRig.XMPP_PASSWORD);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent[] next = new Intent[1];
        ImRig.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // at once, not after Smack's 30 s reply timeout on a link restarted under the login
        assertTrue(System.currentTimeMillis() - retyped < 20000);
        rig.settle();
        assertEquals(true, rig.service.isConnected());
        assertEquals("1002", rig.service.getCurrentUser().getUserId());
    }

    private LoginActivity fill(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.host)).setText(rig.server == null ? "localhost" : "127.0.0.1");
        ((EditText) login.findViewById(R.id.port)).setText(String.valueOf(rig.server == null ? 0 : rig.server.getPort()));
        ((EditText) login.findViewById(R.id.userId)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }
}
