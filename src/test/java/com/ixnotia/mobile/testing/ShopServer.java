package com.ixnotia.mobile.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AbstractAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.ui.LoginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stub.shopapi.ShopApiServer;

/**
 * Starts the shop API stand-in (http 80, https 443) with a data file (path from the project folder), gives its users
 * XMPP accounts when a prosody runs (ImRig.xmppAccounts), and waits for the app's answers.
 */
public class ShopServer extends ExternalResource {
    private final String dataFile;
    public ShopApiServer server;

    public ShopServer(String dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void before() throws Throwable {
        File base = new File(System.getProperty("ixnotia.basedir", "."));
        server = new ShopApiServer(new File(base, dataFile), new File(base, "stubs/shopapi/routes.json"));
        server.start(80);
        server.startHttps(443);
        com.ixnotia.imlib.ImRig.xmppAccounts(server.records("users"));
    }

    @Override
    protected void after() {
        // Requests still queued or running would reach the next test's server (unknown ticket: login screen) or
        // the stopped one (网络不给力), and answer into the next test: they run, and post their answers, first.
        drain(System.currentTimeMillis() + 60000);
        server.stop();
    }

    /**
     * Waits until AQuery's pool (requests and image loads) has run every task it holds, and so posted their answers:
     * when tasks of ours hold all its threads at once, every task queued before them has run; an empty queue then
     * means none came in meanwhile.
     */
    private static void drain(long end) {
        try {
            Field field = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
            field.setAccessible(true);
            ThreadPoolExecutor pool;
            while ((pool = (ThreadPoolExecutor) field.get(null)) != null) {
                CountDownLatch held = new CountDownLatch(pool.getCorePoolSize());
                CountDownLatch release = new CountDownLatch(1);
                for (int i = 0; i < pool.getCorePoolSize(); i++) {
                    pool.execute(() -> {
                        held.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            // released
                        }
                    });
                }
                boolean all = held.await(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                boolean empty = pool.getQueue().isEmpty();
                release.countDown();
                if (!all || empty) {
                    return;
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // the screen has not got that far yet
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** Types the text into the screen's field. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Logs in through the app's own login screen. */
    public static void logIn(String account, String password) throws Exception {
        LoginUser before = AppContext.getInstance().getLoginUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // a user already logged in stays until this login's answer replaces him
        waitFor(() -> AppContext.getInstance().getLoginUser() != before);
    }

    /** Waits until the app starts a screen of this class, and returns its intent. */
    public static Intent awaitStart(final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent it;
            while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
                    found[0] = it;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The stand-in's user record whose field has this value. */
    public JSONObject user(String field, String value) {
        for (Object o : server.records("users")) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
