package com.ixnotia.mobile.util;

import android.content.Context;

import com.ixnotia.mobile.utils.JsonPreferences;

import java.util.List;

/**
 * 以 JSON 形式缓存到 {@link JsonPreferences} 的数据
 */
public class CacheUtils {

    /**
     * 读取缓存的列表；没有缓存时返回 null
     */
    public static <T> List<T> readList(Context context, String key, Class<T> clazz) {
        return JsonPreferences.getList(context, key, clazz);
    }

    /**
     * 读取缓存的对象；没有缓存时返回 null
     */
    public static <T> T read(Context context, String key, Class<T> clazz) {
        return JsonPreferences.getObject(context, key, clazz);
    }

    public static void saveList(Context context, String key, List<?> list) {
        JsonPreferences.putObject(context, key, list);
    }
}
