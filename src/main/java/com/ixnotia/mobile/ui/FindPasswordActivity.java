/*
 * Resets a password through an SMS verification code. The get-code button checks the phone number,
 * starts a two-minute countdown that locks the button, and sends a signed code request. The submit
 * button checks the password, phone and code, DES-encrypts the password with the login secret, and
 * posts the reset; on success it shows the server message, stops the timer and closes. The timer
 * is shared by both buttons and onDestroy, so it must be cancelled before the activity goes away.
 */
package com.ixnotia.mobile.ui;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseAQActivity {

    private EditText newPasswordInput;
    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    private Button submitButton;
    private LoadingDialog loadingDialog;
    private CodeCountDownTimer countDownTimer;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_findpwssword, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.findpassword_info));
        newPasswordInput = (EditText) findViewById(R.id.find_password_new_password);
        phoneInput = (EditText) findViewById(R.id.find_password_phone_number);
        codeInput = (EditText) findViewById(R.id.find_password_input_number);
        // Runs 120000 ms with a tick every 1000 ms, so the button label counts down from about
        // 120.
        countDownTimer = new CodeCountDownTimer(120000, 1000);
        getCodeButton = (Button) findViewById(R.id.find_password_btn_getNumber);
        submitButton = (Button) findViewById(R.id.btn_submit);
        bindListeners();
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    private void bindListeners() {
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone text is not trimmed before validation or sending.
                String phone = phoneInput.getText().toString();

                if (!DensityUtils.isValidPhone(phone)) {
                    phoneInput.requestFocus();
                    phoneInput.setError(getResources().getString(R.string.phone_length_wrong));
                } else {
                    // Started before the request so the button locks at once; onError unlocks it
                    // again.
                    countDownTimer.start();
                    Map<String, Object> param = new HashMap<>();

                    param.put("mobile", phone);
                    param.put("tiket", AppContext.getInstance().getTicket());
                    param.put("itype", 5);
                    param.put("appkey", "YOUR_APP_KEY");
                    // Added before signing, so the timestamp is part of the signed content.
                    param.put("timestamp", System.currentTimeMillis());
                    try {
                        // The signature covers every parameter put so far, and sign itself is
                        // added afterwards. If signing throws, the request is still sent, without
                        // a sign.
                        String sign = EncryptUtil.buildSignContent(param);
                        param.put("sign", EncryptUtil.encryptDes(sign, ApiKeys.appSecret));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.SEND_VERIFY_CODE, param);
                    request(requestInfo, new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse result) {
                            Toast.makeText(FindPasswordActivity.this, result.getStatusReson(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(int code, String reason) {
                            // cancel does not call onFinish, so it is called here to restore the
                            // button text and clickability.
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                    });
                }

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = newPasswordInput.getText().toString();
                final String phone = phoneInput.getText().toString();
                final String code = codeInput.getText().toString();
                // Needs at least 6 characters, so a 5-character password is rejected. Checks run
                // in order: password, phone, code, and only the first failure is shown.
                if (newPasswordInput.getText().length() < 6) {
                    newPasswordInput.setError(getResources().getString(R.string.password_too_short));
                    newPasswordInput.requestFocus();
                } else if (!DensityUtils.isValidPhone(phone)) {
                    phoneInput.requestFocus();
                    phoneInput.setError(getResources().getString(R.string.phone_length_wrong));
                } else if (code.length() <= 0) {
                    codeInput.requestFocus();
                    codeInput.setError(getResources().getString(R.string.code_not_null));
                } else {
                    try {
                        // The password is encrypted with loginSecret, not the appSecret used for
                        // signing. If encryption throws, no reset is sent and nothing is shown.
                        final String newPassword = EncryptUtil.encryptDes(password, ApiKeys.loginSecret);
                        resetPassword(newPassword, phone, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Sends only the encrypted password, phone and code, with no ticket or signature.
     */
    private void resetPassword(String password, String phone, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("pwd", password);
        params.put("mobile", phone);
        params.put("vcode", code);
        request(new AQUtil.RequestInfo(ApiUrls.RESET_PASSWORD, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                Toast.makeText(FindPasswordActivity.this, result.getStatusReson(), Toast.LENGTH_LONG).show();
                // Stops the countdown before finishing so it no longer updates the button.
                countDownTimer.cancel();
                FindPasswordActivity.this.finish();
            }

            @Override
            public void onError(int code, String reason) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so no ticks reach the button after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Drives the get-code button's label and clickability from the countdown.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新验证");
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the button unclickable on every tick. Example: 119500 ms remaining shows 119
            // followed by the fixed suffix.
            getCodeButton.setClickable(false);
            getCodeButton.setText(millisUntilFinished / 1000 + " 秒 ");
        }
    }

}
