// Stand-in for the Huawei push server side (no network here): a run or a test calls push() to
// send a pass-through message to this device, as the Huawei push server would.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class StandInHuaweiPushServer {

    private StandInHuaweiPushServer() {
    }

    /**
     * Broadcasts the message to the app's PushEventReceiver. Returns false, and delivers nothing,
     * before requestToken() or while normal messages are turned off.
     */
    public static boolean push(Context context, byte[] message) {
        SharedPreferences p = PushManager.prefs(context);
        if (p.getString("token", null) == null || !p.getBoolean("normal_msg", true)) {
            return false;
        }
        Intent intent = new Intent(PushEventReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("msg_data", message);
        context.sendBroadcast(intent);
        return true;
    }
}
