/*
 * Shows a popup that takes a wallet payment password, plus an SMS code for amounts of 200 or more,
 * then posts a signed request to walletPay or newWalletPay. The outcome is left in the public
 * resultCode and the popup then dismisses itself, so the owner reads resultCode from its dismiss
 * listener: it starts at 1 and becomes 0 on success, 2 for error 2 and 3 for other errors. Error
 * -101 keeps the popup open, clears the code fields and adds an image-code row loaded from the
 * verifyImage url. The shared params map is filled in place on submit, and the SMS button runs a
 * 120-second countdown.
 */
package com.ixnotia.mobile.pay.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.pay.HttpRequester;
import com.ixnotia.mobile.pay.PayTask;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.myinformation.BindPhoneActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.Base642;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.Md5Util;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.window.BaseClickPopupWindow;

import java.util.HashMap;
import java.util.Map;

public class WalletPayDialog extends BaseClickPopupWindow{

    /**
     * Sent as the type field of every wallet submit.
     */
    private static final String TYPE_WALLET = "1";

    Button sendButton;
    EditText pwdEdit;
    EditText codeEdit;
    EditText vcodeEdit;
    LinearLayout codeLayout;
    LinearLayout vcodeLayout;
    ImageView vcodeImage;
    TextView orderText;
    TextView moneyText;
    Button cancelButton;
    Button okButton;
    SendCodeTimer countDownTimer;

    private Activity activity;
    private PayTask.PayTaskListener callback;
    private String orderNo;
    private double amount = 0D;
    private Map<String, Object> params;
    private HttpRequester requester;
    private boolean isNewFlow = false;
    private boolean needImageCode = false;
    private LoadingDialog loadingDialog;

    /**
     * Starts at 1, so a popup closed by cancel or by a bind-phone redirect reports 1; request
     * callbacks overwrite it before dismissing.
     */
    public int resultCode = 1;

    public WalletPayDialog(Activity activity,HttpRequester requester,double amount,boolean isNewFlow,
                           Map<String, Object> params){
        super(activity);
        this.activity   = activity;
        this.requester  = requester;
        // params must contain orderno; it is read once here and written back on submit.
        this.orderNo    = (String) params.get("orderno");
        this.params     = params;
        // bindViews reads amount and orderNo, so these fields are assigned before the view is
        // built and bound.
        this.amount     = amount;
        this.isNewFlow  = isNewFlow;
        this.contentView = createView();
        bindViews(contentView);
        setupWindow();
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("");
    }

    @Override
    protected View createView() {
        return activity.getLayoutInflater().inflate(R.layout.dialog_wallet_pay, null);
    }

    @Override
    protected void bindViews(View view) {
        try {
            // 120000 ms total with 1000 ms ticks gives a 120-second lock on the SMS button after
            // each send.
            countDownTimer = new SendCodeTimer(120000, 1000);
            codeLayout = (LinearLayout) view.findViewById(R.id.ll_code);
            vcodeLayout = (LinearLayout) view.findViewById(R.id.ll_vcode);
            orderText = (TextView) view.findViewById(R.id.tv_order);
            moneyText = (TextView) view.findViewById(R.id.tv_money);
            moneyText.setText(String.format("", amount));
            orderText.setText(orderNo);
            pwdEdit = (EditText) view.findViewById(R.id.edt_pwd);
            codeEdit = (EditText) view.findViewById(R.id.edt_code);
            vcodeEdit=(EditText)view.findViewById(R.id.edt_vcode);
            vcodeImage=(ImageView)view.findViewById(R.id.iv_vcode);
            vcodeImage.setOnClickListener(this);
            okButton = (Button) view.findViewById(R.id.btn_ok);
            cancelButton = (Button) view.findViewById(R.id.btn_cancel);
            sendButton = (Button) view.findViewById(R.id.btn_send);
            sendButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            updateViews();
        } catch (NumberFormatException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Disabled at once so a second tap cannot send a duplicate submit; submit
                // re-enables it after a failed field check and when the request returns.
                v.setClickable(false);
                submit();
                break;
            case R.id.btn_cancel:
                // Clears the image-code requirement before closing; resultCode keeps its value, 1
                // unless a request changed it.
                needImageCode = false;
                dismiss();
                break;
            case R.id.btn_send:
                // Taken when isMobileIsBind() is false: opens BindPhoneActivity with the user's
                // phone and closes the popup; a bound user gets an SMS code request instead.
                if(TextUtils.isEmpty(AppContext.getInstance().getLoginUser().isMobileIsBind()?"tt":"")) {
                    Intent intent = new Intent(activity, BindPhoneActivity.class);
                    intent.putExtra("phone", AppContext.getInstance().getLoginUser().getPhone());
                    activity.startActivity(intent);
                    dismiss();
                }else {
                    sendSmsCode();
                }
                break;
            case R.id.iv_vcode:
                // Tapping the image reloads it for the same order number.
                loadVerifyImage(orderNo);
                break;
        }
    }

