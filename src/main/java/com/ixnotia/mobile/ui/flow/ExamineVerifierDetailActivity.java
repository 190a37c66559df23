/*
 * Shows one applicant under review and records the reviewer's decision, in verifier mode or, when
 * the intent extra EXTRA_EXAMINED_INTYPE is 2, in supplier mode. initData3 reads the mode and id
 * and requests the matching detail, and the success callback fills either verifier or
 * supplierDetail and calls showVerifierInfo to render it. onClick opens sub-screens for pictures,
 * ID card, licence, market check and refusal, and onActivityResult writes their results back into
 * the state labels, the marketChecked flag and supplierDetail. Approval (statu 1) or refusal
 * (statu 0) then goes through submitExamine, which on success opens a follow-up screen, broadcasts
 * ACTION_DATA_CHANGE and finishes.
 */
package com.ixnotia.mobile.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.model.Verifier;
import com.ixnotia.mobile.ui.BusinessLicenseActivity;
import com.ixnotia.mobile.ui.IdCardActivity;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 审核认证员详情 1-来自认证员列表 2-来自供求刊登者列表 Intent.putExtra(EXTRA_EXAMINED_INTYPE,
 * intentType);
 */
@Deprecated
public class ExamineVerifierDetailActivity extends BaseAQActivity implements
		View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_IDCARD = 1;

	public static final int REQUEST_LICENSE = 2;

	public static final int REQUEST_MARKET = 3;
	public static final int REQUEST_REFUSE = 4;

	/** 请求Intent查询条件 */
	public static final String EXTRA_EXAMINED_INTYPE = "examined_intype";

	/** 请求Intent查询条件 */
	public static final String EXTRA_WEIID = "extra_weiid";

	/** 识别关键词 */
	public static final String ACTION_DATA_CHANGE = "action_data_change";

	/** pic_loader */
	private BitmapDrawable placeholderPhoto;

	/** views of information about business */
	private TextView weiNumText, areaText, addressText;

	/** views of information about owner */
	private TextView chargerText, idCardText, phoneText, marketText;

	/** pictures) */
	private ImageView facePicView, idCardPicView, licencePicView, shopPicView;

	/** view to display whether identity card of verifier has been verified */
	private TextView idCardStateText;

	/** view to display whether licence of verifier has been verified */
	private TextView licenseStateText;

	/**
	 * Rows and dividers shown or hidden by mode; the licence and shop rows are made visible only
	 * in supplier mode.
	 */
	private View personalInfoLayout, facePicLayout, idCardLayout;
	private View licencePicDivider, shopPicDivider;
	private LinearLayout shopPicLayout;
	private LinearLayout marketCheckLayout, licencePicLayout;
	private LinearLayout bottomLayout;
	private TextView newMarketText;

	/**
	 * Id taken from EXTRA_WEIID, with -1 meaning absent. It is sent as "id" to each request and is
	 * the chat target in supplier mode.
	 */
	private int examinedId;
	/**
	 * Decides which model is loaded, which detail API is called and which branch the rendering,
	 * click and submit code takes.
	 */
	private boolean isSupplierMode = false;

	private Button okButton, refuseButton;
	private LoadingDialog loadingDialog;


	/** data stub wait for filling */
	private Verifier verifier;
	/**
	 * Filled only in supplier mode. It is later updated by the ID card and licence results and
	 * handed on to the sub-screens.
	 */
	private SupplierDetailModel supplierDetail;

	/** 是否需先确认市场 */
	private boolean marketChecked = false, menuReady = false;
	/**
	 * Reason returned by VerifierExamineRefuseActivity and sent with a refusal (statu 0).
	 */
	private String refuseReason;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_examine_verifier_detail);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The same dialog is returned by getProgressView; submitExamine changes its message before
		// submitting.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在加载认证员信息...");
		// Its bitmap is passed as the preset image to every picture load in showVerifierInfo.
		placeholderPhoto = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_photo_default);
		personalInfoLayout = findViewById(R.id.ll_personal_info);
		weiNumText = (TextView) findViewById(R.id.tv_weiNum);
		areaText = (TextView) findViewById(R.id.tv_area);
		addressText = (TextView) findViewById(R.id.tv_address);
		chargerText = (TextView) findViewById(R.id.tv_charger);
		idCardText = (TextView) findViewById(R.id.tv_idcard);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		marketText = (TextView) findViewById(R.id.tv_market);
		facePicView = (ImageView) findViewById(R.id.iv_person);
		idCardPicView = (ImageView) findViewById(R.id.iv_idcard);
		okButton = (Button) findViewById(R.id.btn_ok);
		refuseButton = (Button) findViewById(R.id.btn_refuse);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		facePicLayout = findViewById(R.id.ll_face_pic);
		idCardLayout = findViewById(R.id.ll_idcard);

		licencePicLayout = (LinearLayout) findViewById(R.id.ll_licence_pic);
		shopPicLayout = (LinearLayout) findViewById(R.id.ll_shop_pic);
		licencePicDivider = findViewById(R.id.v_licence_pic);
		shopPicDivider = findViewById(R.id.v_shop_pic);
		licencePicView = (ImageView) findViewById(R.id.iv_licence);
		shopPicView = (ImageView) findViewById(R.id.iv_shop);
		newMarketText = (TextView) findViewById(R.id.tv_is_new_market);
		marketCheckLayout = (LinearLayout) findViewById(R.id.ll_market_check);
		idCardStateText = (TextView) findViewById(R.id.tv_idcrad_state);
		licenseStateText = (TextView) findViewById(R.id.tv_license_state);

		// Every clickable area is routed to the id switch in onClick.
		facePicLayout.setOnClickListener(this);
		idCardLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		licencePicLayout.setOnClickListener(this);
		shopPicLayout.setOnClickListener(this);
		marketCheckLayout.setOnClickListener(this);
	}

	@Override
	protected AQUtil.RequestInfo getRequestParams() {
		// No request info is supplied here; the detail request is issued explicitly in initData3.
		return null;
	}

	@Override
	protected Object getProgressView() {
		return loadingDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menuReady is set in initData3, so until then the menu is left empty and the contact
		// button gets no listener.
		if(menuReady){
			this.getMenuInflater().inflate(R.menu.examine_supplier_detail, menu);

			MenuItem item = menu.findItem(R.id.action_contact_ta);
			Button contact = (Button) MenuItemCompat.getActionView(item)
					.findViewById(R.id.btn_contact);
			contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In supplier mode the chat target is examinedId; otherwise it is the loaded
					// verifier's weino.
					ImManager.getInstance().openChat(ExamineVerifierDetailActivity.this,
							isSupplierMode ? examinedId + "" : verifier.getWeino() + "");
				}
			});
		}
		return true;
	}

	@Override
	protected void initData3() {
		super.initData3();
		Intent intent = getIntent();
		menuReady = true;

		personalInfoLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);

		// The default of 1 means a missing extra or any value other than 2 keeps verifier mode.
		if (intent.getIntExtra(EXTRA_EXAMINED_INTYPE,1) == 2)
			isSupplierMode = true;
		examinedId = intent.getIntExtra(EXTRA_WEIID, -1);

		// Three cases. Verifier mode with a real id fetches the verifier. Supplier mode fetches
		// the supplier even when the id is -1. Verifier mode without an id only sets the title.
		if (examinedId != -1 && !isSupplierMode) {
			this.setTitle("申请认证服务点-" + examinedId);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("tiket", AppContext.getInstance().getTicket());
			params.put("id", examinedId);

			// Sends the ticket and id. On success the result JSON is parsed into Verifier and
			// rendered; on error the server message is toasted.
			request(new AQUtil.RequestInfo(ApiUrls.GET_VERIFIER_DETAIL,params),
					new AQUtil.ResponseCallback() {
						@Override
						public void onSuccess(CallResponse response) {
							verifier = JSON.parseObject(response.getResult(), Verifier.class);
							showVerifierInfo();
						}

						@Override
						public void onError(int code, String msg) {
							Toast.makeText(ExamineVerifierDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
		} else if(isSupplierMode){
			this.setTitle("申请认证员" + "-" + examinedId);

			// The licence and shop picture rows exist only for suppliers, so they are revealed
			// here.
			licencePicLayout.setVisibility(View.VISIBLE);
			shopPicLayout.setVisibility(View.VISIBLE);
			licencePicDivider.setVisibility(View.VISIBLE);
			shopPicDivider.setVisibility(View.VISIBLE);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("tiket", AppContext.getInstance().getTicket());
			params.put("id", examinedId);

			request(new AQUtil.RequestInfo(ApiUrls.GET_SUPPLIER_DETAIL, params),
					new AQUtil.ResponseCallback() {
						@Override
						public void onSuccess(CallResponse response) {
							supplierDetail = JSON.parseObject(response.getResult(), SupplierDetailModel.class);
							// A market status of 0 means the market must be confirmed first.
							// marketChecked blocks btn_ok and greys it until
							// VerifyShopMarketActivity returns RESULT_OK. It also makes
							// showVerifierInfo show the new-market label, which enables the
							// market-check row.
							if (supplierDetail.getMarketStatu() == 0 ){
								marketChecked = true;
								okButton.setBackgroundColor(getResources().getColor(R.color.unclickable));
							}
							showVerifierInfo();
						}

						@Override
						public void onError(int code, String msg) {
							Toast.makeText(ExamineVerifierDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});

		}else{
			this.setTitle("已审核");
		}
	}

	private void showVerifierInfo() {
		// The branch depends on both the mode and whether the matching model has loaded; if that
		// model is null, only a toast is shown.
		if (verifier != null && !isSupplierMode) {
			weiNumText.setText(verifier.getWeino() + "");
			areaText.setText( verifier.getArea());
			addressText.setText( verifier.getAddrDetail());
			chargerText.setText(verifier.getLinkMan());
			idCardText.setText( verifier.getIdCard());
			phoneText.setText( verifier.getPhone());
			marketText.setText( verifier.getMarket());
			// The ID card state is tracked only in supplier mode, so its label is hidden here.
			idCardStateText.setVisibility(View.GONE);

			// Loads only non-empty URLs with memory and file cache on and no target width. It
			// falls back to ic_photo_default on failure, shows the placeholder bitmap while
			// loading and fades in network results at ratio 1.0.
			if (!TextUtils.isEmpty(verifier.getFacePic()))
				aQuery.id(facePicView).image(verifier.getFacePic(), true, true,
						0, R.drawable.ic_photo_default,
						placeholderPhoto.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
			if (!TextUtils.isEmpty(verifier.getIdcardPic()))
				aQuery.id(idCardPicView).image(verifier.getIdcardPic(), true, true,
						0, R.drawable.ic_photo_default,
						placeholderPhoto.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);

		}else if(supplierDetail != null && isSupplierMode){
			weiNumText.setText( supplierDetail.getWeiid() + "");
			areaText.setText(supplierDetail.getAllAddress());
			addressText.setText(supplierDetail.getAddrdetail());
			chargerText.setText( supplierDetail.getLinkman());
			phoneText.setText(supplierDetail.getPhone());
			marketText.setText(supplierDetail.getMarketname());
			if (!TextUtils.isEmpty(supplierDetail.getFacepic()))
				aQuery.id(facePicView).image( supplierDetail.getFacepic(), true, true,
						0, R.drawable.ic_photo_default,
						placeholderPhoto.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
			if (!TextUtils.isEmpty(supplierDetail.getIdcardpic()))
				aQuery.id(idCardPicView).image( supplierDetail.getIdcardpic(), true, true,
						0, R.drawable.ic_photo_default,
						placeholderPhoto.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
			if (!TextUtils.isEmpty(supplierDetail.getBussnesspic()))
				aQuery.id(licencePicView).image( supplierDetail.getBussnesspic(), true, true,
						0, R.drawable.ic_photo_default,
						placeholderPhoto.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
			if (!TextUtils.isEmpty(supplierDetail.getShoppic()))
				aQuery.id(shopPicView).image( supplierDetail.getShoppic(), true, true,
						0, R.drawable.ic_photo_default,
						placeholderPhoto.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
			// marketChecked is set in the success callback before this call, so a market status of
			// 0 shows the label here.
			if (marketChecked)
				newMarketText.setVisibility(View.VISIBLE);
			// A non-empty ID number counts as already verified. The licence check below only tests
			// for null, so an empty licence number such as "" also shows it as verified.
			if(!TextUtils.isEmpty(supplierDetail.getIdno())){
				idCardText.setText( supplierDetail.getIdno());
				idCardStateText.setText("已验证");
				idCardStateText.setTextColor(getResources().getColor(R.color.green));
			}
			if(supplierDetail.getBussnessno()!=null){
				licenseStateText.setText("已验证");
				licenseStateText.setTextColor(getResources().getColor(R.color.green));
			}
		}else{
			Toast.makeText(this, "认证员资料异常...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		ArrayList<String> imageUrls = new ArrayList<String>();
		switch (v.getId()) {
			case R.id.btn_ok:
				// Approval does nothing while marketChecked is true. In supplier mode it compares
				// the displayed state labels with "已验证", which are set either here in
				// showVerifierInfo or by the ID card and licence results.
				if (!marketChecked) {
					if (isSupplierMode) {
						if (idCardStateText.getText().toString().equals("已验证")) {
							if (licenseStateText.getText().toString().equals("已验证")) {
								submitExamine(1, null);
							} else
								ToastUtils.show(this, "请先审核营业执照");
						} else
							ToastUtils.show(this, "请先审核身份证");
					} else
						submitExamine(1, null);
				}
				break;
			case R.id.btn_contact:
				ImManager.getInstance().openChat(this, examinedId + "");
				break;
			case R.id.btn_refuse:
				// Refusal is not submitted here; the reason screen's result comes back as
				// REQUEST_REFUSE in onActivityResult, which then submits.
				startActivityForResult(new Intent(this,VerifierExamineRefuseActivity.class), REQUEST_REFUSE);
				break;
			case R.id.ll_market_check:
				// The label is visible only while a market confirmation is pending. Both market
				// results hide it, so the check can be opened only until one result comes back.
				if (newMarketText.getVisibility() !=View.GONE) {
					Intent marketCheck = new Intent(this, VerifyShopMarketActivity.class);
					marketCheck.putExtra("data", supplierDetail);
					startActivityForResult(marketCheck,REQUEST_MARKET);
				}
				break;
			case R.id.ll_face_pic:
				intent = new Intent(this, ImageDetailsActivity.class);
				// Shows a one-item list of the large face picture from the model for the current
				// mode, opened at position 0.
				if(!isSupplierMode) {
					imageUrls.add(verifier.getFacepicLarge());
				}else{
					imageUrls.add(supplierDetail.getFacepicLarge());

				}
				intent.putStringArrayListExtra("extra_images", imageUrls);
				intent.putExtra("extra_position", 0);
				startActivity(intent);
				break;
			case R.id.ll_idcard:
				// A verifier's ID picture is only viewed. A supplier's ID card is opened for
				// checking, and the number returns under REQUEST_IDCARD.
				if(!isSupplierMode) {
					intent = new Intent(this, ImageDetailsActivity.class);
					imageUrls.add(verifier.getIdcardpicLarge());
					intent.putStringArrayListExtra("extra_images", imageUrls);
					intent.putExtra("extra_position", 0);
					startActivity(intent);
				}else{
					intent = new Intent(this,IdCardActivity.class);
					intent.putExtra("supplier", JSON.toJSONString(supplierDetail));
					startActivityForResult(intent,REQUEST_IDCARD);
				}
				break;
			case R.id.ll_licence_pic:
				// The licence row is visible only in supplier mode, so supplierDetail is the
				// source here.
				intent = new Intent(this, BusinessLicenseActivity.class);
				intent.putExtra("supplier", JSON.toJSONString(supplierDetail));
				startActivityForResult(intent, REQUEST_LICENSE);
				break;
			case R.id.ll_shop_pic:
				intent = new Intent(this, ImageDetailsActivity.class);
				imageUrls.add(supplierDetail.getShoppicLarge());
				intent.putStringArrayListExtra("extra_images", imageUrls);
				intent.putExtra("extra_position", 0);
				startActivity(intent);
				break;
			case R.id.btn_go_on_verify:
				// After finish the case falls through to default, which only breaks.
				finish();//继续审核
			default:
				break;
		}
	}

	/**
	 * statu 1 approves and statu 0 refuses with a reason; any other value sends nothing. The model
	 * for the current mode must be loaded and the id must not be -1, otherwise only a toast is
	 * shown.
	 */
	private void submitExamine(int statu, String reason) {
		if ((!isSupplierMode && verifier != null || isSupplierMode && supplierDetail != null)
				&& examinedId != -1) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("tiket", AppContext.getInstance().getTicket());
			params.put("id", examinedId);
			params.put("statu", statu);
			params.put("reason", reason);
			// The same loading dialog acts as the progress view, so only its message changes for
			// the submit.
			loadingDialog.setMessage("正在提交审核结果...");

			AQUtil.RequestInfo examineRequest = new AQUtil.RequestInfo(ApiUrls.SUBMIT_VERIFIER_EXAMINE, params);
			if (statu == 0) {
				request(examineRequest,
					new AQUtil.ResponseCallback() {
						@Override
						public void onSuccess(CallResponse response) {
							Intent intent = new Intent(
									ExamineVerifierDetailActivity.this,
									ExamineVerifierResultActivity.class);
							// In supplier mode a minimal Verifier is built from weiid, linkman and
							// phone, so the result screen has an id for chat and a name and phone
							// to show. No EXTRA_HAS_PASS is added, so the result screen uses its
							// default of false, the "not passed" display.
							if (isSupplierMode) {
								verifier = new Verifier();
								verifier.setWeino(supplierDetail.weiid);
								verifier.setLinkMan(supplierDetail.linkman);
								verifier.setPhone(supplierDetail.phone);
							}
							intent.putExtra("verifier", JSON.toJSONString(verifier));
							startActivity(intent);
							// Sends the ACTION_DATA_CHANGE broadcast before finishing so any
							// receiver registered for it can refresh.
							Intent broadcastIntent = new Intent(ACTION_DATA_CHANGE);
							sendBroadcast(broadcastIntent);
							finish();
						}

						@Override
						public void onError(int code, String msg) {
							Toast.makeText(ExamineVerifierDetailActivity.this,
									msg, Toast.LENGTH_SHORT).show();
						}
					});
			} else if (statu == 1) {
				request(examineRequest,
					new AQUtil.ResponseCallback() {
						@Override
						public void onSuccess(CallResponse response) {
							Intent intent = new Intent(
									ExamineVerifierDetailActivity.this,
									ExamineVerifierStateActivity.class);
							if (isSupplierMode) {
								verifier = new Verifier();
								verifier.setWeino(supplierDetail.weiid);
								verifier.setLinkMan(supplierDetail.linkman);
								verifier.setPhone(supplierDetail.phone);
							}
							// Approval opens the state screen with no extras, then broadcasts and
							// finishes the same way as a refusal.
							startActivity(intent);
							Intent broadcastIntent = new Intent(ACTION_DATA_CHANGE);
							sendBroadcast(broadcastIntent);
							finish();
						}

						@Override
						public void onError(int code, String msg) {
							Toast.makeText(ExamineVerifierDetailActivity.this,
									msg, Toast.LENGTH_SHORT).show();
						}
					});
			}
		} else {
			Toast.makeText(ExamineVerifierDetailActivity.this, "审核资料异常...",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_IDCARD: // 读取身份证照片
				// A non-empty number is shown and marks the ID card verified, which btn_ok
				// requires. The number is stored in supplierDetail even when it is empty.
				if (data != null && data.hasExtra("extra_idcard")) {
					String idCard = data.getStringExtra("extra_idcard");
					if (!TextUtils.isEmpty(idCard)) {
						idCardText.setText(idCard);
						idCardStateText.setText("已验证");
						idCardStateText.setTextColor(getResources().getColor(
								R.color.state_green));
					}
					supplierDetail.setIdno(idCard);
				}
				break;
			case REQUEST_LICENSE:// 读取营业执照
				if (data != null && data.hasExtra("extra_license")) {
					String license = data.getStringExtra(
							"extra_license");
					// A non-empty licence number only switches the state label; the number itself
					// is not shown and is stored in supplierDetail either way.
					if (!TextUtils.isEmpty(license)) {
						licenseStateText.setText("已验证");
						licenseStateText
								.setTextColor(getResources().getColor(
										R.color.state_green));
					}
					supplierDetail.setBussnessno(license);
				}
				break;

			case REQUEST_MARKET://市场确认
				// RESULT_OK unblocks approval and restores the green button.
				// RESULT_MARKET_REJECTED keeps approval blocked but hides the label so the check
				// cannot be reopened. Any other result code changes nothing.
				if(resultCode ==Activity.RESULT_OK){//市场可以审核
					marketChecked = false;
					newMarketText.setVisibility(View.GONE);
					okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
				}else if(resultCode==VerifyShopMarketActivity.RESULT_MARKET_REJECTED){
					marketChecked = true;
					newMarketText.setVisibility(View.GONE);
				}
				break;
			case REQUEST_REFUSE:
				// Submits only when the reason screen returned data; the reason is null if that
				// data lacks "extra_reason".
				if (data != null) {
					refuseReason = data.getStringExtra("extra_reason");
					submitExamine(0, refuseReason);
				}
			break;
		}
	}


}
