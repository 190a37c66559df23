package com.ixnotia.mobile.utils;

import android.content.Context;

/**
 * 以 JSON 形式保存在 {@link JsonPreferences} 的设置项
 */
public class SettingUtils {

    /**
     * 设置项的值；没有设置时返回 null
     */
    public static <T> T get(Context context, String key, Class<T> clazz) {
        return JsonPreferences.getObject(context, key, clazz);
    }
}
