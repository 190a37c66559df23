/*
 * Collects a new employee account (password, optional phone, contact name, department), checks the
 * password and phone, and submits it to the add-account endpoint. The password is DES-encrypted
 * with the login secret before sending. The plaintext password and phone are kept in fields so the
 * success callback can return them, together with the server-issued account id, to the caller as
 * RESULT_OK extras.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountEditModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.regex.Pattern;

public class MyEmployeeAccountNewActivity extends BaseAQActivity {
    private LoadingDialog loadingDialog;

    private Button saveButton;
    private EditText phoneEdit;
    private EditText linkNameEdit;
    private EditText departmentEdit;
    private EditText passwordEdit;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_add_employee_account);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);

        saveButton = (Button) findViewById(R.id.btn_save);
        phoneEdit = (EditText) findViewById(R.id.txt_link_phone);
        linkNameEdit = (EditText) findViewById(R.id.txt_link_name);
        departmentEdit = (EditText) findViewById(R.id.txt_department);
        passwordEdit = (EditText) findViewById(R.id.txt_password);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validation passes. The failing field shows its own error.
                if (validateForm()) {
                    submitAccount();
                }
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // No request info is supplied here; this screen's only request is made in submitAccount.
        return null;
    }

    /**
     * Checks run in order: the password is present, the password matches the pattern, then the
     * phone. Only the first failure is focused and flagged. The contact name and department are
     * not checked.
     */
    private boolean validateForm() {
        boolean isCorrect = false;

        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.requestFocus();
            passwordEdit.setError("请设置登录密码");
        } else {
            // The password needs at least six ASCII letters or digits. For example, "abc123"
            // passes, while "abc12" (too short) and "abc_123" (underscore) fail.
            Pattern p = Pattern.compile("^[A-Za-z0-9]{6,}+$");
            if (p.matcher(passwordEdit.getText().toString()).matches()) {
                // The phone is optional: an empty field passes, and a non-empty one must satisfy
                // DensityUtils.isMobilePhone.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && !DensityUtils.isMobilePhone(phoneEdit.getText().toString())) {
                    phoneEdit.requestFocus();
                    phoneEdit.setError("手机号码格式不正确");
                } else {
                    isCorrect = true;
                }
            } else {
                passwordEdit.requestFocus();
                passwordEdit.setError("密码必须数字和英文字母，至少6位");
            }
        }
        return isCorrect;
    }

    /**
     * These hold the plaintext values, which the success callback returns to the list screen.
     */
    private String password;
    private String phone;

    private void submitAccount() {
        password = passwordEdit.getText().toString();
        phone = phoneEdit.getText().toString();

        String encryptedPwd = null;
        try {
            // If encryption throws, encryptedPwd stays null and the model is still built and sent
            // with that value.
            encryptedPwd = EncryptUtil.encryptDes(password, ApiKeys.loginSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ChildAccountEditModel model = new ChildAccountEditModel();
        model.setLinkName(linkNameEdit.getText().toString());
        model.setDepartment(departmentEdit.getText().toString());
        model.setPassword(encryptedPwd);
        model.setPhone(phone);
        String accountJson = JSON.toJSONString(model);

        HashMap<String, Object> data = new HashMap<>();
        data.put("tiket", AppContext.getInstance().getTicket());
        // The account is sent as one JSON string under "account", next to the ticket under
        // "tiket".
        data.put("account", accountJson);

        loadingDialog.setMessage("正在提交...");
        loadingDialog.show();
        // The loading dialog opened above is dismissed in both callbacks.
        request(new AQUtil.RequestInfo(ApiUrls.addChildAccount, data), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                loadingDialog.dismiss();
                ChildAccountEditModel res = result.getResult(ChildAccountEditModel.class);
                Intent intent = new Intent();
                intent.putExtra("password", password);
                intent.putExtra("phone", phone);
                // These extra keys must match the ones MyEmployeeAccountListActivity reads in
                // onActivityResult.
                intent.putExtra("accountId", res.getAccountId());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                // On error the form stays open with its input, so the user can submit again.
                loadingDialog.dismiss();
            }
        });
    }
}
