/*
 * Represents a link card with a title, summary, image URL, target URL, type code and barcode, all
 * stored as plain strings and serialized as UTF-8 JSON. Messages are built with create or obtain,
 * decoded from bytes by the byte[] constructor, and rebuilt from a Parcel by CREATOR, which
 * decodes the encoded bytes and then restores the user info. Only richType and imageUrl have
 * setters; title, content and url are fixed at creation, and barcode is filled only by decoding.
 */
package com.ixnotia.imlib.message;

import android.os.Parcel;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.imlib.model.MessageContent;

/**
 * 图文链接消息(商品、网店、分享页)。richType 为 "104"(商品链接)、"105"(网店链接)或空(普通链接)。
 * 编码为 UTF-8 JSON：{"title","content","imageUrl","url","richType","barcode"}，未设置的键省略。
 */
public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String imageUrl;
    private String url;
    private String richType;
    private String barcode;

    public RichContentMessage() {
    }

    /**
     * Null data gives a message whose fields are all null. Any parse error is printed and leaves
     * every field not yet read as null, and a missing key also decodes to null.
     */
    public RichContentMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(new String(data, TextMessage.UTF8));
            title = json.getString("title");
            content = json.getString("content");
            imageUrl = json.getString("imageUrl");
            url = json.getString("url");
            richType = json.getString("richType");
            barcode = json.getString("barcode");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument order differs from create: here title comes first and url last, and obtain
     * reorders them before delegating.
     */
    public static RichContentMessage obtain(String title, String content, String imageUrl, String url) {
        RichContentMessage message = create(url, title, content);
        message.setImageUrl(imageUrl);
        return message;
    }

    public static RichContentMessage create(String url, String title, String content) {
        RichContentMessage message = new RichContentMessage();
        message.url = url;
        message.title = title;
        message.content = content;
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRichType() {
        return richType;
    }

    public void setRichType(String richType) {
        this.richType = richType;
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public byte[] encode() {
        // All six keys are put even when null; the decoder reads a null or absent key back as null
        // either way.
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("content", content);
        json.put("imageUrl", imageUrl);
        json.put("url", url);
        json.put("richType", richType);
        json.put("barcode", barcode);
        return json.toJSONString().getBytes(TextMessage.UTF8);
    }

    public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel source) {
            // Decodes the bytes first and then reads the user info, the same order writeToParcel
            // uses.
            RichContentMessage message = new RichContentMessage(readBytes(source));
            message.readUserInfo(source);
            return message;
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };
}
