/*
 * Runs Baidu's token-in-redirect login. startLogin opens an OAuthDialog on the authorize page with
 * a fresh random state, and handleRedirect reads the error, token and state from the redirect.
 * onTokenReceived records the token, then fetchUserInfo fills in the user's id, name and avatar.
 * Only a token completed that way is saved in JsonPreferences, and the constructor loads it again,
 * so isLoggedIn and refreshToken can reuse it. Outcomes reach the LoginCallback through onSuccess,
 * onFailure or onCancel.
 */
package com.ixnotia.mobile.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 百度帐号授权登录：在网页中授权，授权页面跳转到 ixnotia://oauth/baidu（由 OAuthEntryActivity 接收，
 * 经 LoginManager.dispatchActivityResult(4, intent) 交给 handleRedirect），再读取百度用户信息。
 */
public class BaiduOAuthManager implements OAuthSession, OAuthDialog.OAuthListener {

    public static final String REDIRECT_URI = "ixnotia://oauth/baidu";
    private static final String CLIENT_ID = "";
    private static final String AUTHORIZE_URL = "https://openapi.baidu.com/oauth/2.0/authorize";
    private static final String USER_INFO_URL = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser";
    private static final String PORTRAIT_URL = "http://tb.himg.baidu.com/sys/portraitn/item/";
    private static final String TOKEN_KEY = "baidu_token";

    private Activity activity;

    private AQuery aQuery;

    private LoadingDialog loadingDialog;

    private LoginCallback listener;

    private OAuthToken token;

    private OAuthDialog authDialog;

    /**
     * The state of the login in progress. handleRedirect clears it on every matching redirect, so
     * each startLogin accepts at most one token.
     */
    private String loginState;

    public BaiduOAuthManager(Activity activity, AQuery aQuery,
                             LoadingDialog loadingDialog, LoginCallback callback) {
        this.activity = activity;
        this.aQuery = aQuery;
        this.loadingDialog = loadingDialog;
        this.listener = callback;
        this.token = JsonPreferences.getObject(activity, TOKEN_KEY, OAuthToken.class);
    }

    @Override
    public void startLogin() {
        // 130 random bits in base 32 give a state of up to 26 characters (130 / 5), which the
        // redirect must echo back.
        loginState = new BigInteger(130, new SecureRandom()).toString(32);
        // With response_type=token the token comes back in the redirect itself, which is why
        // getUrlParameter also splits on #.
        String url = AUTHORIZE_URL + "?response_type=token&client_id=" + CLIENT_ID
                + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI)
                + "&display=mobile&state=" + loginState;
        Activity host = ExitingAppManager.getInstance().getTopActivity();
        authDialog = new OAuthDialog(host != null ? host : activity, url);
        authDialog.setListener(this);
        authDialog.show();
    }

    @Override
    public void handleRedirect(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // Intents for any other URI return here and leave the dialog and the state untouched.
        if (data == null || !data.toString().startsWith(REDIRECT_URI)) {
            return;
        }
        if (authDialog != null) {
            authDialog.dismiss();
            authDialog = null;
        }
        String url = data.toString();
        String error = getUrlParameter(url, "error");
        String expectedState = loginState;
        // The state is cleared before any outcome is handled, so a repeated redirect finds null
        // and fails the state check.
        loginState = null;
        if (error != null) {
            // access_denied is reported as a cancel; any other error text goes to onFailure
            // unchanged.
            if ("access_denied".equals(error)) {
                onCancel();
            } else if (listener != null) {
                listener.onFailure(this, error);
            }
        } else if (getUrlParameter(url, "access_token") != null) {
            // A missing or different state fails. A redirect that has neither error nor
            // access_token reports nothing at all.
            if (expectedState == null || !expectedState.equals(getUrlParameter(url, "state"))) {
                if (listener != null) {
                    listener.onFailure(this, "授权失败");
                }
                return;
            }
            String expiresIn = getUrlParameter(url, "expires_in");
            // Without expires_in the lifetime passed on is 0, which onTokenReceived stores as an
            // expiry of 0.
            onTokenReceived(getUrlParameter(url, "access_token"),
                    expiresIn != null ? Long.valueOf(expiresIn) : 0L);
        }
    }

    /**
     * @param expiresIn 有效期（秒）
     */
    @Override
    public void onTokenReceived(String accessToken, Long expiresIn) {
        if (token == null) {
            token = new OAuthToken();
        }
        token.setAccessToken(accessToken);
        // Seconds become an absolute time in milliseconds: 2592000 s at time T gives T +
        // 2592000000, worked out in long after unboxing. A value of 0 or less stores 0.
        token.setExpiresTime(expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
        // The token is saved to preferences only after the user info reply contains a uid.
        fetchUserInfo(accessToken);
    }

    private void fetchUserInfo(String accessToken) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", accessToken);
        loadingDialog.setMessage("正在获取数据...");
        aQuery.progress(loadingDialog).ajax(USER_INFO_URL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                JSONObject jsonObject = object == null ? null : JSON.parseObject(object);
                if (jsonObject != null && jsonObject.containsKey("uid")) {
                    // uid fills both openId and unionId, and the avatar is PORTRAIT_URL followed
                    // by the portrait value.
                    token.setOpenId(jsonObject.getString("uid"));
                    token.setUnionId(jsonObject.getString("uid"));
                    token.setNickName(jsonObject.getString("uname"));
                    token.setAvatarUrl(PORTRAIT_URL + jsonObject.getString("portrait"));
                    JsonPreferences.putObject(activity, TOKEN_KEY, token);
                    if (listener != null) {
                        listener.onSuccess(BaiduOAuthManager.this, token);
                    }
                } else if (listener != null) {
                    // On failure the message is error_msg from a parsed body, or otherwise the
                    // AjaxStatus error. The token keeps its new access token but is not saved.
                    listener.onFailure(BaiduOAuthManager.this,
                            jsonObject != null ? jsonObject.getString("error_msg") : status.getError());
                }
            }
        });
    }

    @Override
    public void onRedirect(String url) {
        // Any redirect reported through this listener method counts as a failure, with the url
        // itself as the message.
        if (listener != null) {
            listener.onFailure(this, url);
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public OAuthToken getToken() {
        return token;
    }

    @Override
    public void logout() {
        // Clears both the in-memory token and the stored copy, so the next refreshToken starts a
        // new login.
        token = null;
        JsonPreferences.remove(activity, TOKEN_KEY);
    }

    @Override
    public void refreshToken() {
        // A valid token is reported as success at once without any request; otherwise the dialog
        // login runs again.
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
        return token != null && token.isSessionValid();
    }

    private static String getUrlParameter(String url, String name) {
        String prefix = name + "=";
        // Splitting on ?, # and & finds parameters in both the query and the fragment. The first
        // part that starts with name= wins and is URL-decoded, so access_token=a%2Bb gives "a+b".
        // A name with no match gives null.
        for (String part : url.split("[?#&]")) {
            if (part.startsWith(prefix)) {
                return Uri.decode(part.substring(prefix.length()));
            }
        }
        return null;
    }
}
