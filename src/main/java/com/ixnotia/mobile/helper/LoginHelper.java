/*
 * Two static entry points: login starts LoginActivity, and autoLogin hands over to the
 * LoginManager singleton and does nothing while that singleton is null.
 */
package com.ixnotia.mobile.helper;

import android.content.Context;
import android.content.Intent;

import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.ui.LoginActivity;

/**
 * 需要登录时：打开登录界面，或用保存的账号静默登录。
 */
public class LoginHelper {

    public static void login(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // With SINGLE_TOP, a LoginActivity already on top of the task is reused instead of being
        // opened again. No NEW_TASK flag is added, so callers pass an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 用上次保存的账号静默登录（LoginManager 已由登录界面建立时）
     */
    public static void autoLogin(Context context) {
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().autoLogin();
        }
    }
}
