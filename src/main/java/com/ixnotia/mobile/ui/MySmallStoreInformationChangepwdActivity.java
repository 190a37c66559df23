package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.WeiShop;

public class MySmallStoreInformationChangepwdActivity extends BaseActivity {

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
}
