/*
 * Turns a payment deep link into a PayActivity launch. It pulls orderNum and orderPrice out of the
 * URI, starts PayActivity for a result, and finishes when it gets that result. A malformed link
 * finishes the activity without launching anything. A RESULT_OK from payment also closes every
 * open WebActivity through ExitingAppManager.
 */
package com.ixnotia.mobile.callback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.ui.PayActivity;

public class PayDispatcherActivity extends Activity {

	/**
	 * Request code passed with the PayActivity launch. onActivityResult does not compare against
	 * it.
	 */
	public static final int REQUEST_PAY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startPayActivity();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that startPayActivity, which reads getIntent(), parses the
		// new URI rather than the one that first launched the activity.
		setIntent(intent);
		startPayActivity();
	}
	
	private void startPayActivity() {
		Uri data = getIntent().getData();
		if (data == null) {
			finish();
			return;
		}
		String uri = data.toString();
		int orderStart = uri.indexOf("orderNum");
		int orderEnd = uri.indexOf("&", orderStart);
		int priceStart = uri.indexOf("orderPrice");
		// orderNum must be followed by an "&", so it cannot be the last parameter. orderPrice may
		// be last, in which case its value runs to the end of the string.
		if (orderStart < 0 || orderEnd < orderStart || priceStart < 0) {
			finish();
			return;
		}
		String s = uri.substring(orderStart, orderEnd);
		String order_code=s.substring(s.indexOf("=")+1,s.length());
		int priceEnd = uri.indexOf("&", priceStart);
		String k= uri.substring(priceStart, priceEnd < 0 ? uri.length() : priceEnd);
		Double total_price;
		try {
			total_price=Double.parseDouble(k.substring(k.indexOf("=")+1,k.length()));
		} catch (NumberFormatException e) {
			finish();
			return;
		}
		// Double.parseDouble accepts "NaN" and "Infinity", so these values are rejected separately
		// after parsing.
		if (total_price.isNaN() || total_price.isInfinite()) {
			finish();
			return;
		}
		Intent intent=new Intent();
		intent.putExtra("order_code", order_code);
		intent.putExtra("total_price", total_price);
		// A zero or negative price, or an empty order code, still opens PayActivity, but without
		// the success hint.
		if(!TextUtils.isEmpty(order_code)&& total_price>0){
			intent.putExtra("order_hint", getResources().getString(R.string.post_order_success));
		}
		intent.setClass(this, PayActivity.class);
		
		startActivityForResult(intent, REQUEST_PAY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result closes only this dispatcher and leaves the web pages open.
		if (resultCode == RESULT_OK) {
			// 结束web页
			ExitingAppManager.getInstance().finishActivitiesByClass(WebActivity.class);
		} 
		
		this.finish();
	}
}
