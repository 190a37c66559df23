package com.ixnotia.imkit.adapter;

import android.graphics.Bitmap;

import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;

/** 消息监听器 */
public interface MessageEventListener {

    /**
     * 消息被添加
     * 
     * @param message 被添加消息
     */
    void onMessageAdded(Message message);

    /**
     * 消息预览图片可用通知
     * 
     * @param imageMessage 消息
     * @param bitmap 预览图
     */
    void onThumbnailReady(Message imageMessage, Bitmap bitmap);

    /**
     * 消息路径可用通知
     * 
     * @param message 消息
     * @param uri 路径
     */
    void onPathReady(Message message, String uri);

    /**
     * 用户资料更新
     * 
     * @param user 新的用户资料
     */
    void onUserUpdated(UserInfo user);

    /**
     * 消息被重发通知
     * 
     * @param message 消息
     */
    void onMessageResent(Message message);

    /**
     * 消息被删除通知
     * 
     * @param message 消息
     */
    void onMessageRemoved(Message message);

    /**
     * 数据被清空
     */
    void clearAll();

}
