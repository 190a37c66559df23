/*
 * Asks the launcher to make a home-screen shortcut by broadcasting the INSTALL_SHORTCUT intent.
 * The shortcut starts the calling activity's class as MAIN/LAUNCHER, named with app_name and shown
 * with the ic_launcher icon.
 */
package com.ixnotia.mobile.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixnotia.mobile.R;

/**
 * 桌面快捷方式
 */
public class ShortcutUtil {
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * 请求桌面为本应用的启动页创建快捷方式（不重复创建）
     */
    public static void createShortcut(Activity activity) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The target is the class of the activity passed in, not necessarily the app's launcher
        // activity.
        launch.setClassName(activity.getPackageName(), activity.getClass().getName());

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
        // Asks the launcher not to add a second copy; whether this is honoured is up to the
        // launcher.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher));
        activity.sendBroadcast(shortcut);
    }
}
