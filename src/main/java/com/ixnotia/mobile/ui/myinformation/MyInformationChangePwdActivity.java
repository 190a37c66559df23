/*
 * A password change screen. It validates the new password, encrypts it with DES under
 * ApiKeys.loginSecret and posts it with the session ticket to the password-modify endpoint. The
 * "has_password" extra decides whether an old password is asked for and sent. When it is 0, the
 * old-password row is hidden and no oldpwd parameter is added. On success the encrypted new
 * password is saved in JsonPreferences, and has_password 1 is returned to the caller with
 * RESULT_OK.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.JsonPreferences;

import java.util.HashMap;
import java.util.Map;

public class MyInformationChangePwdActivity extends BaseAQActivity {

    public static final String PWD_KEY = "PWD";

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;
    private Button btnSave;
    private TableRow rowOldPwd;
    /**
     * 1 means the account already has a password, and it is the default when the extra is absent.
     * Only 0 hides the old-password row, and only 1 sends oldpwd.
     */
    private int hasPassword = 1;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_mysmallstoreinformation_changepwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasPassword = getIntent().getIntExtra("has_password", 1);

        etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
        etNewPwd = (EditText) findViewById(R.id.et_newpwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_newpwds);
        rowOldPwd = (TableRow) findViewById(R.id.tr_old_psw);

        if (hasPassword == 0) {
            rowOldPwd.setVisibility(View.GONE);
        }

        btnSave = (Button) findViewById(R.id.btn_title_oks);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIntent().getExtras();
                // The minimum is six characters. For example, "abc12" (5) puts an error on the
                // new-password field and focuses it, and nothing is sent.
                if (etNewPwd.getText().length()<6) {
                    etNewPwd.setError(getResources().getString(R.string.password_too_short));
                    etNewPwd.requestFocus();
                } else if(etNewPwd.getText().toString().equals(etConfirmPwd.getText().toString()))
                {
                    final String oldPwd = etOldPwd.getText().toString();
                    final String newPwd = etNewPwd.getText().toString();
                    if (newPwd.length() <=0) {
                        Toast.makeText(MyInformationChangePwdActivity.this, R.string.null_value, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Both values are encrypted with the same key. If either encryption
                            // throws, the catch below prints the stack trace and no request or
                            // message follows.
                            final String eoldPwd = EncryptUtil.encryptDes(oldPwd, ApiKeys.loginSecret);
                            final String enewPwd = EncryptUtil.encryptDes(newPwd, ApiKeys.loginSecret);
                            Map<String,Object> param = new HashMap<>();
                            param.put("tiket", AppContext.getInstance().getTicket());
                            // oldpwd is added only when hasPassword is exactly 1. For 0 the
                            // encrypted old value is computed but left out.
                            if (hasPassword == 1) {
                                param.put("oldpwd", eoldPwd);
                            }
                            param.put("newpwd", enewPwd);

                            AQUtil.RequestInfo ri = new AQUtil.RequestInfo(ApiUrls.modifyPassword, param);
                            request(ri, new AQUtil.ResponseCallback() {
                                @Override
                                public void onSuccess(CallResponse cr) {
                                    // The encrypted form, not the typed text, is stored under
                                    // "password" so the local copy matches what was sent.
                                    JsonPreferences.putObject(MyInformationChangePwdActivity.this, "password", enewPwd);
                                    Toast.makeText(MyInformationChangePwdActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    // Reports back that a password now exists, even if the screen
                                    // was opened with has_password 0.
                                    intent.putExtra("has_password", 1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void onError(int errorType, String msg) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // Reached when the new and confirm fields differ after the length check
                    // passes.
                    Toast.makeText(MyInformationChangePwdActivity.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return this;
    }
}
