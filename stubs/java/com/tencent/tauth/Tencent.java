// Stand-in for the QQ connect SDK (com.tencent.tauth), which no registry serves here, and for the
// QQ app behind it. No network.
//
// It keeps the session (open id, access token, expiry) the way the SDK does. login() plays a QQ
// user who confirms the sign-in: the listener gets, after login() has returned, the JSON object
// the SDK hands back (ret, openid, access_token, expires_in in seconds), so the app's own login
// code goes on (its user-info REST call included). Share calls are confirmed the same way.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {

    /** Lifetime the stand-in gives a new token, in seconds (90 days, as QQ does). */
    private static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 3600;

    private String openId;
    private String accessToken;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** @param expiresIn seconds from now, as a decimal string */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException ignored) {
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        }
        setAccessToken(UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US),
                String.valueOf(TOKEN_LIFETIME_SECONDS));
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", TOKEN_LIFETIME_SECONDS);
            response.put("msg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response);
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public void releaseResource() {
    }

    /**
     * The SDK delivers QQ's answer from the host activity's onActivityResult. The stand-in has
     * already answered through the listener, so there is never a pending result here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, IUiListener listener) {
        if (params == null || params.getString("targetUrl") == null) {
            error(listener, new UiError(-6, "传入参数有误!", null));
            return;
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response);
    }

    private static void answer(final IUiListener listener, final Object response) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static void error(final IUiListener listener, final UiError error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
