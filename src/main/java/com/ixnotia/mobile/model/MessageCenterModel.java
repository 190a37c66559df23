/*
 * A plain record of one message with public fields and no methods; senderTime stays a String, and
 * MessageCenterItemModel parses it when comparing items.
 */
package com.ixnotia.mobile.model;

/**
 * 消息中心的一条消息（保存在本地表 push_message）；senderTime 为毫秒时间戳
 */
public class MessageCenterModel {

    public int id;
    public int type;
    public String title;
    public String content;
    public String thumb;
    public String objectUrl;
    public String objectId;
    public String extra;
    public String senderId;
    public String senderName;
    public String senderAvatar;
    public String senderTime;
}
