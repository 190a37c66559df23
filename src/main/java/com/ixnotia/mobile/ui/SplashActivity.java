/*
 * Splash screen that prepares app-wide state before deciding where to go next. initViews computes
 * screen metrics, sets default URLs, registers push, records the previous and current version
 * codes, clears the temp folder, creates a shortcut once, shows the splash fragment and starts the
 * splash-image download. initData3 then uses the version codes from initViews to pick a path: a
 * raised version shows the guide first, then auto-login if credentials are saved, otherwise a
 * message to the handler. Login results come back through the LoginCallback methods, which also
 * post to the handler. The handler opens the main page or the login screen, reading the shared
 * nextTarget field.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.fragment.SplashFragment;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.oauth.LoginCallback;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.oauth.OAuthSession;
import com.ixnotia.mobile.service.DownLoadImageService;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.PushHelper;
import com.ixnotia.mobile.utils.ShortcutUtil;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.IxnotiaLoginLoad;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

/**
 * 欢迎页
 *
 */
public class SplashActivity extends BaseAQActivity implements LoginCallback {

    /**
     * The handler's default case, which covers this code, does not act on the message code but
     * branches on nextTarget.
     */
    private static final int MSG_DEFAULT = 0;
    private static final int MSG_GO_MAIN = 1;
    private static final int MSG_LOGIN = 2; // 登录

    private static final String KEY_VERSION = "version";
    private static final String KEY_IS_SHORT_CUT = "isShortCut";
    private static final String KEY_DELETE_TEMP_FAILED = "has_delete_temp_failed";

    private IxnotiaLoginLoad loadingView; // 登录加载视图
    private LoadingDialog loginDialog; // 自动登录进度对话框
    private LoginManager loginHelper; // 登录
    /**
     * Stays 0 when nothing is stored or the read throws, so on a first run it is below any
     * positive currentVersion and initData3 shows the guide.
     */
    private int lastVersion = 0; // 上次运行的版本号
    private int currentVersion = 0;
    /**
     * The message code sent when no auto-login runs; the handler's default case also reads it.
     */
    private int nextTarget = MSG_GO_MAIN; // 接下来的操作

