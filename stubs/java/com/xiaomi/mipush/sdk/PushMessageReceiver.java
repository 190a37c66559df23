// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves here.
// The app's receiver gets broadcast action com.xiaomi.mipush.RECEIVE_MESSAGE from MiPushClient
// and StandInMiPushServer and hands each one to onReceiveMessage or onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String KEY_TYPE = "message_type";
    static final String KEY_MESSAGE = "key_message";
    static final String KEY_COMMAND = "key_command";
    static final int TYPE_MESSAGE = 1;
    static final int TYPE_COMMAND = 3;

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra(KEY_TYPE, 0)) {
            case TYPE_MESSAGE:
                onReceiveMessage(context, (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE));
                break;
            case TYPE_COMMAND:
                onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND));
                break;
            default:
                break;
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
