/*
 * Runs QQ's browser-based implicit OAuth flow inside an OAuthDialog, then looks up the open id and
 * profile over HTTP and stores the token in JsonPreferences. startLogin creates a random state and
 * opens the authorize URL with response_type=token. The redirect comes back through
 * handleRedirect, which checks the state, pulls access_token and expires_in out of the URL and
 * passes them to onTokenReceived. From there the chain is fetchOpenId, then fetchUserInfo; each
 * step saves the token and ends in a success or failure on the LoginCallback. refreshToken reuses
 * a valid token, tries a refresh-token grant when a stale one is stored, and otherwise starts a
 * new login.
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

public class QqWebOAuthProvider implements OAuthSession, OAuthDialog.OAuthListener {

    public static final String APP_ID = "";
    private static final String CLIENT_ID = "";
    private static final String CLIENT_SECRET = "";
    private static final String AUTHORIZE_URL = "https://graph.qq.com/oauth2.0/authorize";
    private static final String TOKEN_URL = "https://graph.z.qq.com/moc2/token";
    private static final String ME_URL = "https://graph.qq.com/oauth2.0/me";
    private static final String USER_INFO_URL = "https://graph.qq.com/user/get_user_info";
    private static final String TOKEN_KEY = "";

    private Activity activity;

    private AQuery aQuery;

    private LoadingDialog loadingDialog;

    private OAuthToken token;

    private OAuthDialog authDialog;

    private LoginCallback listener;

    /**
     * Holds the state sent with the latest authorize URL. handleRedirect clears it on first use,
     * so a second redirect with the same state fails the check.
     */
    private String loginState;

    public QqWebOAuthProvider(Activity activity, AQuery aQuery,
                              LoadingDialog loadingDialog, LoginCallback callback) {
        this.activity = activity;
        this.aQuery = aQuery;
        this.loadingDialog = loadingDialog;
        this.listener = callback;
        this.token = JsonPreferences.getObject(activity, TOKEN_KEY, OAuthToken.class);
    }

    /**
     * Asks the me endpoint which open id the access token belongs to. The reply is accepted only
     * when its client_id equals CLIENT_ID, and a token issued to a different client ends in
     * onFailure. The method writes into the token field, so onTokenReceived must have created it
     * first.
     */
    private void fetchOpenId(final String accessToken) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", accessToken);
        aQuery.ajax(ME_URL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                JSONObject jsonObject = JSON.parseObject(object);
                // When no listener is set, the reply is ignored and the open id is neither stored
                // nor followed by the profile request.
                if (jsonObject != null && listener != null) {
                    if (CLIENT_ID.equals(jsonObject.getString("client_id"))) {
                        token.setOpenId(jsonObject.getString("openid"));
                        JsonPreferences.putObject(activity, TOKEN_KEY, token);
                        fetchUserInfo(accessToken, jsonObject.getString("openid"));
                    } else {
                        listener.onFailure(QqWebOAuthProvider.this, status.getError());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(QqWebOAuthProvider.this, status.getError());
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                // super.failure runs first so that AQuery's own failure handling still happens
                // before the message is passed to the listener.
                super.failure(code, message);
                if (listener != null) {
                    listener.onFailure(QqWebOAuthProvider.this, message);
                }
            }
        });
    }

    /**
     * Last step of the login chain. It sends APP_ID as oauth_consumer_key together with the open
     * id, then copies nickname and figureurl_qq_2 into the token, saves it and reports success.
     */
    private void fetchUserInfo(final String accessToken, String openId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", accessToken);
        params.put("oauth_consumer_key", APP_ID);
        params.put("openid", openId);
        aQuery.ajax(USER_INFO_URL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                JSONObject jsonObject = JSON.parseObject(object);
                // As in fetchOpenId, the profile is copied and saved only when a listener is
                // present.
                if (jsonObject != null && listener != null) {
                    token.setNickName(jsonObject.getString("nickname"));
                    token.setAvatarUrl(jsonObject.getString("figureurl_qq_2"));
                    JsonPreferences.putObject(activity, TOKEN_KEY, token);
                    listener.onSuccess(QqWebOAuthProvider.this, token);
                } else {
                    if (listener != null) {
                        listener.onFailure(QqWebOAuthProvider.this, status.getError());
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                if (listener != null) {
                    listener.onFailure(QqWebOAuthProvider.this, message);
                }
            }
        });
    }

    /**
     * Called by the dialog or by handleRedirect, with expiresTime in seconds. It creates the token
     * if needed and then starts the open id lookup; the token is only saved once that lookup
     * succeeds.
     */
    @Override
    public void onTokenReceived(String accessToken, Long expiresTime) {
        loadingDialog.hide();
        if (token == null) {
            token = new OAuthToken();
        }
        token.setAccessToken(accessToken);
        // A positive lifetime becomes an absolute millisecond time (7776000 gives now plus
        // 7,776,000,000 ms); zero or a negative value is stored as 0.
        token.setExpiresTime(expiresTime > 0 ? System.currentTimeMillis() + expiresTime * 1000 : 0);
        fetchOpenId(accessToken);
    }

    @Override
    public void onCancel() {
        loadingDialog.hide();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public void onRedirect(String url) {
        loadingDialog.hide();
        if (listener != null) {
            listener.onFailure(this, url);
        }
    }

    @Override
    public void handleRedirect(Intent intent) {
        // The intent must carry a data URI; only URLs that match the redirect prefix are handled,
        // and the open dialog is dismissed first.
        String url = intent.getData().toString();
        if (url.startsWith("")) {
            if (authDialog != null) {
                authDialog.dismiss();
            }
            Uri uri = Uri.parse(url);
            String error = uri.getQueryParameter("error");
            // An error parameter takes precedence over any token in the URL: access_denied is
            // reported as a cancel and any other code as a failure carrying that code.
            if (error != null) {
                if (error.equals("access_denied")) {
                    listener.onCancel(this);
                } else {
                    listener.onFailure(this, error);
                }
            } else if (url.contains("access_token=")) {
                String state = getUrlParameter(url, "state");
                String expectedState = loginState;
                loginState = null;
                // If no login is pending (state already used or never set) or the returned state
                // differs, the redirect is rejected before the token is read.
                if (expectedState == null || !expectedState.equals(state)) {
                    if (listener != null) {
                        listener.onFailure(this, "授权失败");
                    }
                    return;
                }
                // Takes everything after the first access_token=, strips the key and cuts at the
                // next &; "#access_token=ABC&expires_in=7776000&state=s" yields "ABC" and, by the
                // same steps below, "7776000".
                String accessToken = url.substring(url.indexOf("access_token="), url.length()).
                        replaceAll("access_token=", "");
                if (accessToken.indexOf("&") != -1) {
                    accessToken = accessToken.substring(0, accessToken.indexOf("&"));
                }
                String expiresTime = url.substring(url.indexOf("expires_in="), url.length()).
                        replaceAll("expires_in=", "");
                if (expiresTime.indexOf("&") != -1) {
                    expiresTime = expiresTime.substring(0, expiresTime.indexOf("&"));
                }
                // expires_in must be present and numeric, or the substring or Long.valueOf call
                // throws.
                onTokenReceived(accessToken, Long.valueOf(expiresTime));
            }
        }
    }

    @Override
    public void startLogin() {
        if (authDialog != null) {
            authDialog = null;
        }
        // 130 random bits printed in base 32 give a state of up to 26 characters (130 / 5), which
        // handleRedirect compares against the returned state.
        loginState = new BigInteger(130, new SecureRandom()).toString(32);
        String url = AUTHORIZE_URL + "?response_type=token&client_id="
                + "YOUR_QQ_APP_ID" + "&" + "display=mobile&" + "redirect_uri="
                + URLEncoder.encode("") + "&state=" + loginState;

        // The dialog is opened on the top activity and reports back to this object through the
        // OAuthListener methods.
        authDialog = new OAuthDialog(ExitingAppManager.getInstance().getTopActivity(), url);
        authDialog.setListener(this);
        authDialog.show();
    }

    @Override
    public OAuthToken getToken() {
        return token;
    }

    @Override
    public void logout() {
        token = null;
        JsonPreferences.remove(activity, TOKEN_KEY);
    }

    @Override
    public void refreshToken() {
        if (isLoggedIn()) {
            if (listener != null) {
                listener.onSuccess(this, token);
            }
        } else if (token != null) {
            // Refresh-token grant against TOKEN_URL using the client credentials; aQuery.progress
            // shows the loading dialog while the request runs.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("client_id", CLIENT_ID);
            params.put("client_secret", CLIENT_SECRET);
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", token.getRefreshToken());
            loadingDialog.setMessage("正在获取数据...");
            aQuery.progress(loadingDialog).ajax(TOKEN_URL, params, String.class,
                    new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String object,
                                             AjaxStatus status) {
                            JSONObject jsonObject = JSON.parseObject(object);
                            // The token is checked again because logout may have cleared it while
                            // the request was running. An unparsable reply or a missing token
                            // falls back to a full login.
                            if (jsonObject != null && token != null) {
                                token.setAccessToken(jsonObject.getString("access_token"));
                                token.setExpiresTime(System.currentTimeMillis() + jsonObject.getLong("expires_in") * 1000);
                                token.setRefreshToken(jsonObject.getString("refresh_token"));
                                JsonPreferences.putObject(activity, TOKEN_KEY, token);
                                if (listener != null) {
                                    listener.onSuccess(QqWebOAuthProvider.this, token);
                                }
                            } else {
                                startLogin();
                            }
                        }
                    });
        } else {
            startLogin();
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Expiry is judged by OAuthToken.isSessionValid; no network check is made.
        return token != null && token.isSessionValid();
    }

    private static String getUrlParameter(String url, String name) {
        String prefix = name + "=";
        for (String part : url.split("[?#&]")) {
            if (part.startsWith(prefix)) {
                return part.substring(prefix.length());
            }
        }
        return null;
    }

}
