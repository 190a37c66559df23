/*
 * Signs a user in with QQ through the Tencent SDK and keeps the resulting OAuthToken in
 * JsonPreferences under "qq_token". The constructor restores any saved token and pushes its open
 * id and remaining lifetime back into the Tencent instance, so isLoggedIn can answer without a new
 * login. startLogin passes this object to tencent.login as the IUiListener. The SDK then calls
 * onComplete, onError or onCancel, and each of them dismisses the loading dialog before reporting
 * to the LoginCallback. onComplete either saves the token at once or first fetches the nickname
 * and avatar from the QQ user-info endpoint.
 */
package com.ixnotia.mobile.oauth;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QqOAuthProvider implements OAuthSession, IUiListener {

    private static final String TOKEN_KEY = "qq_token";

    private Activity activity;

    private AQuery aQuery;

    private Tencent tencent;

    private LoadingDialog loadingDialog;

    private LoginCallback listener;

    /**
     * Null until a saved token is restored or a login completes, and set back to null by logout;
     * onComplete fills in this same object rather than replacing it.
     */
    private OAuthToken token;

    public QqOAuthProvider(Activity activity, AQuery aQuery,
                           LoadingDialog loadingDialog, LoginCallback callback) {
        this.activity = activity;
        this.aQuery = aQuery;
        this.loadingDialog = loadingDialog;
        this.listener = callback;

        this.tencent = Tencent.createInstance("", activity.getApplicationContext());
        this.token = JsonPreferences.getObject(activity, TOKEN_KEY, OAuthToken.class);
        if (this.token != null) {
            tencent.setOpenId(this.token.getOpenId());
            // Tencent takes the remaining lifetime as a string of seconds, so the stored absolute
            // expiry is turned back into a count; an expiry 3,600,000 ms from now becomes "3600".
            tencent.setAccessToken(this.token.getAccessToken(),
                    String.valueOf((this.token.getExpiresTime() - System.currentTimeMillis()) / 1000));
        }
    }

    @Override
    public void onCancel() {
        loadingDialog.dismiss();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public void onComplete(Object response) {
        loadingDialog.dismiss();
        // The SDK response is read as JSON; the token, open id and lifetime fields below come
        // straight from it.
        JSONObject jsonObject = JSON.parseObject(response.toString());
        if (token == null) {
            token = new OAuthToken();
        }
        token.setAccessToken(jsonObject.getString("access_token"));
        token.setOpenId(jsonObject.getString("openid"));
        // expires_in is in seconds and is stored as an absolute epoch time in milliseconds, so
        // 7776000 becomes now plus 7,776,000,000 ms; the long multiply avoids int overflow.
        token.setExpiresTime(System.currentTimeMillis() + jsonObject.getLong("expires_in") * 1000);
        token.setUnionId(jsonObject.getString("openid"));
        // A reply that carries refresh_token is saved and reported at once, without a profile;
        // otherwise the user-info request runs first and success is reported only after it
        // returns.
        if (jsonObject.containsKey("refresh_token")) {
            JsonPreferences.putObject(activity, TOKEN_KEY, token);
            if (listener != null) {
                listener.onSuccess(this, token);
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("access_token", token.getAccessToken());
            params.put("openid", token.getOpenId());
            params.put("oauth_consumer_key", "");
            // The loading dialog was already dismissed above, so this request runs without it; an
            // unparsable reply is reported through onFailure with the AjaxStatus error.
            aQuery.ajax("https://graph.qq.com/user/get_user_info", params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    JSONObject jsonObject = JSON.parseObject(object);
                    if (jsonObject != null) {
                        token.setNickName(jsonObject.getString("nickname"));
                        token.setAvatarUrl(jsonObject.getString("figureurl_qq_2"));
                        JsonPreferences.putObject(activity, TOKEN_KEY, token);
                        if (listener != null) {
                            listener.onSuccess(QqOAuthProvider.this, token);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(QqOAuthProvider.this, status.getError());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onError(UiError uiError) {
        loadingDialog.dismiss();
        if (listener != null) {
            listener.onFailure(this, uiError.errorMessage);
        }
    }

    @Override
    public void handleRedirect(Intent intent) {

    }

    @Override
    public void startLogin() {
        loadingDialog.setMessage("正在跳转到QQ登录...");
        loadingDialog.show();
        // Login is started on the current top activity rather than on the activity given to the
        // constructor; "all" is the requested scope.
        tencent.login(ExitingAppManager.getInstance().getTopActivity(), "all", this);
    }

    @Override
    public OAuthToken getToken() {
        return token;
    }

    @Override
    public void logout() {
        if (tencent.isSessionValid()) {
            tencent.logout(activity);
        }
        // SDK resources are released even when no session was valid, and then both the in-memory
        // and stored token are dropped.
        tencent.releaseResource();
        token = null;
        JsonPreferences.remove(activity, TOKEN_KEY);
    }

    @Override
    public void refreshToken() {
        // Nothing is sent to the server here: a valid session returns the cached token through
        // onSuccess, and anything else starts a full login.
        if (isLoggedIn()) {
            if (listener != null) {
                listener.onSuccess(this, token);
            }
        } else {
            startLogin();
        }
    }

    @Override
    public boolean isLoggedIn() {
        // All three checks must pass, so a restored token whose SDK session has lapsed counts as
        // logged out.
        return token != null && tencent.isSessionValid() && tencent.getOpenId() != null;
    }

}