    @Override
    protected void preInit() {
        super.preInit();

        applyWindowStyle(1);
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initViews() {
        super.initViews();

        AppContext.getInstance().computeScreenMetrics(this);
        UrlConfig.initDefaultUrls(AppContext.getInstance());

        // 自动登录对话框
        loginDialog = new LoadingDialog(this);
        loginDialog.setContentView(R.layout.dialog_auto_login);
        loginDialog.setMessage(getString(R.string.logining_auto));
        loadingView = (IxnotiaLoginLoad) loginDialog.findViewById(R.id.loading);

         //登录处理类
        loginHelper = new LoginManager(this,
                aQuery.progress(loginDialog), loginDialog, this);

        // 注册推送服务
        PushHelper.register(getApplicationContext());
        PushHelper.resumePush(this, "ixnotia");
        PushHelper.setAcceptTime(this, 23, 0, 7, 0, "ixnotia");

        // 设置版本信息
        try {
            // The stored version is read before being overwritten with the current one. If any
            // step throws, the later steps are skipped and the fields keep their earlier values.
            currentVersion = DensityUtils.getPackageInfo(this).versionCode;
            lastVersion = JsonPreferences.getObjectOrDefault(this, KEY_VERSION, Integer.class, 0);
            JsonPreferences.putObject(this, KEY_VERSION, currentVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 清空临时文件夹
        if (lastVersion < 117 || JsonPreferences.getObjectOrDefault(this, KEY_DELETE_TEMP_FAILED, Boolean.class, false)) {
            try {
                FileCacheUtil.clearTempDir();
                JsonPreferences.putObject(this, KEY_DELETE_TEMP_FAILED, false);
            } catch (Exception e) {
                JsonPreferences.putObject(this, KEY_DELETE_TEMP_FAILED, true);
                e.printStackTrace();
            }
        }

        // 创建Shortcut
        if (!JsonPreferences.getObjectOrDefault(this, KEY_IS_SHORT_CUT, Boolean.class, false)) {
            ShortcutUtil.createShortcut(this);
            JsonPreferences.putObject(this, KEY_IS_SHORT_CUT, true);
        }

        // 显示启动页面Fragment
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(),
                R.id.main, SplashFragment.class, null, "splash");

        // 下载启动页面
        startLoginImageDownload();

        // 执行一次性操作（检测版本等）
        Boolean isCheck = (Boolean) AppContext.getInstance().getAttribute("check_version");
        // A null attribute counts as not yet run, so the startup task runs and the flag is then
        // set to true on AppContext.
        if (isCheck == null || !isCheck) {
            AppContext.getInstance().runStartupTask();

            AppContext.getInstance().setAttribute("check_version", true);
        }
    }

    @Override
    protected void initData3() {
        super.initData3();

        // Example: last 120 and current 121 opens the guide; equal values go straight to the login
        // decision.
        if (lastVersion < currentVersion) {
            // 版本的引导信息
            Intent it = new Intent(this, GuideActivity.class);
            it.setPackage(getPackageName());
            // Request code 9 is matched in onActivityResult, which then makes the same auto-login
            // decision as the else branch below.
            startActivityForResult(it, 9);

            // The stored preference already holds currentVersion from initViews; only the field is
            // updated here.
            lastVersion = currentVersion;

        } else {
            // 显示欢迎
            if (loginHelper.hasSavedCredentials()) {
                // 已保存凭证，自动登录
                loginHelper.autoLogin();
            } else {
                handler.sendEmptyMessage(nextTarget);
            }
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed and cleared only while showing; a hidden dialog keeps its
        // reference.
        if (loadingView != null) {
            loadingView.stop();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Results for this code go to the Tencent SDK with the QQ login handler, which must
        // implement IUiListener for the cast to succeed.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode,
                    data, (IUiListener) loginHelper.getHandler(LoginManager.LOGIN_TYPE_QQ));

        } else if (requestCode == 9) {
            if (loginHelper.hasSavedCredentials()) {
                loginHelper.autoLogin();
            } else {
                handler.sendEmptyMessage(nextTarget);
            }

        } else if (requestCode == 1) {
            nextTarget = MSG_GO_MAIN;
            handler.sendEmptyMessage(nextTarget);
        }

        // The superclass sees every result after the branches above have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();

        // Both spellings close this screen; onSuccess registers the upper-case one before the
        // server login.
        if ("com.ixnotia.mobile.action.Login".equals(action) || "com.ixnotia.mobile.action.LOGIN".equals(action)) {
            finish();

        }
    }

    @Override
    public void onSuccess(OAuthSession session, OAuthToken token) {

        int loginType = loginHelper.getLoginType(session);
        // The server login runs only for a nonzero login type with a token; its answer opens the
        // main page (LoginManager.onLoginSuccess), and this screen must not finish before it, or
        // AQuery drops the answer; the login broadcast that answer sends closes it, as the
        // password path closes it. Otherwise the main page opens now.
        if (loginType != 0 && token != null) {
            // 登录服务器
            registerAction("com.ixnotia.mobile.action.LOGIN");
            loginHelper.loginWithThirdParty(loginType, token);
        } else {
            nextTarget = MSG_GO_MAIN;
            handler.sendEmptyMessage(nextTarget);
        }
    }

    @Override
    public void onCancel(OAuthSession session) {
        // A cancelled login does not retry; it goes to the main page.
        Toast.makeText(this, "登录已取消", Toast.LENGTH_SHORT).show();
        nextTarget = MSG_GO_MAIN;
        handler.sendEmptyMessage(nextTarget);
    }

    @Override
    public void onFailure(OAuthSession session, String message) {
        Toast.makeText(this, TextUtils.isEmpty(message) ? "登录失败" : message,
                Toast.LENGTH_SHORT).show();
        // arg1 = 1 makes the handler put autologin = true on the login intent.
        nextTarget = MSG_LOGIN;
        handler.obtainMessage(nextTarget, 1, 0).sendToTarget();
    }

    /**
     * Handler: 控制操作
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {

            // MSG_GO_MAIN finishes this screen, but MSG_LOGIN keeps it open so the result for code
            // 1 returns to onActivityResult.
            switch (msg.what) {
                case MSG_GO_MAIN:
                    Intent it = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(it);
                    finish();
                    break;

                case MSG_LOGIN:
                    // 打开登录界面
                    Intent intent = new Intent("com.ixnotia.mobile.action.START_LOGIN");
                    // 自动登录
                    intent.putExtra("autologin", msg.arg1 != 0);
                    intent.setPackage(getPackageName());
                    startActivityForResult(intent, 1);
                    break;

                // Code 0, or any unknown code, is routed by nextTarget instead of by the message.
                case MSG_DEFAULT:
                default:
                    if (nextTarget == MSG_GO_MAIN) {
                        Intent intentLogin = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intentLogin);
                    } else {
                        // 进入登录界面
                        Intent intentLogin = new Intent("com.ixnotia.mobile.action.START_LOGIN");
                        // 自动登录
                        intentLogin.putExtra("autologin", msg.arg1 != 0);
                        intentLogin.setPackage(getPackageName());
                        startActivityForResult(intentLogin, 1);
                        // Unlike MSG_LOGIN, this path finishes right after starting the login
                        // screen, so the result for code 1 does not reach this screen.
                        finish();
                    }
                    break;
            }
        }
    };

    // 启动登录图片
    private void startLoginImageDownload() {
        // Reads the metrics computed at the start of initViews, so this method must run after
        // computeScreenMetrics.
        int width = AppContext.getInstance().getScreenWidth();
        int height = AppContext.getInstance().getContentHeight();
        HashMap<String, Object> OtherParms = new HashMap<String, Object>();
        OtherParms.put("type", 1004);
        OtherParms.put("from", 1);// app
        OtherParms.put("w", width);
        OtherParms.put("h", height);
        Intent mIntent = new Intent(SplashActivity.this, DownLoadImageService.class);
        mIntent.putExtra("request_url", ApiUrls.cloudAgentSearchUrl);
        mIntent.putExtra("params", OtherParms);
        // lastVersion has already been read from preferences by this point, since the version
        // block runs before this call.
        mIntent.putExtra("oldVersion", lastVersion);
        mIntent.putExtra("cache_image_path", "cache_login_image");
        startService(mIntent);
    }
}
