package com.ixnotia.mobile.links;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

/** Logs in as the app's login does (as home.HomeLogin, which is not visible here) and finds shown text. */
final class Links {
    private Links() {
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

    /** The first visible TextView under root showing exactly this text, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the list row that holds this view, as a tap on it does. */
    static void clickRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }
}
