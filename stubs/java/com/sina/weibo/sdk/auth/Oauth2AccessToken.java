// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves here.
// Reads a token from the bundle the sign-in hands back (uid, access_token, expires_in in
// seconds, refresh_token), as the SDK does.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (bundle != null) {
            t.uid = bundle.getString("uid", "");
            t.token = bundle.getString("access_token", "");
            t.refreshToken = bundle.getString("refresh_token", "");
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
                t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
