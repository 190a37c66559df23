/*
 * Changes the login password. Save checks the three inputs in order: the old password is
 * non-empty, the new one has at least 6 characters, and the confirmation equals the new one. Both
 * passwords are then DES-encrypted with ApiKeys.loginSecret and posted to modifyPassword. A reply
 * with status 1 stores the encrypted new password under "password" and leaves through onKeyDown,
 * which returns the cached user's profile values with RESULT_OK.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import java.util.HashMap;
import java.util.Map;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.WeiShop;

public class MySmallStoreInformationChangepwdActivity extends BaseActivity {

	/**
	 * Same key strings as the change screen, so the profile screen's request-5 handler can read
	 * this screen's result.
	 */
	public static final String EXTRA_NAME = "NAME";
	public static final String EXTRA_PHONE = "PHONE";
	public static final String EXTRA_SIGNATURE = "SIGNATURE";
	public static final String EXTRA_EMAIL= "EMAIL";
	public static final String EXTRA_PWD = "PWD";

	EditText oldPwdInput, newPwdInput, confirmPwdInput;
	private Button saveButton;
	AQuery aq;
	WeiShop shop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		oldPwdInput = (EditText) findViewById(R.id.et_oldpwd);
		newPwdInput = (EditText) findViewById(R.id.et_newpwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_newpwds);
		saveButton = (Button) findViewById(R.id.btn_title_oks);
		saveButton.setOnClickListener(new SavePwdClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The launching intent itself is reused as the result, with the cached user's four values
		// added, so the profile screen refreshes name, signature and email. The save callback also
		// calls this with a null event, which this branch never reads.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			shop = AppContext.getInstance().getLoginUser();
			intent.getExtras();

            intent.putExtra(EXTRA_SIGNATURE, shop.getSignature());
            intent.putExtra(EXTRA_NAME,shop.getUserName());
            intent.putExtra(EXTRA_PHONE, shop.getPhone());
            intent.putExtra(EXTRA_EMAIL, shop.getEmail());
            setResult(Activity.RESULT_OK, intent);
            finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_mysmallstoreinformation_changepwd);
	}

	/**
	 * Checks the three inputs and changes the login password (modifyPassword, DES with the login
	 * secret); the new password is kept for auto-login like the other password screen does.
	 */
	static class SavePwdClickListener implements View.OnClickListener {
		private final MySmallStoreInformationChangepwdActivity activity;

		SavePwdClickListener(MySmallStoreInformationChangepwdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The inputs are not trimmed, so spaces count toward the length and are part of the
			// comparison.
			String oldPwd = activity.oldPwdInput.getText().toString();
			String newPwd = activity.newPwdInput.getText().toString();
			String confirmPwd = activity.confirmPwdInput.getText().toString();
			if (TextUtils.isEmpty(oldPwd)) {
				activity.oldPwdInput.requestFocus();
				activity.oldPwdInput.setError(activity.getString(R.string.password_not_null));
				return;
			}
			// Checks the new password's length only: "abc12" (5 characters) is rejected and
			// "abc123" passes.
			if (newPwd.length() < 6) {
				activity.newPwdInput.requestFocus();
				activity.newPwdInput.setError(activity.getString(R.string.password_too_short));
				return;
			}
			if (!newPwd.equals(confirmPwd)) {
				activity.confirmPwdInput.requestFocus();
				activity.confirmPwdInput.setError(activity.getString(R.string.different_password));
				return;
			}
			try {
				// Kept final so the callback can store the encrypted form. If encryption throws,
				// the catch below prints it, no request is sent and no message is shown.
				final String enewPwd = EncryptUtil.encryptDes(newPwd, ApiKeys.loginSecret);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("tiket", AppContext.getInstance().getTicket());
				params.put("oldpwd", EncryptUtil.encryptDes(oldPwd, ApiKeys.loginSecret));
				params.put("newpwd", enewPwd);
				activity.aq.ajax(ApiUrls.modifyPassword, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						// Only status 1 counts as success. Otherwise the server's statusReson is
						// shown when it is non-empty, or request_fial when it is not.
						CallResponse response = ResponseHandler.parseResponse(url, object, status);
						if (response != null && response.getStatus() == 1) {
							JsonPreferences.putObject(activity, "password", enewPwd);
							Toast.makeText(activity, R.string.modify_success, Toast.LENGTH_SHORT).show();
							activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
						} else {
							Toast.makeText(activity, response != null && !TextUtils.isEmpty(response.getStatusReson())
									? response.getStatusReson() : activity.getString(R.string.request_fial), Toast.LENGTH_SHORT).show();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
