/*
 * Saves objects as fastjson strings under a key in the app's default SharedPreferences and reads
 * them back as a class, a TypeReference or a list. Every method opens the default preferences from
 * the given Context, so prefFileName names a key inside that one store, not a separate file.
 * Writes use commit, which saves synchronously before it returns.
 */
package com.ixnotia.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

public class JsonPreferences {
    public static void putObject(Context context,String prefFileName, Object object) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        String json = JSON.toJSONString(object);
        sharedPreferences.edit().putString(prefFileName, json).commit();
    }

    public static void putObjectWithType(Context context,String prefFileName, Object object) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // WriteClassName stores the type name in the JSON, so a later read can rebuild the
        // concrete subclass and not only the declared type.
        String json = JSON.toJSONString(object, SerializerFeature.WriteClassName);
        sharedPreferences.edit().putString(prefFileName, json).commit();
    }

    public static <K> K getObject(Context context,String prefFileName, Class<K> object) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Returns null when the key is absent or its stored string is empty. A non-string value
        // under the key makes getString throw ClassCastException.
        if (sharedPreferences.contains(prefFileName)) {
            String json = sharedPreferences.getString(prefFileName, null);
            if (!TextUtils.isEmpty(json)) {
                return JSON.parseObject(json, object);
            }
        }

        return null;
    }

    public static <K> K getObjectOrDefault(Context context,String prefFileName, Class<K> object, K defaultValue) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Works like getObject, but both an absent key and an empty stored string yield
        // defaultValue.
        if (sharedPreferences.contains(prefFileName)) {
            String json = sharedPreferences.getString(prefFileName, null);
            if (!TextUtils.isEmpty(json)) {
                return JSON.parseObject(json, object);
            }
        }

        return defaultValue;
    }

    public static <K> List<K> getList(Context context,String prefFileName, Class<K> clazz) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences.contains(prefFileName)) {
            String json = sharedPreferences.getString(prefFileName, null);
            if (!TextUtils.isEmpty(json)) {
                // The stored JSON must be an array; each element is parsed as clazz.
                return JSON.parseArray(json, clazz);
            }
        }

        return null;
    }

    /**
     * The TypeReference keeps generic arguments, such as a Map of lists, which a plain Class
     * argument cannot carry.
     */
    public static <K> K getObject(Context context,String prefFileName, TypeReference<K> type) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences.contains(prefFileName)) {
            String json = sharedPreferences.getString(prefFileName, null);
            if (!TextUtils.isEmpty(json)) {
                return JSON.parseObject(json, type);
            }
        }

        return null;
    }

    public static boolean remove(Context context,String prefFileName) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Returns false when the key is absent; otherwise returns whether commit succeeded.
        if (sharedPreferences.contains(prefFileName))
            return sharedPreferences.edit().remove(prefFileName).commit();

        return false;
    }

    public static boolean contains(Context context,String prefFileName){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.contains(prefFileName);
    }
}
