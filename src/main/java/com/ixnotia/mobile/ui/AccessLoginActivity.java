/*
 * Lets a user who has just signed in through a third-party provider either go on to phone
 * registration or finish signing in straight away. The login type and the "tokent" token come from
 * the launching intent. The login type picks the on-screen message and, with the token, forms the
 * request body. A successful request stores the user, starts background services, broadcasts the
 * login and opens the main screen. Back and toolbar navigation both log out and return to the
 * login screen.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.imlib.ClientFactory;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class AccessLoginActivity extends BaseAQActivity implements View.OnClickListener {

    private Button bindPhoneButton, laterSettingButton;
    private TextView messageView;
    private int loginType;
    private String token;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_access_login, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bindPhoneButton = (Button) findViewById(R.id.btn_bind_phone);
        laterSettingButton = (Button) findViewById(R.id.btn_later_setting);
        messageView = (TextView) findViewById(R.id.tv_message);
        bindPhoneButton.setOnClickListener(this);
        laterSettingButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToLogin();
            }
        });
        // A missing extra yields 0, which takes the generic message unless one of the LoginManager
        // constants is also 0.
        loginType = getIntent().getIntExtra("loginType", 0);
        String message;
        if (loginType == LoginManager.LOGIN_TYPE_QQ) {
            message = "您首次使用QQ登录！";
        } else if (loginType == LoginManager.LOGIN_TYPE_WECHAT) {
            message = "您首次使用微信登录！";
        } else if (loginType == LoginManager.LOGIN_TYPE_WEIBO) {
            message = "您首次使用新浪微博登录！";
        } else {
            message = "您首次使用第三方登录！";
        }
        messageView.setText(message);
    }


    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("loginType", loginType);
        // The key "tokent" matches the intent extra read in initData and forwarded to
        // NewRegisterActivity.
        params.put("tokent", token);
        return new AQUtil.RequestInfo(ApiUrls.THIRD_PARTY_LOGIN, params);
    }

    @Override
    protected void initData() {
        super.initData();
        // Until this runs, token is null, so getRequestParams would send a null token.
        token = getIntent().getStringExtra("tokent");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_phone:
                Intent intent = new Intent(this, NewRegisterActivity.class);
                intent.putExtra("tokent", token);
                // The token travels on to registration so the new account can be tied to this
                // third-party sign-in.
                intent.putExtra("other", 1);
                startActivity(intent);
                break;
            case R.id.btn_later_setting:
                // Sends loginType and token to the third-party login endpoint without registering
                // a phone number.
                request(getRequestParams(), new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse cr) {
                        LoginUser loginUser = cr.getResult(LoginUser.class);
                        handleLoginSuccess(loginUser);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the server's message is shown and the user stays on this
                        // screen to retry or bind a phone.
                        Toast.makeText(AccessLoginActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void handleLoginSuccess(final LoginUser loginUser) {
        // The user is stored before the service, URL and account-binding calls that follow, in
        // case they read it from AppContext.
        AppContext.getInstance().setLoginUser(loginUser);
        AppContext.getInstance().startKeepAliveService();
        UrlConfig.initDefaultUrls(AppContext.getInstance());
        LoginManager.getInstance().bindAccount();
        Intent intent = new Intent("com.ixnotia.mobile.action.LOGIN");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(AppContext.getInstance().getPackageName());
        intent.putExtra("user_id", String.valueOf(loginUser.getUserId()));
        // OKWP clients get the session ticket from the login response; every other client type
        // gets the password saved in JsonPreferences.
        if (ClientFactory.currentType == ClientFactory.ClientType.OKWP) {
            intent.putExtra("user_session_token", loginUser.getTiket());
        } else {
            intent.putExtra("user_pwd", JsonPreferences.getObject(this, "password", String.class));
        }
        AppContext.getInstance().sendBroadcast(intent);
        // The app's screens listen for the UI login broadcast (the one above is the IM service's).
        AppContext.getInstance().sendBroadcast(new Intent("com.ixnotia.mobile.action.Login")
                .setPackage(AppContext.getInstance().getPackageName()));
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The main screen reads the id under "userid", a different key from the "user_id" used in
        // the broadcast.
        mainIntent.putExtra("userid", String.valueOf(loginUser.getUserId()));
        ExitingAppManager.getInstance().prepareForMain();
        // Started through AppContext rather than this activity, with CLEAR_TOP and NEW_TASK set on
        // the intent.
        AppContext.getInstance().startActivity(mainIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToLogin();
        }
        // Returns false for every key, so no key event is reported as consumed, Back included.
        return false;
    }

    public void returnToLogin() {
        // Logs out before leaving, so the third-party session is not kept when the user backs out.
        LoginManager.getInstance().logout(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("autologin", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
