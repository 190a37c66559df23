package com.ixnotia.mobile.util;

import android.os.Build;

import com.ixnotia.mobile.AppConfig;

/**
 * 本机信息：应用版本、系统版本和机型（旧主页启动时的版本提示用）
 */
public class DeviceInfoProvider {

    public static String getDeviceInfo() {
        return "版本：" + AppConfig.VERSION_NAME + "\n"
                + "系统：Android " + Build.VERSION.RELEASE + "\n"
                + "机型：" + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
