/*
 * Turns an AjaxStatus and response body into a CallResponse, parsing JSON only for HTTP 2xx codes,
 * then hands the url, result and status to an ErrorHandler. The handler chooses a toast, a
 * network-error broadcast or a switch to LoginActivity, judging first by status code and then by
 * the CallResponse status.
 */
package com.ixnotia.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;

public class ResponseHandler {

	/**
	 * The three-argument parseResponse uses this handler; while it stays null, no error handling
	 * runs.
	 */
	public static ErrorHandler defaultHandler = null;

	public static CallResponse parseResponse(String url, String data, AjaxStatus status) {
		return parseResponse(url, data, status, defaultHandler);
	}

	public static CallResponse parseResponse(String url, String data, AjaxStatus status, ErrorHandler errorHandler) {

		CallResponse resp = null;

		if (status.getCode() >= 200 && status.getCode() < 300) {
			resp = JSON.parseObject(data, CallResponse.class);
		}

		// The handler runs for successful responses too, so handleError has to tell success from
		// failure itself; resp is null whenever the code is outside 200 to 299.
		if (errorHandler != null) {
			errorHandler.handleError(url, resp, status);
		}

		return resp;
	}

	public static class ErrorHandler {

		protected Context context;

		public ErrorHandler(Context context) {
			this.context = context;
		}

		public void handleError(String url, CallResponse resp, AjaxStatus status) {

			switch (status.getCode()) {
			case -103:
			case -101:
				// 广播网络错误后继续提示
				Intent it = new Intent("com.ixnotia.mobile.action.NETWORK_ERROR");
				AppContext.getInstance().sendBroadcast(it);
			// There is no break above, so after the broadcast these two codes fall through to the
			// toast shown for -102.
			case -102:
				Toast.makeText(context, getErrorMessage(url, resp, status), Toast.LENGTH_SHORT).show();
				break;
			default:
				if (resp != null && resp.getStatus() < 0) {
					switch (resp.getStatus()) {
					// Status -1 shows the message, opens LoginActivity and finishes the current
					// activity, unless there is none or it is LoginActivity or MainActivity.
					case -1:
						Toast.makeText(context, getErrorMessage(url, resp, status), Toast.LENGTH_SHORT).show();

						Activity preT = ExitingAppManager.getInstance().getTopActivity();
						// 重新登录
						Intent intent = new Intent(context, LoginActivity.class);
						// NEW_TASK is needed because the start goes through the application
						// context, not an activity, and SINGLE_TOP reuses a LoginActivity already
						// on top. preT was read before this start, so it is the screen that got
						// the error.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AppContext.getInstance().startActivity(intent);

						if (preT == null || preT instanceof LoginActivity || preT instanceof MainActivity)
							;
						else {
							preT.finish();
						}

						break;
					default:
						Toast.makeText(context, getErrorMessage(url, resp, status), Toast.LENGTH_LONG).show();
						break;
					case 1:
						break;
					}
				} else if (status.getCode() < 200 || status.getCode() >= 300) {
					Toast.makeText(context, getErrorMessage(url, resp, status), Toast.LENGTH_SHORT).show();
				}
			}
		}

		protected String getErrorMessage(String url, CallResponse resp, AjaxStatus status) {

			String msg = "";

			// The same three codes as in handleError get a fixed network message. Otherwise the
			// server's reason is used unless the status is 1, and a null resp gets a generic
			// message only for non-2xx codes.
			switch (status.getCode()) {
			case -103:
			case -102:
			case -101:
				msg = "网络不给力，请检查网络设置";
				break;
			default:
				if (resp != null) {
					switch (resp.getStatus()) {
					case -1:
						msg = resp.getStatusReson();
						break;
					case 0:
						msg = resp.getStatusReson();
						break;
					case 1:
						break;
					default:
						msg = resp.getStatusReson();
						break;
					}
				} else if (status.getCode() < 200 || status.getCode() >= 300) {
					msg = "网络访问错误，请稍后再试";
				}
			}

			return msg;
		}

	}

}
