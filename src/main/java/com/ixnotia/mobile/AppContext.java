/*
 * Acts as the Android Application object and holds app-wide state: the logged-in user, a key/value
 * attribute map, screen metrics and a logo bitmap. onCreate stores the singleton, measures the
 * screen, installs the default response error handler and initializes the image loader, so
 * getInstance and ImageLoader work only after the application has been created. Many user and
 * ticket accessors are aliases that return the same loginUser or its ticket. It also starts the
 * keep-alive service on request and runs the update check against the topmost activity when one
 * exists.
 */
package com.ixnotia.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.service.KeepAliveService;
import com.ixnotia.mobile.utils.AppUpdateConfig;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UpdateHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序：当前登录用户、票据（请求参数 tiket）、全局属性和屏幕尺寸。
 */
public class AppContext extends Application {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AppContext instance;

    private LoginUser loginUser;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private int screenWidth;
    private int screenHeight;
    private int contentHeight;
    private Bitmap logoBitmap;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // contentHeight excludes the status bar; for example, a 1920 px screen with a 72 px bar
        // gives 1848.
        contentHeight = screenHeight - getStatusBarHeight();
        // 出错时提示，Statu -1 时重新登录
        ResponseHandler.defaultHandler = new ResponseHandler.ErrorHandler(this);
        // 商品图片等由 Universal Image Loader 显示，用前须初始化
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // ---- 登录用户 ----

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser user) {
        loginUser = user;
    }

    /**
     * This getter and the ones below are aliases that each return the same loginUser, so
     * setLoginUser changes them all.
     */
    public LoginUser getWeiShop() {
        return loginUser;
    }

    public LoginUser getRandomWeiShop() {
        return loginUser;
    }

    public LoginUser getCurrentShop() {
        return loginUser;
    }

    public LoginUser getLoginWeiShop() {
        return loginUser;
    }

    public LoginUser getShopOwner() {
        return loginUser;
    }

    public LoginUser getUserInfo() {
        return loginUser;
    }

    public LoginUser getImUser() {
        return loginUser;
    }

    /**
     * 登录票据，请求时作为参数 tiket 发送；未登录时为 null。
     */
    public String getTicket() {
        // Reads the ticket from the current user on every call, so it follows setLoginUser at
        // once.
        return loginUser != null ? loginUser.getTiket() : null;
    }

    public String getTiket() {
        return getTicket();
    }

    public String getToken() {
        return getTicket();
    }

    // ---- 全局属性 ----

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        // Values are held only in memory, and a put with an existing key replaces the old value.
        attributes.put(key, value);
    }

    public void clearAttributes() {
        attributes.clear();
    }

    // ---- 屏幕尺寸 ----

    public void computeScreenMetrics(Activity activity) {
        // Re-measures through the activity's display, replacing the values taken in onCreate, with
        // the same status-bar subtraction.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        contentHeight = screenHeight - getStatusBarHeight();
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    private int getStatusBarHeight() {
        // Looks up the platform dimension by name; if it is absent the id is 0 and nothing is
        // subtracted.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    // ---- 店铺logo ----

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        logoBitmap = bitmap;
    }

    // ---- 服务与启动任务 ----

    public void startKeepAliveService() {
        startService(new Intent(this, KeepAliveService.class));
    }

    /**
     * 一次性的启动任务：检测新版本。
     */
    public void runStartupTask() {
        Activity top = AppManager.getInstance().getTopActivity();
        // Uses the top activity as the context when there is one, otherwise the application.
        Context context = top != null ? top : this;
        new UpdateHelper(context, AppUpdateConfig.getInstance()).checkVersion();
    }
}
