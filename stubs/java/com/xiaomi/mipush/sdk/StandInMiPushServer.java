// Stand-in for the Xiaomi push server side (no network here): a run or a test calls push() to
// send a message to this device, as the Xiaomi push server would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

public final class StandInMiPushServer {

    private StandInMiPushServer() {
    }

    /**
     * Broadcasts the message to the app's PushMessageReceiver. Returns false, and delivers
     * nothing, before registerPush() or while push is paused (an empty accept window).
     */
    public static boolean push(Context context, String messageId, Map<String, String> extra) {
        SharedPreferences p = MiPushClient.prefs(context);
        if (!MiPushClient.isRegistered(context)
                || p.getString("accept_start", "00:00").equals(p.getString("accept_end", "23:59"))) {
            return false;
        }
        MiPushMessage message = new MiPushMessage();
        message.setMessageId(messageId);
        message.setExtra(extra);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_TYPE, PushMessageReceiver.TYPE_MESSAGE);
        intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }
}
