package com.ixnotia.mobile.roles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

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

/** What the roles tests share: the login the app does (wid, DES pwd) and what it sets after it; the next started screen. */
final class Roles {
    static final String DATA = "src/test/resources/roles/data.json";

    private Roles() {
    }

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

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the screen the app starts after a server answer. */
    static Intent awaitNext() throws Exception {
        final Intent[] next = new Intent[1];
        ShopServer.waitFor(() -> (next[0] = next()) != null);
        return next[0];
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
