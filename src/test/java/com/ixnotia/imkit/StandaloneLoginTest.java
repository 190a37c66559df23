package com.ixnotia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.ixnotia.imkit.ui.LoginActivity;
import com.ixnotia.imkit.ui.MainActivity;
import com.ixnotia.imlib.ImRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The IM screens on their own: imkit LoginActivity signs in over OKWP and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneLoginTest {
    private ImRig rig;

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void signInOpensTheMainTabs() throws Exception {
        rig = ImRig.okwp();
        LoginActivity login = fill("1001", ImRig.PASSWORD);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent[] next = new Intent[1];
        ImRig.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // the service's login task may still restart the link and sign in again (its second step)
        ImRig.waitFor(() -> rig.service.getCurrentUser() != null && "1001".equals(rig.service.getCurrentUser().getUserId()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(MainActivity.SESSION_LIST_TAG, tabs.getCurrentTabTag());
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

    private LoginActivity fill(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.port)).setText(String.valueOf(rig.server.getPort()));
        ((EditText) login.findViewById(R.id.userId)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }
}
