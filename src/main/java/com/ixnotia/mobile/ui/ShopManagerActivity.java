/*
 * Web shop-manager page whose JavaScript bridge can ask the app to pick an area. selectMarketZone
 * stores the page's zone data and id, then opens AreaOptActivity for a result. When an area code
 * comes back, onAreaResult passes it with the stored values to callJsFunc. The pending values are
 * saved and restored with the instance state so they survive recreation while the picker is open.
 */
package com.ixnotia.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

public class ShopManagerActivity extends WebExActivity {

	private WebView webView;
	private int pendingWeiId;
	private String pendingZone;
	private MyWebAppInterface jsInterface;

	public static final String DATAS_KEY = "datas";

	@SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.shop_manager);
	}

	@SuppressLint("JavascriptInterface")
    @Override
	protected void configureWebView(WebView webView) {
		this.webView = webView;

		super.configureWebView(webView);
		jsInterface = new MyWebAppInterface(this, webView){
			@JavascriptInterface
			@Override
			public void selectMarketZone(String dataStr, int weiId) {
				pendingZone = dataStr;
				pendingWeiId = weiId;

				Intent intent = new Intent(ShopManagerActivity.this,
						AreaOptActivity.class);
				// The same key carries the mode in this request and the chosen area code in the
				// result.
				intent.putExtra("area_data_name", AreaOptActivity.MODE_SELECT);
				intent.putExtra("weiId", pendingWeiId);
				startActivityForResult(intent, 4097);
			}
		};
		// The page calls this bridge under the same name as the base one, which it replaces.
		webView.addJavascriptInterface(jsInterface, "external");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pendingZone", pendingZone);
		outState.putInt("pendingWeiId", pendingWeiId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pendingZone = savedInstanceState.getString("pendingZone");
		pendingWeiId = savedInstanceState.getInt("pendingWeiId");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing result Intent is ignored, as is any result other than RESULT_OK; request codes
		// 4097 and 4099 are handled the same way.
		if(data==null) return;
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 4097:
			case 4099:
				onAreaResult(data);
				break;
			}
		}
	}
	
	public void onAreaResult(Intent data) {
		int optAreaCode = data.getIntExtra("area_data_name", -1);
		// -1 is the default when no area code came back, and in that case the page is not called.
		if (optAreaCode != -1) {
			jsInterface.callJsFunc(pendingZone, optAreaCode, pendingWeiId);
		}
	}
}
