/*
 * Picks out broadcasts by action and hands their parcelable payload to one of two hooks, which do
 * nothing here and are meant to be overridden by subclasses.
 */
package com.ixnotia.imkit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;

/**
 * 接收新消息和会话更新的广播，并分发给可重写的回调
 */
public class ImBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, and a missing extra skips the hook, so
        // overrides never receive null.
        if ("com.ixnotia.mobile.action.INCOMING_MESSAGE".equals(intent.getAction())) {
            Message message = intent.getParcelableExtra("message");
            if (message != null) {
                onMessageReceived(message);
            }
        } else if ("com.ixnotia.mobile.action.UPDATE_CONVERSATION".equals(intent.getAction())) {
            Conversation conversation = intent.getParcelableExtra("conversation");
            if (conversation != null) {
                onConversationUpdated(conversation);
            }
        }
    }

    protected void onMessageReceived(Message message) {

    }

    protected void onConversationUpdated(Conversation conversation) {

    }
}
