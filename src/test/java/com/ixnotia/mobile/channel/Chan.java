/*
 * Static helpers shared by the channel tests. login posts the credentials to ApiUrls.login and
 * puts the returned user into AppContext, so any screen built afterwards acts as that user until
 * another login replaces it. The remaining helpers read the started-activity queue and walk view
 * trees to find lists, collect visible text, or read a field's error. Apart from the user kept by
 * AppContext, nothing is held between calls.
 */
package com.ixnotia.mobile.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.utils.EncryptUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** What the channel tests share: the logged-in state as the app sets it after login, and reading a screen. */
public final class Chan {
    /**
     * Data file the ShopServer rule loads for every channel test.
     */
    static final String DATA = "src/test/resources/channel/data.json";

    private Chan() {
    }

    /** Logs in at the stand-in as LoginManager.loginByPassword does and sets the user the app keeps after login. */
    static LoginUser login(String wid, String pwd) throws Exception {
        // The password is DES-encrypted with ApiKeys.loginSecret, then URL-encoded so the form
        // body stays valid whatever characters the ciphertext holds.
        String body = "wid=" + wid + "&pwd=" + URLEncoder.encode(EncryptUtil.encryptDes(pwd, ApiKeys.loginSecret), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.login).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // Copies the reply until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        JSONObject reply = JSON.parseObject(buf.toString("UTF-8"));
        // The user is read from the reply's "BaseModle" key, spelled as the server sends it.
        LoginUser user = reply.getObject("BaseModle", LoginUser.class);
        AppContext.getInstance().setLoginUser(user);
        return user;
    }

    public static Intent next() {
        // Each call removes one intent from the application's queue of started activities and
        // returns null when the queue is empty, so two calls see two different starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the screen the app starts after a server answer. */
    public static Intent awaitNext() throws Exception {
        final Intent[] next = new Intent[1];
        // Polls until an activity start appears and keeps the intent that ended the wait.
        ShopServer.waitFor(() -> (next[0] = next()) != null);
        return next[0];
    }

    static ListView list(Activity a) {
        return find(a.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Depth-first and typed: returns the root itself if it matches, else the first match in child
     * order, or null.
     */
    public static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the text the screen shows, visible views only. */
    public static String text(Activity a) {
        StringBuilder sb = new StringBuilder();
        text(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void text(View v, StringBuilder sb) {
        // A view that is not VISIBLE skips its whole subtree. Each TextView, including buttons and
        // edit fields, adds its text and a newline, so a row's label such as 仓库：小李 matches within
        // one view.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                text(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** An area as the area picker hands it back (code and name). */
    public static AllAddressModel area(long code, String name) {
        AllAddressModel m = new AllAddressModel();
        m.code = code;
        m.name = name;
        return m;
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // getError is null when no error is set on the field; the null is passed on unchanged.
        return e == null ? null : e.toString();
    }
}
