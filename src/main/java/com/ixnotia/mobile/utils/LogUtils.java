/*
 * Thin wrappers over android.util.Log at error and debug level. The tag is the fixed TAG, a given
 * tag, or the class's simple name, and String.valueOf turns a null message into the text "null".
 */
package com.ixnotia.mobile.utils;

import android.util.Log;

/**
 * 日志输出。没有 tag 的日志使用默认 tag。
 */
public class LogUtils {
    private static final String TAG = "ixnotia";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
