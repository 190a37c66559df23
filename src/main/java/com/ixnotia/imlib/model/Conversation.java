/*
 * Models one chat conversation: its type and target, title, unread count, pin and delete flags,
 * the latest message with its status, times and sender, a draft, and the notification setting. The
 * nested enums map each type and notification setting to an integer code and back, and an unknown
 * code falls back to a default. obtain builds a fresh conversation with zeroed counters.
 * writeToParcel and the Parcel constructor handle the same fields in the same order because a
 * Parcel is read strictly in sequence; nullable fields go through ParcelUtils so null survives,
 * and enums and booleans travel as ints.
 */
package com.ixnotia.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnotia.imlib.utils.ParcelUtils;

/**
 * 会话：与一个用户(或群组、讨论组、客服)的聊天，字段与 CONVERSATION 表一一对应。
 */
public class Conversation implements Parcelable {

    public enum ConversationType {
        PRIVATE(1),
        DISCUSSION(2),
        GROUP(3),
        CUSTOMER_SERVICE(5);

        private int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the four constants. For example, setValue(3) returns GROUP, while
         * setValue(4) or setValue(0) returns PRIVATE, so callers cannot tell an unknown code from
         * a real PRIVATE.
         */
        public static ConversationType setValue(int code) {
            for (ConversationType type : values()) {
                if (type.value == code) {
                    return type;
                }
            }
            return PRIVATE;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0),
        NOTIFY(1);

        private int value;

        ConversationNotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes such as 2 map to NOTIFY, so only an exact 0 gives DO_NOT_DISTURB.
         */
        public static ConversationNotificationStatus setValue(int code) {
            for (ConversationNotificationStatus status : values()) {
                if (status.value == code) {
                    return status;
                }
            }
            return NOTIFY;
        }
    }

    /**
     * Boxed types let each field stay null when unset, and the Parcel format preserves that null
     * instead of turning it into 0 or false.
     */
    private Long id;
    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private Integer unreadMessageCount;
    private Boolean isTop;
    private Message.ReceivedStatus receivedStatus;
    private Message.SentStatus sentStatus;
    private Long receivedTime;
    private Long sentTime;
    private String objectName;
    private String senderUserId;
    private String senderUserName;
    private Integer latestMessageId;
    private MessageContent latestMessage;
    private String draft;
    private ConversationNotificationStatus notificationStatus;
    private Boolean isDeleted;

    public Conversation() {
    }

    /**
     * 新会话：未读数、最新消息编号和收发时间为 0(0 表示没有)，未置顶、未删除、接收通知。
     */
    public static Conversation obtain(ConversationType type, String targetId, String title) {
        // Sets only these fields. The id, statuses, sender, object name, latest message and draft
        // stay null until set.
        Conversation conversation = new Conversation();
        conversation.setConversationType(type);
        conversation.setTargetId(targetId);
        conversation.setConversationTitle(title);
        conversation.setUnreadMessageCount(0);
        conversation.setLatestMessageId(0);
        conversation.setReceivedTime(0L);
        conversation.setSentTime(0L);
        conversation.setTop(false);
        conversation.setDeleted(false);
        conversation.setNotificationStatus(ConversationNotificationStatus.NOTIFY);
        return conversation;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Boolean isTop() {
        return isTop;
    }

    public void setTop(Boolean isTop) {
        this.isTop = isTop;
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(Message.ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public Long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(Long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public Long getSentTime() {
        return sentTime;
    }

    public void setSentTime(Long sentTime) {
        this.sentTime = sentTime;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public Integer getLatestMessageId() {
        return latestMessageId;
    }

    public void setLatestMessageId(Integer latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public Boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side but not the other shifts every later read.
     */
    public Conversation(Parcel src) {
        id = ParcelUtils.readLong(src);
        Integer type = ParcelUtils.readInt(src);
        // A null code stays null rather than falling back to PRIVATE; only a present code goes
        // through setValue.
        conversationType = type == null ? null : ConversationType.setValue(type);
        targetId = ParcelUtils.readString(src);
        conversationTitle = ParcelUtils.readString(src);
        unreadMessageCount = ParcelUtils.readInt(src);
        Integer top = ParcelUtils.readInt(src);
        // Any nonzero int reads as true, matching the 1 or 0 that writeToParcel stores.
        isTop = top == null ? null : top != 0;
        Integer received = ParcelUtils.readInt(src);
        // ReceivedStatus is rebuilt from its raw flag int, with no bit checked.
        receivedStatus = received == null ? null : new Message.ReceivedStatus(received);
        Integer sent = ParcelUtils.readInt(src);
        sentStatus = sent == null ? null : Message.SentStatus.setValue(sent);
        receivedTime = ParcelUtils.readLong(src);
        sentTime = ParcelUtils.readLong(src);
        objectName = ParcelUtils.readString(src);
        senderUserId = ParcelUtils.readString(src);
        senderUserName = ParcelUtils.readString(src);
        latestMessageId = ParcelUtils.readInt(src);
        // readParcelable picks the concrete MessageContent subclass from the class name stored by
        // writeParcelable and calls that subclass's CREATOR, so this class loader must be able to
        // load those subclasses.
        latestMessage = src.readParcelable(Conversation.class.getClassLoader());
        draft = ParcelUtils.readString(src);
        Integer notification = ParcelUtils.readInt(src);
        notificationStatus = notification == null ? null : ConversationNotificationStatus.setValue(notification);
        Integer deleted = ParcelUtils.readInt(src);
        isDeleted = deleted == null ? null : deleted != 0;
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.write(dest, id);
        // Enums are written as their integer codes and read back through setValue.
        ParcelUtils.write(dest, conversationType == null ? null : conversationType.getValue());
        ParcelUtils.write(dest, targetId);
        ParcelUtils.write(dest, conversationTitle);
        ParcelUtils.write(dest, unreadMessageCount);
        // Boolean stored as a nullable int: null, 1 or 0.
        ParcelUtils.write(dest, isTop == null ? null : (isTop ? 1 : 0));
        ParcelUtils.write(dest, receivedStatus == null ? null : receivedStatus.getFlag());
        ParcelUtils.write(dest, sentStatus == null ? null : sentStatus.getValue());
        ParcelUtils.write(dest, receivedTime);
        ParcelUtils.write(dest, sentTime);
        ParcelUtils.write(dest, objectName);
        ParcelUtils.write(dest, senderUserId);
        ParcelUtils.write(dest, senderUserName);
        ParcelUtils.write(dest, latestMessageId);
        // Written without a ParcelUtils flag because writeParcelable handles null itself, and
        // readParcelable then returns null.
        dest.writeParcelable(latestMessage, flags);
        ParcelUtils.write(dest, draft);
        ParcelUtils.write(dest, notificationStatus == null ? null : notificationStatus.getValue());
        ParcelUtils.write(dest, isDeleted == null ? null : (isDeleted ? 1 : 0));
    }
}
