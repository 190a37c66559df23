/*
 * Routes incoming broadcasts to the lifecycle of ImControlService. Connectivity changes, boot
 * completion (after a five-second delay) and any unmatched action go through onUnhandled, which
 * asks ImClientManager to reconnect. Shutdown stops the service, and the logout action first
 * broadcasts ImControlService.ACTION_MOBILE_LOGOUT within this package and then stops it. Both
 * login actions build a service start intent from the broadcast's extras through
 * buildServiceIntent, and the web login adds more fields on top.
 */
package com.ixnotia.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imlib.service.ImControlService;

public class BaseBroadcastReceiver extends BroadcastReceiver {
    public static final String XMPP_BOOT_COMPLETED_ACTION = "com.ixnotia.xmpp.action.BOOT_COMPLETED";
    public static final String FROM_OTHER_APP_LOGIN_ACTION = "com.ixnotia.xmpp.action.from_other_app_login";
    public static final String LOGOUT_ACTION = "action.ixnotia.im.mainapp.logout";
    public static final String WEB_LOGIN_ACTION = "action_ixnotia_im_web_login";


    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 当前网络状态
            onUnhandled(context);
        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            // 关机程序
            Intent serviceIntent = new Intent(context, ImControlService.class);
            context.stopService(serviceIntent);
        } else if (intent.getAction().equals(LOGOUT_ACTION)) {
            // 主程序退出登录：仍被绑定的服务不会停止，先让它注销
            Intent logout = new Intent(ImControlService.ACTION_MOBILE_LOGOUT);
            // setPackage restricts delivery of the logout broadcast to receivers inside this app.
            logout.setPackage(context.getPackageName());
            context.sendBroadcast(logout);
            Intent serviceIntent = new Intent(context, ImControlService.class);
            context.stopService(serviceIntent);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // 开机启动

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler is bound to the looper of the thread running onReceive, so this
                    // reconnect runs there 5000 ms after boot rather than at once.
                    onUnhandled(context);
                }
            }, 5000);
        } else if (intent.getAction().equals(FROM_OTHER_APP_LOGIN_ACTION)) {
            // 主程序发起的登录广播
            context.startService(buildServiceIntent(context, intent));
        } else if (intent.getAction().equals(WEB_LOGIN_ACTION)){
            // Unlike the other login path, account and pwd are copied again here without the
            // emptiness check, so empty values reach the service as well, together with ids and
            // content.
            Intent serviceIntent = buildServiceIntent(context, intent);
            if (serviceIntent != null) {
                serviceIntent.putExtra("account", intent.getStringExtra("account"));
                serviceIntent.putExtra("pwd", intent.getStringExtra("pwd"));
                serviceIntent.putExtra("logo", intent.getStringExtra("logo"));
                serviceIntent.putExtra("user_name", intent.getStringExtra("user_name"));
                serviceIntent.putExtra("ids", intent.getStringExtra("ids"));
                serviceIntent.putExtra("content",intent.getStringExtra("content"));
                context.startService(serviceIntent);
            }
        } else {
            onUnhandled(context);
        }
    }

    /**
     * Every intent built here carries isFromOtherApp=true. account and pwd are copied only when
     * non-empty, so an empty pwd leaves that extra absent, while user_name and logo are always
     * copied, even when null.
     */
    private Intent buildServiceIntent(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ImControlService.class);
        serviceIntent.putExtra("isFromOtherApp", true);
        if (!TextUtils.isEmpty(intent.getStringExtra("account"))) {
            serviceIntent.putExtra("account", intent.getStringExtra("account"));
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("pwd"))) {
            serviceIntent.putExtra("pwd", intent.getStringExtra("pwd"));
        }
        serviceIntent.putExtra("user_name", intent.getStringExtra("user_name"));
        serviceIntent.putExtra("logo", intent.getStringExtra("logo"));
        return serviceIntent;
    }

    private void onUnhandled(Context context) {
        // 确保即时通讯服务在运行；运行中的服务自己按网络状态重新登录
        ImClientManager.getInstance(context).reconnect(context.getApplicationContext());
    }
}
