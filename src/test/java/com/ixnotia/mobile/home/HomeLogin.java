/*
 * Posts wid and the DES-encrypted password through AQuery, blocks until the callback has delivered
 * the body, then parses its CallResponse result as a LoginUser and stores that user on the
 * AppContext singleton before returning it.
 */
package com.ixnotia.mobile.home;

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

/** Logs in as the app's login does (wid, DES pwd on ApiUrls.login) and sets what the app sets after it. */
public final class HomeLogin {
    private HomeLogin() {
    }

    public static LoginUser login(String wid, String password) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("wid", wid);
        params.put("pwd", EncryptUtil.encryptDes(password, ApiKeys.loginSecret));
        // A one-element array, because the anonymous callback may only capture effectively final
        // locals: the callback writes the body into it while the test thread polls it.
        final String[] body = new String[1];
        new AQuery(RuntimeEnvironment.getApplication()).ajax(ApiUrls.login, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                body[0] = json;
            }
        });
        // This wait turns the asynchronous ajax call into a synchronous helper; parsing before it
        // would read a null body.
        ShopServer.waitFor(() -> body[0] != null);
        LoginUser user = JSON.parseObject(body[0], CallResponse.class).getResult(LoginUser.class);
        AppContext.getInstance().setLoginUser(user);
        return user;
    }
}
