/*
 * Base class for all message payloads. Each subclass supplies encode(), and the shared
 * writeToParcel sends that encoding followed by the attached UserInfo. Subclass CREATORs read the
 * two parts back in that order with readBytes and then readUserInfo.
 */
package com.ixnotia.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息内容基类。encode() 给出发送与存储用的字节(UTF-8 JSON)，各子类用 byte[] 构造函数解码。
 * userInfo 是显示用的关联用户，不参与编码。
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 子类的 Parcel 格式：编码后的字节，再加上 userInfo。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel carries only encode()'s bytes, so any subclass state that encode() leaves out
        // is not restored on the other side.
        dest.writeByteArray(encode());
        dest.writeParcelable(userInfo, flags);
    }

    protected static byte[] readBytes(Parcel src) {
        return src.createByteArray();
    }

    protected void readUserInfo(Parcel src) {
        // The cast relies on writeToParcel having written a UserInfo or null at this position.
        setUserInfo((UserInfo) src.readParcelable(UserInfo.class.getClassLoader()));
    }
}
