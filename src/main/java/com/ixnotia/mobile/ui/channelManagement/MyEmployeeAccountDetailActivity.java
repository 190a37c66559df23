/*
 * Shows and edits an existing employee sub-account, identified by the "accountId" intent extra.
 * initViews reveals the account-id row and an SMS button, then loadAccountDetail fetches the
 * account so fillForm can fill the fields. Save runs validateInput and then submitAccount, which
 * posts the edited fields as JSON; a status of 1 sets RESULT_OK and closes the screen. The phone
 * field is shared by fillForm, submitAccount and the SMS button, which always addresses whatever
 * number it holds when tapped.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountEditModel;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MyEmployeeAccountDetailActivity extends BaseActivity {

    private EditText txtPassword;
    private EditText txtDepartment;
    private EditText txtLinkName;
    private EditText txtLinkPhone;
    private Button btnSendMessage;
    private Button btnSave;
    private LinearLayout llAccountId;
    private View viewAccountIdSplit;
    private TextView tvAccountId;
    private AQuery ajaxQuery;
    private LoadingDialog loadingDialog;
    /**
     * Taken from the intent and used in the detail request, the edit payload and the SMS text.
     */
    private String accountId;
    /**
     * Set by fillForm from the server and replaced by a non-empty typed phone on submit; it stays
     * null until one of those has run.
     */
    private String phone;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_add_employee_account);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ajaxQuery = new AQuery(this);
        loadingDialog = new LoadingDialog(this);
        accountId = getIntent().getStringExtra("accountId");
        btnSendMessage = (Button) findViewById(R.id.btn_send_message);
        // Made visible explicitly, as are the account-id row and its divider below.
        btnSendMessage.setVisibility(View.VISIBLE);
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_SENDTO with an "smsto:" URI opens an SMS composer addressed to phone, and
                // the "sms_body" extra pre-fills a message containing the account id.
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + phone));
                intent.putExtra("sms_body", "已经为你开通子帐号，" +
                        "你的员工子帐号：" + accountId + "。");
                startActivity(intent);
            }
        });
        btnSave = (Button) findViewById(R.id.btn_save);
        llAccountId = (LinearLayout) findViewById(R.id.ll_account_id);
        llAccountId.setVisibility(View.VISIBLE);
        viewAccountIdSplit = findViewById(R.id.view_account_id_split);
        viewAccountIdSplit.setVisibility(View.VISIBLE);
        tvAccountId = (TextView) findViewById(R.id.tv_account_id);
        txtPassword = (EditText) findViewById(R.id.txt_password);
        txtDepartment = (EditText) findViewById(R.id.txt_department);
        txtLinkName = (EditText) findViewById(R.id.txt_link_name);
        txtLinkPhone = (EditText) findViewById(R.id.txt_link_phone);
        // The form is filled later, when the detail response arrives.
        loadAccountDetail();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitAccount();
                }
            }
        });
    }

    private void submitAccount() {
        // The dialog is dismissed in the response callback whatever the outcome.
        loadingDialog.show();
        String pwd = txtPassword.getText().toString();
        String phoneNumber = txtLinkPhone.getText().toString();

        ChildAccountEditModel params = new ChildAccountEditModel();
        params.setLinkName(txtLinkName.getText().toString());
        params.setDepartment(txtDepartment.getText().toString());
        // An empty password leaves the model's password unset; a non-empty one is DES-encrypted
        // with ApiKeys.loginSecret, and if encryption throws, an empty string is sent instead.
        if (!TextUtils.isEmpty(pwd)) {
            try {
                params.setPassword(EncryptUtil.encryptDes(pwd, ApiKeys.loginSecret));
            } catch (Exception e) {
                params.setPassword("");
            }
        }
        // Only a non-empty phone replaces the number the SMS button uses, but the payload always
        // carries the typed value, even when it is empty.
        if(!TextUtils.isEmpty(phoneNumber)){
            phone = phoneNumber;
        }
        params.setPhone(phoneNumber);
        params.setAccountId(accountId);
        // The whole model is serialised to one JSON string and sent as the "account" parameter
        // next to the ticket.
        String data = JSON.toJSONString(params);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("tiket", AppContext.getInstance().getTicket());
        parameters.put("account", data);
        ajaxQuery.ajax(ApiUrls.EDIT_CHILD_ACCOUNT, parameters, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse responseResult = ResponseHandler.parseResponse(url, object, status);
                // Only a status of 1 counts as success; a null parse result or any other status
                // leaves the screen open.
                if (responseResult != null && responseResult.getStatus() == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
                loadingDialog.cancel();
            }
        });
    }

    /**
     * Both checks skip empty fields, so a blank password or phone passes. The first field that
     * fails gets focus and an error, and the later check is not run. The password must be letters
     * and digits only, at least 6 long: "abc123" passes, "abc12" and "abc-123" fail.
     */
    private boolean validateInput() {
        boolean success = false;
        if (!TextUtils.isEmpty(txtPassword.getText().toString()) && !Pattern.compile("^[A-Za-z0-9]{6,}+$").matcher(txtPassword.getText().toString()).matches()) {
            txtPassword.requestFocus();
            txtPassword.setError("密码必须数字和英文字母，至少6位");
        } else if (!TextUtils.isEmpty(txtLinkPhone.getText().toString()) && !NetworkUtils.isPhoneNumber(txtLinkPhone.getText().toString())) {
            txtLinkPhone.requestFocus();
            txtLinkPhone.setError("手机号码格式不正确");
        } else {
            success = true;
        }
        return success;
    }

    private void loadAccountDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("accountId", accountId);
        ajaxQuery.ajax(ApiUrls.CHILD_ACCOUNT_DETAIL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                // The form is filled only on status 1; on any other result the fields stay as they
                // were.
                if (callResponse != null && callResponse.getStatus() == 1) {
                    ChildAccountEditModel result = callResponse.getResult(ChildAccountEditModel.class);
                    fillForm(result);
                }
            }
        });
    }

    /**
     * The password field is never filled, so saving without typing one sends no password.
     */
    private void fillForm(ChildAccountEditModel result) {
        tvAccountId.setText(result.getAccountId());
        txtDepartment.setText(result.getDepartment());
        txtLinkName.setText(result.getLinkName());
        txtLinkPhone.setText(result.getPhone());
        phone = result.getPhone();
    }
}
