/*
 * Collects the current and the new pay password from three fields and checks them in a fixed
 * order, stopping at the first rule that fails by focusing that field and showing an error on it.
 * Once all checks pass, each value is DES-encrypted with the same key and posted with the session
 * ticket to the modify-pay-password endpoint. On success the screen shows a toast and closes
 * itself. The find-password link opens a separate recovery screen, and progressDialog is handed to
 * the base class through getProgressView.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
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
import com.ixnotia.mobile.ui.myinformation.FindPayPasswordActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

public class ModifyPayPasswordActivity extends BaseAQActivity implements View.OnClickListener {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button okButton;
    private TextView findPwdView;
    /**
     * Created in initViews and returned from getProgressView, so it exists before any request can
     * be made from onClick.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_modify_pay_pwd);
    }

    @Override
    protected void initViews() {
        super.initViews();
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.up_ing));
        oldPwdEdit = (EditText) findViewById(R.id.edt_pwd);
        newPwdEdit = (EditText) findViewById(R.id.edt_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edt_submit_pwd);
        findPwdView = (TextView) findViewById(R.id.tv_find_pwd);
        findPwdView.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No start-up request parameters are supplied; the only request this screen builds is the
        // one in onClick.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return progressDialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // Values are trimmed before every check, so surrounding spaces do not count toward
                // length: "  ab12c " becomes "ab12c", 5 characters, and is rejected as too short.
                String pwd = oldPwdEdit.getText().toString().trim();
                String newPwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();

                if (TextUtils.isEmpty(pwd)) {
                    oldPwdEdit.requestFocus();
                    oldPwdEdit.setError(getString(R.string.password_not_null));
                    return;
                }
                if (pwd.length() < 6) {
                    oldPwdEdit.requestFocus();
                    oldPwdEdit.setError(getString(R.string.password_too_short));
                    return;
                }
                // matches tests the whole string, so "123456" is rejected as digits only while
                // "12345a" passes.
                if (pwd.matches("[0-9]+")) {
                    oldPwdEdit.requestFocus();
                    oldPwdEdit.setError(getString(R.string.password_is_number));
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    newPwdEdit.requestFocus();
                    newPwdEdit.setError(getString(R.string.password_not_null));
                    return;
                }
                if (newPwd.length() < 6) {
                    newPwdEdit.requestFocus();
                    newPwdEdit.setError(getString(R.string.password_too_short));
                    return;
                }
                if (newPwd.matches("[0-9]+")) {
                    newPwdEdit.requestFocus();
                    newPwdEdit.setError(getString(R.string.password_is_number));
                    return;
                }
                // The confirm field is only compared to the trimmed new password; when they are
                // equal it has already met the same rules.
                if (!newPwd.equals(confirmPwd)) {
                    confirmPwdEdit.requestFocus();
                    confirmPwdEdit.setError(getString(R.string.different_password));
                    return;
                }

                try {
                    // Each value is encrypted on its own with the same key. Any exception thrown
                    // here or while building the request lands in the catch below, and then no
                    // request is sent.
                    String encryptedOldPwd = EncryptUtil.encryptDes(pwd, ApiKeys.loginSecret);
                    String encryptedNewPwd = EncryptUtil.encryptDes(newPwd, ApiKeys.loginSecret);
                    String encryptedConfirmPwd = EncryptUtil.encryptDes(confirmPwd, ApiKeys.loginSecret);

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // The session ticket goes under the key "tiket" alongside the three encrypted
                    // fields.
                    params.put("tiket", AppContext.getInstance().getTicket());
                    params.put("pwdOld", encryptedOldPwd);
                    params.put("pwdNew", encryptedNewPwd);
                    params.put("pwdSec", encryptedConfirmPwd);

                    AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.modifyPayPassword, params);
                    request(model, new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse response) {
                            Toast.makeText(ModifyPayPasswordActivity.this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                            // Closing the screen returns to whatever screen started it.
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String msg) {

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.tv_find_pwd:
                // This screen is not finished, so pressing back from recovery returns here.
                startActivity(new Intent(this, FindPayPasswordActivity.class));
                break;
        }
    }
}
