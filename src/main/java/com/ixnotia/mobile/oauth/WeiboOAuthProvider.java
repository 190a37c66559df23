/*
 * Signs in with Weibo through the Weibo SDK's SsoHandler and stores the result as an OAuthToken
 * under "weibo_token". startLogin shows the loading dialog and calls authorize with this object as
 * the WeiboAuthListener. onComplete, onWeiboException and onCancel then dismiss the dialog and
 * report to the LoginCallback. No HTTP request is made here: refreshToken only reuses a valid
 * stored token or starts a new authorization.
 */
package com.ixnotia.mobile.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboOAuthProvider implements OAuthSession, WeiboAuthListener {

    private static final String TOKEN_KEY = "weibo_token";

    private Activity activity;

    private AQuery aQuery;

    private AuthInfo authInfo;
    private SsoHandler ssoHandler;

    private LoadingDialog loadingDialog;

    private LoginCallback listener;
    private OAuthToken token;
    /**
     * Holds the SDK token parsed in onComplete; its fields are copied into token, which is the
     * only copy that is saved.
     */
    private Oauth2AccessToken weiboToken;

    public WeiboOAuthProvider(Activity activity, AQuery aQuery,
                              LoadingDialog loadingDialog, LoginCallback listener) {
        this.activity = activity;
        this.aQuery = aQuery;
        this.loadingDialog = loadingDialog;
        this.listener = listener;

        this.token = JsonPreferences.getObject(activity, TOKEN_KEY, OAuthToken.class);

        authInfo = new AuthInfo(activity, "", "", "");
        ssoHandler = new SsoHandler(activity, authInfo);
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
        // A valid stored token is returned at once; otherwise a full authorization is started,
        // since no refresh request is sent.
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

    @Override
    public void startLogin() {
        loadingDialog.setMessage("正在跳转到微博登录...");
        loadingDialog.show();
        ssoHandler.authorize(this);
    }

    @Override
    public void handleRedirect(Intent intent) {

    }

    @Override
    public void onComplete(Bundle bundle) {
        loadingDialog.dismiss();
        // The SDK parses the bundle, and only a token whose session it judges valid is copied and
        // saved.
        weiboToken = Oauth2AccessToken.parseAccessToken(bundle);
        if (weiboToken.isSessionValid()) {
            if (token == null) {
                token = new OAuthToken();
            }
            token.setAccessToken(weiboToken.getToken());
            token.setRefreshToken(weiboToken.getRefreshToken());
            // The SDK expiry is stored unchanged, without the now-plus-seconds conversion done by
            // the other providers.
            token.setExpiresTime(weiboToken.getExpiresTime());
            // The Weibo uid is stored as the union id, and no open id is set for this provider.
            token.setUnionId(weiboToken.getUid());
            JsonPreferences.putObject(activity, TOKEN_KEY, token);
            listener.onSuccess(this, token);
        } else {
            // An invalid SDK token is reported as a failure; unlike the other callbacks here, this
            // branch and the success branch call the listener without a null check.
            String code = bundle.getString("code");
            String message = "授权失败";
            listener.onFailure(this, "");
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        loadingDialog.dismiss();
        if (listener != null) {
            listener.onFailure(this, e.getMessage());
        }
    }

    @Override
    public void onCancel() {
        loadingDialog.dismiss();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

}
