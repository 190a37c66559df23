/*
 * Supplies the app's own update settings to the update flow as a lazily created singleton
 * UpdateItem. It gives type 3 and three candidate update addresses through the type-text getters.
 * Its hint is the update cache directory, and "update.apk" is the download file name.
 */
package com.ixnotia.mobile.utils;

/**
 * 应用程序更新配置
 */
public class AppUpdateConfig extends UpdateItem {

    private static AppUpdateConfig instance;

    public static AppUpdateConfig getInstance() {
        if (instance == null) {
            instance = new AppUpdateConfig();
        }
        return instance;
    }

    public static final String UPDATE_URL_NET = "http://app.shop-a.example/down/update.xml";
    public static final String UPDATE_URL_ALT = "http://app.shop-a.example/down/update.xml";
    public static final String UPDATE_URL_COM = "http://app.shop-b.example/down/update.xml";

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getType1Text() {
        return UPDATE_URL_NET;
    }

    @Override
    public String getType2Text() {
        return UPDATE_URL_ALT;
    }

    @Override
    public String getType3Text() {
        return UPDATE_URL_COM;
    }

    @Override
    public String getHint() {
        // The same directory that UpdateHelper writes the downloaded APK into.
        return FileCacheUtil.UPDATE_DIR;
    }

    /**
     * 检查更新的地址：按 getType() 选取
     */
    @Override
    public String getCheckUrl() {
        return super.getHint();
    }

    @Override
    public String getApkFileName() {
        // UpdateHelper appends this to FileCacheUtil.UPDATE_DIR to form the local APK path.
        return "update.apk";
    }

}
