// Stand-in for the GeTui push server side (no network here): a run or a test calls push() to
// send a pass-through message to this device, as the GeTui server would.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public final class StandInGeTuiServer {

    private StandInGeTuiServer() {
    }

    /**
     * Delivers the message as the SDK's broadcast (action 10001, taskid, messageid, payload).
     * Returns false, and delivers nothing, while push is off or before initialize().
     */
    public static boolean push(Context context, String taskId, String messageId, byte[] payload) {
        if (!PushManager.getInstance().isPushTurnedOn(context)) {
            return false;
        }
        Intent intent = PushManager.newBroadcast(context);
        intent.putExtra("action", 10001);
        intent.putExtra("taskid", taskId);
        intent.putExtra("messageid", messageId);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
        return true;
    }
}
