/*
 * Signs in with WeChat through the WeChat SDK. startLogin sends a SendAuth request to the
 * installed app, and the answer comes back through handleRedirect into onResp, where an ERR_OK
 * auth response yields a code. requestAccessToken exchanges that code at the sns access_token
 * endpoint, then fetchUserInfo adds the nickname and avatar, saves the token under "weichat_token"
 * and reports success. Both of those requests show the loading dialog through AQuery progress.
 * refreshToken reuses a valid token, tries a refresh_token grant when a stale one is stored, and
 * otherwise starts a new login.
 */
package com.ixnotia.mobile.oauth;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WeChatOAuthProvider implements OAuthSession, IWXAPIEventHandler {

    private static final String TOKEN_KEY = "weichat_token";

    private Activity activity;

    private AQuery aQuery;

    private IWXAPI api;

    private LoadingDialog loadingDialog;

    private LoginCallback listener;

    private OAuthToken token;

    public WeChatOAuthProvider(Activity activity, AQuery aQuery,
                               LoadingDialog dialog, LoginCallback callback) {
        this.activity = activity;
        this.aQuery = aQuery;
        loadingDialog = dialog;
        listener = callback;

        // The API object is created and registered once here; handleRedirect and startLogin both
        // depend on this instance.
        this.api = WXAPIFactory.createWXAPI(activity,
                "");
        this.api.registerApp("");
        this.token = JsonPreferences.getObject(activity, TOKEN_KEY, OAuthToken.class);
    }

    /**
     * Exchanges the auth code from onResp for tokens. The token is filled in here but not saved
     * until fetchUserInfo succeeds.
     */
    private void requestAccessToken(String code) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", "");
        params.put("secret", "");
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        loadingDialog.setMessage("正在获取数据...");
        aQuery.progress(loadingDialog).ajax("https://api.weixin.qq.com/sns/oauth2/access_token", params,
                String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        JSONObject jsonObject = JSON.parseObject(object);
                        // A reply that parses but contains errcode is treated as a failure just
                        // like an unparsable one.
                        if (jsonObject != null && !jsonObject.containsKey("errcode")) {
                            if (token == null) {
                                token = new OAuthToken();
                            }
                            token.setAccessToken(jsonObject.getString("access_token"));
                            token.setOpenId(jsonObject.getString("openid"));
                            token.setUnionId(jsonObject.getString("unionid"));
                            // expires_in in seconds becomes an absolute millisecond time, so 7200
                            // gives now plus 7,200,000 ms.
                            token.setExpiresTime(System.currentTimeMillis() + jsonObject.getLong("expires_in") * 1000);
                            token.setRefreshToken(jsonObject.getString("refresh_token"));
                            fetchUserInfo(token.getAccessToken(), token.getOpenId());
                        } else {
                            if (listener != null) {
                                listener.onFailure(WeChatOAuthProvider.this, status.getError());
                            }
                        }
                    }
                });
    }

    private void fetchUserInfo(String accessToken, String openId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        loadingDialog.setMessage("正在获取数据...");
        aQuery.progress(loadingDialog).
                ajax("https://api.weixin.qq.com/sns/userinfo", params, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        JSONObject jsonObject = JSON.parseObject(object);
                        // If the token was cleared by logout while the request was in flight, the
                        // profile is dropped and no callback fires.
                        if (jsonObject != null) {
                            if (token != null) {
                                token.setNickName(jsonObject.getString("nickname"));
                                token.setAvatarUrl(jsonObject.getString("headimgurl"));
                                JsonPreferences.putObject(activity, TOKEN_KEY, token);
                                if (listener != null) {
                                    listener.onSuccess(WeChatOAuthProvider.this, token);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(WeChatOAuthProvider.this, status.getError());
                            }
                        }
                    }
                });
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Closes the dialog left open by startLogin. Only an ERR_OK SendAuth response goes on to the
     * token exchange; any other result, including a user cancel, is reported as a failure with
     * errStr rather than as onCancel.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK &&
                baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            requestAccessToken(resp.code);
        } else {
            if (listener != null) {
                listener.onFailure(this, baseResp.errStr);
            }
        }
    }

    @Override
    public void handleRedirect(Intent intent) {
        // Must receive the intent delivered by the WeChat app; the SDK parses it and calls onReq
        // or onResp on this object.
        api.handleIntent(intent, this);
    }

    @Override
    public void startLogin() {
        // Without the WeChat app installed, only a toast is shown and the LoginCallback is never
        // called.
        if (api.isWXAppInstalled()) {
            loadingDialog.setMessage("正在跳转到微信登录...");
            loadingDialog.show();
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is a fixed value, and onResp does not compare it.
            req.state = "none";
            api.sendReq(req);
        } else {
            Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
        }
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
        } else {
            if (token != null) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("appid", "");
                params.put("secret", "");
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", token.getRefreshToken());
                loadingDialog.setMessage("正在获取数据...");
                aQuery.progress(loadingDialog).ajax("https://api.weixin.qq.com/sns/oauth2/refresh_token", params, String.class,
                        new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String object, AjaxStatus status) {
                                JSONObject jsonObject = JSON.parseObject(object);
                                // A successful refresh updates the access token, open id and
                                // expiry but keeps the stored refresh token, union id and profile;
                                // an errcode or unparsable reply falls back to a full login.
                                if (jsonObject != null && !jsonObject.containsKey("errcode")) {
                                    if (token == null) {
                                        token = new OAuthToken();
                                    }
                                    token.setAccessToken(jsonObject.getString("access_token"));
                                    token.setOpenId(jsonObject.getString("openid"));
                                    token.setExpiresTime(System.currentTimeMillis() + jsonObject.getLong("expires_in") * 1000);
                                    JsonPreferences.putObject(activity, TOKEN_KEY, token);
                                    if (listener != null) {
                                        listener.onSuccess(WeChatOAuthProvider.this, token);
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
    }

    @Override
    public boolean isLoggedIn() {
        // Expiry is judged by OAuthToken.isSessionValid; no network check is made.
        return token != null && token.isSessionValid();
    }
}
