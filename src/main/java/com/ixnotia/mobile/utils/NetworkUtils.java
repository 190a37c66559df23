/*
 * Static helpers for connectivity state and for opening the app's market page, plus aliases that
 * forward under other names to methods inherited from DensityUtils. The three path getters all
 * return Uri.getPath.
 */
package com.ixnotia.mobile.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

/**
 * 网络状态、Uri 与路径互转，以及沿用 {@link DensityUtils} 的尺寸和图片方法
 */
public class NetworkUtils extends DensityUtils {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service means no network, so false.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false; otherwise the answer is its connected state.
        return info != null && info.isConnected();
    }

    /**
     * 当前连接是否为 WiFi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the type of the active network is checked, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 打开应用市场中本应用的页面（去评分）；没有应用市场时提示
     */
    public static void openMisc(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets the activity start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * file:// Uri 对应的本地路径；其他 Uri 返回其 path 部分
     */
    public static String getPath(Uri uri) {
        // Any scheme gives its path part, so a content Uri yields the Uri's path, not a file path;
        // a null Uri gives null.
        if (uri == null) {
            return null;
        }
        return uri.getPath();
    }

    /**
     * Same result as getPath.
     */
    public static String getPathFromUri(Uri uri) {
        return getPath(uri);
    }

    /**
     * Same result as getPath.
     */
    public static String getFilePath(Uri uri) {
        return getPath(uri);
    }

    /**
     * Forwards to the inherited pathToUri.
     */
    public static Uri toUri(String path) {
        return pathToUri(path);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        return scaleBitmap(bitmap, size);
    }

    public static Bitmap scaleBitmapFromPath(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(path, reqWidth, reqHeight);
    }
}
