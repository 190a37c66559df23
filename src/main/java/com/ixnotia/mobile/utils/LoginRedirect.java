/*
 * Starts the login screen from any context; FLAG_ACTIVITY_SINGLE_TOP reuses an existing login
 * activity only when it is already at the top of the task.
 */
package com.ixnotia.mobile.utils;

import android.content.Context;
import android.content.Intent;

import com.ixnotia.mobile.ui.LoginActivity;

/**
 * 未登录时转到登录界面。
 */
public class LoginRedirect {

    public static void redirect(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
