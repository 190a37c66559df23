/*
 * Login screen offering account/password sign-in and third-party sign-in, all routed through one
 * LoginManager built in initViews with the loading dialog and this activity as its callback.
 * Clicks map to numeric types in loginWithType: 0 goes to password login and the others to
 * startLogin. Results come back through onSuccess, onCancel and onFailure. A success whose session
 * has a non-zero type is passed on to loginWithThirdParty, and type 0 closes the screen. The
 * screen also closes on the login broadcast or on return from registration. With the autologin
 * extra set, login starts straight from the intent, and a saved login name is prefilled.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.oauth.LoginCallback;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.oauth.OAuthSession;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 登录界面
 * <p/>
 * 可以由QQ登录/微信登录/微博登录 和自己的帐号密码登录
 */
public class LoginActivity extends BaseAQActivity implements View.OnClickListener, LoginCallback {
    /**
     * 关闭
     */
    private ImageView closeButton;
    /**
     * 登录账号, 密码
     */
    private EditText accountInput, passwordInput;
    /**
     * 密码登录按钮
     */
    private Button loginButton;

    /**
     * 注册
     */
    private TextView registerText;

    private TextView forgetPasswordText;

    private LinearLayout qqLoginLayout;
    private LinearLayout weChatLoginLayout;
    private LinearLayout weiboLoginLayout;

    /**
     * Shown while a login runs; onDestroy dismisses it if still showing so it does not outlive the
     * activity.
     */
    private LoadingDialog loginDialog;
    /**
     * Created in initViews; every login path and the QQ result handling use it, so initViews must
     * run before initData3 and any click.
     */
    private LoginManager oauthManager;

    /**
     * Boolean intent extra; when true, initData3 passes the whole intent to loginWithIntent.
     */
    public static final String extraAutoLogin = "autologin";

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_login_new);
    }

    @Override
    protected void initViews() {
        super.initViews();

        closeButton = (ImageView) findViewById(R.id.img_close);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerText = (TextView) findViewById(R.id.tv_register);
        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);

        qqLoginLayout = (LinearLayout) findViewById(R.id.ll_qq_login);
        weChatLoginLayout = (LinearLayout) findViewById(R.id.ll_weichat_login);
        weiboLoginLayout = (LinearLayout) findViewById(R.id.ll_weibo_login);

        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);

        qqLoginLayout.setOnClickListener(this);
        weChatLoginLayout.setOnClickListener(this);
        weiboLoginLayout.setOnClickListener(this);

        loginDialog = new LoadingDialog(this);
        loginDialog.setContentView(R.layout.dialog_auto_login);
        loginDialog.setMessage(getString(R.string.logining_auto));
        // The same dialog is passed both as aQuery's progress indicator and as the manager's own
        // dialog.
        oauthManager = new LoginManager(this, aQuery.progress(loginDialog), loginDialog, this);
        // Registers the action that onBroadcastReceived checks, so a login broadcast closes this
        // screen.
        registerAction("com.ixnotia.mobile.action.Login");
    }

    @Override
    protected void initData3() {
        super.initData3();

        if (getIntent().getBooleanExtra(extraAutoLogin, false)) {
            oauthManager.loginWithIntent(getIntent());
        }

        // Prefilled from the stored "login_name" value; a missing or empty value leaves the field
        // blank.
        String loginName = JsonPreferences.getObject(this, "login_name", String.class);
        if (!TextUtils.isEmpty(loginName)) {
            accountInput.setText(loginName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭
            case R.id.img_close:
                finish();
                break;
            // 密码登录
            case R.id.btn_login:
                loginWithType(0);
                break;
            // 注册
            case R.id.tv_register:
                openRegister();
                break;
            // 找回密码
            case R.id.tv_forget_password:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            //QQ登录
            case R.id.ll_qq_login:
                loginWithType(1);
                break;
            //微信登录
            case R.id.ll_weichat_login:
                loginWithType(2);
                break;
            //微博登录
            case R.id.ll_weibo_login:
                loginWithType(8);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 11101 go to the Tencent SDK together with the manager's QQ
        // handler, which is cast to IUiListener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, (IUiListener) oauthManager.getHandler(LoginManager.LOGIN_TYPE_QQ));
        } else if (requestCode == 2) {
            // 返回后关闭登录页
            finish();
        }
        // super is called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(OAuthSession oAuthSession, OAuthToken oAuthToken) {
        // Example: a session of type 2 triggers loginWithThirdParty(2, token), while type 0 means
        // the password login already finished and the screen closes.
        int loginType = oauthManager.getLoginType(oAuthSession);
        if (loginType != 0) {
            oauthManager.loginWithThirdParty(loginType, oAuthToken);
        } else {
            finish();
        }
    }

    @Override
    public void onCancel(OAuthSession oAuthSession) {
        Toast.makeText(this, "登录已取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(OAuthSession oAuthSession, String msg) {
        // A null or empty message falls back to the generic failure text.
        Toast.makeText(this, TextUtils.isEmpty(msg) ? "登录失败" : msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if ("com.ixnotia.mobile.action.Login".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * Types 1, 2, 4 and 8 start a third-party flow and 0 uses the typed credentials; any other
     * value does nothing. onClick never passes 4.
     */
    public void loginWithType(int type) {
        switch (type) {
            // 第三方登录
            case 1:
            case 8:
            case 2:
            case 4:
                oauthManager.startLogin(type);
                break;
            // 用户名, 密码登录
            case 0:
                // String.valueOf turns the Editable contents into plain strings before they are
                // handed over.
                oauthManager.loginByPassword(String.valueOf(accountInput.getText()), String.valueOf(passwordInput.getText()), this);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到注册页面
     */
    private void openRegister() {
        Intent intent = new Intent();
        intent.setClass(this, NewRegisterActivity.class);
        // Request code 2 matches the branch in onActivityResult that finishes this screen when
        // registration returns, whatever its result code.
        startActivityForResult(intent, 2);
    }

}
