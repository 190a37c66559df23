/*
 * Shows a substitute application's supplier details read-only and lets the user either confirm it
 * or send it back with a reason. initData3 parses the verifier and supplier JSON from the
 * launching intent and fills the views. The confirm button goes straight to submitVerification
 * with type 1. The modify button opens a reason screen, and its result comes back through
 * onActivityResult as a type 2 submission. Whether the server call succeeds or fails, the activity
 * broadcasts a user-status refresh and finishes.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.ui.CallbackReasonActivity;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubstituteApplicationDetailActivity extends BaseAQActivity implements View.OnClickListener {
	/**
	 * Both extras carry JSON strings that initData3 parses with fastjson; the type 2 success path
	 * reuses the verifier key literal when it launches the send-back screen.
	 */
	public static final String EXTRA_VERIFIER = "extra_verifier";
	public static final String EXTRA_SUPPLIER = "extra_supplier";

	private LoadingDialog loadingDialog;
	private BitmapDrawable defaultPhoto;

	private TextView areaText, shopMajorText, marketToast, shopToast;
	private EditText marketNameEdit, shopNameEdit, shopPositionEdit, linkmanEdit, phoneEdit;
	private ImageView shopImage;
	private LinearLayout marketPicLayout;
	private ImageView marketPicImage;
	private Button okButton, modifyButton;

	private ExamineUserInfo verifier;
	private SupplierDetailModel supplier;
	public int status;

	/**
	 * Being a final int with a constant initializer makes this a compile-time constant, which is
	 * what lets onActivityResult use it as a switch case label.
	 */
	private final int modifyRequestCode = 99;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_substitute_application_detail);
	}

	@Override
	protected void initViews() {
		super.initViews();
		areaText = (TextView) findViewById(R.id.edit_area);
		marketNameEdit = (EditText) findViewById(R.id.edit_market_name);
		shopNameEdit = (EditText) findViewById(R.id.edit_shop_name);
		shopPositionEdit = (EditText) findViewById(R.id.edit_shop_position);
		shopImage = (ImageView) findViewById(R.id.iv_shop);
		shopToast = (TextView) findViewById(R.id.tv_toast_shop);
		linkmanEdit = (EditText) findViewById(R.id.edit_et_linkman);
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		marketPicLayout = (LinearLayout) findViewById(R.id.ll_pic_with_market);
		marketPicImage = (ImageView) findViewById(R.id.iv_pic_with_market);
		marketToast = (TextView) findViewById(R.id.tv_toast_with_market);
		shopMajorText = (TextView) findViewById(R.id.edit_shop_major);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		modifyButton = (Button) findViewById(R.id.btn_modify);
		modifyButton.setOnClickListener(this);
	}

	@Override
	protected AQUtil.RequestInfo getRequestParams() {
		// The screen's data comes from intent extras in initData3, so no request info is supplied
		// here.
		return null;
	}

	@Override
	protected Object getProgressView() {
		// The dialog is created in initData3, so this returns null until that has run.
		return loadingDialog;
	}

	@Override
	protected void initData3() {
		super.initData3();
		loadingDialog = new LoadingDialog(this);
		defaultPhoto = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_photo_default);

		Intent intent = getIntent();
		if (intent != null) {
			String verifierValue = intent.getStringExtra(EXTRA_VERIFIER);
			// A missing or empty extra leaves the field null; a null supplier sends
			// fillSupplierInfo to its error toast.
			if (!TextUtils.isEmpty(verifierValue)) {
				verifier = JSON.parseObject(verifierValue, ExamineUserInfo.class);
			}
			String supplierValue = intent.getStringExtra(EXTRA_SUPPLIER);
			if (!TextUtils.isEmpty(supplierValue)) {
				supplier = JSON.parseObject(supplierValue, SupplierDetailModel.class);
			}
		}
		fillSupplierInfo();
	}

	private void fillSupplierInfo() {
		if (supplier != null) {
			areaText.setText(supplier.getArea());
			marketNameEdit.setText(supplier.getMarketname());
			// Clearing the key listener keeps the text visible but stops typing, which makes each
			// filled field read-only.
			marketNameEdit.setKeyListener(null);
			shopNameEdit.setText(supplier.getShopname());
			shopNameEdit.setKeyListener(null);
			shopPositionEdit.setText(supplier.shopposition);
			shopPositionEdit.setKeyListener(null);
			// Loads the shop picture URL through AQuery with memory and file caching both enabled.
			aQuery.id(shopImage).image(supplier.shoppic, true, true);
			// The click listeners for both images are only attached here, so onClick's image
			// branches run only when supplier is non-null.
			shopImage.setOnClickListener(this);
			shopToast.setVisibility(View.GONE);
			linkmanEdit.setText(supplier.linkman);
			linkmanEdit.setKeyListener(null);
			phoneEdit.setText(supplier.phone);
			phoneEdit.setKeyListener(null);
			shopMajorText.setText(supplier.shopcontent);
			shopMajorText.setKeyListener(null);
			aQuery.id(marketPicImage).image(supplier.verimage, true, true);
			marketPicImage.setOnClickListener(this);
			marketToast.setText("代申请人与你店铺的合照");
		} else {
			Toast.makeText(this, "数据异常...", Toast.LENGTH_SHORT).show();
		}
	}

	// type 1 confirms the application, type 2 sends it back with a reason
	private void submitVerification(final int type, final String reason) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("itype", type);
		// The server reason is sent only for type 2; ticket, type and the fixed orderform value go
		// with every submission.
		params.put("orderform", 1);
		if (type == 1) {
			loadingDialog.setMessage("正在提交确认资料...请稍候...");
		} else if (type == 2) {
			loadingDialog.setMessage("正在打回...请稍候...");
			params.put("reason", reason);
		}
		AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.SUBSTITUTE_APPLY_CONFIRM, params);
		request(requestInfo, new AQUtil.ResponseCallback() {

			@Override
			public void onSuccess(CallResponse response) {
				// Type 1 moves on to the payment screen, while type 2 opens the send-back screen
				// carrying the reason.
				if (type == 1) {
					Intent intent = new Intent(SubstituteApplicationDetailActivity.this, WholeSalePayActivity.class);
					startActivity(intent);
					finish();
				} else if (type == 2) {
					// Builds a fresh ExamineUserInfo from the verifier's weino, name, phone and
					// face picture plus the reason as msg, and passes it as a JSON extra.
					ExamineUserInfo userInfo = new ExamineUserInfo();
					userInfo.setMsg(reason);
					userInfo.setWeino(verifier.getWeino());
					userInfo.setName(verifier.getName());
					userInfo.setPhone(verifier.getPhone());
					userInfo.setFacePic(verifier.getFacePic());
					Intent intent = new Intent(SubstituteApplicationDetailActivity.this,
							BackApplySubstituteWholesalerActivity.class);
					intent.putExtra("extra_verifier", JSON.toJSONString(userInfo));
					startActivity(intent);
				}
				// Both types then broadcast "broad_close", toast the server's status text,
				// broadcast the user-status refresh and finish.
				sendBroadcast(new Intent("broad_close"));
				Toast.makeText(SubstituteApplicationDetailActivity.this, response.getStatusReson(), Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setAction("action_refresh_user_statu");
				sendBroadcast(intent);
				finish();

			}

			@Override
			public void onError(int statusCode, String msg) {
				// A failed submission still triggers the user-status refresh and closes the
				// screen, so the user is not left here to retry.
				Toast.makeText(SubstituteApplicationDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction("action_refresh_user_statu");
				sendBroadcast(intent);
				finish();

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			submitVerification(1, null);
			break;
		case R.id.btn_modify:
			// The reason screen's answer returns through onActivityResult under modifyRequestCode.
			startActivityForResult(new Intent(this, CallbackReasonActivity.class), modifyRequestCode);
			break;
		case R.id.iv_shop:
			Intent intent = new Intent(this, ImageDetailsActivity.class);
			ArrayList<String> pics = new ArrayList<String>();
			// The viewer gets a one-item list holding the large picture URL, opened at position 0.
			pics.add(supplier.getShoppicLarge());
			intent.putStringArrayListExtra("extra_images", pics);
			intent.putExtra("extra_position", 0);
			startActivity(intent);
			break;
		case R.id.iv_pic_with_market:
			Intent marketPicIntent = new Intent(this, ImageDetailsActivity.class);
			ArrayList<String> marketPics = new ArrayList<String>();
			marketPics.add(supplier.verimageLarge);
			marketPicIntent.putStringArrayListExtra("extra_images", marketPics);
			marketPicIntent.putExtra("extra_position", 0);
			startActivity(marketPicIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is ignored; any returned intent under modifyRequestCode triggers a type
		// 2 submission, while a null intent submits nothing.
		if (data != null) {
			switch (requestCode) {
			case modifyRequestCode:
				// A missing "extra_reason" arrives as null and is still sent as the reason.
				String reason = data.getStringExtra("extra_reason");
				submitVerification(2, reason);
				break;

			default:
				break;
			}
		}
	}
}
