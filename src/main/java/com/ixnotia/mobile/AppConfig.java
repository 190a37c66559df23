/*
 * Compile-time constants describing this build: package name, build type, domain, debug flag, and
 * version code and name.
 */
package com.ixnotia.mobile;

public final class AppConfig {
    /**包名*/
    public static final String PACKAGE_NAME = "com.ixnotia.mobile";
    /**构建类型*/
    public static final String BUILD_TYPE =
            "release";

    public static final String DOMAIN =
            "mall.example";
    /**是否调试*/
    public static final boolean DEBUG = false;

    /**versionCode*/
    public static final int VERSION_CODE = 204;
    /**versionName*/
    public static final String VERSION_NAME = "6.0.4";
}
