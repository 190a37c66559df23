/*
 * Exposes native features to page JavaScript in a WebView: the page calls the @JavascriptInterface
 * methods, which read app state, start activities, send broadcasts or open dialogs. Results that
 * wait on user input come back later. callJsFunc builds a JavaScript call naming a callback the
 * page passed in and evaluates it in mWebView on the UI thread. Methods for refund screens act
 * only when the host context is a RefundDetailsActivity, and store the callback name on it before
 * starting a child activity for a result.
 */
package com.ixnotia.mobile.web.interfaces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.model.JSListViewModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.service.ScreenshotSaver;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.myinformation.ChooseReceiveAddressActivity;
import com.ixnotia.mobile.ui.order.SendDeliveryActivity;
import com.ixnotia.mobile.ui.order.drawback.RefundDetailsActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyWebAppInterface {
	private Context mContext;

	private WebView mWebView;

	public static final String ACTION_IXNOTIA_IM_WEB_LOGIN = "action_ixnotia_im_web_login";

	public MyWebAppInterface(Context c, WebView wv) {
		mContext = c;
		this.mWebView = wv;
	}

	/**
	 * Returns the installed version name, or an empty string if looking up the package info
	 * throws.
	 */
	@JavascriptInterface
	public String appVersion() {
		String version = "";
		try {
			PackageInfo pInfo = DensityUtils.getPackageInfo(mContext);
			version = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@JavascriptInterface
	public void adjustHeight(float height) {
	}

	/**
	 * contactOne and contactAlot behave the same: both pass their arguments unchanged to
	 * contactIM.
	 */
	@JavascriptInterface
	public void contactOne(String ids,String content) {
		contactIM(ids,content);
	}

	@JavascriptInterface
	public void contactAlot(String ids,String content) {
		contactIM(ids,content);
	}

	@JavascriptInterface
	public void selectMarketZone(String ids, int max) {
		callNativeFunc("selectMarketZone", ids, max);
	}


	/**
	 * Sends an ACTION_IXNOTIA_IM_WEB_LOGIN broadcast with the logged-in user's id as text, the
	 * stored password (empty if none), photo and name, plus the page's ids and content. setPackage
	 * limits delivery to receivers in this app's package, and getLoginUser() must return a user
	 * here.
	 */
	private void contactIM(String ids,String content){
		Intent immsg = new Intent(ACTION_IXNOTIA_IM_WEB_LOGIN);
		LoginUser loginUser = AppContext.getInstance().getLoginUser();
		immsg.putExtra("account", loginUser.getUserId() + "");
		immsg.putExtra("pwd", JsonPreferences.getObjectOrDefault(mContext, "password", String.class, ""));
		immsg.putExtra("logo", loginUser.getPhoto());
		immsg.putExtra("user_name", loginUser.getUserName());
		immsg.putExtra("ids",ids);
		immsg.putExtra("content",content);
		immsg.setPackage(AppContext.getInstance().getPackageName());
		mContext.sendBroadcast(immsg);
	}

	/**
	 * Opens a text-input dialog. Confirming with non-empty text hides the keyboard, calls
	 * callbackFunc(index, requestIndex, text) in the page and closes the dialog, e.g. index 2,
	 * requestIndex 7 and text hi give cb(2,7,"hi");. Empty input only shows a toast and keeps the
	 * dialog open.
	 */
	@JavascriptInterface
	public void comments(final String callbackFunc, final int index,
			final int requestIndex) {

		final Dialog dialog = new Dialog(mContext, R.style.theme_dialog);
		dialog.setContentView(R.layout.dialog_edittext);
		dialog.findViewById(R.id.tv_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						EditText et = (EditText) dialog
								.findViewById(R.id.et_input_new_comments);
						if (!TextUtils.isEmpty(et.getText().toString())) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);

							}
							callJsFunc(callbackFunc, index, requestIndex, et
									.getText().toString());
							dialog.dismiss();
						} else {
							Toast.makeText(mContext, "无法输入空评论",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		// Only the two buttons close the dialog; tapping outside it does nothing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * arrayStr is a JSON array of JSListViewModel objects, and each key becomes one row. Rows are
	 * added in array order, so a tapped position indexes straight back into items.
	 */
	@JavascriptInterface
	public void nativeSelect(final String callbackFunc, final String param,
			String arrayStr) {
		final Dialog dialog = new Dialog(mContext, R.style.theme_dialog);
		dialog.setContentView(R.layout.dialog_listview);
		ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.dialog_textview);
		final ArrayList<JSListViewModel> items = (ArrayList<JSListViewModel>) JSON
				.parseArray(arrayStr, JSListViewModel.class);
		for (JSListViewModel i : items) {
			adapter.add(i.key);
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// Calls callbackFunc(value, param, "") for the chosen row; value is quoted only if
				// it is a String.
				callJsFunc(callbackFunc, items.get(position).value, param, "");
			}
		});
		dialog.show();

	}

	@JavascriptInterface
	public void jsAlert(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void disableRefresh() {
		// Only a WebActivity host has refreshing to stop; other hosts ignore the call.
		if (mContext instanceof WebActivity) {
			((WebActivity) mContext).setRefreshing(false);
		}
	}


	@JavascriptInterface
	public void screenshot() {
		LoadingDialog ld = new LoadingDialog(mContext);
		ld.setMessage("正在截屏中...");
		ld.show();

		// The file name starts with the current time down to seconds, so screenshots taken in
		// different seconds do not overwrite each other.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss_");
		final String filePath = FileCacheUtil.ROOT_DIR + format.format(date)
				+ "screenshot.png";
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread because bridge calls arrive on another thread and view
				// capture and toasts need the UI thread.
				ScreenshotSaver.saveScreenshot((Activity) mContext, mWebView,
						filePath);
				Toast.makeText(mContext, "截图存放于" + filePath, Toast.LENGTH_LONG)
						.show();
				ld.dismiss();
			}
		});

	}

	String jsContent;

	public void callNativeFunc(String funcName, Object... params) {

	}

	/**
	 * Strings are escaped and double-quoted; every other argument goes in through toString(). For
	 * example, callJsFunc("cb", 3, "a\"b") yields cb(3,"a\"b");. The loop writes every argument
	 * but the last with a trailing comma, and the last is appended separately, so no params gives
	 * cb();.
	 */
	public void callJsFunc(String funcName, Object... params) {
		String jsContent = funcName + "(";
		for (int i = 0; i < params.length - 1; i++) {
			Object p = params[i];
			if (p instanceof String) {
				jsContent += "\"" + escapeJsString(p.toString()) + "\",";
			} else {
				jsContent += p.toString() + ",";
			}
		}
		if (params.length > 0) {
			Object p = params[params.length - 1];
			if (p instanceof String) {
				jsContent += "\"" + escapeJsString(p.toString()) + "\"";
			} else {
				jsContent += p.toString();
			}
		}
		jsContent += ");";
		final String script = jsContent;

		// The WebView must be driven from the UI thread; if mContext is not an Activity, the
		// script is built but never run.
		if (mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl("javascript:" + script);
				}
			});

		}

	}

	// keeps string arguments inside their JS string literal
	private static String escapeJsString(String s) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again.
		return s.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Returns the session ticket, or an empty string when none is set.
	 */
	@JavascriptInterface
	public String userToken() {
		return AppContext.getInstance().getTicket() != null ? AppContext
				.getInstance().getTicket() : "";
	}

	/**
	 * The activity is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK;
	 * SINGLE_TOP reuses a LoginActivity already on top instead of stacking another.
	 */
	@JavascriptInterface
	public void goLogin() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getInstance().startActivity(intent);
	}

	/**
	 * Stores callbackFunc in the activity's addressCallback field, then starts the address chooser
	 * for REQUEST_SELECT_ADDRESS. Hosts other than RefundDetailsActivity ignore the call.
	 */
	@JavascriptInterface
	public void selectAddress(String callbackFunc) {
		if (mContext instanceof RefundDetailsActivity) {
			((RefundDetailsActivity) mContext).addressCallback = callbackFunc;
			Intent intent = new Intent(mContext,
					ChooseReceiveAddressActivity.class);
			((RefundDetailsActivity) mContext).startActivityForResult(intent,
					RefundDetailsActivity.REQUEST_SELECT_ADDRESS);
		}
	}

	/**
	 * Same pattern with refreshCallback: opens SendDeliveryActivity for REQUEST_REFRESH with the
	 * return order, address, receiver and phone as extras, and extra_type fixed to "buyer".
	 */
	@JavascriptInterface
	public void returnSend(String backorder, String address, String receiver,
			String mobilephone, String callbackFunc) {
		if (mContext instanceof RefundDetailsActivity) {

			((RefundDetailsActivity) mContext).refreshCallback = callbackFunc;
			Intent intent = new Intent(mContext, SendDeliveryActivity.class);
			intent.putExtra("extra_address", address);
			intent.putExtra("extra_receiver", receiver);
			intent.putExtra("extra_mobilephone", mobilephone);
			intent.putExtra("extra_backorder", backorder);
			intent.putExtra("extra_type", "buyer");
			((RefundDetailsActivity) mContext).startActivityForResult(intent,
					RefundDetailsActivity.REQUEST_REFRESH);
		}
	}

	/**
	 * Reports the WebView's current height converted from pixels to dip by calling
	 * callbackFunc(heightDip), e.g. cb(640);. The height is 0 before the view has been laid out.
	 */
	@JavascriptInterface
	public void setBodyHeight(String callbackFunc) {
		int heightPx = mWebView.getHeight();
		int heightDip = DensityUtils.pxToDip(mContext, heightPx);
		callJsFunc(callbackFunc, heightDip);
	}

	/**
	 * Finishes the host when it is an Activity; otherwise nothing happens.
	 */
	@JavascriptInterface
	public void close() {
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}
}
