package com.ixnotia.mobile.agents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.utils.EncryptUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** What the agents tests share (channel.Chan is package-private): login as the app does, and reading a screen. */
final class Agents {
    static final String DATA = "src/test/resources/agents/data.json";

    private Agents() {
    }

    /** Logs in as LoginManager does (wid, DES pwd on ApiUrls.login) and sets the user the app keeps after login. */
    static LoginUser login(String wid) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("wid", wid);
        params.put("pwd", EncryptUtil.encryptDes("123456", ApiKeys.loginSecret));
        final String[] body = new String[1];
        new AQuery(RuntimeEnvironment.getApplication()).ajax(ApiUrls.login, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                body[0] = json;
            }
        });
        ShopServer.waitFor(() -> body[0] != null);
        LoginUser user = JSON.parseObject(body[0], CallResponse.class).getResult(LoginUser.class);
        AppContext.getInstance().setLoginUser(user);
        return user;
    }

    /** Waits until the screen shows all these texts (the app's answer arrived); on timeout says what it shows. */
    static void waitShown(final Activity a, final String... texts) throws Exception {
        try {
            ShopServer.waitFor(() -> {
                String shown = text(a);
                for (String t : texts) {
                    if (!shown.contains(t)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError("screen shows: " + text(a), e);
        }
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <V extends View> V find(View v, Class<V> type) {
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

    /** The visible TextView showing exactly this text. */
    static TextView findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the text the screen shows, visible views only. */
    static String text(Activity a) {
        StringBuilder sb = new StringBuilder();
        text(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void text(View v, StringBuilder sb) {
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
}
