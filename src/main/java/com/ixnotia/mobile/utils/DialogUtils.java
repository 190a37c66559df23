/*
 * Shows login prompts: a confirm dialog whose positive button opens a LoginWindow popup, and the
 * popup itself, whose chosen option is passed on to LoginManager.
 */
package com.ixnotia.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.widget.window.LoginWindow;

public class DialogUtils {

	public static void showTouristLoginDialog(final Activity context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tourist_login);
		builder.setMessage(context.getResources().getString(R.string.tourist_content));
		builder.setNegativeButton(R.string.tourist_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.tourist_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The popup is shown before this dialog is dismissed, and both use the same
				// Activity.
				showLoginPopup(context);
				
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	public static LoginWindow showLoginPopup(final Activity context) {
		final LoginWindow loginWindow = new LoginWindow(context);

		loginWindow.setListener(new LoginWindow.OnLoginOptionListener() {

			@Override
			public void onLoginOption(LoginWindow window, int option) {

				// Without a LoginManager instance, every option is ignored.
				if (LoginManager.getInstance() == null) {
					return;
				}
				switch (option) {
				case LoginManager.LOGIN_TYPE_QQ:
				case LoginManager.LOGIN_TYPE_WECHAT:
				case LoginManager.LOGIN_TYPE_BAIDU:
					LoginManager.getInstance().startLogin(option);
					break;
				// Option 0 reads the name and password from the window at click time. It must stay
				// distinct from the LOGIN_TYPE constants, because duplicate case labels do not
				// compile. Any other value does nothing.
				case 0:
					// 使用账号密码登录
					LoginManager.getInstance().loginByPassword(loginWindow.getUserName(), loginWindow.getPassword());
					break;
				}
			}
		});

		loginWindow.setAnimationStyle(R.style.PopupAnimation);
		// The popup is anchored to the activity's decor view, at the bottom and centered
		// horizontally.
		loginWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		return loginWindow;
	}
	
}
