/*
 * Holds one third-party authorization: open and union ids, access and refresh tokens, expiry,
 * nickname and avatar address. Only isValid adds logic over the fields.
 */
package com.ixnotia.mobile.oauth;

import android.text.TextUtils;

/**
 * OAuth授权信息
 */
public class OAuthInfo {

    // 第三方关联唯一id
    private String openId;

    private String refreshToken;

    // 访问凭证
    private String accessToken;

    /**
     * Absolute epoch time in milliseconds, compared with System.currentTimeMillis; 0 means the
     * token never expires.
     */
    private long expiresAt;

    // 昵称
    private String nickName;

    // 头像地址
    private String avatarUrl;

    private String unionId;


    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Needs a non-empty access token that has not expired. For example, a token with expiresAt 0
     * is valid, while any expiresAt already in the past makes it invalid whatever the token.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.accessToken) && (expiresAt == 0 || System.currentTimeMillis() < expiresAt);
    }
}
