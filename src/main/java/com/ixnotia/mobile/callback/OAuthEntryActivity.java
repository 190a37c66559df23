/*
 * Receives an OAuth redirect URI, hands the intent to the LoginManager singleton as either a Baidu
 * or a QQ login result based on the URI prefix, and closes itself right away. onCreate handles the
 * launching intent and onNewIntent handles one delivered to a running instance. Both finish even
 * when there is no manager or no prefix matches.
 */
package com.ixnotia.mobile.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnotia.mobile.oauth.LoginManager;

public class OAuthEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if (LoginManager.getInstance() != null) {
			// The intent must carry a data URI, because toString is called on getData() without a
			// null check.
			String uri = getIntent().getData().toString();
			// 4: Baidu callback, 1: other OAuth callbacks
			if (uri.startsWith("ixnotia://oauth/baidu")) {
				LoginManager.getInstance().dispatchActivityResult(LoginManager.LOGIN_TYPE_BAIDU, getIntent());				
			} else if (uri.startsWith("ixnotia://oauth")) {
				LoginManager.getInstance().dispatchActivityResult(LoginManager.LOGIN_TYPE_QQ, getIntent());
			}
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (LoginManager.getInstance() != null) {
			String uri = intent.getData().toString();
			if (uri.startsWith("ixnotia://oauth/baidu")) {
				LoginManager.getInstance().dispatchActivityResult(LoginManager.LOGIN_TYPE_BAIDU, intent);				
			} else if (uri.startsWith("ixnotia://oauth")) {
				LoginManager.getInstance().dispatchActivityResult(LoginManager.LOGIN_TYPE_QQ, intent);				
			}
		}
		finish();
	}
}
