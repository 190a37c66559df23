/*
 * Runs one screen that either registers a new account or signs in with an existing one, keyed on
 * the phone number entered. When the phone field loses focus, a server check sets registerMode and
 * toggleMode swaps the register and login layouts to match. The recommender field is filled in
 * three ways: a random company fetched on start, a new random company on each shake of the device
 * (register mode only), or a code parsed from a scanned QR broadcast. Verification-code requests
 * drive a 120 second countdown on the button. submitRegister validates the fields for the current
 * mode before passing everything to LoginManager. Nested static helpers hold a reference back to
 * the activity and update its fields directly.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.hardware.SensorEvent;
import android.os.Message;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

public class AccessRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	EditText phoneEdit;// 手机号

	private EditText numberEdit;// 验证码
	private EditText setPwdEdit;// 设置密码
	private EditText submitPwdEdit;// 确认密码
	EditText recommenderEdit;// 推荐人
	private EditText pwdEdit;
	private LinearLayout registerLayout;
	private LinearLayout loginLayout;
	Button getNumberButton;// 获取验证码
	private Button okButton;// 确定
	/**
	 * Decides which fields submitRegister validates and which layout toggleMode shows. It starts
	 * true and is replaced by the IsSuc flag of the phone-check response.
	 */
	boolean registerMode = true;// default is true

	AQuery aq;
	LoadingDialog randomDialog;

	String vcode = null;

	CodeCountDownTimer countDownTimer;

	/**
	 * The shake listener is registered on every resume, whatever the mode; onSensorChanged itself
	 * ignores events while registerMode is false.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(shakeListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {// 取消监听器
			sensorManager.unregisterListener(shakeListener);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops later ticks or onFinish from writing to the button after the
		// activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Locks the get-code button while counting and restores its label and clickability on finish.
	 * GetVcodeCallback also calls onFinish directly to unlock the button early after a failed
	 * request.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getNumberButton.setText(getString(R.string.getNumber));
			getNumberButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getNumberButton.setClickable(false);
			// Integer division truncates, so 119500 ms left shows as "119 秒 ".
			getNumberButton.setText(millisUntilFinished / 1000 + " 秒 ");
		}

	}

	private static final int VIBRATE_LENGTH = 10;
	private static final String VIBRATE_FLAG = "vibrate_flag";
	/**
	 * Created at field initialisation, so it exists before onResume can register it.
	 */
	private SensorEventListener shakeListener = new ShakeSensorListener(this);
	private SensorManager sensorManager;
	Vibrator vibrator;
	private ImageView qrcodeView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_access_register);

	}

	@Override
	protected void initViews() {
		aq= new AQuery(this);

		phoneEdit= (EditText) findViewById(R.id.edt_phone);
		phoneEdit.setOnFocusChangeListener(new LenghtFocus(this));
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		qrcodeView = (ImageView) findViewById(R.id.iv_qrcode);
		qrcodeView.setOnClickListener(this);
		registerAction("com.ixnotia.mobile.action.PARSE_QRCODE"); // 扫出的码由 handleBroadcast 填入推荐人

		numberEdit= (EditText) findViewById(R.id.edt_number);
		setPwdEdit= (EditText) findViewById(R.id.edt_set_pwd);
		submitPwdEdit= (EditText) findViewById(R.id.edt_submit_pwd);
		recommenderEdit = (EditText) findViewById(R.id.edt_recommender);
		// Prefills the recommender as soon as the screen opens; a failed or empty response leaves
		// the field untouched.
		aq.ajax("http://app.shop.example/api/v1/UserInfo/RandCompany.aspx",
				String.class, new RandCompanyCallback(this));

		pwdEdit = (EditText) findViewById(R.id.edt_pwd);

		registerLayout = (LinearLayout) findViewById(R.id.ll_register);
		loginLayout = (LinearLayout) findViewById(R.id.ll_login);
		getNumberButton= (Button) findViewById(R.id.btn_getNumber);
		getNumberButton.setOnClickListener(this);
		okButton= (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

	}

	private LoadingDialog progressDialog;
	private String token;

	@Override
	protected void initData() {
		progressDialog = new LoadingDialog(this);
		randomDialog = new LoadingDialog(this);
		randomDialog.setMessage(getString(R.string.random));
		// 120000 ms total with a 1000 ms step gives one tick per second for two minutes.
		countDownTimer = new CodeCountDownTimer(120000, 1000);

		Intent data = getIntent();
		if (data != null) {
			// The extra is read under the key "tokent", exactly as spelt; a missing extra leaves
			// token null and it is still passed to register.
			token = data.getStringExtra("tokent");
		}

	}

	/**
	 * Acts only when the visible layout disagrees with registerMode, so repeated calls with an
	 * unchanged mode do nothing. Register mode shows the password-setting fields and turns shake
	 * detection on; login mode shows the single password field and turns it off.
	 */
	final void toggleMode() {

		if (registerMode && loginLayout.getVisibility() == View.VISIBLE) {
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
			setPwdEdit.requestFocus();
			if (sensorManager != null) {// 注册监听器
				sensorManager
						.registerListener(
								shakeListener,
								sensorManager
										.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
								SensorManager.SENSOR_DELAY_NORMAL);
			}
		} else if (!registerMode && loginLayout.getVisibility() == View.GONE) {
			loginLayout.setVisibility(View.VISIBLE);
			registerLayout.setVisibility(View.GONE);
			pwdEdit.requestFocus();
			if (sensorManager != null) {// 取消监听器
				sensorManager.unregisterListener(shakeListener);
			}
		}
	}

	/**
	 * Shows a toast for the first failed check (empty, then PhoneUtils.isValid) and returns false;
	 * both the code request and the focus check depend on it.
	 */
	final boolean validatePhone() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请先输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!PhoneUtils.isValid(phone)) {
			Toast.makeText(this,
					getResources().getString(R.string.phone_length_wrong),
					Toast.LENGTH_SHORT).show();
			return false;

		}
		return true;
	}

	private void requestVcode() {

		if (validatePhone()) {
			// The countdown starts before the request is sent, so the button is locked at once;
			// GetVcodeCallback unlocks it if the server reports failure.
			countDownTimer.start();
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", phoneEdit.getText().toString());
			aq.ajax("http://app.shop.example/api/v1/UserInfo/GetVcode.aspx",
					params, String.class, new GetVcodeCallback(this));
		}
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast and returns. The phone
	 * comes first, then the mode-specific password rules, and the verification code last in both
	 * modes.
	 */
	private void submitRegister() {
		String phoneNum = phoneEdit.getText().toString();
		String peopleCode = numberEdit.getText().toString();
		String setPwd = setPwdEdit.getText().toString();
		String submitPwd = submitPwdEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		String recommender = recommenderEdit.getText().toString();

		if (phoneNum.length() <= 0) {
			Toast.makeText(this,
					getResources().getString(R.string.phone_not_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!PhoneUtils.isValid(phoneNum)) {
			Toast.makeText(this,
					getResources().getString(R.string.phone_length_wrong),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (registerMode) {
			if (setPwd.length() < 6) {
				Toast.makeText(this,
						getResources().getString(R.string.password_too_short),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A password made only of digits is refused, e.g. "123456" fails here while "abc123"
			// passes.
			if (setPwd.matches("[0-9]+")) {// 数字密码
				Toast.makeText(this,
						getResources().getString(R.string.password_is_number),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (submitPwd.length() < 6) {
				Toast.makeText(this,
						getResources().getString(R.string.password_too_short),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (recommender.length() <= 0) {
				Toast.makeText(this,
						getResources().getString(R.string.recommend_not_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!setPwd.equals(submitPwd)) {
				Toast.makeText(this,
						getResources().getString(R.string.different_password),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if (pwd.length() < 6) {
				Toast.makeText(this,
						getResources().getString(R.string.password_too_short),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (peopleCode.length() <= 0) {
			Toast.makeText(this,
					getResources().getString(R.string.code_not_null),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (LoginManager.getInstance() != null) {
			// Every field is forwarded whatever the mode, with registerMode telling LoginManager
			// which set applies.
			LoginManager.getInstance().register(token,peopleCode, recommender, phoneNum,
					setPwd, submitPwd, pwd, registerMode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qrcode:
			// Launches the scanner with request code 3; the scanned text comes back through the
			// PARSE_QRCODE broadcast, not through onActivityResult.
			startActivityForResult(new Intent("com.ixnotia.mobile.action.SCAN_QRCODE"),
					3);
			break;
		case R.id.btn_getNumber:
			requestVcode();
			break;
		case R.id.btn_ok:
			submitRegister();
			break;
		default:
			break;
		}

	}

	/**
	 * Closes the screen with RESULT_OK on message what 1; any other message with a non-null obj is
	 * shown as a toast.
	 */
	Handler handler = new RegisterHandler(this);

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		boolean success = false;
		if (intent.getAction().equals("com.ixnotia.mobile.action.PARSE_QRCODE")) {
			String barcode = intent.getStringExtra("barcode");
			if (!TextUtils.isEmpty(barcode)) {
				String code = barcode;
				if (TextUtils.isDigitsOnly(code)) {
					success = true;
				} else {
					code = barcode.toLowerCase().replace(".shop.example", "")
							.replace("http://", "");
					if (TextUtils.isDigitsOnly(code)) {
						success = true;
					} else {
						// 每次都从原始扫描结果开始解析
						code = barcode.toLowerCase().replace(".m.shop.example", "")
								.replace("http://", "");
						if (TextUtils.isDigitsOnly(code)) {
							success = true;
						}
					}
				}
				// On success the scanner is told the parse finished with RESULT_OK and is asked to
				// close; the early return skips the plain PARSE_FINISHED sent below.
				if (success) {
					recommenderEdit.setText(code);

					Intent resultIntent = new Intent("com.ixnotia.mobile.action.PARSE_FINISHED");
					resultIntent.putExtra("result_code", Activity.RESULT_OK);
					sendBroadcast(resultIntent);

					Intent closeActivity = new Intent("com.ixnotia.mobile.action.CLOSE_SCAN");
					sendBroadcast(closeActivity);
					return;
				}
			}
		}
		// Reached for any other action, an empty barcode or an unparsable one, and sends
		// PARSE_FINISHED without a result_code extra.
		sendBroadcast(new Intent("com.ixnotia.mobile.action.PARSE_FINISHED"));
	}

	/**
	 * 摇一摇换一个推荐人（注册模式下）：加速度超过阈值时振动并重新请求随机企业。
	 */
	static class ShakeSensorListener implements SensorEventListener {
		/**
		 * In m/s² on any single axis; at rest gravity puts about 9.8 on one axis, which stays
		 * below this.
		 */
		private static final float SHAKE_THRESHOLD = 15f;
		/**
		 * Minimum gap in ms between two accepted shakes: with shakes at 1000, 2000 and 2600 ms,
		 * the one at 2000 is ignored (1000 < 1500) and the one at 2600 is accepted.
		 */
		private static final long SHAKE_INTERVAL = 1500;
		private final AccessRegisterActivity activity;
		private long lastShakeTime = 0;

		ShakeSensorListener(AccessRegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || !activity.registerMode) {
				return;
			}
			float x = Math.abs(event.values[0]);
			float y = Math.abs(event.values[1]);
			float z = Math.abs(event.values[2]);
			long now = System.currentTimeMillis();
			if ((x > SHAKE_THRESHOLD || y > SHAKE_THRESHOLD || z > SHAKE_THRESHOLD)
					&& now - lastShakeTime > SHAKE_INTERVAL) {
				lastShakeTime = now;
				if (activity.vibrator != null) {
					activity.vibrator.vibrate(VIBRATE_LENGTH);
				}
				// Unlike the first fetch in initViews, this request shows randomDialog while it
				// runs.
				activity.aq.progress(activity.randomDialog).ajax("http://app.shop.example/api/v1/UserInfo/RandCompany.aspx",
						String.class, new RandCompanyCallback(activity));
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/**
	 * 手机号输入框失去焦点时检查号码；已注册的号码切换到登录（输入密码）模式，否则注册模式。
	 */
	static class LenghtFocus implements View.OnFocusChangeListener {
		private final AccessRegisterActivity activity;

		LenghtFocus(AccessRegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs only when focus leaves a non-empty phone field.
			if (hasFocus || TextUtils.isEmpty(activity.phoneEdit.getText().toString())) {
				return;
			}
			if (!activity.validatePhone()) {
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", activity.phoneEdit.getText().toString());
			activity.aq.ajax("http://app.shop.example/api/v1/UserInfo/CheckMobileBind.aspx", params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object, AjaxStatus status) {
							// An unparsable or empty response leaves the current mode and layout
							// as they are.
							Result<String> result = BindPhoneActivity.parseResult(object);
							if (result == null) {
								return;
							}
							// IsSuc: the number is free, so a new account is registered with it.
							activity.registerMode = result.getIsSuc();
							activity.toggleMode();
						}
					});
		}
	}

	/**
	 * 随机推荐企业（旧接口 {IsSuc, Value = 推荐人微店号}）
	 */
	static class RandCompanyCallback extends AjaxCallback<String> {
		private final AccessRegisterActivity activity;

		RandCompanyCallback(AccessRegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(String url, String object, AjaxStatus status) {
			Result<String> result = BindPhoneActivity.parseResult(object);
			if (result != null && result.getIsSuc() && !TextUtils.isEmpty(result.getValue())) {
				activity.recommenderEdit.setText(result.getValue());
			}
		}
	}

	/**
	 * 获取验证码结果
	 */
	static class GetVcodeCallback extends AjaxCallback<String> {
		private final AccessRegisterActivity activity;

		GetVcodeCallback(AccessRegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(String url, String object, AjaxStatus status) {
			// A false result from Result.toast cancels the countdown and calls onFinish, so the
			// button reads getNumber and is clickable again.
			if (!Result.toast(activity, BindPhoneActivity.parseResult(object), "获取验证码失败", "验证码已发送，请注意查收")) {
				activity.countDownTimer.cancel();
				activity.countDownTimer.onFinish();
			}
		}
	}

	/**
	 * 注册/登录结果：what 1 成功（关闭页面），其它显示 obj 中的提示。
	 */
	static class RegisterHandler extends Handler {
		private final AccessRegisterActivity activity;

		RegisterHandler(AccessRegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				activity.setResult(RESULT_OK);
				activity.finish();
			} else if (msg.obj != null) {
				Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
