package com.ixnotia.mobile.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnotia.mobile.login.LoginHelper;

public class OAuthEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if (LoginHelper.getInstance() != null) {
			String uri = getIntent().getData().toString();
			// 4: Baidu callback, 1: other OAuth callbacks
			if (uri.startsWith("ixnotia://oauth/baidu")) {
				LoginHelper.getInstance().handleOAuthResult(4, getIntent());				
			} else if (uri.startsWith("ixnotia://oauth")) {
				LoginHelper.getInstance().handleOAuthResult(1, getIntent());
			}
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (LoginHelper.getInstance() != null) {
			String uri = intent.getData().toString();
			if (uri.startsWith("ixnotia://oauth/baidu")) {
				LoginHelper.getInstance().handleOAuthResult(4, intent);				
			} else if (uri.startsWith("ixnotia://oauth")) {
				LoginHelper.getInstance().handleOAuthResult(1, intent);				
			}
		}
		finish();
	}
}
