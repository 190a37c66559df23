package com.ixnotia.mobile.api;

import com.ixnotia.mobile.security.KeyFactory;

/**
 * 接口密钥（DES）：由 okbase 库提供。
 */
public class ApiKeys {
    /** 登录密码加密密钥 */
    public static final String loginSecret = KeyFactory.loginSecretKey();
    public static final String LOGIN_SECRET_KEY = loginSecret;
    /** 接口签名密钥 */
    public static final String appSecret = KeyFactory.appSecretKey();
}
