/*
 * Runs a two-step phone registration: the phone number is checked with the server and an SMS code
 * is requested, then the code is verified to obtain a registration token, after which the
 * nickname, password and optional invite code are sent and the new account is logged in. The
 * fields phone and regToken are filled in step one and read again in step two, and the finish
 * button only gets a click listener in showSecondStep, after the code check succeeds. The invite
 * code can also come from a QR scan answered by broadcast. A promotion ViewPager is advanced every
 * three seconds by a background scheduler that lives from onStart to onStop.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.PromotionFragmentAdapter;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.KeyValue;
import com.ixnotia.mobile.model.PromotionMsg;
import com.ixnotia.mobile.model.RegisterResult;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.RegisterPromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RegisterActivity extends BaseAQActivity implements
		View.OnClickListener {

	/**
	 * Intent extra holding an invite code; initViews copies it into the invite field and moves
	 * focus to the nickname field.
	 */
	public static final String PARENT_ID_EXTRA = "parent_id";
	
	public static final String NUM_EXTRA = "num";

	private static final String VIBRATE_FLAG_KEY = "vibrate_flag";

	private BitmapDrawable productDrawable;
	private BitmapDrawable productImage;
	private ViewPager viewPager;
	private ScheduledExecutorService scheduler;
	private PromotionFragmentAdapter imageAdapter;
	/**
	 * Created while the activity is constructed on the UI thread, so ScrollTask's messages are
	 * handled there; the page shown is read from currentPage when the message is handled, not
	 * carried in the message.
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentPage);
		}
	};
	/**
	 * Written by ScrollTask on the scheduler thread and by onPageSelected on the UI thread; holds
	 * the page the next automatic scroll starts from.
	 */
	private int currentPage = 0;
	private int lastSelectedPage = 0;
	private ResendTimer resendTimer;
	private Vibrator vibrator;
	private LayoutInflater layoutInflater;
	private LoadingDialog loadingDialog;
	private LoadingDialog randomDialog;

	public EditText nicknameEdit;
	public EditText inviteCodeEdit;
	public EditText passwordEdit;
	public EditText passwordConfirmEdit;
	public EditText phoneEdit;
	public EditText codeEdit;

	private TableRow firstStepRow;
	private LinearLayout secondStepLayout;
	private TableRow personRow;
	private TableRow nicknameRow;
	private TableRow phoneRow;
	private TableRow codeRow;
	private TableRow pwdRow;
	private TableRow pwdsRow;

	private ImageView qrCodeView;
	private Button getNumberButton;

	/**
	 * Set when step one is submitted and reused as the account phone in register, which does not
	 * read phoneEdit again.
	 */
	private String phone;
	/**
	 * Token taken from the SMS code check result; register sends it back as reg_token.
	 */
	private String regToken;
	private String verifyCode;

	private String barcodeText = null;
	private Button finishButton;
	private Button nextButton;

	private List<PromotionMsg> promotionMsgs = new ArrayList<PromotionMsg>();
	private int pendingIndex = 0;

	private List<String> imageUrls = new ArrayList<String>();
	private List<String> imageTitles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both actions arrive in onBroadcastReceived: a scan result to parse, and a finished
		// login, which simply closes this screen.
		registerAction("com.ixnotia.mobile.action.PARSE_QRCODE");
		registerAction("com.ixnotia.mobile.action.Login");
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new executor is made on each start because onStop shuts the previous one down and a
		// shut-down executor takes no new tasks; the first scroll comes after 1 s, then one every
		// 3 s.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
	}

	@Override
	public void onBroadcastReceived(Context context, Intent intent) {
		if (intent.getAction().equals("com.ixnotia.mobile.action.Login")) {
			finish();
			return;
		}
		if (intent.getAction().equals("com.ixnotia.mobile.action.PARSE_QRCODE")) {
			String barcode = intent.getStringExtra("barcode");
			if (!TextUtils.isEmpty(barcode)) {
				String code = barcode;
				boolean parseResult = TextUtils.isDigitsOnly(code);
				if(!parseResult){
					code = barcode.toLowerCase().replace(".shop.example", "").replace("http://", "");
					parseResult = TextUtils.isDigitsOnly(code);
				}
				if(!parseResult){
					code = barcode.toLowerCase().replace(".m.shop.example", "").replace("http://", "");
					parseResult = TextUtils.isDigitsOnly(code);
				}
				// On success the scanner gets an OK result and is asked to close; every other path
				// falls through to a plain PARSE_FINISHED without a result code.
				if (parseResult) {
					inviteCodeEdit.setText(code);
					Intent it = new Intent("com.ixnotia.mobile.action.PARSE_FINISHED");
					it.putExtra("result_code", RESULT_OK);
					sendBroadcast(it);
					sendBroadcast(new Intent("com.ixnotia.mobile.action.CLOSE_SCAN"));
					return;
				}
			}
		}
		sendBroadcast(new Intent("com.ixnotia.mobile.action.PARSE_FINISHED"));
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Counts down 120 s in 1 s ticks, keeping the get-code button locked meanwhile.
		resendTimer = new ResendTimer(120000, 1000);
		productDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
		viewPager = (ViewPager) findViewById(R.id.vp_image);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps currentPage in step with manual swipes so the next automatic advance
				// continues from the page the user picked.
				currentPage = position;
				lastSelectedPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		layoutInflater = getLayoutInflater();

		productImage = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_product);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.registing));
		randomDialog = new LoadingDialog(this);
		randomDialog.setMessage(getString(R.string.random));

		qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
		qrCodeView.setOnClickListener(this);

		inviteCodeEdit = (EditText) findViewById(R.id.et1);
		nicknameEdit = (EditText) findViewById(R.id.et2);
		passwordEdit = (EditText) findViewById(R.id.et3);
		passwordConfirmEdit = (EditText) findViewById(R.id.et4);
		phoneEdit = (EditText) findViewById(R.id.et5);
		codeEdit = (EditText) findViewById(R.id.et6);

		firstStepRow = (TableRow) findViewById(R.id.tab_t1);
		secondStepLayout = (LinearLayout) findViewById(R.id.ll_t2);
		personRow = (TableRow) findViewById(R.id.tab_person);
		nicknameRow = (TableRow) findViewById(R.id.tab_nickname);
		phoneRow = (TableRow) findViewById(R.id.tab_phone);
		codeRow = (TableRow) findViewById(R.id.tab_code);
		pwdRow = (TableRow) findViewById(R.id.tab_pwd);
		pwdsRow = (TableRow) findViewById(R.id.tab_pwds);

		getNumberButton = (Button) findViewById(R.id.btn_getNumber);
		getNumberButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phone = phoneEdit.getText().toString();// 手机号
				// Only a valid number goes to the server check; the SMS itself is requested once
				// that check answers.
				if (!DensityUtils.isValidPhone(phone)) {
					phoneEdit.requestFocus();
					phoneEdit.setError(getResources().getString(
							R.string.phone_length_wrong));
				} else {
					checkPhoneAndRequestCode(phone);
				}
			}
		});

		TextView loginTab = (TextView) findViewById(R.id.btn1);
		loginTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to login reports a cancel to any caller before this screen closes.
				setResult(RESULT_CANCELED);
				startActivity(new Intent("com.ixnotia.mobile.action.START_LOGIN"));
				finish();
			}
		});

		String parentId = getIntent().getStringExtra(PARENT_ID_EXTRA);
		if(!TextUtils.isEmpty(parentId)){
			inviteCodeEdit.setText(parentId);
			nicknameEdit.requestFocus();
		}
		
	}

	@Override
	protected AQUtil.RequestInfo getRequestParams() {
		return null;
	}

	@Override
	protected Object getProgressView() {
		return loadingDialog;
	}

	@Override
	protected void initData3() {
		super.initData3();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_qrcode:
			Intent it = new Intent("com.ixnotia.mobile.action.SCAN_QRCODE");
			startActivityForResult(it, 3);
			break;
		case R.id.btn_register_next: {
			// Step one reads the phone again, so the number now in the field is the one verified
			// and later registered.
			phone = phoneEdit.getText().toString();// 手机号
			verifyCode = codeEdit.getText().toString();// 验证码
			if (!DensityUtils.isValidPhone(phone)) {
				phoneEdit.requestFocus();
				phoneEdit.setError(getResources().getString(
						R.string.phone_length_wrong));
				break;
			}

			// Only emptiness is checked here; whether the code is right is decided by
			// CHECK_SMS_CODE.
			if (verifyCode.length() <= 0) {
				codeEdit.requestFocus();
				codeEdit.setError(getResources().getString(
						R.string.code_not_null));
				break;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", phone);
			params.put("vcode", verifyCode);

			// On error nothing changes and step one stays on screen.
			request(new AQUtil.RequestInfo(ApiUrls.CHECK_SMS_CODE, params),
					new AQUtil.ResponseCallback() {

				@Override
				public void onSuccess(CallResponse r) {
					// The result is parsed as a JSON object; its reg_token is kept for register,
					// and only then does the form switch to step two.
					JSONObject jo = JSON.parseObject(r.getResult());
					regToken = jo.getString("reg_token");
					showSecondStep();
				}

				@Override
				public void onError(int statusCode, String message) {
				}
			});

			break;
		}
		case R.id.btn_register_finish: {

			// Checks run in order: empty password, password under 6 characters (a five-character
			// one fails here), empty nickname, then empty invite code; the first failure marks its
			// field and stops.
			final String inviteCode = inviteCodeEdit.getText().toString();
			final String nickname = nicknameEdit.getText().toString();
			final String password = passwordEdit.getText().toString();
			if (password.length() <= 0) {
				passwordEdit.requestFocus();
				passwordEdit.setError(getResources().getString(
						R.string.password_not_null));
				break;
			}
			if (password.length() < 6) {
				passwordEdit.requestFocus();
				passwordEdit.setError(getResources().getString(
						R.string.password_too_short));
				break;
			}
			if (nickname.length() <= 0) {
				nicknameEdit.requestFocus();
				nicknameEdit.setError(getResources().getString(
						R.string.nickname_not_null));
				break;
			}
			// Without an invite code, registration waits for confirmation in a prompt dialog; the
			// dialog is dismissed only if encrypting and sending ran without an exception.
			if (inviteCode.length() <= 0) {
				final RegisterPromptDialog registerPromptDialog = new RegisterPromptDialog(
						RegisterActivity.this);
				registerPromptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
				registerPromptDialog.show();
				Button submitBtn = (Button) registerPromptDialog
						.findViewById(R.id.tv_dialog_register_ok);
				submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String p = EncryptUtil.encryptDes(password,
									ApiKeys.loginSecret);
							register(phone, p, inviteCode, regToken, nickname);
							registerPromptDialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

				break;
			}
			try {
				// The password is DES-encrypted with the login secret before sending; register
				// decrypts the same value for the automatic login.
				String p = EncryptUtil.encryptDes(password, ApiKeys.loginSecret);
				register(phone, p, inviteCode, regToken, nickname);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		}
	}

	/**
	 * upWid carries the invite code and weiname the nickname; the password arrives already
	 * encrypted and is sent as it is.
	 */
	private void register(final String phone, final String password,
			final String upWid, final String regToken, final String weiname) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("pwd", password);
		params.put("upWid", upWid);
		params.put("reg_token", regToken);
		params.put("weiname", weiname);

		request(new AQUtil.RequestInfo(ApiUrls.REGISTER, params), RegisterResult.class,
				new AQUtil.ObjectCallback<RegisterResult>() {

					@Override
					public void onSuccess(RegisterResult r) {
						try {
							// The plain password is recovered from the encrypted one so
							// LoginManager can log in with the new user id, turned into a string
							// by concatenation.
							String p = EncryptUtil.decryptDes(password,
									ApiKeys.loginSecret);

							LoginManager loginManager = new LoginManager(
									RegisterActivity.this, aQuery,
									loadingDialog, null);
							loginManager.loginByPassword(r.getUserId() + "", p,
									true);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void onError(int statusCode, String message) {
						ToastUtils.show(RegisterActivity.this, message);
					}
				});
	}

	private void requestSmsCode(final String phone) {
		// The timer starts before the request so the button locks at once; onError cancels it and
		// restores the label and clickability.
		resendTimer.start();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phone);
		params.put("itype", 1);
		params.put("appkey", "YOUR_SMS_APP_KEY");
		params.put("timestamp", System.currentTimeMillis());

		try {
			// The sign is built from the fields put so far, so it does not cover itself; if
			// building or encrypting throws, the exception is printed and the request goes out
			// without a sign field.
			String sign = EncryptUtil.buildSignContent(params);
			params.put(
					"sign",
					EncryptUtil.encryptDes(sign, ApiKeys.appSecret));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		request(new AQUtil.RequestInfo(ApiUrls.SEND_SMS_CODE, params),
				new AQUtil.ResponseCallback() {
					@Override
					public void onSuccess(CallResponse r) {
						Toast.makeText(RegisterActivity.this,
								r.getStatusReson(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(int statusCode, String message) {
						resendTimer.cancel();
						getNumberButton
								.setText(getString(R.string.getNumber));
						getNumberButton.setClickable(true);
					}
				});
	}

	private void checkPhoneAndRequestCode(final String phone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("itype", 1001);

		request(new AQUtil.RequestInfo(ApiUrls.CHECK_PHONE, params),
				new AQUtil.ResponseCallback() {
			@Override
			public void onSuccess(CallResponse r) {
				JSONObject jo = JSON.parseObject(r.getResult());
				// Status 1 lets an SMS code be requested; any other value only shows an
				// already-registered toast.
				int Status = jo.getIntValue("Status");
				switch (Status) {
				case 1:
					requestSmsCode(phone);
					break;
				default:
					ToastUtils.show(RegisterActivity.this,
							"该手机号已经被注册");
					break;
				}
			}

			@Override
			public void onError(int statusCode, String message) {
				ToastUtils.show(RegisterActivity.this, message);
			}
		});
	}

	/**
	 * Relies on nextButton and finishButton set in onCreateOptionsMenu. Hides the phone, code and
	 * confirm rows, shows the nickname, password and person rows, and swaps the next button for
	 * finish.
	 */
	private void showSecondStep() {
		firstStepRow.setVisibility(View.GONE);
		secondStepLayout.setVisibility(View.GONE);

		personRow.setVisibility(View.VISIBLE);
		nicknameRow.setVisibility(View.VISIBLE);
		phoneRow.setVisibility(View.GONE);
		codeRow.setVisibility(View.GONE);
		pwdRow.setVisibility(View.VISIBLE);
		pwdsRow.setVisibility(View.GONE);
		toolbar.setTitle(R.string.completematerial);
		nextButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setText("完成");
		finishButton.setOnClickListener(this);
	}

	/**
	 * 重新获取验证码的定时器
	 */
	class ResendTimer extends CountDownTimer {
		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and lets the user ask for a new code.
			getNumberButton.setText(getString(R.string.getNumber));
			getNumberButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 45500 ms left displays 45; clickability is turned off
			// again on every tick.
			getNumberButton.setClickable(false);
			getNumberButton.setText(millisUntilFinished / 1000 + " 秒 ");
		}
	}

	/**
	 * Handles a server-side parse of a scan: status 1 with key "0" puts the value in the invite
	 * field and closes the scanner with OK; anything else, including a null parse result, sends
	 * PARSE_FINISHED without a result code.
	 */
	public void getQRCodeCallback(String url, String responseContent,
			AjaxStatus status) {
		CallResponse cr = ResponseHandler.parseResponse(url, responseContent,
				status);
		if (cr != null && cr.getStatus() == 1) {
			KeyValue kv = cr.getResult(KeyValue.class);
			if (kv != null && "0".equals(kv.getKey())) {
				inviteCodeEdit.setText(kv.getValue());
				Intent it = new Intent("com.ixnotia.mobile.action.PARSE_FINISHED");
				it.putExtra("result_code", RESULT_OK);
				sendBroadcast(it);
				sendBroadcast(new Intent("com.ixnotia.mobile.action.CLOSE_SCAN"));
				return;
			}
		}
		sendBroadcast(new Intent("com.ixnotia.mobile.action.PARSE_FINISHED"));
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Reading the adapter and advancing happen under a lock on the ViewPager; with 4
			// pages, page 3 wraps to 0. The message only asks the UI thread to show currentPage.
			synchronized (viewPager) {
				// Nothing to scroll until the promotion pages are there.
				if (imageAdapter == null || imageAdapter.getCount() == 0) return;
				currentPage = (currentPage + 1) % imageAdapter.getCount();
				pageHandler.obtainMessage().sendToTarget();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Stops the scroll task; the next onStart makes a new executor.
		scheduler.shutdown();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would touch the button after the activity is gone.
		if (resendTimer != null) {
			resendTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_register, menu);
		// Both step buttons live in the action view of one menu item; finish stays hidden until
		// showSecondStep, and next drives step one through onClick.
		MenuItem action_register_finish = menu
				.findItem(R.id.action_register_finish);
		View view = MenuItemCompat.getActionView(action_register_finish);

		view.findViewById(R.id.btn_register_finish);

		finishButton = (Button) view.findViewById(R.id.btn_register_finish);
		finishButton.setVisibility(View.GONE);
		nextButton = (Button) view.findViewById(R.id.btn_register_next);
		nextButton.setText("下一步");
		nextButton.setOnClickListener(this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		// With attachToRoot false the parent only supplies layout parameters and the view is
		// returned unattached.
		View contentView = inflater.inflate(R.layout.activity_register, parent,
				false);

		return contentView;
	}
}
