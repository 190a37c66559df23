/*
 * Returns a device identifier string, trying two sources in turn and never returning null.
 */
package com.ixnotia.imlib.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

    /**
     * 获取设备标识：IMEI(需要 READ_PHONE_STATE 权限)，取不到时用 ANDROID_ID，都没有时返回空串。
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            // Any failure, such as a missing phone permission or a null service, is caught and
            // printed so the fallback below still runs.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isEmpty covers both a null and an empty IMEI, so either one triggers the ANDROID_ID
        // lookup.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId == null ? "" : deviceId;
    }
}
