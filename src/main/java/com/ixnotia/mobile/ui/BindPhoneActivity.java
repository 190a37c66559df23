package com.ixnotia.mobile.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds or unbinds the shop's phone number with an SMS code; notBound decides which of the two the
 * submit button does.
 */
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
     * True means bind mode, false means unbind mode; loadData sets it from the current shop's bind
     * state.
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
        loadingDialog.setLoadingText(getString(R.string.unbindphoneing));
        // Cooldown of 2 * 60 * 1000 = 120000 ms, ticking every 1000 ms, so the get-code button
        // stays locked for 120 seconds.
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
        // The caller must pass extras holding "phone"; getExtras() is null for an intent without
        // extras.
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
                if (!PhoneUtils.isPhoneValid(phone)) {
                    phoneEdit.requestFocus();
                    phoneEdit.setError(getResources().getString(R.string.phone_length_wrong));
                    return;
                }
                // The timer starts before the request is sent, so the button is locked even if the
                // request fails.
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

                // opt 2 binds and opt 1 unbinds, matching the type values in bindMobile.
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
     * code here is the opt type (1 or 2), not the SMS code.
     */
    private void submitBindRequest(final int code) {




        final String phone = phoneEdit.getText().toString().trim();
        final String realCode = codeEdit.getText().toString().trim();
        // Binding first asks the server whether the number is already bound, and passes phone, SMS
        // code and type to the callback.
        if (code == 2) {   //绑定手机执行检测绑定逻辑

            Map<String, Object> param = new HashMap<String, Object>();
            param.put("mobile", phone);
            param.put("tiket", AppContext.getInstance().getTicket());


            query.ajax("https://api.mall.example/api/v1/UserInfo/CheckMobileBind.aspx", param, String.class, new CheckMobileBindCallback(this, phone, realCode, code));


        } else { //解绑手机直接执行绑定手机方法
            bindMobile(phone, realCode, code);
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
        query.ajax("https://api.mall.example/api/v1/UserInfo/MobileBind.aspx", param, String.class, new MobileBindCallback(this, phone));



    }

    class BindCountDownTimer extends CountDownTimer {
        public BindCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getNumberButton.setText(getString(R.string.getNumber));
            getNumberButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickable is cleared on every tick and restored only in onFinish. Integer division
            // truncates, so 119999 ms shows "119 秒".
            getNumberButton.setClickable(false);
            getNumberButton.setText(millisUntilFinished / 1000 + " 秒 " );
        }
    }

    public static final String BIND_SUCCESS_ACTION = "bind_phone_success";

}
