/*
 * Turns the new-chat-message broadcast into a MessageCenterModel of the chat-message type, filled
 * from string extras, and passes it to PushHelper.showMessage for display.
 */
package com.ixnotia.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnotia.mobile.model.MessageCenterModel;
import com.ixnotia.mobile.utils.PushHelper;

public class IxnotiaImReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if(intent.getAction().equals("com.ixnotia.mobile.action.messageCenter.newChatMessage")){
            MessageCenterModel aMessageCenterModel=new MessageCenterModel();
            aMessageCenterModel.type=PushHelper.TYPE_MESSAGE;//聊天消息类型号
            // A missing extra leaves the matching model field null.
            aMessageCenterModel.senderId=intent.getStringExtra("senderId");
            aMessageCenterModel.senderName=intent.getStringExtra("senderName");
            aMessageCenterModel.title=intent.getStringExtra("title");
            aMessageCenterModel.content=intent.getStringExtra("content");
            aMessageCenterModel.senderTime=intent.getStringExtra("senderTime");
            PushHelper.showMessage(context, aMessageCenterModel,null,null);
        }
    }
}
