/*
 * Binds or unbinds a phone number for the current shop using an SMS verification code. loadData
 * reads the shop's bind state into notBound, which decides both the action button's label and
 * which opt value is sent. Fetching a code validates the number, starts a two-minute countdown and
 * calls GetVcode. Submitting validates number and code; binding first asks CheckMobileBind and
 * only on success calls MobileBind, while unbinding calls MobileBind directly. On success
 * MobileBindCallback updates the shop object, broadcasts BIND_SUCCESS_ACTION, returns RESULT_OK
 * with the phone and finishes.
 */
package com.ixnotia.mobile.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {


    Button getNumberButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    Button unbindButton;

    BindCountDownTimer countDownTimer;

    WeiShop currentShop;
    private AQuery query;
    private LoadingDialog loadingDialog;
    /**
     * Set by loadData from the shop's bind state and read again by MobileBindCallback to decide
     * which outcome it reports, so it must not change between submitting and the reply.
     */
    boolean notBound = true;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    protected void initViews() {

        query = new AQuery(this);
        currentShop = AppContext.getInstance().getCurrentShop();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.unbindphoneing));
        // 2 * 60 * 1000 = 120000 ms with a tick every 1000 ms, so the code button stays locked for
        // about two minutes.
        countDownTimer = new BindCountDownTimer(2 * 60 * 1000, 1000);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        getNumberButton = (Button) findViewById(R.id.btn_getNumber);
        getNumberButton.setOnClickListener(this);
        unbindButton = (Button) findViewById(R.id.btn_unbind);
        unbindButton.setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        // getExtras() must not be null, so the launching intent has to carry extras;
        // FindPayPasswordActivity passes the shop's phone under "phone".
        String phone = getIntent().getExtras().getString("phone");
        phoneEdit.setText(phone);
        //判断微店是否已绑定手机 未绑定开启输入框，已绑定开启解除绑定功能
        if (currentShop.isMobileIsBind()) {
            unbindButton.setText(getString(R.string.unbindphone));
            phoneEdit.setEnabled(false);
            notBound = false;
        } else {
            unbindButton.setText(getString(R.string.bindphone));
            phoneEdit.setEnabled(true);
            notBound = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_getNumber: {
                String phone = phoneEdit.getText().toString().trim();
                // Validation runs before the countdown starts, so an invalid number never locks
                // the button.
                if (!PhoneUtils.isPhoneValid(phone)) {
                    phoneEdit.requestFocus();
                    phoneEdit.setError(getResources().getString(R.string.phone_length_wrong));
                    return;
                }
                // The countdown starts when the request is sent, not when the reply arrives, so
                // the button stays locked even if sending the code fails.
                countDownTimer.start();
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("mobile", phone);
                param.put("weino", currentShop.getUserId());
                query.ajax("https://api.mall.example/api/v1/UserInfo/GetVcode.aspx", param, String.class, new BindPhoneVcodeCallback(this));


                break;
            }

            case R.id.btn_unbind: {
                String phone = phoneEdit.getText().toString().trim();
                if (!PhoneUtils.isPhoneValid(phone)) {
                    phoneEdit.requestFocus();
                    phoneEdit.setError(getResources().getString(R.string.phone_length_wrong));
                    return;
                }
                String code = codeEdit.getText().toString();
                if (code.length() <= 0) {
                    codeEdit.requestFocus();
                    codeEdit.setError(getResources().getString(R.string.code_not_null));
                    return;
                }

                // notBound true sends opt 2, a bind preceded by a server check; false sends opt 1,
                // an unbind.
                if (notBound) {
                    submitBindRequest(2);
                } else {
                    submitBindRequest(1);
                }

                break;
            }
        }
    }

    /**
     * type here is the opt type (1 or 2), not the SMS code.
     */
    private void submitBindRequest(final int type) {




        // Both values are read again here rather than passed in, so they reflect the fields at the
        // moment of submission.
        final String phone = phoneEdit.getText().toString().trim();
        final String realCode = codeEdit.getText().toString().trim();
        if (type == 2) {   //绑定手机执行检测绑定逻辑

            Map<String, Object> param = new HashMap<String, Object>();
            param.put("mobile", phone);
            // Only the number and ticket go to the check; the code travels inside the callback to
            // be used afterwards.
            param.put("tiket", AppContext.getInstance().getTicket());


            query.ajax("https://api.mall.example/api/v1/UserInfo/CheckMobileBind.aspx", param, String.class, new CheckMobileBindCallback(this, phone, realCode, type));


        } else { //解绑手机直接执行绑定手机方法
            bindMobile(phone, realCode, type);
        }
    }

    /**
     * 绑定操作
     * @param phone 手机号
     * @param code 验证码
     * @param type type=1时 为解除绑定 type=2时为绑定
     */
    private void bindMobile(String phone, String code, int type) {

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("mobile", phone);
        param.put("weino", currentShop.getUserId());
        param.put("vcode", code);
        param.put("opt", type);
        param.put("tiket", AppContext.getInstance().getTicket());
        // This dialog is dismissed first thing in MobileBindCallback, on success and failure
        // alike.
        loadingDialog.show();
        query.ajax("https://api.mall.example/api/v1/UserInfo/MobileBind.aspx", param, String.class, new MobileBindCallback(this, phone));



    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the button after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    class BindCountDownTimer extends CountDownTimer {
        public BindCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getNumberButton.setText(getString(R.string.getNumber));
            // Re-enables the button that onTick made unclickable.
            getNumberButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getNumberButton.setClickable(false);
            // Integer division truncates, e.g. 119500 ms left shows "119 秒 ".
            getNumberButton.setText(millisUntilFinished / 1000 + " 秒 " );
        }
    }

    public static final String BIND_SUCCESS_ACTION = "bind_phone_success";

    /**
     * Parses a legacy reply {IsSuc, Value}; null when the server could not be reached.
     */
    static Result<String> parseResult(String object) {
        // Null or empty bodies and unparsable JSON both yield null, so callers treat a network
        // failure and a malformed reply the same way.
        if (TextUtils.isEmpty(object)) {
            return null;
        }
        try {
            return JSON.parseObject(object, new TypeReference<Result<String>>() {
            });
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null result shows the no-connection message; otherwise the server's Value text, or a
     * generic failure text when Value is empty.
     */
    static void showFailure(BindPhoneActivity activity, Result<String> result) {
        if (result == null) {
            Toast.makeText(activity, R.string.no_connect_server, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, TextUtils.isEmpty(result.getValue()) ? "操作失败" : result.getValue(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取验证码
     */
    static class BindPhoneVcodeCallback extends AjaxCallback<String> {
        private final BindPhoneActivity activity;

        BindPhoneVcodeCallback(BindPhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            Result<String> result = parseResult(object);
            // Success needs a parsed result with IsSuc true; anything else goes to showFailure.
            if (result != null && result.getIsSuc()) {
                Toast.makeText(activity, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
            } else {
                showFailure(activity, result);
            }
        }
    }

    /**
     * 检测手机是否已被绑定：未被绑定时继续绑定
     */
    static class CheckMobileBindCallback extends AjaxCallback<String> {
        private final BindPhoneActivity activity;
        private final String phone;
        private final String code;
        private final int type;

        CheckMobileBindCallback(BindPhoneActivity activity, String phone, String code, int type) {
            this.activity = activity;
            this.phone = phone;
            this.code = code;
            this.type = type;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            // On success the phone, code and type captured at submit time are forwarded, so edits
            // made while the check runs are ignored.
            Result<String> result = parseResult(object);
            if (result != null && result.getIsSuc()) {
                activity.bindMobile(phone, code, type);
            } else {
                showFailure(activity, result);
            }
        }
    }

    /**
     * 绑定或解绑结果
     */
    static class MobileBindCallback extends AjaxCallback<String> {
        private final BindPhoneActivity activity;
        private final String phone;

        MobileBindCallback(BindPhoneActivity activity, String phone) {
            this.activity = activity;
            this.phone = phone;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            // Dismissed before parsing so the dialog closes on every outcome.
            activity.loadingDialog.dismiss();
            Result<String> result = parseResult(object);
            if (result != null && result.getIsSuc()) {
                // notBound is the mode the request was sent in: true bound the phone.
                boolean bound = activity.notBound;
                // The shop's bind flag and phone are updated in memory; after an unbind the phone
                // becomes an empty string.
                if (activity.currentShop != null) {
                    activity.currentShop.setMobileIsBind(bound);
                    activity.currentShop.setPhone(bound ? phone : "");
                }
                Toast.makeText(activity, bound ? "绑定成功" : "解除绑定成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(BIND_SUCCESS_ACTION);
                intent.putExtra("phone", bound ? phone : "");
                activity.sendBroadcast(intent);
                // The same intent doubles as the activity result; FindPayPasswordActivity reloads
                // on RESULT_OK for request code 0.
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            } else {
                showFailure(activity, result);
            }
        }
    }

}
