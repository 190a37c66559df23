/*
 * Default lifecycle callback that stores the activity it is attached to and ignores every event
 * except onResume and onPause. Those two call empty page-tracking hooks, in start/resume and
 * end/pause pairs, for subclasses to fill in.
 */
package com.ixnotia.mobile;

import android.app.Activity;

/**
 * 默认的Activity生命周期处理器（AppManager.createLifecycleHandler 创建）：
 * 页面显示和隐藏时调用统计钩子，子类可以接入统计。
 */
public class BaseActivity2 implements AppManager.LifecycleCallback {
    /**
     * Set by attachActivity, and null before that call.
     */
    protected Activity activity;

    public BaseActivity2() {
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void trackPageStart() {
    }

    public void trackPageEnd() {
    }

    public void trackResume() {
    }

    public void trackPause() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Page start is tracked before resume, and likewise page end before pause.
        trackPageStart();
        trackResume();
    }

    @Override
    public void onPause() {
        trackPageEnd();
        trackPause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onNewIntent() {
    }

    @Override
    public void onWindowFocusChanged() {
    }

    @Override
    public void onSaveState() {
    }

    @Override
    public void onRestoreState() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory() {
    }
}
