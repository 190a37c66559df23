/*
 * Carries a user's database id, user id, display name and avatar URI, and moves them across a
 * Parcel. The public constructor leaves the id null. The Parcel constructor and writeToParcel
 * handle id, userId, name and the URI in the same order, each behind a ParcelUtils null flag, with
 * the URI sent as text.
 */
package com.ixnotia.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixnotia.imlib.utils.ParcelUtils;

/**
 * IM 用户信息：用户ID、名称和头像地址。id 是数据库主键(USER_INFO._id)。
 */
public class UserInfo implements Parcelable {
    private Long id;
    private String userId;
    private String name;
    private Uri portraitUri;

    /**
     * id is not set here; it stays null until setId is called.
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public UserInfo(Parcel src) {
        this.id = ParcelUtils.readLong(src);
        this.userId = ParcelUtils.readString(src);
        this.name = ParcelUtils.readString(src);
        // The URI crosses the Parcel in its string form, and a null string comes back as a null
        // URI rather than a parsed one.
        String uri = ParcelUtils.readString(src);
        this.portraitUri = uri == null ? null : Uri.parse(uri);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: id, userId, name, then the URI string.
        ParcelUtils.write(dest, id);
        ParcelUtils.write(dest, userId);
        ParcelUtils.write(dest, name);
        ParcelUtils.write(dest, portraitUri == null ? null : portraitUri.toString());
    }
}
