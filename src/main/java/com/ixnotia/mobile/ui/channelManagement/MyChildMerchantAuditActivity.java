/*
 * Shows one child account's details and lets the reviewer approve or reject it. initViews reads
 * the account id from the account extra, wires the two buttons and loads the details, which
 * fillForm copies into the form and into addressModel. Approving first runs validateInput, then
 * sends the DES-encrypted password with pass flag 3 and returns the plain password, phone and
 * account id to the caller with RESULT_OK. Rejecting asks for a reason in a dialog, sends pass
 * flag 4 and ends with RESULT_CANCELED. Both submissions post to VERIFY_CHILD_ACCOUNT with the
 * model serialised as JSON.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.ui.channelManagement.dialog.CommonDialog;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountDetailModel;
import com.ixnotia.mobile.ui.channelManagement.model.VerifyChildrenAccountModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.ImManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Description: 子账号审核页面（通过和不通过）
 */
public class MyChildMerchantAuditActivity extends BaseAQActivity {
    private EditText supplierNameEdit;
    private EditText linkNameEdit;
    private EditText linkPhoneEdit;

    private LinearLayout locationLayout;
    private TextView locationView;
    private EditText detailAddressEdit;

    private EditText passwordEdit;
    /**
     * Set in submitPass and read back in its success callback, so the result carries exactly the
     * text that was encrypted.
     */
    private String password;
    private Button notPassButton, passButton;

    private TextView verifyNameView;
    private ImageView verifyImageView;
    /**
     * Filled from the loaded details and returned to the caller on approval; it stays null if the
     * details never arrive.
     */
    private String phone;

