package com.ixnotia.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 登录后常驻的后台服务（AppContext.startKeepAliveService 启动，退出应用时 ExitingAppManager 停止），
 * 让进程在后台保持运行，以便继续接收推送和即时消息；被系统回收后会重新启动（START_STICKY）。
 */
public class KeepAliveService extends Service {

    private static KeepAliveService instance;

    /**
     * 正在运行的服务，未运行时为 null
     */
    public static KeepAliveService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
