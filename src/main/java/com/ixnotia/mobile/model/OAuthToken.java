/*
 * Exposes OAuthInfo's expiry as expiresTime and its validity check as isSessionValid; both
 * delegate and keep no state of their own.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixnotia.mobile.oauth.OAuthInfo;

/**
 * 第三方登录凭证：OAuthInfo 的模型名，过期时间在这里叫 expiresTime
 */
public class OAuthToken extends OAuthInfo {

    /**
     * Kept out of JSON in both directions, so only OAuthInfo's own expiry property is written and
     * read.
     */
    @JSONField(serialize = false, deserialize = false)
    public long getExpiresTime() {
        return getExpiresAt();
    }

    @JSONField(serialize = false, deserialize = false)
    public void setExpiresTime(long expiresTime) {
        setExpiresAt(expiresTime);
    }

    @JSONField(serialize = false)
    public boolean isSessionValid() {
        return isValid();
    }
}