    /**
     * Recomputes the form: re-enables OK, relabels the send button as bindphone and disables code
     * entry for an unbound user, shows the SMS row only when verification is required, and either
     * loads the image code or hides its row.
     */
    private void updateViews(){
        okButton.setClickable(true);
        if(TextUtils.isEmpty(AppContext.getInstance().getLoginUser().isMobileIsBind()?"tt":"")) {
            sendButton.setText(activity.getString(R.string.bindphone));
            codeEdit.setEnabled(false);
        }else{
            codeEdit.setEnabled(true);
        }

        if (isVerifyRequired()) {
            codeLayout.setVisibility(View.VISIBLE);
        } else {
            codeLayout.setVisibility(View.GONE);
        }
        if(needImageCode) {
            loadVerifyImage(orderNo);
        }else{
            vcodeLayout.setVisibility(View.GONE);
        }
    }

    private void loadVerifyImage(String orderNumber){
        vcodeLayout.setVisibility(View.VISIBLE);
        // The image url is verifyImage followed by the order number and the ticket as the tiket
        // parameter.
        requester.loadImage(vcodeImage, ApiUrls.verifyImage + "" + orderNumber +
                "&tiket=" + AppContext.getInstance().getTicket(), false);
    }


    private void submit() {
        // Nothing is sent unless the password passes validatePassword; otherwise only OK is
        // re-enabled.
        if (validatePassword(pwdEdit)) {

            String payPwd ="";
            try {
                // The raw password is DES-encrypted with loginSecret; if that throws, a toast is
                // shown and submit stops without sending.
                payPwd = EncryptUtil.encryptDes(pwdEdit.getText().toString(), ApiKeys.loginSecret);
            } catch (Exception e) {
                Toast.makeText(activity, R.string.parse_encrypt_pwd_error, Toast.LENGTH_SHORT).show();
                return;
            }

            params.put("", payPwd);
            // The sign is built from the order number and the encrypted password, not the plain
            // one.
            String sign = buildSign(orderNo, payPwd, ApiKeys.loginSecret);
            params.put("sign", sign);
            // Example: an amount of 150 skips this block and sends only password data; 200
            // requires a bound phone and a non-empty SMS code, plus the image code once
            // needImageCode is set.
            if (isVerifyRequired()) {
                // An unbound user is sent to bind a phone, and the popup closes with resultCode
                // still 1.
                if(TextUtils.isEmpty(AppContext.getInstance().getLoginUser().isMobileIsBind()?"tt":"")) {
                    gotoBindPhone();
                    dismiss();
                    return;
                }else if(AppContext.getInstance().getLoginUser().isMobileIsBind() && TextUtils.isEmpty(codeEdit.getText().toString().trim())){
                    codeEdit.requestFocus();
                    Toast.makeText(activity, R.string.phone_code_not_null, Toast.LENGTH_SHORT).show();
                    okButton.setClickable(true);
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    codeEdit.requestFocus();
                    Toast.makeText(activity, R.string.phone_code_not_null, Toast.LENGTH_SHORT).show();
                    okButton.setClickable(true);
                    return;
                } else {
                    params.put("vcode", codeEdit.getText().toString());

                    // The image code is demanded only after a -101 error has set needImageCode.
                    if(needImageCode) {
                        if (TextUtils.isEmpty(vcodeEdit.getText().toString().trim())) {
                            vcodeEdit.requestFocus();
                            Toast.makeText(activity, R.string.image_code_not_null, Toast.LENGTH_SHORT).show();
                            okButton.setClickable(true);
                            return;
                        }
                        params.put("checkCode", vcodeEdit.getText().toString().trim());
                    }
                }
            }
            // Ticket, order number and type are written last, so they replace any values already
            // in the shared map.
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("orderno", orderNo);
            params.put("UseCashCoupon", params.get("UseCashCoupon"));
            params.put("", params.get(""));
            params.put("type", TYPE_WALLET);

            AQUtil.RequestInfo requestInfo = null;
            // isNewFlow picks the endpoint; both get the same params.
            if(isNewFlow){
                requestInfo = new AQUtil.RequestInfo(ApiUrls.newWalletPay, params);
            }else{
                requestInfo = new AQUtil.RequestInfo(ApiUrls.walletPay, params);
            }

            requester.requestWithCallback(requestInfo, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {

                    // Any success response counts as paid: resultCode becomes 0, then dismiss
                    // fires the owner's dismiss listener.
                    okButton.setClickable(true);
                    loadingDialog.dismiss();
                    resultCode = 0;
                    dismiss();
                }

                @Override
                public void onError(int error, String msg) {
                    // -101 keeps the popup open: both code fields are cleared and needImageCode is
                    // set so updateViews shows and loads the image code; resultCode is unchanged.
                    if (error==-101) {
                        loadingDialog.dismiss();
                        codeEdit.setText("");
                        vcodeEdit.setText("");
                        needImageCode = true;
                        updateViews();
                    } else if(error == 2){
                        okButton.setClickable(true);
                        loadingDialog.dismiss();
                        resultCode = 2;
                        dismiss();
                    }else{
                        okButton.setClickable(true);
                        loadingDialog.dismiss();
                        resultCode = 3;
                        dismiss();
                    }
                }
            });
            // Shown after the request is queued; each callback branch dismisses it.
            loadingDialog.show();
        }else {
            okButton.setClickable(true);
        }
    }

    private void sendSmsCode() {
        // The countdown starts before the request; onError cancels it and restores the button's
        // label and click state.
        countDownTimer.start();
        // A separate local map, so the payment params stay untouched.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("itype", 6);
        if(AppContext.getInstance().getLoginUser() != null) {
            params.put("mobile", AppContext.getInstance().getLoginUser().getPhone());
        }
        params.put("appkey", "");
        params.put("timestamp", System.currentTimeMillis());
        try {
            // The map's sign content is DES-encrypted with appSecret; if that throws, the request
            // goes out without a sign.
            String sign = EncryptUtil.buildSignContent(params);
            String crypt=EncryptUtil.encryptDes(sign, ApiKeys.appSecret);
            params.put("sign", crypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.smsCode, params);
        requester.requestWithCallback(requestInfo, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Toast.makeText(activity,response.getStatusReson(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int error, String msg) {
                countDownTimer.cancel();
                sendButton.setText(activity.getString(R.string.getNumber));
                sendButton.setClickable(true);
            }
        });
    }

    /**
     * Valid means a trimmed length of 6 to 20 that is not all digits: "123456" fails as all
     * digits, "abc12" fails as too short, "abc123" passes. Each failure focuses the field and
     * shows its own toast.
     */
    private boolean validatePassword(EditText edt) {
        boolean isValid = false;

        if (TextUtils.isEmpty(edt.getText().toString().trim())) {
            edt.requestFocus();
            Toast.makeText(activity, R.string.password_not_null, Toast.LENGTH_SHORT).show();
        } else if (edt.getText().toString().trim().length() < 6 || edt.getText().toString().trim().length() > 20) {
            edt.requestFocus();
            Toast.makeText(activity, R.string.password_too_short, Toast.LENGTH_SHORT).show();
        }
        else if (edt.getText().toString().trim().matches("[0-9]+")) {
            edt.requestFocus();
            Toast.makeText(activity, R.string.password_is_number, Toast.LENGTH_SHORT).show();
        }
        else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * True from 200 upward: 199.99 gives false, 200 gives true.
     */
    private boolean isVerifyRequired() {
        if (amount >= 200) {
            return true;
        }
        return false;
    }

    private String buildSign(String orderNo, String password, String privateKey) {
        String result = "";
        try {
            String orignal = ""+orderNo+"" + password;
            // The joined string is MD5-signed with privateKey through Md5Util and its bytes
            // Base64-encoded; any exception is printed and the initial result is returned.
            byte[] sigBytes = Md5Util.getInstance().sign(orignal, privateKey).getBytes();
            result = Base642.encode(sigBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Drives the SMS button during the countdown: each tick disables it and shows the seconds
     * left, and finish restores the getNumber label and clickability.
     */
    class SendCodeTimer extends CountDownTimer{

        public SendCodeTimer(long total, long intervals) {
            super(total, intervals);
        }

        @Override
        public void onFinish() {
            sendButton.setText(activity.getString(R.string.getNumber));
            sendButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendButton.setClickable(false);
            // Whole seconds left: 119500 ms shows 119 followed by second_str.
            sendButton.setText(millisUntilFinished / 1000 + activity.getResources().getString(R.string.second_str));
        }
    }

    /**
     * Shows the isnotbindphone toast, then opens BindPhoneActivity with the current phone; the
     * caller dismisses the popup.
     */
    private void gotoBindPhone(){
        Toast.makeText(activity,R.string.isnotbindphone, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("phone", AppContext.getInstance().getLoginUser().getPhone());
        activity.startActivity(intent);
    }
}
