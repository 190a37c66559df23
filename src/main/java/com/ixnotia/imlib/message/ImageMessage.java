/*
 * Holds an image message's three URIs (local file, thumbnail and uploaded remote copy) and
 * converts them to and from UTF-8 JSON bytes. The byte constructor decodes what encode() produces,
 * and the Parcel CREATOR reuses it: it reads the encoded bytes first and then the user info,
 * matching the order MessageContent writes them. Absent or empty JSON strings become null URIs,
 * and encode() leaves null URIs out, so a round trip keeps nulls as nulls.
 */
package com.ixnotia.imlib.message;

import android.net.Uri;
import android.os.Parcel;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.imlib.model.MessageContent;

/**
 * 图片消息：本地图片、缩略图和上传后的远程地址。
 * 编码为 UTF-8 JSON：{"localUri":"...","thumbUri":"...","remoteUri":"..."}，未设置的键省略。
 */
public class ImageMessage extends MessageContent {
    private Uri localUri;
    private Uri thumbUri;
    private Uri remoteUri;

    public ImageMessage() {
    }

    /**
     * Null data leaves all three URIs null. A parse failure is printed and leaves the unread
     * fields null, so callers get an empty message rather than an exception.
     */
    public ImageMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(new String(data, TextMessage.UTF8));
            localUri = toUri(json.getString("localUri"));
            thumbUri = toUri(json.getString("thumbUri"));
            remoteUri = toUri(json.getString("remoteUri"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ImageMessage create() {
        return new ImageMessage();
    }

    public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumbUri = thumbUri;
        message.localUri = localUri;
        return message;
    }

    /**
     * Treats both a missing key and an empty string as no URI, so an empty string never reaches
     * Uri.parse.
     */
    private static Uri toUri(String s) {
        return s == null || s.length() == 0 ? null : Uri.parse(s);
    }

    /**
     * 查看大图用的地址：上传后的远程地址优先，否则为本地图片。
     */
    public Uri getImageUri() {
        // Checks remoteUri first; localUri is returned only while no remote copy is set.
        return remoteUri != null ? remoteUri : localUri;
    }

    /**
     * Only writes localUri; if remoteUri is already set, getImageUri keeps returning the remote
     * one.
     */
    public void setImageUri(Uri uri) {
        this.localUri = uri;
    }

    public String getImagePath() {
        Uri uri = getImageUri();
        // Returns an empty string, never null, when neither URI is set.
        return uri == null ? "" : uri.toString();
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public void setThumbnailUri(Uri thumbUri) {
        setThumbUri(thumbUri);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        // Each key is added only for a non-null URI, which the decoder's toUri reads back as null.
        if (localUri != null) {
            json.put("localUri", localUri.toString());
        }
        if (thumbUri != null) {
            json.put("thumbUri", thumbUri.toString());
        }
        if (remoteUri != null) {
            json.put("remoteUri", remoteUri.toString());
        }
        return json.toJSONString().getBytes(TextMessage.UTF8);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            // The bytes must be read before the user info, the order MessageContent.writeToParcel
            // writes them.
            ImageMessage message = new ImageMessage(readBytes(source));
            message.readUserInfo(source);
            return message;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
