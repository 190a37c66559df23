/*
 * Wraps a single text string as a message. It also defines the UTF8 charset that the other message
 * classes in this package use for encoding and decoding. The byte constructor reverses encode(),
 * and CREATOR rebuilds a message from a Parcel by decoding the bytes and then reading the user
 * info.
 */
package com.ixnotia.imlib.message;

import android.os.Parcel;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * 文本消息。编码为 UTF-8 JSON：{"content":"..."}。
 */
public class TextMessage extends MessageContent {
    /**
     * Package-private so that ImageMessage and RichContentMessage encode and decode with the same
     * charset.
     */
    static final Charset UTF8 = Charset.forName("UTF-8");

    private String content;

    public TextMessage() {
    }

    /**
     * 解码 encode() 的结果；不是 JSON 的字节按纯文本读入。
     */
    public TextMessage(byte[] data) {
        if (data == null) {
            return;
        }
        // Decoded once up front so the same string can serve as the fallback when JSON handling
        // fails.
        String text = new String(data, UTF8);
        try {
            JSONObject json = JSONObject.parseObject(text);
            // JSON without a content key yields null content, because no exception is raised to
            // trigger the fallback.
            content = json.getString("content");
        } catch (Exception e) {
            // Any exception, not only a syntax error, makes the whole decoded text the content.
            content = text;
        }
    }

    public static TextMessage fromContent(String content) {
        TextMessage message = new TextMessage();
        message.setContent(content);
        return message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        json.put("content", content);
        return json.toJSONString().getBytes(UTF8);
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            TextMessage message = new TextMessage(readBytes(source));
            message.readUserInfo(source);
            return message;
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
