/*
 * Base642-decodes the path of an incoming URI, after dropping its leading slash, and broadcasts
 * the text as the "barcode" extra of a PARSE_QRCODE action. Any exception during decoding or
 * sending is swallowed, so the activity finishes either way.
 */
package com.ixnotia.mobile.callback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixnotia.mobile.utils.Base642;

public class UrlDispatcherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handleUri(getIntent().getData());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		handleUri(intent.getData());
	}
	
	private void handleUri(Uri uri) {
		try {
			if (uri != null) {
				String data = uri.getPath();
				if (data != null && data.startsWith("/"))
				{
					data = data.substring(1);
				}
				// The decoded bytes are turned into text with the platform default charset.
				data = new String(Base642.decode(data));
				
				Intent intent = new Intent("com.ixnotia.mobile.action.PARSE_QRCODE");
				intent.putExtra("barcode", data);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
		
		this.finish();
	}
}
