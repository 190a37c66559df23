package com.ixnotia.mobile.selling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.widget.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test support: logs in through the app's LoginManager and reads what a screen shows. */
final class Seller {
    private Seller() {
    }

    /** Logs in with the app's own password login against the shop stand-in; drops the main screen it then starts. */
    static void login(String phone, String password) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginManager(host, new AQuery(host), new LoadingDialog(host), null).loginByPassword(phone, password);
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen the login starts is not under test here
        }
    }

    /** Runs the main looper, letting its clock go on (for layout frames and delayed posts), until the condition holds. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** The first view under root showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All shown texts under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row view (an item of a list) that holds the given view. */
    static View rowOf(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
