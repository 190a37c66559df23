package com.ixnotia.mobile.search;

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

/** Logs in as the app's login does, and finds what a screen shows. */
final class Searcher {
    private Searcher() {
    }

    static LoginUser login(String wid, String password) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("wid", wid);
        params.put("pwd", EncryptUtil.encryptDes(password, ApiKeys.loginSecret));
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

    /** Whether a visible TextView under root shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
