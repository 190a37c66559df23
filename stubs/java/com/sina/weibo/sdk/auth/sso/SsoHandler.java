// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves here, and for the
// Weibo app behind it. No network.
//
// authorize() plays a Weibo user who confirms the sign-in: after it has returned, the listener
// gets the bundle the SDK hands back (uid, access_token, refresh_token, expires_in in seconds).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {

    /** Lifetime the stand-in gives a new token, in seconds (30 days). */
    private static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE)));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values);
                }
            }
        });
    }
}
