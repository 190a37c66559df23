/*
 * Signs an existing user in by phone and password, passing along the tokent extra the screen was
 * started with. Clicks route either to validateAndLogin, which hands valid input to a LoginManager
 * built in initViews, or to openActivity, which opens password recovery or new registration with
 * the same token and closes this screen. The activity also finishes itself whenever it stops.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

public class OldUserLoginActivity extends BaseAQActivity implements View.OnClickListener {

    private EditText phoneEdit, passwordEdit;
    private Button registerButton;
    private TextView newRegisterText;
    private TextView findPwdText;
    private LoadingDialog loadingDialog;
    /**
     * Created once in initViews with this screen's loading dialog; validateAndLogin skips the
     * login when it is null.
     */
    private LoginManager loginHelper;
    private String token;

    @Override
    protected void initViews() {
        super.initViews();
        phoneEdit = (EditText) findViewById(R.id.et_access_phone);
        passwordEdit = (EditText) findViewById(R.id.et_access_password);
        registerButton = (Button) findViewById(R.id.btn_register);
        newRegisterText = (TextView) findViewById(R.id.tv_new_register);
        findPwdText = (TextView) findViewById(R.id.tv_find_pwd);
        registerButton.setOnClickListener(this);
        findPwdText.setOnClickListener(this);
        newRegisterText.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loginHelper = new LoginManager(this, aQuery, loadingDialog, null);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // The token is read from the tokent extra and later passed to both login and the screens
        // opened from here.
        token = getIntent().getStringExtra("tokent");
        super.initData3();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.activity_old_access_register, parent, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_find_pwd://找回密码
                openActivity(FindPasswordActivity.class);
                break;
            // The btn_register button starts login on this screen.
            case R.id.btn_register://登录
                validateAndLogin();
                break;
            case R.id.tv_new_register://新用户

                openActivity(NewRegisterActivity.class);
                break;
        }
    }

    /**
     * 登录
     */
    private void validateAndLogin() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // An empty phone only shows a toast and does not focus the field; the phone format is not
        // checked here.
        if (phone.length() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.phone_not_null), Toast.LENGTH_SHORT).show();
        } else {
            if (password.length() <= 0) {
                passwordEdit.requestFocus();
                passwordEdit.setError(getResources().getString(
                        R.string.password_not_null));
            } else if (password.length() < 6 || password.length() > 16) {
                passwordEdit.requestFocus();
                passwordEdit.setError(getResources().getString(
                        R.string.password_wrong_length));
            } else if (loginHelper != null)
                loginHelper.loginWithPhone(token, phone, password, false);
        }

    }

    private void openActivity(Class<?> LoginActivityTarget) {
        Intent intent = new Intent(OldUserLoginActivity.this, LoginActivityTarget);
        // The token is forwarded so the next screen receives the same tokent extra.
        intent.putExtra("tokent", token);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        // Finishing in onStop means that leaving this screen by any route, including switching to
        // another app, closes it.
        finish();
        super.onStop();
    }
}
