/*
 * Registers a user by phone: a phone check and an SMS code request feed a 120-second countdown on
 * the code button, then the form is validated and sent to one of two register endpoints, chosen by
 * the stored new_login_type flag. Tapping the code button disables it, checkPhoneAndSendCode asks
 * the server whether the number may register, and sendVerifyCode requests the code and drives
 * CodeCountDownTimer, which re-enables the button when it ends. On a successful register, the
 * DES-encrypted password is decrypted back and handed to LoginManager to sign in, and earlier
 * login screens found in ExitingAppManager's list are finished. The tokent extra is sent to the
 * token-based endpoint and forwarded to OldUserLoginActivity.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.RegisterResult;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class NewRegisterActivity extends BaseAQActivity implements View.OnClickListener {
    public static final String EXTRA_COMPANY_NAME = "COMPANY_NAME";
    /**
     * Form values captured at click time; phone is set by validatePhone and then read by the
     * code-sending path.
     */
    private String phone, code, companyName, password, nickname;
    /**
     * Read in initViews from JsonPreferences, defaulting to 0. A value of 0 selects
     * registerNewUser with a required nickname and hides the old-user link; any other value
     * selects registerWithToken and hides the company-name row.
     */
    private int newLoginType = 0;
    /**
     * Taken from the intent extra other; a value of 1 sends the code even when the phone check
     * reports the number as taken.
     */
    private int sourceFlagValue = 0;
    private Button getCodeButton;
    private Button registerButton;
    /**
     * Controls the code button's label and clickability; it is cancelled in onDestroy.
     */
    private CodeCountDownTimer codeTimer;
    private EditText phoneEdit, codeEdit, passwordEdit, weiNoEdit,
            nicknameEdit;

    private TextView tvOldUserLogin;
    private LoadingDialog loadingDialog;
    private TableRow companyNameRow;
    /**
     * Value of the tokent extra, sent by registerWithToken and forwarded to OldUserLoginActivity.
     */
    private String token;

    @Override
    protected void initViews() {
        super.initViews();
        // 120000 ms in total with 1000 ms ticks gives a 120-second lockout before the code can be
        // requested again.
        codeTimer = new CodeCountDownTimer(120000, 1000);
        loadingDialog = new LoadingDialog(this);
        companyNameRow = (TableRow) findViewById(R.id.tab_companyname);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        weiNoEdit = (EditText) findViewById(R.id.et_weino);
        nicknameEdit = (EditText) findViewById(R.id.et_companyname);
        tvOldUserLogin = (TextView) findViewById(R.id.tv_old_user_login);
        getCodeButton = (Button) findViewById(R.id.btn_getNumber);
        registerButton = (Button) findViewById(R.id.btn_register);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        tvOldUserLogin.setOnClickListener(this);
        newLoginType = JsonPreferences.getObjectOrDefault(this, "new_login_type", Integer.class, 0);

        if (newLoginType != 0) {
            companyNameRow.setVisibility(View.GONE);

        } else {
            tvOldUserLogin.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData3() {
        super.initData3();
        token = getIntent().getStringExtra("tokent");
        sourceFlagValue = getIntent().getIntExtra("other", 0);
        companyName = getIntent().getStringExtra(EXTRA_COMPANY_NAME);
        // Only a non-empty extra prefills the field, so a missing extra leaves the field
        // untouched.
        if (!TextUtils.isEmpty(companyName)) {
            weiNoEdit.setText(companyName);
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        // The same dialog serves as the progress view and is retitled before each register call.
        return loadingDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                validateAndRegister();
                break;
            case R.id.btn_getNumber:
                // An invalid number only shows a field error, and the button stays usable.
                if (validatePhone()) {

                    getCodeButton.setText(getString(R.string.getCode));
                    // The button is disabled before the network check so repeated taps cannot
                    // start overlapping requests; each failure path below re-enables it.
                    getCodeButton.setClickable(false);

                    checkPhoneAndSendCode(phone);

                }
                break;
            case R.id.tv_old_user_login:
                Intent intent = new Intent(this, OldUserLoginActivity.class);
                intent.putExtra("tokent", token);
                startActivity(intent);
                // Finishing removes this screen, so pressing back on the old-user screen does not
                // return here.
                finish();
                break;

            default:
                break;
        }
    }

    private void checkPhoneAndSendCode(final String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("itype", 1001);
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.checkPhone, params);
        request(requestInfo, new AQUtil.ResponseCallback() {

            @Override
            public void onSuccess(CallResponse result) {
                // Status is read from the raw JSON result; fastjson's getIntValue yields 0 for a
                // missing key, and 0 counts as already registered.
                int status = JSON.parseObject(result.getResult())
                        .getIntValue("Status");

                // With the other flag set to 1, the status is ignored; for example, status 0 still
                // leads to sendVerifyCode.
                if (sourceFlagValue == 1) {
                    sendVerifyCode(phone);
                } else {
                    // Status 1 means the number is free; any other value shows the
                    // already-registered toast and restores the button.
                    if (status == 1) {
                        sendVerifyCode(phone);
                    } else {
                        ToastUtils.show(NewRegisterActivity.this,
                                "该手机号已经被注册");

                        getCodeButton.setText(getString(R.string.getNumber));
                        getCodeButton.setClickable(true);

                    }
                }

            }

            @Override
            public void onError(int status, String error) {
                ToastUtils.show(NewRegisterActivity.this, error);

                getCodeButton.setText(getString(R.string.getNumber));
                getCodeButton.setClickable(true);

            }
        });
    }

    private void sendVerifyCode(String mobile) {
        // The countdown starts before the request is sent, so the button is already counting down
        // while the code is on its way.
        codeTimer.start();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        int itype = 1;
        params.put("itype", itype); // 需要传的参数
        params.put("appkey", "YOUR_APP_KEY");
        long timestamp = System.currentTimeMillis();//客户端的时间,单位:毫秒
        params.put("timestamp", timestamp);

        try {
            // The signature covers only mobile, itype, appkey and timestamp, because sign is added
            // afterwards; the content is DES-encrypted with the app secret.
            String signStr = EncryptUtil.encryptDes(EncryptUtil.buildSignContent(params), ApiKeys.appSecret);
            params.put("sign", signStr);
        } catch (Exception e) {
            // If signing throws, the request is still sent, without a sign parameter.
            e.printStackTrace();
        }


        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.sendVerifyCode, params);
        request(requestInfo, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                Toast.makeText(NewRegisterActivity.this,
                        result.getStatusReson(), Toast.LENGTH_SHORT).show();
                // Starting the timer again when the server replies resets the countdown to the
                // full 120 seconds from that moment.
                codeTimer.start();
            }

            @Override
            public void onError(int status, String error) {
                // On failure the countdown stops and the button returns to its idle label so the
                // user can try again.
                codeTimer.cancel();
                getCodeButton.setText(getString(R.string.getNumber));
                getCodeButton.setClickable(true);
            }
        });
    }

    /**
     * Checks the fields in the order code, password presence, password length, then nickname, and
     * stops at the first failure with an error on that field; the phone is taken as typed and is
     * not checked again here.
     */
    private void validateAndRegister() {
        String mobile = phoneEdit.getText().toString();
        code = codeEdit.getText().toString();
        companyName = weiNoEdit.getText().toString();
        nickname = nicknameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (code.length() <= 0) {
            codeEdit.requestFocus();
            codeEdit.setError(getResources().getString(R.string.code_not_null));
        } else if (password.length() <= 0) {
            passwordEdit.requestFocus();
            passwordEdit.setError(getResources().getString(
                    R.string.password_not_null));
        } else {
            // Length must be 6 to 16 inclusive: a 5-character password shows the wrong-length
            // error, while 16 characters passes.
            if (password.length() >= 6 && password.length() <= 16) {
                String pwd = "";
                try {
                    // The register endpoints receive this encrypted form, and the success
                    // callbacks decrypt it again for login.
                    pwd = EncryptUtil.encryptDes(password, ApiKeys.loginSecret);
                    if (newLoginType == 0) {
                        if (nickname.length() <= 0) {
                            nicknameEdit.requestFocus();
                            nicknameEdit.setError(getResources().getString(
                                    R.string.nickname_not_null));
                        } else {
                            registerNewUser(mobile, pwd, companyName, code,
                                    nickname);
                        }
                    } else {
                        registerWithToken(mobile, pwd, companyName, code);
                    }

                } catch (Exception e) {
                    // If encryption or a later step throws, no request is sent and only a stack
                    // trace is printed.
                    e.printStackTrace();
                }
            } else {
                passwordEdit.requestFocus();
                passwordEdit.setError(getResources().getString(
                        R.string.password_wrong_length));
            }
        }

    }

    /**
     * upweiid carries the company-name field's text and weiname carries the nickname; a successful
     * registration leads straight into a password login.
     */
    private void registerNewUser(String mobile, final String pwd,
                                 final String upweiid, String vcode, String weiname) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        params.put("upweiid", upweiid);
        params.put("vcode", vcode);
        params.put("weiname", weiname);

        loadingDialog.setTitle("正在注册");
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.register, params);
        request(requestInfo, RegisterResult.class,
                new AQUtil.ObjectCallback<RegisterResult>() {

                    @Override
                    public void onSuccess(RegisterResult result) {
                        try {
                            // Recovers the typed password from the encrypted copy, because
                            // loginByPassword is given the plaintext together with the returned
                            // user id.
                            String loginPassword = EncryptUtil.decryptDes(pwd, ApiKeys.loginSecret);
                            new LoginManager(NewRegisterActivity.this, aQuery, loadingDialog, null).loginByPassword(result.getUserId() + "", loginPassword, true);
                            // Looks at the entry one below the top of ExitingAppManager's list and
                            // finishes it only if it is a LoginActivity.
                            if (ExitingAppManager.getInstance().getActivityAt(ExitingAppManager.getInstance().getActivityCount() - 2) instanceof LoginActivity) {
                                ExitingAppManager.getInstance().finishActivity(ExitingAppManager.getInstance().getActivityAt(ExitingAppManager.getInstance().getActivityCount() - 2));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int status, String error) {
                        ToastUtils.show(NewRegisterActivity.this, error);
                    }
                });

    }

    /**
     * 带 tokent 的注册接口
     *
     * @param mobile  手机号
     * @param pwd     密码
     * @param upweiid 微号
     * @param vcode   验证码
     */
    private void registerWithToken(String mobile, final String pwd, final String upweiid, String vcode) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        params.put("upweiid", upweiid);
        params.put("vcode", vcode);
        // The token from the tokent extra replaces the weiname field that registerNewUser sends.
        params.put("tokent", token);

        loadingDialog.setTitle("正在注册");
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.registerWithToken, params);
        request(requestInfo, RegisterResult.class, new AQUtil.ObjectCallback<RegisterResult>() {
            @Override
            public void onSuccess(RegisterResult result) {
                try {

                    String loginPassword = EncryptUtil.decryptDes(pwd, ApiKeys.loginSecret);
                    new LoginManager(NewRegisterActivity.this, aQuery, loadingDialog, null).loginByPassword(result.getUserId() + "", loginPassword, true);
                    // The entries two and three below the top are checked separately: an
                    // AccessLoginActivity directly beneath and a LoginActivity beneath that are
                    // each finished only if the type matches.
                    Activity accessLoginActivity = ExitingAppManager.getInstance().getActivityAt(ExitingAppManager.getInstance().getActivityCount() - 2);
                    Activity oldLoginActivity = ExitingAppManager.getInstance().getActivityAt(ExitingAppManager.getInstance().getActivityCount() - 3);

                    if (accessLoginActivity instanceof AccessLoginActivity) {
                        ExitingAppManager.getInstance().finishActivity(accessLoginActivity);
                    }
                    if (oldLoginActivity instanceof LoginActivity) {
                        ExitingAppManager.getInstance().finishActivity(oldLoginActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(int status, String error) {
                ToastUtils.show(NewRegisterActivity.this, error);
            }
        });


    }

    private boolean validatePhone() {
        boolean valid = true;
        phone = phoneEdit.getText().toString();
        // DensityUtils.isMobile decides the format; after a failure, phone still holds the
        // rejected text.
        if (!DensityUtils.isMobile(phone)) {
            phoneEdit.requestFocus();
            phoneEdit.setError(getResources().getString(
                    R.string.phone_length_wrong));
            valid = false;
        }

        return valid;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater,
                                     ViewGroup parent) {
        return layoutInflater
                .inflate(R.layout.activity_new_register, parent, false);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the button of a destroyed activity.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks can reach getCodeButton directly.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(getString(R.string.getNumber));
            getCodeButton.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and shows whole seconds left by integer
            // division; for example, 119500 ms left displays 119.
            getCodeButton.setClickable(false);
            getCodeButton
                    .setText((millisUntilFinished / 1000 + " 秒 "));
        }
    }

}
