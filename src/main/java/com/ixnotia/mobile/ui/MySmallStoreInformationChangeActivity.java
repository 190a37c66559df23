/*
 * Edits one profile field chosen by the caller: name, phone, signature or email. onCreate reads
 * the launch extras, finds which marker key is set and prefills the single input with the matching
 * value. Save validates the text, posts it with the field number and, on success, updates the
 * cached user and returns all four values with RESULT_OK. The back key returns the same four
 * values taken from the cached user, choosing its branch by the title string. inputField and shop
 * are shared with SaveInfoClickListener.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.model.Result;
import java.util.HashMap;
import java.util.Map;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.WeiShop;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySmallStoreInformationChangeActivity extends BaseActivity {

	/**
	 * Result extra keys read by the profile screen; they hold the same strings as the password
	 * screen's constants, so either editor's result can be read the same way.
	 */
	public static final String EXTRA_NAME = "NAME";
	public static final String EXTRA_PHONE = "PHONE";
	public static final String EXTRA_SIGNATURE = "SIGNATURE";
	public static final String EXTRA_EMAIL = "EMAIL";
	/**
	 * Always bound to the et_username view, whichever field is edited; SaveInfoClickListener reads
	 * its text.
	 */
	EditText inputField;
	private Button saveButton;
	AQuery aq;
	WeiShop shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		inputField = (EditText) findViewById(R.id.et_username);
		// Read once here; the save callback updates this same object, so the back key later sees
		// the saved value.
		shop = AppContext.getInstance().getLoginUser();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Log.v("intent.getStringExtra()", intent.getStringExtra("title") + "");
		setTitle(intent.getStringExtra("title"));

		// The caller marks the field being edited with a key equal to its value ("1".."4")
		if (bundle.getInt("1") == 1) {
			// getInt returns 0 for an absent key, so only the marker actually sent passes. For a
			// signature edit ("3"=3), the tests for "1" and "2" fail and the third branch runs;
			// the first match in the order 1 to 4 wins.
			inputField = (EditText) findViewById(R.id.et_username);
			inputField.setText(bundle.getString("name"));

		} else if (bundle.getInt("2") == 2) {
			inputField = (EditText) findViewById(R.id.et_username);
			inputField.setText(bundle.getString("phone"));

		} else if (bundle.getInt("3") == 3) {
			inputField = (EditText) findViewById(R.id.et_username);
			inputField.setText(bundle.getString("signature"));

		} else if (bundle.getInt("4") == 4) {
			inputField = (EditText) findViewById(R.id.et_username);
			inputField.setText(bundle.getString("email"));

		}


		saveButton = (Button) findViewById(R.id.btn_change_save);
		// The listener gets the launch bundle so it can work out the same field number again when
		// saving.
		saveButton.setOnClickListener(new SaveInfoClickListener(this, bundle));
	}

	/**
	 * Accepts exactly 11 digits that start with 13, 14, 15 (except 154), 17 or 18. For example,
	 * "15812345678" passes and "15412345678" fails. Null input makes matcher throw, which is
	 * caught and returns false.
	 */
	public static boolean isValidPhone(String value) {
		try {
			Pattern p = Pattern
					.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(value);
			return m.matches();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isValidEmail(String value) {
		try {
			Pattern p = Pattern
					.compile("^[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			Matcher m = p.matcher(value);
			return m.matches();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent startIntent = getIntent();
			shop = AppContext.getInstance().getLoginUser();
			Bundle extras = startIntent.getExtras();
			if (getResources().getString(R.string.modify_signature).equals(extras.getString("title"))) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_SIGNATURE, shop.getSignature());
				intent.putExtra(EXTRA_NAME, shop.getUserName());
				intent.putExtra(EXTRA_PHONE, shop.getPhone());
				intent.putExtra(EXTRA_EMAIL, shop.getEmail());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (getResources().getString(R.string.modify_nickname).equals(extras.getString("title"))) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_NAME, shop.getUserName());
				intent.putExtra(EXTRA_PHONE, shop.getPhone());
				intent.putExtra(EXTRA_EMAIL, shop.getEmail());
				intent.putExtra(EXTRA_SIGNATURE, shop.getSignature());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (getResources().getString(R.string.modiey_phone).equals(extras.getString("title"))) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_NAME,shop.getUserName());
				intent.putExtra(EXTRA_EMAIL, shop.getEmail());
				intent.putExtra(EXTRA_SIGNATURE, shop.getSignature());
				intent.putExtra(EXTRA_PHONE, shop.getPhone());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (getResources().getString(R.string.modify_email).equals(extras.getString("title"))) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_EMAIL, shop.getEmail());
				intent.putExtra(EXTRA_NAME,shop.getUserName());
				intent.putExtra(EXTRA_PHONE, shop.getPhone());
				intent.putExtra(EXTRA_SIGNATURE, shop.getSignature());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initData() {
		super.initData();
		setActionBarOptions(5);

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_mysmallstoreinformation_change);
	}

	/**
	 * Saves the edited field (key "1" name, "2" phone, "3" signature, "4" email, as the caller
	 * marked it) with the legacy ModifyMsg call, then returns all four values like the back key.
	 */
	static class SaveInfoClickListener implements android.view.View.OnClickListener {
		private final MySmallStoreInformationChangeActivity activity;
		private final Bundle bundle;

		SaveInfoClickListener(MySmallStoreInformationChangeActivity activity, Bundle bundle) {
			this.activity = activity;
			this.bundle = bundle;
		}

		/**
		 * Returns the first i from 1 to 4 whose key holds the value i, e.g. 1 for a name edit sent
		 * "1"=1. It returns 0 when there is no bundle or no marker; that 0 is then sent as itype
		 * and no local field is updated.
		 */
		private int fieldType() {
			for (int i = 1; i <= 4; i++) {
				if (bundle != null && bundle.getInt(String.valueOf(i)) == i) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public void onClick(View v) {
			final int type = fieldType();
			// Trimmed before checking, so input made only of spaces counts as empty.
			final String value = activity.inputField.getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
				activity.inputField.requestFocus();
				activity.inputField.setError(activity.getString(R.string.null_value));
				return;
			}
			// Only phone and email have format checks; name and signature need only be non-empty.
			if (type == 2 && !isValidPhone(value)) {
				activity.inputField.requestFocus();
				activity.inputField.setError(activity.getString(R.string.phone_length_wrong));
				return;
			}
			if (type == 4 && !isValidEmail(value)) {
				activity.inputField.requestFocus();
				activity.inputField.setError("邮箱格式不正确");
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			// itype tells the server which field value replaces: 1 name, 2 phone, 3 signature, 4
			// email.
			params.put("tiket", AppContext.getInstance().getTicket());
			params.put("itype", type);
			params.put("value", value);
			activity.aq.ajax("http://app.shop.example/api/v1/userinfo/ModifyMsg.aspx", params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object, AjaxStatus status) {
							// On failure the screen stays open and shows the server's text, or a
							// fallback when there is none.
							Result<String> result = BindPhoneActivity.parseResult(object);
							if (result == null || !result.getIsSuc()) {
								Toast.makeText(activity, result == null ? activity.getString(R.string.no_connect_server)
										: (TextUtils.isEmpty(result.getValue()) ? "修改失败" : result.getValue()),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The edited field gets the new value, and the other three come from
							// the cached user, or "" when there is none; this matches what the
							// profile screen's request-5 handler reads.
							WeiShop shop = activity.shop;
							if (shop != null) {
								if (type == 1) shop.setUserName(value);
								if (type == 2) shop.setPhone(value);
								if (type == 3) shop.setSignature(value);
								if (type == 4) shop.setEmail(value);
							}
							Intent intent = new Intent();
							intent.putExtra(EXTRA_NAME, type == 1 ? value : shop != null ? shop.getUserName() : "");
							intent.putExtra(EXTRA_PHONE, type == 2 ? value : shop != null ? shop.getPhone() : "");
							intent.putExtra(EXTRA_SIGNATURE, type == 3 ? value : shop != null ? shop.getSignature() : "");
							intent.putExtra(EXTRA_EMAIL, type == 4 ? value : shop != null ? shop.getEmail() : "");
							Toast.makeText(activity, R.string.modify_success, Toast.LENGTH_SHORT).show();
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();
						}
					});
		}
	}
}
