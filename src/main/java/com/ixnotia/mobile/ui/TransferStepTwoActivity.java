/*
 * Shows the recipient and amount from step one, lets the user request an SMS verification code,
 * and posts the transfer with the encrypted password and the code. A two-minute CodeCountDownTimer
 * locks the send-code button. The timer is cancelled when the code request fails or the activity
 * is destroyed. A successful transfer returns the order number plus the original extras as a
 * RESULT_OK result, which TransferStepOneActivity passes on. Transfer errors appear as toasts.
 */
package com.ixnotia.mobile.ui;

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

import java.util.HashMap;
import java.util.Map;

public class TransferStepTwoActivity extends BaseAQActivity implements View.OnClickListener {

    private TextView weiNoText,moneyText;
    private EditText pwdInput,codeInput;
    private Button okButton,cancelButton,sendCodeButton;
    private CodeCountDownTimer countDownTimer;
    public static final String EXTRA_WEI_NO = "wei_no";
    public static final String EXTRA_MONEY_AMOUNT = "money_amount";
    public static final String EXTRA_TRANSFER_DESC = "transfer_desc";
    /**
     * Result extra key for the order number returned by the transfer call.
     */
    public static final String EXTRA_ORDER_NUMBER = "order_number";

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_wallet_transfer_step2);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 120000 ms in total with a tick every 1000 ms; it is created here so that onDestroy
        // always has a timer to cancel.
        countDownTimer = new CodeCountDownTimer(60*2*1000, 1000);
        weiNoText = (TextView) findViewById(R.id.tv_wei_no);
        weiNoText.setText(getIntent().getStringExtra(EXTRA_WEI_NO));
        moneyText = (TextView) findViewById(R.id.tv_money);
        // submitTransfer sends this formatted text as the amount, not the raw double extra.
        moneyText.setText(getString(R.string.money_fmt,getIntent().getDoubleExtra(EXTRA_MONEY_AMOUNT, 0)));
        pwdInput = (EditText) findViewById(R.id.edt_pwd);
        codeInput = (EditText) findViewById(R.id.edt_code);
        sendCodeButton = (Button) findViewById(R.id.btn_send);
        sendCodeButton.setOnClickListener(this);
        okButton= (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton= (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.Request getRequestParams() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from updating the button after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void sendVerifyCode() {
        //发送验证码 倒计时两分钟
        countDownTimer.start();

        // The countdown starts before the request is built, so the button locks at once; onError
        // undoes that if the request fails.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());// 票据秘钥
        params.put("itype", 8);//短信类型
        // The mobile number is added only when a user is logged in.
        if (AppContext.getInstance().getLoginUser() != null) {
            params.put("mobile", AppContext.getInstance().getLoginUser().getPhone());
        }
        params.put("appkey", "YOUR_APP_KEY");
        params.put("timestamp", System.currentTimeMillis());
        try {
            // The signature covers every entry put before it, including the timestamp; if signing
            // throws, the exception is printed and the request is sent without a sign entry.
            params.put("sign",
                    EncryptUtil.encryptDes(EncryptUtil.buildSignContent(params), ApiKeys.appSecret));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AQUtil.Request request=new AQUtil.Request(ApiUrls.sendVerifyCode, params);
        request(request, new AQUtil.ResponseCallback() {

            @Override
            public void onSuccess(CallResponse response) {
                // Shows the server's status text as the result of the code request.
                Toast.makeText(TransferStepTwoActivity.this, response.getStatusReson(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure, stop the countdown and restore the button at once so the user can
                // retry.
                countDownTimer.cancel();
                sendCodeButton.setText(getString(R.string.getNumber));
                sendCodeButton.setClickable(true);
            }
        });
    }

    private void submitTransfer() {
        // Checks run in order and stop at the first failure. The password must be non-empty, at
        // least 6 characters after trimming, and not all digits. For example, "12345" fails on
        // length, "123456" fails as all digits, and "abc123" passes.
        if (TextUtils.isEmpty(moneyText.getText().toString().trim())) {
            moneyText.requestFocus();
            moneyText.setError(getString(R.string.wallet_transfer_is_null));
        }else if(TextUtils.isEmpty(weiNoText.getText().toString().trim())){
            weiNoText.requestFocus();
            weiNoText.setError(getString(R.string.weinum_not_null));
        } else if (TextUtils.isEmpty(pwdInput.getText().toString().trim())) {
            pwdInput.requestFocus();
            pwdInput.setError(getString(R.string.password_not_null));
        } else if (pwdInput.getText().toString().trim().length()<6) {
            pwdInput.requestFocus();
            pwdInput.setError(getString(R.string.password_too_short));
        } else if (pwdInput.getText().toString().trim().matches("[0-9]+")) {
            pwdInput.requestFocus();
            pwdInput.setError(getString(R.string.password_is_number));
        }else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            codeInput.requestFocus();
            codeInput.setError(getString(R.string.code_not_null));
        } else{
            try {
                // Only the password is DES-encrypted, with loginSecret; the verification code and
                // the other fields are sent as entered.
                String pwd = EncryptUtil.encryptDes(pwdInput.getText().toString().trim(), ApiKeys.loginSecret);
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("tiket", AppContext.getInstance().getTicket());
                data.put("weiid", weiNoText.getText().toString().trim());
                data.put("amount", moneyText.getText().toString().trim());
                data.put("pwd", pwd);// 密码
                data.put("vcode", codeInput.getText().toString().trim());// 验证码
                // The description comes from the intent extra, which step one already trimmed.
                data.put("description", getIntent().getStringExtra(EXTRA_TRANSFER_DESC));// 描述
                AQUtil.Request request=new AQUtil.Request(ApiUrls.walletTransfer, data);
                request(request, new AQUtil.ResponseCallback() {

                    @Override
                    public void onSuccess(CallResponse response) {
                        // The order number is read from the response's status reason field.
                        String orderNumber = response.getStatusReson();
                        Intent it = new Intent();
                        it.putExtra(EXTRA_ORDER_NUMBER, orderNumber);
                        // Step one's extras are echoed back so the final caller receives the
                        // recipient, amount and description together with the order number.
                        it.putExtra(EXTRA_WEI_NO, getIntent().getStringExtra(EXTRA_WEI_NO));
                        it.putExtra(EXTRA_MONEY_AMOUNT, getIntent().getDoubleExtra(EXTRA_MONEY_AMOUNT, 0));
                        it.putExtra(EXTRA_TRANSFER_DESC, getIntent().getStringExtra(EXTRA_TRANSFER_DESC));
                        setResult(RESULT_OK, it);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Toast.makeText(TransferStepTwoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                // Any exception from encryption or request setup is only printed; the user sees no
                // message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendVerifyCode();
                break;
            case R.id.btn_ok:
                submitTransfer();
                break;
            case R.id.btn_cancel:
                // Finishing without setResult leaves RESULT_CANCELED, so step one passes the
                // result to its base class and stays open.
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Inner class, so its callbacks can update sendCodeButton directly.
     */
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture
         *            以毫秒为单位,用户调用start() 再触发onFinish()，是总的时间长度。
         * @param countDownInterval
         *            以毫秒为单位，间隔多长时间触发一次onTick() ； onTick()方法里面减秒
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the original label and makes the button clickable again when the two
            // minutes run out.
            sendCodeButton.setText(getString(R.string.getNumber));
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 每隔countDownInterval毫秒会回调一次onTick()方法
            // 每隔多少毫秒后会到该方法;即countDownInterval
            sendCodeButton.setClickable(false);
            // Integer division truncates; for example, 119500 ms left shows "119 秒 ".
            sendCodeButton.setText(millisUntilFinished / 1000 + " 秒 ");
        }

    }
}
