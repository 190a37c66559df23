/*
 * Binds a phone number to the logged-in shop account, or replaces one that is already bound, in a
 * short SMS-code flow. When no phone is bound, the user types a number, the get-code button checks
 * that the number is not registered yet and then requests a code, and submitting posts the number
 * and code. When a phone is bound, step 1 sends a code to the old number taken from the Intent,
 * and a correct code returns a bind_token and switches to step 2. Step 2 then runs the same
 * check-and-send path for the new number and submits it with the token. A success updates the
 * cached shop, sets RESULT_OK, sends the BIND_PHONE_SUCCESS broadcast and finishes; a 120-second
 * timer keeps the get-code button disabled after each code is sent.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseAQActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    /**
     * The login user object from AppContext; the setters called after a successful bind change
     * that same object.
     */
    private WeiShop shop;
    private EditText phoneEdit,codeEdit;
    private Button getCodeButton,unbindButton;
    /**
     * 1 until the old phone's code has been verified, then 2; onClick only looks at it while a
     * phone is bound, so an unbound account always takes the new-number branches.
     */
    private int step = 1;
    private CodeCountDownTimer countDownTimer;
    private TextView hasBindPhoneText;
    private TableRow bindPhoneRow,hasBindPhoneRow;
    /**
     * phone starts as the old number from the Intent and is overwritten with the typed number each
     * time a code is requested for a new number; submitNewPhoneBind sends this field, not the
     * current edit text.
     */
    private String phone,code;
    /**
     * Null until verifyOldCode succeeds; submitNewPhoneBind sends it so the server can link the
     * change to the verified old phone.
     */
    private String bindToken;
    public static final String BIND_PHONE_SUCCESS = "bind_phone_success";
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_bind_phone, parent, false);
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        shop = AppContext.getInstance().getLoginUser();
        loadingDialog=new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.unbindphoneing));
        // 120000 ms total with a tick every 1000 ms, so the button counts down from about 120
        // seconds before onFinish re-enables it.
        countDownTimer = new CodeCountDownTimer(120000L, 1*1000);
        phoneEdit= (EditText) findViewById(R.id.et_phone);
        codeEdit= (EditText) findViewById(R.id.et_code);
        getCodeButton= (Button) findViewById(R.id.btn_getNumber);
        unbindButton= (Button) findViewById(R.id.btn_unbind);
        bindPhoneRow= (TableRow) findViewById(R.id.tab_bindphone);
        hasBindPhoneRow= (TableRow) findViewById(R.id.tab_hasbindphone);
        hasBindPhoneText= (TextView) findViewById(R.id.tv_hasbindphone);
        unbindButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        Bundle b = getIntent().getExtras();
        // The old number arrives as the "phone" extra and is shown in the already-bound row; it is
        // also where the step 1 code is sent.
        phone = b.getString("phone");
        hasBindPhoneText.setText(phone);
        refreshBindState();
    }

    /**
     * 刷新手机绑定状态
     */
    private void refreshBindState(){
        if(shop.isMobileIsBind()) {
            bindPhoneRow.setVisibility(View.GONE);
            hasBindPhoneRow.setVisibility(View.VISIBLE);
            unbindButton.setText(getString(R.string.action_next));
            setTitle(getString(R.string.changebindphone));
        }else {
            bindPhoneRow.setVisibility(View.VISIBLE);
            hasBindPhoneRow.setVisibility(View.GONE);
            unbindButton.setText(getString(R.string.bindphone));
            setTitle(getString(R.string.bindphone));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getNumber:
                // Step 1 with a bound phone needs no input: the button is disabled at once and the
                // code goes to the old number, while sendSmsCode re-enables the button if the
                // request fails.
                if(step == 1 && shop.isMobileIsBind()){         //手机已绑定，则给旧手机发送验证码
                    getCodeButton.setText(getString(R.string.getCode));
                    getCodeButton.setClickable(false);
                    sendSmsCode(phone);
                }else {
                    // Covers both the unbound case and step 2; the trimmed number is stored in
                    // phone so the later submission uses the number the code was sent to.
                    phone = phoneEdit.getText().toString().trim();
                    if(!DensityUtils.isMobileNumber(phone)){
                        phoneEdit.requestFocus();
                        phoneEdit.setError(getResources().getString(R.string.phone_length_wrong));
                        return;
                    }
                    // Unlike the old-phone path, the button is not disabled here;
                    // checkPhoneRegistered restores its text if the number is taken or the check
                    // fails.
                    getCodeButton.setText(getString(R.string.getCode));
                    //先验证手机号是否已经注册
                    checkPhoneRegistered(phone);
                }
                break;
            case R.id.btn_unbind:
                // Step 1 only checks that some code was entered; whether it is correct is decided
                // by the server in verifyOldCode.
                if(step == 1 && shop.isMobileIsBind()){         //手机已绑定，则验证第一步（使用旧手机验证码）
                    code = codeEdit.getText().toString();
                    if(code.length() <= 0){
                        codeEdit.requestFocus();
                        codeEdit.setError(getResources().getString(R.string.code_not_null));
                        return;
                    }
                    verifyOldCode();
                }else{  //没绑定手机，或者已绑定手机且验证旧手机成功
                    // Both the first bind and the step 2 change need a valid number and a
                    // non-empty code before anything is sent.
                    if(!DensityUtils.isMobileNumber(phoneEdit.getText().toString().trim())){
                        phoneEdit.requestFocus();
                        phoneEdit.setError(getResources().getString(R.string.phone_length_wrong));
                        return;
                    }

                    if(codeEdit.getText().toString().length()<=0){
                        codeEdit.requestFocus();
                        codeEdit.setError(getResources().getString(R.string.code_not_null));
                        return;
                    }

                    // The first bind submits the edit text as typed, while a change goes through
                    // submitNewPhoneBind, which uses the stored phone and bindToken.
                    if(!shop.isMobileIsBind()){
                        // 提交绑定手机
                        submitBindPhone(phoneEdit.getText().toString(), codeEdit.getText().toString());
                    }else{
                        submitNewPhoneBind();
                    }
                }
                break;
        }
    }

    /**
     * 手机绑定  发送验证码
     */
    private void sendSmsCode(String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("mobile", phone);
        params.put("itype",2);
        params.put("appkey", "YOUR_APP_KEY");
        // appkey and timestamp go into the map before the signature is built, so both are part of
        // the signed content.
        params.put("timestamp",System.currentTimeMillis());
        try {
            // The signature is computed over the map before "sign" is added, so it does not cover
            // itself; if encryption throws, the request is still sent without a sign entry.
            params.put("sign", EncryptUtil.encryptDes(EncryptUtil.buildSignContent(params), ApiKeys.appSecret));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AQUtil.RequestInfo r = new AQUtil.RequestInfo(ApiUrls.SEND_BIND_PHONE_CODE,params);
        request(r, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // The countdown only starts after the server accepts the send; on error the button
                // is restored at once.
                countDownTimer.start();
                Toast.makeText(BindPhoneActivity.this, response.getStatusReson(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorType, String errorContent) {
                getCodeButton.setText(getString(R.string.getNumber));
                getCodeButton.setClickable(true);
            }
        });
    }


    /**
     * 提交绑定手机
     */
    private void submitBindPhone(final String mobile, final String vcode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("vcode", vcode);
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestInfo r =new AQUtil.RequestInfo(ApiUrls.BIND_PHONE,params);
        request(r, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                String msg = response.getStatusReson();
                Toast.makeText(BindPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
                // The HTTP call can succeed while the bind is rejected: only a Status of 1 in the
                // result finishes the screen, and fastjson's getIntValue gives 0 when the key is
                // missing, so otherwise only the status message is shown.
                JSONObject dataJson = JSON.parseObject(response.getResult());
                int Status = dataJson.getIntValue("Status");
                Intent intent = new Intent();
                if (Status == 1) {
                    shop.setMobileIsBind(true);
                    shop.setPhone(mobile);
                    setResult(RESULT_OK);
                    shop.setMobileIsBind(true);
                    shop.setPhone(mobile);
                    Intent bindPhoneSuccessIntent = new Intent();
                    bindPhoneSuccessIntent.setAction(BIND_PHONE_SUCCESS);
                    // Other components that registered for BIND_PHONE_SUCCESS learn about the new
                    // binding through this broadcast, in addition to the RESULT_OK sent to the
                    // caller.
                    sendBroadcast(bindPhoneSuccessIntent);
                    finish();
                }
            }

            @Override
            public void onError(int errorType, String errorContent) {

            }
        });
    }


    /**
     * 提交新绑定手机
     */
    private void submitNewPhoneBind() {
        // Re-reads the code from the field, since verifyOldCode cleared it and the user typed the
        // code sent to the new number.
        code = codeEdit.getText().toString();
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("phone",phone);
        params.put("vcode",code);
        params.put("bind_token",bindToken);
        params.put("tiket",AppContext.getInstance().getTicket());
        AQUtil.RequestInfo r = new AQUtil.RequestInfo(ApiUrls.CHANGE_BIND_PHONE,params);
        request(r, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // No Status check here: any success callback is treated as a completed change.
                shop.setPhone(phone);
                setResult(RESULT_OK);
                shop.setMobileIsBind(true);
                shop.setPhone(phone);
                Intent sendIntent = new Intent();
                sendIntent.setAction(BIND_PHONE_SUCCESS);
                sendBroadcast(sendIntent);
                finish();
            }

            @Override
            public void onError(int errorType, String errorContent) {

            }
        });
    }

    /**
     * 检测手机是否是否注册
     */
    private void checkPhoneRegistered(final String phone) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("phone", phone);
        params.put("itype", 1001);
        AQUtil.RequestInfo r = new AQUtil.RequestInfo(ApiUrls.CHECK_PHONE_REGISTERED,params);
        request(r, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                JSONObject dataJson = JSON.parseObject(response.getResult());
                // Status 1 is handled as "number is free", which leads straight on to sending the
                // code; any other status is reported as an already registered number and the
                // button is reset.
                if(dataJson.getIntValue("Status") == 1){
                    sendSmsCode(phone);
                }else{
                    ToastUtils.show(BindPhoneActivity.this, "该手机号已经被注册");
                    getCodeButton.setText(getString(R.string.getNumber));
                    getCodeButton.setClickable(true);
                }
            }

            @Override
            public void onError(int errorType, String errorContent) {
                ToastUtils.show(BindPhoneActivity.this, errorContent);
                getCodeButton.setText(getString(R.string.getNumber));
                getCodeButton.setClickable(true);
            }
        });
    }

    /**
     * 验证旧手机验证码是否正确
     */
    private void verifyOldCode() {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("vcode",code);
        params.put("tiket",AppContext.getInstance().getTicket());
        AQUtil.RequestInfo r = new AQUtil.RequestInfo(ApiUrls.VERIFY_OLD_PHONE_CODE,params);
        request(r, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Moving to step 2 makes both buttons take their new-number branches on the next
                // click.
                step = 2;
                JSONObject jsonObject = JSON.parseObject(response.getResult());
                bindToken = jsonObject.getString("bind_token");
                // Stops the old-phone countdown so the button can request a code for the new
                // number right away, and clearing the code field keeps the old code from being
                // submitted again.
                countDownTimer.cancel();
                getCodeButton.setText(getString(R.string.getNumber1));
                getCodeButton.setClickable(true);
                unbindButton.setText(getString(R.string.bindphone));
                codeEdit.setText("");
                phoneEdit.requestFocus();
                // Swaps the rows so the phone and code inputs for the new number are shown instead
                // of the old number.
                hasBindPhoneRow.setVisibility(View.GONE);
                bindPhoneRow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int errorType, String errorContent) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps pending ticks from updating the button after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * A non-static inner class so that onTick and onFinish can change this activity's
     * getCodeButton directly.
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
            // Disables the button on every tick and shows whole seconds left: 45300 ms remaining
            // shows "45 秒 ".
            getCodeButton.setClickable(false);
            getCodeButton.setText((millisUntilFinished / 1000) + " 秒 ");
        }
    }

}
