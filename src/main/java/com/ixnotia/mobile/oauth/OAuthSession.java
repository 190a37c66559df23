package com.ixnotia.mobile.oauth;

import android.content.Intent;

import com.ixnotia.mobile.model.OAuthToken;

/**
 * 第三方授权登录（QQ、微信、百度、微博）
 */
public interface OAuthSession {

    /**
     * 开始授权登录
     */
    void startLogin();

    /**
     * 处理授权页面返回的结果
     */
    void handleRedirect(Intent intent);

    OAuthToken getToken();

    void logout();

    /**
     * 刷新授权，授权仍有效时直接回调成功
     */
    void refreshToken();

    boolean isLoggedIn();
}
