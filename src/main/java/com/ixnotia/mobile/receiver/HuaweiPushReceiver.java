/*
 * Keeps the latest token from the push agent in a static field that getToken exposes, and forwards
 * each raw push payload to PushHelper.HuaweiPusher.
 */
package com.ixnotia.mobile.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.ixnotia.mobile.utils.PushHelper;

public class HuaweiPushReceiver extends PushEventReceiver {
    /**
     * Static, so the token outlives the receiver object that got it; it stays empty until onToken
     * first runs.
     */
    private static String token = "";

    public static String getToken(){
        return token;
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        HuaweiPushReceiver.token = token;
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        PushHelper.HuaweiPusher.handleHuaweiMessage(context,msg);
        return true;
    }
}