    private String accountId;
    /**
     * Region ids and names from the loaded details; validateInput reads the district from it to
     * decide whether approval may be sent.
     */
    private ReceiveAddressModel addressModel = new ReceiveAddressModel();


    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_audit_merchant);
    }

    @Override
    protected void initViews() {
        super.initViews();

        accountId = getIntent().getStringExtra("account");
        notPassButton = (Button) findViewById(R.id.btn_not_pass);
        passButton = (Button) findViewById(R.id.btn_pass);

        verifyNameView = (TextView) findViewById(R.id.tv_verify_name);
        verifyImageView = (ImageView) findViewById(R.id.iv_verify_im);

        passwordEdit = (EditText) findViewById(R.id.txt_password);

        supplierNameEdit = (EditText) findViewById(R.id.txt_supplierName_name);
        linkNameEdit = (EditText) findViewById(R.id.txt_link_name);
        linkPhoneEdit = (EditText) findViewById(R.id.txt_link_phone);

        detailAddressEdit = (EditText) findViewById(R.id.txt_detail_address);
        locationView = (TextView) findViewById(R.id.tv_location);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);

        // Approval is sent only when validateInput passes; rejection goes straight to the reason
        // dialog with no validation.
        passButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(validateInput()) {
                    submitPass();
                }
            }
        });

        notPassButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showNotPassDialog();
            }
        });


        // Loaded after the listeners are set, so both buttons are already active while the request
        // is pending.
        loadAccountDetail();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    private void loadAccountDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // The account id comes straight from the account extra, and is null if that extra is
        // missing.
        params.put("accountId", accountId);

        request(new AQUtil.RequestModel(ApiUrls.CHILD_ACCOUNT_DETAIL, params), ChildAccountDetailModel.class,
                new AQUtil.ObjectCallback<ChildAccountDetailModel>() {
                    @Override
                    public void onSuccess(ChildAccountDetailModel call) {
                        fillForm(call);
                    }

                    @Override
                    public void onError(int errno, String errmsg) {

                    }
                });
    }

    private void fillForm(final ChildAccountDetailModel model) {
        // Runs the base class's initData3 only once the details have arrived.
        super.initData3();

        phone = model.getPhone();
        verifyNameView.setText(model.getVerifyName());
        supplierNameCommitBackfill(model);
        contactBackfill(model);
        addressBackFill(model);

        verifyImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The chat target is the verifier's wei id turned into text.
                ImManager.getInstance().openChat(MyChildMerchantAuditActivity.this, String.valueOf(model.getVerifyWeiId()));
            }
        });
    }

    private void showNotPassDialog() {
        CommonDialog commonDialog = new CommonDialog(this, "不通过原因", "请输入不通过原因");
        commonDialog.showInputDialog();
        commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm(Object obj) {
                // String.valueOf turns a null input into the text "null", so a reason string is
                // always sent.
                submitNotPass(String.valueOf(obj));
            }
        });

    }

    private void submitNotPass(String reason) {
        // Rejection sends flag 4, the typed reason and an empty password.
        VerifyChildrenAccountModel model = new VerifyChildrenAccountModel();
        model.setAccountId(accountId);
        model.setIsPass(4);
        model.setNotPassReson(reason);
        model.setPassword("");

        String jsonStr = JSON.toJSONString(model);

        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("model", jsonStr);

        request(new AQUtil.RequestModel(ApiUrls.VERIFY_CHILD_ACCOUNT, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse call) {
                // RESULT_CANCELED here signals a completed rejection, as opposed to RESULT_OK for
                // an approval.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onError(int errno, String errmsg) {

            }
        });
    }

    private void submitPass() {
        // Read again here instead of being reused from validateInput, so it is the text present at
        // the moment of submission.
        password = passwordEdit.getText().toString();

        //加密
        String encrpytPassword = null;
        try {
            // Encrypts with DES under ApiKeys.loginSecret. If this throws, only the stack trace is
            // printed and the model carries a null password.
            encrpytPassword  = EncryptUtil.encryptDes(password, ApiKeys.loginSecret);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        VerifyChildrenAccountModel model = new VerifyChildrenAccountModel();
        model.setAccountId(accountId);
        // Approval sends flag 3, an empty reason and the encrypted password; the edited form
        // fields are not part of the request.
        model.setIsPass(3);
        model.setNotPassReson("");
        model.setPassword(encrpytPassword);

        String jsonStr = JSON.toJSONString(model);

        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("model", jsonStr);

        request(new AQUtil.RequestModel(ApiUrls.VERIFY_CHILD_ACCOUNT, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse call) {
                Intent intent = new Intent();
                // The caller receives the unencrypted password together with the phone taken from
                // the loaded details.
                intent.putExtra("password", password);
                intent.putExtra("phone", phone);
                intent.putExtra("accountId", accountId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int errno, String errmsg) {

            }
        });
    }




    private void supplierNameCommitBackfill(ChildAccountDetailModel model) {
        supplierNameEdit.setText(model.getSupplierName());
    }

    private void contactBackfill(ChildAccountDetailModel model) {
        linkNameEdit.setText(model.getLinkName());
        linkPhoneEdit.setText(model.getPhone());
    }



    private void addressBackFill(ChildAccountDetailModel model) {
        detailAddressEdit.setText(model.getAddress());

        // The location nests three levels: province, then city under it, then district under that.
        // Each area id must parse as an int, so an id such as "12" works while an empty or
        // non-numeric id throws NumberFormatException.
        addressModel.province = Integer.parseInt(model.getLocation().getAreaId());
        addressModel.provinceName = model.getLocation().getAreaName();
        addressModel.city = Integer.parseInt(model.getLocation().getArea().getAreaId());
        addressModel.cityName = model.getLocation().getArea().getAreaName();
        addressModel.district = Integer.parseInt(model.getLocation().getArea().getArea().getAreaId());
        addressModel.districtName = model.getLocation().getArea().getArea().getAreaName();

        // Shown as province, city and district names joined by commas.
        locationView.setText(addressModel.provinceName + "," + addressModel.cityName + "," + addressModel.districtName);
    }




    private static final int PASS_STATUS_ID = 2;

    /**
     * Checks run in order and stop at the first failure: an empty password, then the pattern, then
     * the district. The pattern accepts six or more ASCII letters or digits and nothing else, so
     * abc123 passes, abc12 is too short and abc_123 fails on the underscore. A district id of 0 or
     * below blocks approval, and that failure is reported by a toast instead of a field error.
     */
    private boolean validateInput() {
        boolean validate = false;

        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.requestFocus();
            passwordEdit.setError("请设置登录密码");
        }else if (!Pattern.compile("^[A-Za-z0-9]{6,}+$").matcher(passwordEdit.getText().toString()).matches()) {
            passwordEdit.requestFocus();
            passwordEdit.setError("密码必须数字和英文字母，至少6位");
        }else if(addressModel.district <= 0){
            Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
        } else {
            validate = true;
        }
        return validate;
    }


}
