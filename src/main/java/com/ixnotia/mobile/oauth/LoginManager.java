/*
 * Coordinates password, phone, token-based registration and third-party OAuth sign-in, plus the
 * matching logouts. Each login path posts its parameters through AQuery, parses the reply with
 * ResponseHandler and stores credentials in JsonPreferences. Successful replies end in
 * onLoginSuccess, which does four things: it publishes the user to AppContext, binds the push
 * alias, broadcasts a login intent and decides whether MainActivity opens. OAuth sessions are
 * created lazily per login type and cached in a SparseArray, so activity results can be routed
 * back to them. Each constructor call stores the new manager as the static instance, so
 * getInstance returns the most recently built one.
 */
package com.ixnotia.mobile.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.imlib.ClientFactory;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.ApplyVerifierModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.ui.AccessLoginActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.NewRegisterActivity;
import com.ixnotia.mobile.ui.SplashActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.PushHelper;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    /**
     * Assigned in every constructor call, so it holds the newest manager and stays null until one
     * is built.
     */
    private static LoginManager instance = null;

    /**
     * Runs the HTTP requests; progress() is chained before each ajax call so a loading dialog
     * shows while the request runs.
     */
    private AQuery aQuery;

    /**
     * Used for preferences, toasts and starting screens; onLoginSuccess also checks its type to
     * decide whether MainActivity opens unconditionally.
     */
    private Activity activity;

    /**
     * OAuth sessions keyed by login type constant. Entries are added only by getHandler(type,
     * true) and removed on logout, so results can only reach a session created earlier.
     */
    private SparseArray<OAuthSession> handlers = new SparseArray<>();

    private LoadingDialog loadingDialog;

    /**
     * Handed to every provider created here and notified by autoLogin; uses in this class check it
     * for null first.
     */
    private LoginCallback loginCallback;

    /**
     * Launch intent recorded by loginWithIntent; startIntent copies its is_from_push_msg flag into
     * the MainActivity intent.
     */
    private Intent pushIntent = null;

    /**
     * Forwarded to MainActivity as is_first; only the three-argument loginByPassword assigns it,
     * and nothing resets it afterwards.
     */
    private boolean isFirst = false;

    /**
     * Account read from preferences at construction, before any login here can overwrite them;
     * bindAccount compares the new user id with it to decide whether to rebind the push alias.
     */
    private String savedUserId;

    /**
     * User from the last onLoginSuccess; bindAccount and unbindAccount do nothing while it is
     * null.
     */
    private LoginUser loginUser;

    /**
     * 登录类型
     */
    public static final int LOGIN_TYPE_NONE = 0, LOGIN_TYPE_QQ = 1, LOGIN_TYPE_WECHAT = 2, LOGIN_TYPE_BAIDU = 4, LOGIN_TYPE_WEIBO = 8;

    /**
     * 注销登录时发送该广播
     */
    public static final String ACTION_LOGOUT = "action.ixnotia.im.mainapp.logout";

    /**
     * The stored KEY_LOGIN_TYPE decides which other keys are read. NONE means the login name plus
     * the encrypted password. Any other type means the open id or the stored user.
     */
    public static final String KEY_LOGIN_TYPE = "new_login_type", //
            KEY_LOGIN_USER = "login_user", //
            KEY_LOGIN_NAME = "login_name", //
            KEY_USER_ID = "user_id", //
            KEY_PASSWORD = "password", //
            KEY_OPEN_ID = "open_id", //
            KEY_ACCESS_TOKEN = "access_token", //
            KEY_BIND_FLAG = "bind_flag"; //

    /**
     * Put in front of the push client id to form the push_token parameter of login requests.
     */
    public static final String PUSH_TOKEN_PREFIX = "umeng[android]:";

    /**
     * Registers itself as the shared instance and snapshots the saved account before this
     * manager's logins can change it.
     */
    public LoginManager(Activity activity, AQuery aQuery, LoadingDialog loadingDialog, LoginCallback callback) {
        instance = this;
        this.activity = activity;
        this.aQuery = aQuery;
        this.loadingDialog = loadingDialog;
        this.loginCallback = callback;
        savedUserId = loadSavedAccount();
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public OAuthSession getHandler(int loginType) {
        return getHandler(loginType, false);
    }

    /**
     * Returns the cached session for the type. When none is cached and oneTime is true, it creates
     * the matching provider with this manager's activity, AQuery, dialog and callback, and caches
     * it. An unknown type, or oneTime false with nothing cached, gives null; for example,
     * getHandler(LOGIN_TYPE_QQ, false) before any QQ login returns null.
     */
    public OAuthSession getHandler(int loginType, boolean oneTime) {

        OAuthSession handler = handlers.get(loginType);

        if (handler == null && oneTime) {
            switch (loginType) {
                case LOGIN_TYPE_BAIDU:
                    handler = new BaiduOAuthManager(activity, aQuery, loadingDialog, loginCallback);
                    handlers.put(loginType, handler);
                    break;
                case LOGIN_TYPE_WEIBO:
                    handler = new WeiboOAuthProvider(activity, aQuery, loadingDialog, loginCallback);
                    handlers.put(loginType, handler);
                    break;
                case LOGIN_TYPE_QQ:
                    handler = new QqOAuthProvider(activity, aQuery, loadingDialog, loginCallback);
                    handlers.put(loginType, handler);
                    break;
                case LOGIN_TYPE_WECHAT:
                    handler = new WeChatOAuthProvider(activity, aQuery, loadingDialog, loginCallback);
                    handlers.put(loginType, handler);
                    break;
            }
        }

        return handler;
    }

    /**
     * Reuses or creates the session for the type and starts its login flow; an unknown type does
     * nothing.
     */
    public void startLogin(int loginType) {
        OAuthSession oAuthSession = getHandler(loginType, true);
        if (oAuthSession != null) {
            oAuthSession.startLogin();
        }
    }

    /**
     * Maps a session back to its type constant by class; null or unrecognised sessions give
     * LOGIN_TYPE_NONE.
     */
    public int getLoginType(OAuthSession session) {
        if (session instanceof QqOAuthProvider)
            return LOGIN_TYPE_QQ;
        if (session instanceof WeChatOAuthProvider)
            return LOGIN_TYPE_WECHAT;
        if (session instanceof BaiduOAuthManager)
            return LOGIN_TYPE_BAIDU;
        if (session instanceof WeiboOAuthProvider)
            return LOGIN_TYPE_WEIBO;
        return LOGIN_TYPE_NONE;
    }

    /**
     * Passes the result to the cached session for the type. It never creates one, so a result for
     * a type never started through getHandler(type, true) is dropped.
     */
    public void dispatchActivityResult(int loginTpe, Intent data) {
        OAuthSession session = handlers.get(loginTpe);
        if (session != null) {
            session.handleRedirect(data);
        }
    }

    /**
     * Records isFirst for the later MainActivity launch, then runs the normal password login.
     */
    public void loginByPassword(String username, String password, boolean isFirst) {
        this.isFirst = isFirst;
        loginByPassword(username, password);
    }

    public void loginByPassword(String username, String password, Activity activity) {
        this.callerActivity = activity;
        loginByPassword(username, password);
    }

    /**
     * 处理密码/小微账号登录
     */
    @SuppressWarnings("unchecked")
    public void loginByPassword(final String userName, final String password) {
        // The wildcard value type rejects put(), which is why each insertion below casts the map.
        Map<String, ? extends Object> params = new HashMap<String, Object>();
        ((Map<String, Object>) params).put("wid", userName);
        // push_token is added only when the push client already has an id.
        String client_id = PushHelper.getClientId(activity);
        if (!TextUtils.isEmpty(client_id)) {
            ((Map<String, Object>) params).put("push_token", PUSH_TOKEN_PREFIX + client_id);
        }
        // Both arguments must be non-null; an empty value shows a toast and sends no request.
        if (userName.length() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.username_not_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断登录密码是否为空
        if (password.length() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // DES-encrypts the password with the shared login secret. The same ciphertext is sent
            // now and stored under KEY_PASSWORD, so autoLogin can resend it without encrypting
            // again.
            final String encryptedPassword = EncryptUtil.encryptDes(password, ApiKeys.loginSecret);
            ((Map<String, Object>) params).put("pwd", encryptedPassword);
            ((Map<String, Object>) params).put("appversion", DensityUtils.getAppVersion(activity));
            // The message is set before progress() so the dialog shows it during the request.
            loadingDialog.setMessage(activity.getString(R.string.loginning));
            aQuery.progress(loadingDialog).ajax(ApiUrls.login, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null && response.getStatus() == 1) {
                        LoginUser value = response.getResult(LoginUser.class);
                        if (value != null) {
                            // Credentials are stored only for status 1 with a parsed user. The
                            // type is reset to NONE so the next autoLogin takes the password
                            // branch.
                            JsonPreferences.putObject(activity, KEY_LOGIN_TYPE, LOGIN_TYPE_NONE);
                            JsonPreferences.putObject(activity, KEY_LOGIN_NAME, userName);
                            JsonPreferences.putObject(activity, KEY_USER_ID, String.valueOf(value.getUserId()));
                            JsonPreferences.putObject(activity, KEY_PASSWORD, encryptedPassword);
                            onLoginSuccess(value);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Encryption or request setup errors are shown to the user as the exception message.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注销当前登录，转到启动界面
     */
    public void logout(Context context) {
        // Removes stored credentials and unbinds the push alias while loginUser is still set.
        clearLoginData();

        JsonPreferences.getList(context, "cache_all", ApplyVerifierModel.class);
        AppContext.getInstance().setLoginUser(null);

        // Dropping cached sessions makes the next third-party login create fresh providers.
        if (handlers != null) {
            handlers.clear();
        }

        // ACTION_LOGOUT is sent without a package, while the second logout broadcast below is
        // limited to this app's package.
        context.sendBroadcast(new Intent(ACTION_LOGOUT));
        clearAppCache();

        // Starting from the top activity keeps SplashActivity in the existing task; a context that
        // is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
        if (ExitingAppManager.getInstance().getTopActivity() != null) {
            Intent intent = new Intent(context,
                    SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ExitingAppManager.getInstance().getTopActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(context,
                    SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Intent mintent = new Intent();
        mintent.setAction("com.ixnotia.mobile.action.Logout");
        mintent.setPackage(context.getPackageName());
        context.sendBroadcast(mintent);
        ExitingAppManager.getInstance().finishAllExceptClass(LoginActivity.class);
    }

    /**
     * Lighter logout that only clears the in-memory user, sends the same two broadcasts and shows
     * LoginActivity. Stored credentials, push binding, cached sessions and temp files are left in
     * place.
     */
    public static void logoutToLogin(Context context) {
        AppContext.getInstance().setLoginUser(null);
        context.sendBroadcast(new Intent(ACTION_LOGOUT));

        if (ExitingAppManager.getInstance().getTopActivity() != null) {
            Intent intent = new Intent(context,
                    LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ExitingAppManager.getInstance().getTopActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(context,
                    LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Intent mintent = new Intent();
        mintent.setAction("com.ixnotia.mobile.action.Logout");
        mintent.setPackage(context.getPackageName());
        context.sendBroadcast(mintent);
        ExitingAppManager.getInstance().finishAllExceptClass(LoginActivity.class);
    }

    public void clearAppCache() {
        FileCacheUtil.deleteFile(FileCacheUtil.TEMP_DIR);
    }

    /**
     * 判断是否有保存登录信息
     */
    public boolean hasSavedCredentials() {
        // Applies the same checks autoLogin makes before sending anything. The password type needs
        // both a login name and an encrypted password; any other type needs a stored open id.
        int lastLoginType = JsonPreferences.getObjectOrDefault(activity, KEY_LOGIN_TYPE, Integer.class, LOGIN_TYPE_NONE);
        if (lastLoginType == LOGIN_TYPE_NONE) {
            // 上次登录方式为小微账号/密码
            String rememberName = JsonPreferences.getObject(activity, KEY_LOGIN_NAME, String.class);
            String rememberPw = JsonPreferences.getObject(activity, KEY_PASSWORD, String.class);
            if (TextUtils.isEmpty(rememberName) || TextUtils.isEmpty(rememberPw)) {
                return false;
            }
        } else {
            // 上次登录方式为第三方授权登录
            String openId = JsonPreferences.getObject(activity, KEY_OPEN_ID, String.class);
            if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(openId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Remembers the launch intent so startIntent can forward its push flag, then signs in
     * silently.
     */
    public void loginWithIntent(Intent intent) {
        this.pushIntent = intent;
        autoLogin();
    }

    /**
     * 自动登录，静默登录，使用记录的用户名/密码或openId/accessToken变登录
     */
    public void autoLogin() {
        // With type NONE, it resends the stored login name and the already-encrypted password; if
        // either is missing, it returns without notifying the callback. Other types ask the OAuth
        // session to refresh its token.
        int lastLoginType = JsonPreferences.getObjectOrDefault(activity, KEY_LOGIN_TYPE, Integer.class, LOGIN_TYPE_NONE);
        if (lastLoginType == LOGIN_TYPE_NONE) {
            // 上次登录方式为小微账号/密码
            String rememberName = JsonPreferences.getObject(activity, KEY_LOGIN_NAME, String.class);
            String rememberPw = JsonPreferences.getObject(activity, KEY_PASSWORD, String.class);
            if (TextUtils.isEmpty(rememberName) || TextUtils.isEmpty(rememberPw)) {
                return;
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("wid", rememberName);
            map.put("pwd", rememberPw);
            final String client_id = PushHelper.getClientId(activity);
            if (!TextUtils.isEmpty(client_id)) {
                map.put("push_token", PUSH_TOKEN_PREFIX + client_id);
            }


            map.put("appversion", DensityUtils.getAppVersion(activity));

            aQuery.progress(loadingDialog).ajax(ApiUrls.login, map, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null && response.getStatus() == 1) {
                        // The callback hears of success with a null provider and token. This
                        // happens before onLoginSuccess runs, and even when the result does not
                        // parse as a user.
                        if (loginCallback != null) {
                            loginCallback.onSuccess(null, null);
                        }
                        LoginUser value = response.getResult(LoginUser.class);
                        if (value != null) {
                            onLoginSuccess(value);
                        }
                    } else {
                        if (loginCallback != null) {
                            // Any other reply, including one that fails to parse, is reported as
                            // failure with the AjaxStatus error text.
                            loginCallback.onFailure(null, status.getError());
                        }
                    }
                }

                @Override
                public void failure(int code, String msg) {
                    // Runs AQuery's default failure handling first, then reports the message to
                    // the callback.
                    super.failure(code, msg);
                    if (loginCallback != null) {
                        loginCallback.onFailure(null, msg);
                    }
                }
            });
        } else {
            // 上次登录方式为第三方授权登录
            OAuthSession session = getHandler(lastLoginType, true);
            // Failure is reported only when no provider exists for the stored type; otherwise the
            // session reports the outcome itself.
            if (session != null) {
                session.refreshToken();
            } else if (loginCallback != null) {
                loginCallback.onFailure(null, "获取登录信息失败！");
            }
        }
    }

    /**
     * 第三方登录
     *
     * @param oAuthToken 授权信息
     */
    public void loginWithThirdParty(final int loginType, final OAuthToken oAuthToken) {
        // 发送第三方登录消息到后台
        Map<String, Object> params = new HashMap<>();
        // Sends the third-party identity to the backend, with the union id as openID plus avatar,
        // nickname and a fixed version. oAuthToken must be non-null.
        params.put("loginType", loginType);
        params.put("openID", oAuthToken.getUnionId());
        params.put("headImg", oAuthToken.getAvatarUrl());
        params.put("nickName", oAuthToken.getNickName());
        params.put("version", 1001);
        loadingDialog.setMessage(activity.getResources().getString(R.string.logining_auto));
        aQuery.progress(loadingDialog).ajax(ApiUrls.thirdPartyLogin, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // LoginErrorCallback keeps the generic error handling quiet for some reply
                // statuses.
                CallResponse response = ResponseHandler.parseResponse(url, object, status, new LoginErrorCallback(activity));
                if (response != null && response.getStatus() == 1) {
                    JSONObject result = JSON.parseObject(response.getResult());
                    // The nested statu value picks the outcome: 1 logs in with the embedded lrm
                    // user and stores type, user, open id and access token. 2 stores only type and
                    // open id and opens AccessLoginActivity with the server's tokent, so the
                    // account is linked before login completes. -2, -5 and 4 only show a toast,
                    // and any other value does nothing.
                    short statu = result.getShort("statu");
                    switch (statu) {
                        case 1:
                            String lrm = result.getString("lrm");
                            LoginUser user = JSON.parseObject(lrm, LoginUser.class);
                            JsonPreferences.putObject(activity, KEY_LOGIN_TYPE, loginType);
                            JsonPreferences.putObject(activity, KEY_LOGIN_USER, user);
                            JsonPreferences.putObject(activity, KEY_OPEN_ID, oAuthToken.getUnionId());
                            JsonPreferences.putObject(activity, KEY_ACCESS_TOKEN, oAuthToken.getAccessToken());
                            onLoginSuccess(user);
                            break;

                        case 2:
                            JsonPreferences.putObject(activity, KEY_LOGIN_TYPE, loginType);
                            JsonPreferences.putObject(activity, KEY_OPEN_ID, oAuthToken.getUnionId());
                            Intent intent = new Intent(activity, AccessLoginActivity.class);
                            intent.putExtra("tokent", result.getString("tokent"));
                            intent.putExtra("loginType", loginType);
                            // Request code 0; the result returns to this manager's activity.
                            activity.startActivityForResult(intent, 0);
                            break;
                        case -2:
                            Toast.makeText(activity, "非法号", Toast.LENGTH_SHORT).show();
                            break;
                        case -5:
                            Toast.makeText(activity, "绑定的微店号不存在", Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(activity, "此号拉黑", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Logs in with phone and password, passing the tokent from the third-party step. It uses its
     * own dialog on the top activity rather than the shared one. On success it stores type NONE,
     * the user, the phone as login name and the encrypted password, so a later autoLogin signs in
     * again with the phone.
     */
    public void loginWithPhone(final String token, final String phone, String psw, boolean isFirst) {
        try {
            final String encryptedPsw = EncryptUtil.encryptDes(psw, ApiKeys.loginSecret);
            LoadingDialog loading = new LoadingDialog(ExitingAppManager.getInstance().getTopActivity());
            loading.setMessage("正在登录...");
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("psw", encryptedPsw);
            params.put("itype", 1001);
            params.put("tokent", token);
            params.put("version", 1001);
            aQuery.progress(loading).ajax(ApiUrls.phoneLogin, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null && response.getStatus() == 1) {
                        JSONObject result = JSON.parseObject(response.getResult());
                        String lrm = result.getString("lrm");
                        LoginUser user = JSON.parseObject(lrm, LoginUser.class);
                        if (user != null) {
                            JsonPreferences.putObject(activity, KEY_LOGIN_TYPE, LOGIN_TYPE_NONE);
                            JsonPreferences.putObject(activity, KEY_LOGIN_USER, user);
                            JsonPreferences.putObject(activity, KEY_LOGIN_NAME, phone);
                            JsonPreferences.putObject(activity, KEY_USER_ID, String.valueOf(user.getUserId()));
                            JsonPreferences.putObject(activity, KEY_PASSWORD, encryptedPsw);
                            onLoginSuccess(user);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Encryption or setup errors are only printed; nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * 第三方授权后绑定手机：新手机号（registerMode）带推荐人注册并登录；已注册的手机号用其密码登录并绑定
     */
    public void register(final String token, String vcode, String recommender, final String phone,
                         final String setPwd, String submitPwd, String pwd, boolean registerMode) {
        // Taken before the request so the screen that started registration can be closed once it
        // succeeds.
        final Activity caller = ExitingAppManager.getInstance().getTopActivity();
        // Without registerMode the phone counts as registered, and this becomes a phone login with
        // pwd.
        if (!registerMode) {
            loginWithPhone(token, phone, pwd, false);
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", phone);
            // setPwd is encrypted for the request but kept as plain text, because loginByPassword
            // encrypts it again.
            params.put("pwd", EncryptUtil.encryptDes(setPwd, ApiKeys.loginSecret));
            params.put("upweiid", recommender);
            params.put("vcode", vcode);
            params.put("tokent", token);
            LoadingDialog loading = new LoadingDialog(caller);
            loading.setMessage("正在注册");
            aQuery.progress(loading).ajax(ApiUrls.registerWithToken, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null && response.getStatus() == 1) {
                        LoginUser user = response.getResult(LoginUser.class);
                        if (user != null) {
                            // Signs the new account in by its numeric user id and chosen password.
                            // The login is asynchronous, so the screen closes with RESULT_OK
                            // before it finishes.
                            loginByPassword(String.valueOf(user.getUserId()), setPwd);
                            if (caller != null) {
                                caller.setResult(Activity.RESULT_OK);
                                caller.finish();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登录成功后数据处理，跳转
     */
    private void onLoginSuccess(LoginUser user) {
        // Stored first because bindAccount reads loginUser on its background thread.
        this.loginUser = user;
        // 存储用户信息
        AppContext.getInstance().setLoginUser(user);
        AppContext.getInstance().startKeepAliveService();
        // The user and the default URLs are set before the login broadcast and any screen switch
        // that may rely on them.
        UrlConfig.initDefaultUrls(AppContext.getInstance());

        //绑定账号到推送
        bindAccount();

        Intent intent = new Intent("com.ixnotia.mobile.action.LOGIN");
        intent.setPackage(AppContext.getInstance().getPackageName());
        intent.putExtra("user_id", String.valueOf(loginUser.getUserId()));
        // The credential in the broadcast depends on the client type: OKWP receives the session
        // ticket, other types receive the stored encrypted password.
        if (ClientFactory.currentType == ClientFactory.ClientType.OKWP) {
            intent.putExtra("user_session_token", loginUser.getTiket());
        } else {
            intent.putExtra("user_pwd", JsonPreferences.getObject(activity, KEY_PASSWORD, String.class));
        }
        AppContext.getInstance().sendBroadcast(intent);

        // Outside LoginActivity and NewRegisterActivity, MainActivity always opens. From those
        // screens it opens only for the listed supplier, child-account, agent and grand roles.
        // Other users get the Login broadcast, and the screen finishes.
        if (!(activity instanceof LoginActivity) && !(activity instanceof NewRegisterActivity)) {
            startIntent(user);
        } else {
            if ((user.isPlatformSupplier() && !user.isChildAccount(2)) ||
                    (user.isBrandSupplier()) ||
                    (user.isChildAccount(1)) || (user.isAgent()) || (user.isGrand()) ||
                    (user.isChildAccount(2))) {
                startIntent(user);
            } else {
                Intent loginIntent = new Intent("com.ixnotia.mobile.action.Login");
                AppContext.getInstance().sendBroadcast(loginIntent);
                if ((activity instanceof LoginActivity) || (activity instanceof NewRegisterActivity)) {
                    activity.finish();
                }
            }
        }

    }

    /**
     * Removes stored type, password, open id, access token, user and the cached lists, and resets
     * the supplier apply flow state. KEY_LOGIN_NAME and KEY_USER_ID are kept, so loadSavedAccount
     * still returns the last login name afterwards.
     */
    public void clearLoginData() {
        //解除绑定账号
        unbindAccount();

        SupplierApplyFlow.supplierState = -1;
        SupplierApplyFlow.supplierFlowId = 0;
        JsonPreferences.remove(activity, KEY_LOGIN_TYPE);
        JsonPreferences.remove(activity, KEY_PASSWORD);
        JsonPreferences.remove(activity, KEY_OPEN_ID);
        JsonPreferences.remove(activity, KEY_ACCESS_TOKEN);
        JsonPreferences.remove(activity, KEY_LOGIN_USER);
        JsonPreferences.remove(activity, "cache_all");
        JsonPreferences.remove(activity, "cache_examined");
        JsonPreferences.remove(activity, "cache_payment");
        JsonPreferences.remove(activity, "cache_un_examine");
    }

    /**
     * 返回已保存的登录帐号（微店号）
     */
    public static String loadSavedAccount() {
        // Static and read through AppContext so the constructor can call it. The password type
        // returns the stored login name. Other types return the stored user's id as text, or null
        // when no user is stored; for example, a third-party user with id 42 gives "42".
        String account = null;
        int lastLoginType = JsonPreferences.getObjectOrDefault(AppContext.getInstance(), KEY_LOGIN_TYPE, Integer.class,
                LOGIN_TYPE_NONE);
        if (lastLoginType == LOGIN_TYPE_NONE) {
            account = JsonPreferences.getObject(AppContext.getInstance(), KEY_LOGIN_NAME, String.class);
        } else {
            LoginUser user = JsonPreferences.getObject(AppContext.getInstance(), KEY_LOGIN_USER, LoginUser.class);
            account = user != null ? String.valueOf(user.getUserId()) : null;
        }
        return account;
    }

    /**
     * Binds the push alias on a background thread, and only when a push client id exists. It
     * rebinds when no bind succeeded before, when no account was saved at construction, or when
     * the user id differs from that account, then records the result. For example, saved account
     * "1001" and new user 1002 force a rebind even when the flag is true.
     */
    public void bindAccount() {
        if (loginUser != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String userId = String.valueOf(loginUser.getUserId());
                    String clientId = PushHelper.getClientId(activity);
                    if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(userId)) {
                        // 没有绑定过账号 或 行在的账号与绑定的账号不符
                        boolean hasBind = JsonPreferences.getObjectOrDefault(activity, KEY_BIND_FLAG, Boolean.class, false);
                        if (!hasBind || TextUtils.isEmpty(savedUserId) || !userId.equals(savedUserId)) {
                            boolean bindSuccessed = PushHelper.bindAlias(activity, userId, "ixnotia");
                            JsonPreferences.putObject(activity, KEY_BIND_FLAG, bindSuccessed);
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * Removes the alias on a background thread and clears the bind flag so the next bindAccount
     * binds again. Without a push client id the flag stays unchanged.
     */
    public void unbindAccount() {
        if (loginUser != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String userId = String.valueOf(loginUser.getUserId());
                    String clientId = PushHelper.getClientId(activity);
                    if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(userId)) {
                        PushHelper.unbindAlias(activity, userId, "ixnotia");
                        JsonPreferences.putObject(activity, KEY_BIND_FLAG, false);
                    }
                }
            }).start();
        }
    }

    private Activity callerActivity;

    /**
     * Starts MainActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     * CLEAR_TOP removes activities above an existing MainActivity in its task. is_from_push_msg is
     * false when no launch intent was recorded.
     */
    private void startIntent(LoginUser userModel) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("is_from_push_msg", pushIntent != null && pushIntent.getBooleanExtra("is_from_push_msg", false));
        intent.putExtra("is_first", isFirst);
        intent.putExtra("userid", "" + userModel.getUserId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getInstance().startActivity(intent);
    }

    /**
     * Error handler for the third-party login. AjaxStatus codes -101, -102 and -103 go straight to
     * the default handler. For other codes, a parsed reply with status 2 or -2 is swallowed, and
     * everything else goes to the default handling.
     */
    class LoginErrorCallback extends ResponseHandler.ErrorHandler {

        public LoginErrorCallback(Context context) {
            super(context);
        }

        @Override
        public void handleError(String url, CallResponse response, AjaxStatus status) {
            switch (status.getCode()) {
                case -103:
                case -102:
                case -101:
                    break;
                default:
                    if (response != null) {
                        switch (response.getStatus()) {
                            case -2:
                            case 2:
                                return;
                        }
                    }
                    break;
            }
            super.handleError(url, response, status);
        }

    }
}
