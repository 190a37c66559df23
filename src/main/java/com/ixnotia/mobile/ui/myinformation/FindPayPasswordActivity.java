/*
 * Sets a new pay password after verifying it with an SMS code sent to the login phone. initData
 * shows the phone number. If the account has no bound phone, the code button instead opens
 * BindPhoneActivity, and a successful bind reruns initData so the button goes back to requesting
 * codes. Requesting a code starts a 120-second countdown that locks the button, and a failed send
 * ends it early. Submitting validates the code and password locally, DES-encrypts both password
 * entries with ApiKeys.loginSecret, and posts them with the code to findPayPassword, finishing on
 * success.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置支付密码，修改支付密码
 */
public class FindPayPasswordActivity extends BaseAQActivity implements View.OnClickListener {

    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button okButton;
    private Button getCodeButton;
    private TextView phoneText;
    private String phoneNumber;

    private CodeCountDownTimer codeTimer;
    private LoadingDialog progressDialog;

    /**
     * Decides what the code button does: true opens the bind screen, false requests an SMS code.
     */
    private boolean needBindPhone = false;
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_find_pay_password);
    }

    @Override
    protected void initViews() {
        super.initViews();
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.up_ing));
        codeEdit = (EditText) findViewById(R.id.edt_number);
        passwordEdit = (EditText) findViewById(R.id.edt_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_submit_pwd);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        okButton = (Button) findViewById(R.id.btn_ok);
        getCodeButton = (Button) findViewById(R.id.btn_getNumber);
        okButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // 120000 ms in total, ticking every 1000 ms, so the label counts down from about 119
        // seconds. The same timer is restarted on each request and cancelled in onDestroy.
        codeTimer = new CodeCountDownTimer(120000, 1000);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return progressDialog;
    }

    @Override
    protected void initData() {
        super.initData();
        phoneNumber = AppContext.getInstance().getLoginUser().getPhone();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneText.setText(phoneNumber);
        }
        if (!AppContext.getInstance().getLoginUser().isMobileIsBind()) {
            needBindPhone = true;
            getCodeButton.setText(getString(R.string.bindphone));
        } else if (needBindPhone) {
            needBindPhone = false;
            getCodeButton.setText(getString(R.string.getNumber));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // Trimming means leading and trailing spaces do not count toward the checks or the
            // submitted values.
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            String confirmPassword = confirmPasswordEdit.getText().toString().trim();
            // The first failing field gets focus and an inline error, and no request is sent. A
            // password needs at least 6 characters and must not be all digits: "abc12" is too
            // short, "123456" is rejected as numeric, and "abc123" passes.
            if (TextUtils.isEmpty(code)) {
                codeEdit.requestFocus();
                codeEdit.setError(this.getString(R.string.code_not_null));
            } else if (TextUtils.isEmpty(password)) {
                passwordEdit.requestFocus();
                passwordEdit.setError(this.getString(R.string.password_not_null));
            } else if (password.length() < 6) {
                passwordEdit.requestFocus();
                passwordEdit.setError(this.getString(R.string.password_too_short));
            } else if (password.matches("[0-9]+")) {
                passwordEdit.requestFocus();
                passwordEdit.setError(this.getString(R.string.password_is_number));
            } else if (!(password.equals(confirmPassword))) {
                confirmPasswordEdit.requestFocus();
                confirmPasswordEdit.setError(this.getString(R.string.different_password));
            } else {
                try {
                    String newPwd = EncryptUtil.encryptDes(password, ApiKeys.loginSecret);
                    // Both entries are encrypted separately and sent as pwdNew and pwdSec, even
                    // though they are equal by this point.
                    String submitPwd = EncryptUtil.encryptDes(confirmPassword, ApiKeys.loginSecret);
                    Map<String, Object> params = new HashMap<>();
                    params.put("tiket", AppContext.getInstance().getTicket());
                    params.put("vcode", code);
                    params.put("pwdNew", newPwd);
                    params.put("pwdSec", submitPwd);
                    request(new AQUtil.RequestInfo(ApiUrls.findPayPassword, params), new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse response) {
                            Toast.makeText(FindPayPasswordActivity.this, getString(R.string.set_pay_pwd_success),Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                } catch (Exception e) {
                    // An exception from encryption lands here before request is reached, so
                    // nothing is sent.
                    e.printStackTrace();
                }
            }
        } else if (v == getCodeButton) {
            if (needBindPhone) {
                Intent intent = new Intent(this, BindPhoneActivity.class);
                intent.putExtra("phone", phoneNumber);
                // Request code 0 matches the check in onActivityResult that refreshes the state
                // after binding.
                startActivityForResult(intent, 0);
            } else {
                requestSmsCode();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful bind reruns initData, which re-reads the login user's bind flag.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the button after the screen is gone.
        codeTimer.cancel();
        super.onDestroy();
    }

    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown runs out, the original label and clickability come back.
            getCodeButton.setText(getString(R.string.getNumber));
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Integer division gives whole seconds, so 119999 ms shows as 119.
            getCodeButton.setText(millisUntilFinished / 1000 + " 秒 ");
        }
    }

    private void requestSmsCode() {
        // The timer starts before the request so the button locks at once; onError undoes this if
        // the send fails.
        codeTimer.start();
        Map<String, Object> requestObject = new HashMap<>();
        requestObject.put("tiket", AppContext.getInstance().getTicket());
        requestObject.put("itype", 5);
        if (AppContext.getInstance().getLoginUser() != null) {
            // The mobile parameter is left out, and so not signed, when there is no login user.
            requestObject.put("mobile", AppContext.getInstance().getLoginUser().getPhone());
        }
        requestObject.put("appkey", "YOUR_APP_KEY");
        requestObject.put("timestamp", System.currentTimeMillis());
        try {
            // the request is signed over all parameters put so far
            requestObject.put("sign",
                    EncryptUtil.encryptDes(EncryptUtil.buildSignContent(requestObject), ApiKeys.appSecret));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If signing throws, the request is still sent, just without a "sign" entry.
        request(new AQUtil.RequestInfo(ApiUrls.sendSmsCode, requestObject), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Shows the server's status text from the response as the toast message.
                Toast.makeText(FindPayPasswordActivity.this, response.getStatusReson(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed send stops the countdown and restores the button so the user can retry
                // at once.
                codeTimer.cancel();
                getCodeButton.setText(getString(R.string.getNumber));
                getCodeButton.setClickable(true);
            }
        });
    }
}
