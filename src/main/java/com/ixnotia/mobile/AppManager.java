/*
 * Tracks open activities in one process-wide stack, newest last, and finishes them singly, by
 * class, all at once, or all but one, up to ending the process. Callers add and remove activities;
 * the finish methods take an entry out before calling finish on it. A second static field holds
 * the LifecycleCallback class that createLifecycleHandler instantiates by reflection and attaches
 * to an activity, defaulting to BaseActivity2. Both fields are static, so every instance,
 * including the singleton of any subclass, shares the same stack and handler class.
 */
package com.ixnotia.mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

public class AppManager {
    /**
     * Holds strong references, so an activity stays here until removeActivity or a finish method
     * takes it out.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;
    private static Class<? extends LifecycleCallback> handlerClass;

    protected AppManager() {
        // Runs on every construction, so creating this or a subclass singleton resets any handler
        // class chosen earlier back to BaseActivity2.
        setLifecycleHandler(BaseActivity2.class);
    }


    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);

    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        // Removes only the first matching entry; an activity added twice needs two removals, and
        // an absent one is ignored.
        activityStack.remove(activity);

    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity getTopActivity() {
        // Returns null on an empty stack instead of letting lastElement throw.
        return activityStack.size() > 0 ? activityStack.lastElement() : null;
    }

    public Activity currentActivity() {
        return getTopActivity();
    }

    /**
     * 获取指定位置的Activity
     * @param index
     *  1(2,3,4.....) 按正序，从头开始
     *  0 返回 null
     *  (-1)(-2,-3...) 倒序，从尾开始
     */
    public Activity getActivityAt(int index) {
        // A positive index is used directly as a zero-based position and must be below size; a
        // negative one counts back from the end. With three entries, -1 gives position 2 and -2
        // gives position 1, but -3 gives 0, which fails the greater-than-zero test and returns
        // null, as index 0 does.
        if (index > 0) {
            if (activityStack.size() > 0 && index < activityStack.size()) {
                return activityStack.get(index);
            }
        }else if (index < 0) {
            if (activityStack.size() > 0 && (activityStack.size() + index) > 0) {
                return activityStack.get(activityStack.size() + index);
            }
        }
        return null;
    }


    public void finishTopActivity() {
        // Needs a non-empty stack: lastElement throws NoSuchElementException when it is empty.
        finishActivity(activityStack.lastElement());
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        // Removed before finishing so the stack no longer lists an activity that is shutting down.
        activityStack.remove(activity);
        activity.finish();

    }

    /**
     * 根据Activity的类名结束Activity，遍历所有符合条件的Activity并结束
     */
    public void finishActivitiesByClass(Class<?> cls) {
        // Iterates over a copy because finishActivity removes from the stack; every activity whose
        // class equals cls exactly is finished, and subclasses are not matched.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 根据Activity的类名结束Activity，只结束第一个找到的Activity并返回
     */
    public void finishFirstActivityByClass(Class<?> cls) {
        // Iterates the live stack, which works only because the loop breaks right after
        // finishActivity modifies it; continuing would throw ConcurrentModificationException.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Calls finish directly rather than finishActivity, so nothing is removed during the loop
        // and the size read once stays valid; the stack is cleared once at the end.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 结束除指定之外的所有Activity
     */
    public void finishAllExcept(Activity act) {
        // Compares by identity over a copy; every other entry, including other instances of the
        // same class, is finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != act) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束除指定类名之外的所有Activity
     */
    public void finishAllExceptClass(Class<?> cls) {
        for (int i = 0; i < activityStack.size(); i++) {
            if (!activityStack.get(i).getClass().equals(cls)) {
                finishActivity(activityStack.get(i));
                // Steps back because removal shifts the next entry into slot i. With [A, B, A] and
                // cls A, B is removed at i 1, i returns to 0, and the loop resumes at 1 on the
                // second A.
                i--;
            }
        }
    }

    /**
     * 进入主页前结束所有Activity
     */
    public void prepareForMain() {
        finishAllActivities();
    }

    /**
     * 获取Activity数量
     */
    public int getActivityCount(){
        return activityStack.size();
    }

    /**
     * 结束所有Activity并退出App
     */
    public void exitApp(Context context) {
        // Any exception in these steps is caught and ignored, so a failure before System.exit
        // leaves the process running with its activities already finished.
        try {
            //结束所有Activity
            finishAllActivities();

            //结束占用的程序
            ActivityManager actMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            actMgr.restartPackage(context.getPackageName());

            //回收进程
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * 设置生命周期处理器类
     */
    public void setLifecycleHandler(Class<? extends LifecycleCallback> handler){
        handlerClass = handler;
    }

    public void resetLifecycleHandler(Class<? extends LifecycleCallback> handler){
        // Compares by identity and resets only while the caller's class is still installed, so it
        // cannot undo a handler set later by other code.
        if (handlerClass == handler){
            handlerClass = null;
            setLifecycleHandler(BaseActivity2.class);
        }
    }

    /**
     * Reflection needs handlerClass to have an accessible no-argument constructor; on
     * InstantiationException or IllegalAccessException the trace is printed and null is returned,
     * so callers must handle null.
     */
    public LifecycleCallback createLifecycleHandler(Activity act){
        try {
            LifecycleCallback handler = handlerClass.newInstance();
            handler.attachActivity(act);
            return handler;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hooks an activity forwards to its handler; createLifecycleHandler calls attachActivity
     * before returning, ahead of any other hook.
     */
    public interface LifecycleCallback {
        public void attachActivity(Activity activity);
        public void onCreate();
        public void onStart();
        public void onResume();
        public void onPause();
        public void onStop();
        public void onDestroy();
        public void onRestart();
        public void onBackPressed();
        public void onNewIntent();
        public void onWindowFocusChanged();

        public void onSaveState();
        public void onRestoreState();
        public void onLowMemory();
        public void onTrimMemory();
    }
}
