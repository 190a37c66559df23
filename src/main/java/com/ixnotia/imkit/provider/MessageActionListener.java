package com.ixnotia.imkit.provider;

import android.net.Uri;

import com.ixnotia.imkit.adapter.ResultCallback;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;

import java.util.List;

/**
 * Actions the chat list asks of its host. The callback argument may be null: the resend click in
 * MessageAdapter calls resendMessage with null, while a finished upload passes a new SendCallback.
 */
public interface MessageActionListener {

    /**
     * 处理消息
     */
    void handleMessage(Message message, ResultCallback callback);

    /**
     * 重新发送消息
     */
    void resendMessage(Message message, ResultCallback callback);

    /**
     * 更新图片消息
     */
    void updateImageMessage(Message message, Uri uri, ResultCallback callback);

    /**
     * 点击消息
     * 
     * @param message
     */
    void onMessageClick(Message message);

    /**
     * 点击用户，查看用户信息
     * 
     * @param userId
     */
    void onUserClick(String userId);

    /**
     * 加载用户信息
     * 
     * @param userId 用户ID
     * @return 用户信息
     */
    UserInfo getUserInfo(String userId);

    /**
     * 加载当前用户信息
     * 
     * @return 当前用户信息
     */
    UserInfo getCurrentUser();

    /**
     * 发送消息
     * 
     * @param message 客户端Message
     * @param payload 服务端格式消息内容
     */
    void sendMessage(Message message, String payload, ResultCallback callback);

    /**
     * 获取全部消息
     */
    List<Message> getMessages();

}
