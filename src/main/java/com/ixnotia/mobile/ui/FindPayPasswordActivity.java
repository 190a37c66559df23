/*
 * Resets the wallet payment password with an SMS code sent to the current shop's phone. loadData
 * reads the phone and bind state; when no phone is bound the code button becomes a bind button
 * that opens BindPhoneActivity, and on RESULT_OK loadData runs again to pick up the new state.
 * Otherwise the button starts a two-minute countdown and requests a code. The OK button validates
 * the code and the new password, encrypts both password fields and posts them to GetBackPayPwd; on
 * success ResetPayPasswordCallback stops the countdown, broadcasts wallet_info_changed and closes
 * the screen with RESULT_OK.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.widget.Toast;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.Encryptor;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class FindPayPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText numberEdit, passwordEdit, confirmPasswordEdit;
    private Button okButton;
    Button getNumberButton;
    private TextView phoneText;
    /**
     * The shop's phone as read in loadData; passed to BindPhoneActivity under "phone".
     */
    private String phone;

    private AQuery query;

    GetCodeCountDownTimer countDownTimer;
    private LoadingDialog loadingDialog;
    /**
     * Only loadData sets this, to true when the shop has no bound phone and false otherwise.
     */
    private boolean notBound = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_find_pay_password);
    }

    @Override
    protected void initViews() {
        query = new AQuery(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.up_ing));
        numberEdit = (EditText) findViewById(R.id.edt_number);
        passwordEdit = (EditText) findViewById(R.id.edt_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_submit_pwd);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        okButton = (Button) findViewById(R.id.btn_ok);
        getNumberButton = (Button) findViewById(R.id.btn_getNumber);
        okButton.setOnClickListener(this);
        getNumberButton.setOnClickListener(this);
        // 120000 ms with 1000 ms ticks, the same lock time as in BindPhoneActivity.
        countDownTimer = new GetCodeCountDownTimer(2 * 60 * 1000, 1000);
    }

    @Override
    protected void loadData() {
        // A current shop must be set before this screen loads; it is read without a null check.
        phone = AppContext.getInstance().getCurrentShop().getPhone();
        // An empty phone leaves phoneText as laid out.
        if (!TextUtils.isEmpty(phone)) {
            phoneText.setText(phone);
        }

        // An unbound shop relabels the code button as a bind action, so the same click opens the
        // bind screen instead of requesting a code.
        notBound = !AppContext.getInstance().getCurrentShop().isMobileIsBind();
        if(notBound){
            getNumberButton.setText(getString(R.string.bindphone));

        } else {
            getNumberButton.setText(getString(R.string.getCode));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == okButton) {

            String number = numberEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            String submitPwdString = confirmPasswordEdit.getText().toString().trim();

            // Checks run in order and stop at the first failure: code present, password present,
            // at least 6 characters, not digits only, and equal to the confirmation; all values
            // are trimmed.
            if (TextUtils.isEmpty(number)) {
                numberEdit.requestFocus();
                numberEdit.setError(getString(R.string.code_not_null));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                passwordEdit.requestFocus();
                passwordEdit.setError(getString(R.string.password_not_null));
                return;
            }
            if (password.length() < 6) {
                passwordEdit.requestFocus();
                passwordEdit.setError(getString(R.string.password_too_short));
                return;
            }
            // The whole password must be digits to fail, e.g. "123456" is rejected but "12345a"
            // passes.
            if (password.matches("[0-9]+")) {
                passwordEdit.requestFocus();
                passwordEdit.setError(getString(R.string.password_is_number));
                return;
            }
            if (!password.equals(submitPwdString)) {
                confirmPasswordEdit.requestFocus();
                confirmPasswordEdit.setError(getString(R.string.different_password));
                return;
            }

            // Any exception here is only printed; no request is sent and nothing is shown to the
            // user.
            try {
                String newPwd = Encryptor.encrypt(password, "ENCRYPT_KEY_PLACEHOLDER");
                // The confirmation is encrypted separately with the same key and sent as pwdSec.
                String newSubmitPwd = Encryptor.encrypt(submitPwdString, "ENCRYPT_KEY_PLACEHOLDER");
                Map<String, Object> submitParams = new HashMap<String, Object>();
                submitParams.put("tiket",AppContext.getInstance().getTicket());
                submitParams.put("vcode",number);
                submitParams.put("pwdNew", newPwd);
                submitParams.put("pwdSec", newSubmitPwd);
                // progress(loadingDialog) shows the dialog while the reset request runs.
                query.progress(loadingDialog).ajax("https://api.mall.example/api/v2/wallet/GetBackPayPwd.ashx",submitParams,String.class,new ResetPayPasswordCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (view == getNumberButton) {

            if(notBound){
                Intent intent = new Intent(this,BindPhoneActivity.class);
                intent.putExtra("phone",phone);
                // Request code 0 is the one onActivityResult looks for.
                startActivityForResult(intent,0);
            }else {
                requestVerifyCode();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Rerunning loadData reads the current shop again so the phone and button label
            // reflect the finished bind.
            loadData();
        }
    }

    private void requestVerifyCode() {

        // The countdown starts before the request, so the button locks even if sending fails.
        countDownTimer.start();
        Map<String, Object> submitParams=new HashMap<String, Object>();
        // Reads the phone from the current shop again rather than from the phone field.
        submitParams.put("mobile",AppContext.getInstance().getCurrentShop().getPhone());
        query.ajax("https://api.mall.example/api/v1/UserInfo/GetVcode.aspx",submitParams,String.class,new FindPayVcodeCallback(this));

    }

    @Override
    protected void onDestroy() {
        // Stops ticks from updating the button after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    class GetCodeCountDownTimer extends CountDownTimer {
        public GetCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the countdown the label becomes the getNumber text, not the getCode text that
            // loadData set.
            getNumberButton.setText(getString(R.string.getNumber));
            getNumberButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getNumberButton.setClickable(false);
            // Whole seconds by integer division, e.g. 59999 ms shows "59 秒 ".
            getNumberButton.setText(millisUntilFinished / 1000 + " 秒 ");
        }
    }




    /**
     * 获取验证码的结果（旧接口 {IsSuc, Value}）
     */
    static class FindPayVcodeCallback extends AjaxCallback<String> {
        private final FindPayPasswordActivity activity;

        FindPayVcodeCallback(FindPayPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            // Only a toast results; nothing else on the screen changes.
            Result.toast(activity, BindPhoneActivity.parseResult(object), "获取验证码失败", "验证码已发送，请注意查收");
        }
    }

    /**
     * 找回支付密码的结果：成功后关闭页面
     */
    static class ResetPayPasswordCallback extends AjaxCallback<String> {
        private final FindPayPasswordActivity activity;

        ResetPayPasswordCallback(FindPayPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            Result<String> result = BindPhoneActivity.parseResult(object);
            if (result != null && result.getIsSuc()) {
                Toast.makeText(activity, "支付密码设置成功", Toast.LENGTH_SHORT).show();
                // The countdown is cancelled before finishing so it no longer updates the button.
                activity.countDownTimer.cancel();
                activity.sendBroadcast(new Intent("wallet_info_changed"));
                activity.setResult(RESULT_OK);
                activity.finish();
            } else {
                // A null result shows the no-connection text; an empty server message falls back
                // to "设置失败"; otherwise the server's Value is shown.
                Toast.makeText(activity, result == null ? activity.getString(R.string.no_connect_server)
                        : (TextUtils.isEmpty(result.getValue()) ? "设置失败" : result.getValue()), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
