/*
 * Short-lived notice after adding to the cart. It closes itself about three seconds after being
 * built, and its button opens ShoppingCartActivity and closes at once.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;

/**
 * 添加购物车成功提示
 *
 */
public class ShoppingAnimWindow extends PopupWindow {

	private LayoutInflater inflater;

	private Activity activity;

	private Button goButton;

	/**
	 * The Handler uses the constructing thread's looper, so the window must be built on a looper
	 * thread such as the main thread. Any message it receives dismisses the window.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismiss();
		}
	};

	public ShoppingAnimWindow(Activity activity) {
		super(activity, null, R.style.Translucent_NoTitle);
		this.activity = activity;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View inlayView = inflater.inflate(R.layout.dialog_shopping_anim, null);
		this.goButton = (Button) inlayView.findViewById(R.id.btn_gocar);
		this.goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the cart screen from the host activity, then dismisses without waiting
				// for the timer.
				Intent intent = new Intent(ShoppingAnimWindow.this.activity, ShoppingCartActivity.class);
				ShoppingAnimWindow.this.activity.startActivity(intent);
				ShoppingAnimWindow.this.dismiss();
			}
		});
		// The 3000 ms count starts at construction, not when the window is shown, so show it right
		// after creating it.
		handler.sendEmptyMessageDelayed(1, 3000);
		setContentView(inlayView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setBackgroundDrawable(this.activity.getResources().getDrawable(R.color.ixnotia_dark_gray));
	}

}
