/*
 * Models one chat message: its database id and in-conversation number, the conversation it belongs
 * to, its sender, direction, send and receive status, timestamps, content and an extra string.
 * obtain fills only the target, conversation type and content, and the other fields stay at their
 * defaults until set. Like Conversation, it crosses a Parcel through writeToParcel and the Parcel
 * constructor in one fixed field order. Nullable fields use ParcelUtils flags, while the primitive
 * ones are written as plain ints and longs.
 */
package com.ixnotia.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnotia.imlib.utils.ParcelUtils;

/**
 * 一条聊天消息。id 是数据库主键(MESSAGE._id)，messageId 是会话内的消息编号。
 */
public class Message implements Parcelable {

    public enum MessageDirection {
        SEND(1),
        RECEIVE(2);

        private int value;

        MessageDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes such as 0 or 3 fall back to SEND.
         */
        public static MessageDirection setValue(int code) {
            for (MessageDirection d : values()) {
                if (d.value == code) {
                    return d;
                }
            }
            return SEND;
        }
    }

    /**
     * Codes are spaced by ten with 40 unused; setValue matches only 10, 20, 30 and 50 exactly.
     */
    public enum SentStatus {
        SENDING(10),
        FAILED(20),
        SENT(30),
        RECEIVED(50);

        private int value;

        SentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SentStatus setValue(int code) {
            for (SentStatus s : values()) {
                if (s.value == code) {
                    return s;
                }
            }
            // Any other code, such as 40, becomes SENDING, the same result as a real SENDING code.
            return SENDING;
        }
    }

    /**
     * 接收状态，按位标记(1 已读)。
     */
    public static class ReceivedStatus {
        /**
         * Raw flag word, stored and returned unchanged; no bit is checked or masked here.
         */
        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }

    private Long id;
    /**
     * Primitive, so an unset number reads as 0 and is written with a plain writeInt and no
     * presence flag.
     */
    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageDirection messageDirection;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus;
    /**
     * Primitive times default to 0, are never null, and cross a Parcel without a presence flag.
     */
    private long sentTime;
    private long receivedTime;
    private MessageContent content;
    private String extra;

    public Message() {
    }

    /**
     * The id, message number, sender, direction, statuses and times stay unset (null or 0) for the
     * caller or storage to fill.
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(type);
        message.setContent(content);
        return message;
    }

    /**
     * The field order here must match writeToParcel exactly. The primitive messageId, sentTime and
     * receivedTime are read raw, and every other field consumes a ParcelUtils flag first.
     */
    public Message(Parcel src) {
        id = ParcelUtils.readLong(src);
        messageId = src.readInt();
        Integer type = ParcelUtils.readInt(src);
        conversationType = type == null ? null : Conversation.ConversationType.setValue(type);
        targetId = ParcelUtils.readString(src);
        senderUserId = ParcelUtils.readString(src);
        Integer direction = ParcelUtils.readInt(src);
        messageDirection = direction == null ? null : MessageDirection.setValue(direction);
        Integer sent = ParcelUtils.readInt(src);
        sentStatus = sent == null ? null : SentStatus.setValue(sent);
        Integer received = ParcelUtils.readInt(src);
        receivedStatus = received == null ? null : new ReceivedStatus(received);
        sentTime = src.readLong();
        receivedTime = src.readLong();
        // Resolves the concrete MessageContent subclass from the class name stored by
        // writeParcelable and delegates to that subclass's CREATOR.
        content = src.readParcelable(Message.class.getClassLoader());
        extra = ParcelUtils.readString(src);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence defines the Parcel format that the Parcel constructor reads back.
        ParcelUtils.write(dest, id);
        dest.writeInt(messageId);
        ParcelUtils.write(dest, conversationType == null ? null : conversationType.getValue());
        ParcelUtils.write(dest, targetId);
        ParcelUtils.write(dest, senderUserId);
        ParcelUtils.write(dest, messageDirection == null ? null : messageDirection.getValue());
        ParcelUtils.write(dest, sentStatus == null ? null : sentStatus.getValue());
        ParcelUtils.write(dest, receivedStatus == null ? null : receivedStatus.getFlag());
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        dest.writeParcelable(content, flags);
        ParcelUtils.write(dest, extra);
    }
}
