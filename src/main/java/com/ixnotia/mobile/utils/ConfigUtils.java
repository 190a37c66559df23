package com.ixnotia.mobile.utils;

import android.content.Context;

/**
 * 服务端下发的页面地址配置，同 {@link UrlConfig#getUrl(Context, String)}
 */
public class ConfigUtils {

    public static String getConfig(Context context, String key) {
        return UrlConfig.getUrl(context, key);
    }

    public static String getValue(Context context, String key) {
        return UrlConfig.getUrl(context, key);
    }
}
