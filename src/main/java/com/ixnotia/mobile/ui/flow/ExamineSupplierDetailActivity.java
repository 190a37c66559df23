/*
 * Shows one supplier's details, loaded by the id passed in the intent, and in examine mode lets
 * the reviewer attach photos and send a pass or refusal verdict. The detail request fills
 * supplierDetail, and every click, the contact button and the submit path rely on that field.
 * Tapping a photo area sets currentPhotoSlot and isMarketPic before the source dialog opens, so
 * the later camera, album and crop results in onActivityResult know which slot to fill. Each
 * chosen picture is decoded, displayed, JPEG-compressed, base64-encoded and uploaded, and the
 * returned URL stays in the slot until submitExamine sends it. isVerifier selects the endpoint,
 * the status codes (0/1 or 2/3), the refusal-reason screen and the result screen.
 */
package com.ixnotia.mobile.ui.flow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineSupplierModel;
import com.ixnotia.mobile.model.SelectAreaModel;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.model.Verifier;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.BitmapUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：供应商详情，分为浏览模式、审核模式 <br>
 */
public class ExamineSupplierDetailActivity extends BaseAQActivity implements View.OnClickListener {

	// 参数1：操作数类型
	public static final String EXTRA_TYPE = "extra_type";
	// 无效的微店号
	public static final int INVALID_WEIID = -1;
	// 类型1：浏览
	public static final int TYPE_VIEW = 1;
	public static final int REQUEST_DEFAULT_99 = 99;
	// 请求码1：拍照
	public static final int REQUEST_CAMERA = 103;
	// 请求码2：选择照片
	public static final int REQUEST_ALBUM = 104;
	public static final int REQUEST_DEFAULT_105 = 105;
	// 临时图片文件
	private static final String TEMP_IMAGE_URI = "file://" + FileCacheUtil.TEMP_DIR + "temp.jpg";
	// 请求码：供应商拒绝原因
	private static final int REQUEST_SUPPLIER_REFUSE = 3;
	// 请求码：认证拒绝原因
	private static final int REQUEST_VERIFIER_REFUSE = 4;

	private BitmapDrawable defaultPhoto;
	private TextView areaText;
	private TextView locationText;
	private TextView marketNameText;
	private LinearLayout marketPicLayout;
	private ImageView marketImage;
	private TextView marketToast;
	private View marketPicDivider;
	private LinearLayout marketMajorLayout;
	private View marketMajorDivider;
	private TextView shopNameText;
	private TextView shopPositionText;
	private ImageView shopImage;
	private TextView shopToast;
	private TextView shopMajorText;
	private TextView linkmanText;
	private TextView phoneText;
	private LinearLayout picWithMarketLayout;
	private ImageView picWithMarketImage;
	private TextView picWithMarketToast;
	private Button okButton;
	private Button refuseButton;
	private EditText marketMajorEdit;
	/**
	 * Rebuilt on every tap of the with-market area, so a URL from an earlier upload is dropped
	 * when the user picks again; btn_ok needs its imageUrl to be non-null.
	 */
	private PhotoSlot shopPhotoSlot;
	/**
	 * Exists only after the market image was tapped, which is possible only when marketStatu is 0;
	 * when non-null, submitExamine sends its URL and the market business text.
	 */
	private PhotoSlot marketPhotoSlot;
	/**
	 * Target of the pending camera, album or crop result; it must be set before
	 * showPicSourceDialog, because onActivityResult writes the image and URI into whatever it
	 * points to.
	 */
	private PhotoSlot currentPhotoSlot;
	/**
	 * Stays null until the detail request succeeds and parses; the click and contact handlers test
	 * it first and show a toast instead of acting.
	 */
	private SupplierDetailModel supplierDetail;
	private LinearLayout examineLayout;
	// 操作类型
	private int examineType = TYPE_VIEW;
	/**
	 * True only for the market photo; it sends camera and album results through the square crop
	 * step, while the shop photo is decoded and uploaded directly.
	 */
	private boolean isMarketPic = false;

	/**
	 * Output size for the crop intent; album pictures for the market slot whose decoded width or
	 * height is below 300 are rejected before cropping.
	 */
	private int cropWidth = 300;
	private int cropHeight = 300;
	/**
	 * Copied from the current slot when the camera succeeds; the camera-crop result is used only
	 * if this is non-null.
	 */
	private Uri cameraUri = null;
	private int jpegQuality = 100;
	/**
	 * Bound for both width and height when decoding a picked or captured file through
	 * NetworkUtils.decodeSampledBitmap.
	 */
	private static final int MAX_IMAGE_SIZE = 480;
	private File tempFile;
	private AreaAdapter areaAdapter;
	/**
	 * Shared by AreaAdapter and the spinner listener; loadAreaList replaces it wholesale, with a
	 * placeholder entry of id 0 at index 0.
	 */
	private List<SelectAreaModel> areaList = new ArrayList<SelectAreaModel>();
	private View marketAreasLayout;
	private Spinner areaSpinner;
	/**
	 * Read from the "isExamineVerifier" extra; false, the default, means an ordinary supplier
	 * review.
	 */
	private boolean isVerifier;
	/**
	 * Built in initData3; getProgressView hands it out and returns null before then.
	 */
	private LoadingDialog loadingDialog;
	private int purpleColor;
	private int grayColor;
	/**
	 * Kept apart from the other request codes (3, 4, 103, 104) so onActivityResult can tell a crop
	 * of a camera shot from a crop of an album pick.
	 */
	private static final int REQUEST_CROP_CAMERA = 0x9;
	private static final int REQUEST_CROP_ALBUM = 0x8;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_examine_supplier_detail);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// 是否为认证服务点审核
		Intent intent = getIntent();
		isVerifier = intent.getBooleanExtra("isExamineVerifier", false);

		if (isVerifier) {
			setTitle("认证服务点审核");
		}

		marketAreasLayout = findViewById(R.id.ll_market_areas);
		areaSpinner = (Spinner) findViewById(R.id.sp_areas);
		areaAdapter = new AreaAdapter(this);
		areaSpinner.setAdapter(areaAdapter);
		// Writes the picked zone's id into supplierDetail.zoneId, which submitExamine sends, and
		// flags only that entry, so AreaAdapter.getView can re-apply the selection. Example:
		// picking position 2 sets zoneId to areaList[2]'s id and the flags to 0, 0, 1, 0 and so
		// on.
		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				areaSpinner.setSelection(position);
				// The spinner has entries only after loadAreaList, which runs from
				// bindSupplierData once supplierDetail is set.
				supplierDetail.zoneId = areaList.get(position).getSelectId();
				for (int i = 0; i < areaList.size(); i++) {
					areaList.get(i).setIsSelected(i == position ? 1 : 0);
				}
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		areaText = (TextView) findViewById(R.id.edit_area);
		locationText = (TextView) findViewById(R.id.tv_get_location);
		marketNameText = (TextView) findViewById(R.id.edit_market_name);
		marketPicLayout = (LinearLayout) findViewById(R.id.ll_market_pic);
		marketImage = (ImageView) findViewById(R.id.iv_market);
		marketToast = (TextView) findViewById(R.id.tv_toast_market);
		marketPicDivider = findViewById(R.id.v_market_pic);
		marketMajorLayout = (LinearLayout) findViewById(R.id.ll_market_major);
		marketMajorEdit = (EditText) findViewById(R.id.edit_market_major);
		marketMajorDivider = findViewById(R.id.v_market_major);
		shopNameText = (TextView) findViewById(R.id.edit_shop_name);
		shopPositionText = (TextView) findViewById(R.id.edit_shop_position);
		shopImage = (ImageView) findViewById(R.id.iv_shop);
		shopToast = (TextView) findViewById(R.id.tv_toast_shop);
		shopToast.setVisibility(View.GONE);
		shopMajorText = (TextView) findViewById(R.id.tv_shop_major);
		linkmanText = (TextView) findViewById(R.id.edit_et_linkman);
		phoneText = (TextView) findViewById(R.id.edit_phone);
		picWithMarketLayout = (LinearLayout) findViewById(R.id.ll_pic_with_market);
		picWithMarketImage = (ImageView) findViewById(R.id.iv_pic_with_market);
		picWithMarketToast = (TextView) findViewById(R.id.tv_toast_with_market);
		okButton = (Button) findViewById(R.id.btn_ok);
		refuseButton = (Button) findViewById(R.id.btn_refuse);
		examineLayout = (LinearLayout) findViewById(R.id.ll_examine);
		
		// The market image gets its listener later, in bindSupplierData, and only when marketStatu
		// is 0.
		shopImage.setOnClickListener(this);
		okButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		picWithMarketLayout.setOnClickListener(this);
	}
	
	@Override
	protected AQUtil.RequestModel getRequestParams() {
		return null;
	}
	
	@Override
	protected Object getProgressView() {
		return loadingDialog;
	}

	@Override
	protected void initData3() {
		super.initData3();
		
		// Both colors are used by AreaAdapter; gray marks the placeholder row 0.
		grayColor = getResources().getColor(R.color.ixnotia_gray);
		purpleColor = getResources().getColor(R.color.purple);

		int weiid = 0;
		Intent intent = this.getIntent();
		if (intent != null) {
			// A missing extra yields INVALID_WEIID (-1), and examineType then stays TYPE_VIEW, so
			// the pass/refuse panel stays hidden while the request still goes out with id -1; with
			// no intent at all the id sent is 0.
			weiid = intent.getIntExtra(EXTRA_WEIID, INVALID_WEIID);
			if (weiid != INVALID_WEIID)
				examineType = intent.getIntExtra(EXTRA_TYPE, TYPE_VIEW);
		}

		// Any type other than TYPE_VIEW shows the pass/refuse panel.
		if (examineType == TYPE_VIEW) {
			examineLayout.setVisibility(View.GONE);
		} else {
			examineLayout.setVisibility(View.VISIBLE);
		}

		defaultPhoto = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_photo_default);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("id", weiid);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在加载服务器数据...请稍候...");

		// On success the result string is parsed into SupplierDetailModel and bound to the views.
		// On error nothing happens, so supplierDetail stays null and every later click only shows
		// the data-error toast.
		request(new AQUtil.RequestModel(ApiUrls.supplierDetailUrl, params), new AQUtil.ResponseCallback() {

			@Override
			public void onSuccess(CallResponse response) {
				supplierDetail = JSON.parseObject(response.getResult(), SupplierDetailModel.class);
				bindSupplierData();
			}

			@Override
			public void onError(int status, String error) {

			}
		});
	}

	/**
	 * Intent key carrying the supplier's int id, which becomes the "id" parameter of the detail
	 * request.
	 */
	public static final String EXTRA_WEIID = "weiid";

	/**
	 * Calls checkMarketManager first, so the zone-list request is already under way while the
	 * fields are filled; a null parse result only shows a toast.
	 */
	private void bindSupplierData() {
		if (supplierDetail != null) {
			checkMarketManager();
			areaText.setText(supplierDetail.getArea());
			marketNameText.setText(supplierDetail.getMarketname());
			// Removing the key listener makes the market name read-only even though it is a text
			// field.
			marketNameText.setKeyListener(null);
			shopNameText.setText(supplierDetail.getShopname());
			shopPositionText.setText(supplierDetail.shopposition);
			// The two true flags ask AQuery to cache the shop picture in memory and in its file
			// cache.
			aQuery.id(shopImage).image(supplierDetail.shoppic, true, true);
			linkmanText.setText(supplierDetail.getLinkman());
			phoneText.setText(supplierDetail.getPhone());
			shopMajorText.setText(supplierDetail.shopcontent);
			// marketStatu 0 also makes the market photo and market business text required in
			// btn_ok, and both are then sent by submitExamine.
			if (supplierDetail.marketStatu == 0) {// 显示市场图片和市场主营
				marketPicLayout.setVisibility(View.VISIBLE);
				marketPicDivider.setVisibility(View.VISIBLE);
				marketMajorLayout.setVisibility(View.VISIBLE);
				marketMajorDivider.setVisibility(View.VISIBLE);
				marketImage.setOnClickListener(this);
			}
		} else {
			Toast.makeText(this, "供应商数据异常...", Toast.LENGTH_SHORT).show();
		}
	}

	private void checkMarketManager() {
		// The zone spinner is loaded only when the login user is a market manager and is also this
		// supplier's market manager; otherwise the zone layout keeps its initial visibility.
		if (AppContext.getInstance().getLoginUser().isMarketManager()) {// 登陆用户为市场管理员

			if (supplierDetail.getMarketManager() == AppContext.getInstance().getLoginUser().getUserId()) {// 该供应商的市场管理员为当前用户
				loadAreaList();
			}
		}
	}

	private void loadAreaList() {
		if (AppContext.getInstance().getLoginUser() != null) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());

			String url = ApiUrls.areaListUrl;
			request(new AQUtil.RequestModel(url, params), new AQUtil.ResponseCallback() {

				@Override
				public void onSuccess(CallResponse response) {
					// A non-null list replaces areaList and gets the placeholder (id 0) at index
					// 0; a null list leaves the old entries, whose flags are still recomputed
					// below.
					List<SelectAreaModel> list = response.getResultList(SelectAreaModel.class);
					if (list != null) {
						if (areaList == null || areaList.isEmpty()) {
							areaList.clear();
						}
						// The adapter reads the areaList field on every call, so the new list is
						// picked up after notifyDataSetChanged.
						areaList = list;
						SelectAreaModel address = new SelectAreaModel();
						address.setSelectId(0);
						address.setSelectName("选择分区");
						areaList.add(0, address);
					}

					// Flags every entry whose id equals supplierDetail.zoneId and moves the
					// spinner there. Example: zoneId 0 selects the placeholder; if several ids
					// match, the last setSelection call decides.
					for (int i = 0; i < areaList.size(); i++) {
						SelectAreaModel item = areaList.get(i);
						item.setIsSelected(supplierDetail.zoneId == item.getSelectId() ? 1 : 0);
						if (item.getIsSelected() == 1) {
							areaSpinner.setSelection(i);
						}
					}

					// After any non-null result the list holds at least the placeholder, so the
					// zone layout is shown.
					if (areaList == null || areaList.isEmpty()) {
						marketAreasLayout.setVisibility(View.GONE);
					} else {
						marketAreasLayout.setVisibility(View.VISIBLE);
						areaAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError(int status, String error) {

				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.examine_supplier_detail, menu);
		// The contact entry uses a custom action view, so its button gets its own listener instead
		// of going through onOptionsItemSelected.
		MenuItem contactItem = menu.findItem(R.id.action_contact_ta);
		View popView = MenuItemCompat.getActionView(contactItem);
		Button contactButton = (Button) popView.findViewById(R.id.btn_contact);
		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (supplierDetail == null) {
					Toast.makeText(ExamineSupplierDetailActivity.this, "供应商数据异常...", Toast.LENGTH_SHORT).show();
					return;
				}
				// The chat target is the supplier's weiid converted to a string.
				ImManager.getInstance().openChat(ExamineSupplierDetailActivity.this, supplierDetail.weiid + "");
			}
		});
		return true;
	}

	@Override
	public void onClick(View view) {
		if (supplierDetail == null) {
			Toast.makeText(this, "供应商数据异常...", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (view.getId()) {
		case R.id.iv_shop:
			// Opens the large shop picture in the image viewer as a one-item list starting at
			// position 0.
			Intent intent = new Intent(this, ImageDetailsActivity.class);
			ArrayList<String> list = new ArrayList<String>();
			list.add(supplierDetail.getShoppicLarge());
			intent.putStringArrayListExtra("extra_images", list);
			intent.putExtra("extra_position", 0);
			startActivity(intent);
			break;
		case R.id.ll_pic_with_market:
			shopPhotoSlot = new PhotoSlot();
			shopPhotoSlot.setImage(picWithMarketImage);
			shopPhotoSlot.setText(picWithMarketToast);
			currentPhotoSlot = shopPhotoSlot;
			isMarketPic = false;
			showPicSourceDialog();
			break;
		case R.id.iv_market:
			marketPhotoSlot = new PhotoSlot();
			marketPhotoSlot.setImage(marketImage);
			marketPhotoSlot.setText(marketToast);
			currentPhotoSlot = marketPhotoSlot;
			isMarketPic = true;
			showPicSourceDialog();
			break;
		case R.id.btn_ok:
			// Checks run in order: shop photo, then, when marketStatu is 0, market photo and
			// market text. imageUrl is null while an upload is running and after a failed upload,
			// so the verdict is blocked until the upload succeeds.
			if (shopPhotoSlot == null || shopPhotoSlot.imageUrl == null) {
				Toast.makeText(this, "请上传与店铺的合照", Toast.LENGTH_SHORT).show();
				return;
			}
			if (supplierDetail.marketStatu == 0) {
				if (marketPhotoSlot == null || marketPhotoSlot.imageUrl == null) {
					Toast.makeText(this, "请上传市场图片", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(marketMajorEdit.getText())) {
					Toast.makeText(this, "请输入市场主营", Toast.LENGTH_SHORT).show();
					return;
				}
				// Copies the market inputs into supplierDetail before submitting.
				supplierDetail.marketimage = marketPhotoSlot.imageUrl;
				supplierDetail.shopcontent = marketMajorEdit.getText().toString().trim();
			}
			// Pass code 1 is for the verifier endpoint and 3 is for the supplier endpoint.
			if (isVerifier) {
				submitExamine(1, null);
			} else {
				submitExamine(3, null);
			}
			break;
		case R.id.btn_refuse:
			// A refusal first collects a reason on a separate screen; its result in
			// onActivityResult calls submitExamine with 0 or 2.
			if (isVerifier) {
				Intent i = new Intent(this, VerifierExamineRefuseActivity.class);
				startActivityForResult(i, REQUEST_VERIFIER_REFUSE);
			} else {
				Intent i = new Intent(this, ExamineSupplierRefuseActivity.class);
				startActivityForResult(i, REQUEST_SUPPLIER_REFUSE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item 0 takes a photo with the camera and item 1 opens the single-image picker; cancelling
	 * leaves currentPhotoSlot set but with no new image.
	 */
	private void showPicSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.pic_source));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setItems(new String[] { getResources().getString(R.string.take_photo),
				getResources().getString(R.string.photo_album) }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0 :
						dialog.dismiss();
						// The camera returns no URI of its own, so the temp file's URI is kept in
						// the slot for onActivityResult; if no temp file can be created,
						// EXTRA_OUTPUT is null.
						File temp = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
						Uri imageUri = null;
						if (currentPhotoSlot != null) {
							if (temp != null) {
								currentPhotoSlot.imageUri = Uri.fromFile(temp);
								imageUri = Uri.parse(temp.toURI().toString());
							}
						}
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(i, REQUEST_CAMERA);
						break;
					case 1 :
						dialog.dismiss();
						Intent intent = new Intent(ExamineSupplierDetailActivity.this,
								PickOrTakeImageActivity.class);
						// Limits the picker to one image, which comes back as a JSON array in the
						// "data" extra.
						intent.putExtra("extra_nums", 1);
						startActivityForResult(intent, REQUEST_ALBUM);
						break;
					default :
						break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 供应商审核操作
	 * @param status 认证服务点：0拒绝 1通过；供应商：2拒绝 3审核通过
	 */
	private void submitExamine(int status, String reason) {
		// img, marketimage and buscontent are added only for slots that exist, and reason is null
		// for a pass; zoneId goes out even if no zone was picked.
		if (supplierDetail != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tiket", AppContext.getInstance().getTicket());
			params.put("id", supplierDetail.getWeiid());
			params.put("statu", status);
			params.put("reason", reason);
			if (shopPhotoSlot != null) {
				params.put("img", shopPhotoSlot.imageUrl);
			}
			if (marketPhotoSlot != null) {
				params.put("marketimage", marketPhotoSlot.imageUrl);
				params.put("buscontent", marketMajorEdit.getText().toString().trim());
			}
			params.put("zoneId", supplierDetail.zoneId);
			loadingDialog.setMessage("正在提交审核结果...");
			// The same parameters go to one of two endpoints, chosen only by isVerifier.
			String url = isVerifier ? ApiUrls.verifierExamineUrl : ApiUrls.examineUrl;
			
			final AQUtil.RequestModel model = new AQUtil.RequestModel(url, params);
			// Sent once, by the branch below that matches the status.
			if(isVerifier) {
				// A verifier verdict sends a Verifier summary as JSON to the result screen with
				// has_pass false or true, broadcasts "action_data_change" and closes. Status
				// values other than 0 or 1 here, or 2 or 3 below, send no request.
				if(status == 0) {
					request(model, new AQUtil.ResponseCallback() {

						@Override
						public void onSuccess(CallResponse response) {
							// 认证拒绝
							Intent i = new Intent(ExamineSupplierDetailActivity.this,
									ExamineVerifierResultActivity.class);
							Verifier verifier = new Verifier();
							verifier.setWeino(supplierDetail.weiid);
							verifier.setLinkMan(supplierDetail.getLinkman());
							verifier.setShopName(supplierDetail.shopname);
							verifier.setPhone(supplierDetail.phone);
							verifier.setArea(supplierDetail.area);
							verifier.setMarket(supplierDetail.marketname);
							verifier.setShopPosition(supplierDetail.shopposition);
							i.putExtra("has_pass", false);
							i.putExtra("verifier", JSON.toJSONString(verifier));
							startActivity(i);
							Intent broadcast = new Intent("action_data_change");
							sendBroadcast(broadcast);
							finish();
						}

						@Override
						public void onError(int status, String error) {
							Toast.makeText(ExamineSupplierDetailActivity.this, error, Toast.LENGTH_SHORT).show();
						}
					});
				} else if (status == 1){
					request(model, new AQUtil.ResponseCallback() {

						@Override
						public void onSuccess(CallResponse response) {
							// 认证通过
							Intent i = new Intent(ExamineSupplierDetailActivity.this,
									ExamineVerifierResultActivity.class);

							Verifier verifier = new Verifier();
							verifier.setWeino(supplierDetail.weiid);
							verifier.setShopName(supplierDetail.shopname);
							verifier.setLinkMan(supplierDetail.getLinkman());
							verifier.setPhone(supplierDetail.phone);
							verifier.setArea(supplierDetail.area);
							verifier.setMarket(supplierDetail.marketname);
							verifier.setShopPosition(supplierDetail.shopposition);
							i.putExtra("has_pass", true);
							i.putExtra("verifier", JSON.toJSONString(verifier));
							startActivity(i);
							Intent broadcast = new Intent("action_data_change");
							sendBroadcast(broadcast);
							finish();
						}

						@Override
						public void onError(int status, String error) {
							Toast.makeText(ExamineSupplierDetailActivity.this, error, Toast.LENGTH_SHORT).show();
						}
					});
				} 
			} else {
				// A supplier verdict broadcasts ACTION_EXAMINE_SUCCESS, opens the refusal-reason
				// or passed screen with an ExamineSupplierModel as JSON, returns RESULT_OK to the
				// caller and closes.
				if (status == 2) {
					request(model, new AQUtil.ResponseCallback() {
						
						@Override
						public void onSuccess(CallResponse response) {
							Intent intent = new Intent();
							intent.setAction(ACTION_EXAMINE_SUCCESS);
							sendBroadcast(intent);
							// 跳转供应商审核拒绝界面
							Intent i = new Intent(ExamineSupplierDetailActivity.this,
									ExamineSupplierRefuseReasonActivity.class);
							ExamineSupplierModel refuse = new ExamineSupplierModel();
							refuse.setCompanyName(supplierDetail.getShopname());
							refuse.setLinkMan(supplierDetail.getLinkman());
							refuse.setPhone(supplierDetail.getPhone());
							refuse.setWeino(supplierDetail.getWeiid());
							refuse.setArea(supplierDetail.getAllAddress());
							refuse.setMarketName(supplierDetail.marketname);
							refuse.setShopPosition(supplierDetail.shopposition);
							i.putExtra("supplier",
									JSON.toJSONString(refuse));
							startActivity(i);
							setResult(RESULT_OK);
							finish();
						}
						
						@Override
						public void onError(int status, String error) {
							Toast.makeText(ExamineSupplierDetailActivity.this, error, Toast.LENGTH_SHORT).show();
						}
					});
					
				} else if (status == 3) {
					
					request(model, new AQUtil.ResponseCallback() {
						
						@Override
						public void onSuccess(CallResponse response) {
							Intent intent = new Intent();
							intent.setAction(ACTION_EXAMINE_SUCCESS);
							sendBroadcast(intent);
							// 供应商审核通过
							Intent i = new Intent(ExamineSupplierDetailActivity.this,
									ExamineSupplierPassedActivity.class);
							ExamineSupplierModel passed = new ExamineSupplierModel();
							passed.setCompanyName(supplierDetail.getShopname());
							passed.setLinkMan(supplierDetail.getLinkman());
							passed.setPhone(supplierDetail.getPhone());
							passed.setWeino(supplierDetail.getWeiid());
							passed.setArea(supplierDetail.getAllAddress());
							passed.setMarketName(supplierDetail.marketname);
							passed.setShopPosition(supplierDetail.shopposition);
							i.putExtra("supplier",
									JSON.toJSONString(passed));
							startActivity(i);
							setResult(RESULT_OK);
							finish();				
						}
						
						@Override
						public void onError(int status, String error) {
							Toast.makeText(ExamineSupplierDetailActivity.this, error, Toast.LENGTH_SHORT).show();
						}
					});
					
				}
			}

		} else {
			Toast.makeText(this, "供应商资料异常...", Toast.LENGTH_SHORT).show();
		}
	}

	private Bitmap decodeImage(Uri uri) {
		Bitmap bitmap = null;
		String mImagePath = null;
		if (uri != null) {
			if (!uri.toString().startsWith("file://")) {
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor != null) {
					// Assumes the query returns at least one row.
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					mImagePath = cursor.getString(columnIndex);
					cursor.close();
				}
			} else {
				mImagePath = uri.toString().substring(7, uri.toString().length());
			}

			bitmap = NetworkUtils.decodeSampledBitmap(mImagePath, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
			int rotation = BitmapUtils.readExifRotation(mImagePath);
			if (rotation != 0) {
				bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
			}
		}
		return bitmap;
	}

	/**
	 * The bitmap is JPEG-compressed at the given quality and base64-encoded without line breaks,
	 * then posted under "file". On success the "productImg" value becomes slot.imageUrl; on
	 * failure the URL is cleared. Any exception before the request, such as a null bitmap, is only
	 * logged, leaving the slot's text and state untouched.
	 */
	public void uploadImage(Bitmap bitmap, int quality, final PhotoSlot slot) {
		final TextView textView = slot.getText();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			String base64Pic = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			if (textView != null) {
				textView.setText(getString(R.string.upload_ing));
			}
			// The state is set back to idle in both callbacks.
			slot.setState(PhotoSlot.STATE_UPLOADING);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("file", base64Pic);

			request(new AQUtil.RequestModel(ApiUrls.uploadImageUrl, params), new AQUtil.ResponseCallback() {

				@Override
				public void onSuccess(CallResponse response) {
					slot.setState(PhotoSlot.STATE_IDLE);
					if (textView != null) {
						textView.setText(getString(R.string.upload_success));
					}
					// If "productImg" is missing, the exception is logged and imageUrl keeps its
					// earlier value, which is null for a fresh slot.
					try {
						JSONObject jsonObject = new JSONObject(response.getResult());
						slot.imageUrl = jsonObject.getString("productImg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int status, String error) {
					slot.setState(PhotoSlot.STATE_IDLE);
					if (textView != null) {
						textView.setText(getString(R.string.upload_defeat));
					}
					slot.imageUrl = null;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_SUPPLIER_REFUSE :
				// 供应商拒绝原因
				if (data != null) {
					String reason = data.getStringExtra("extra_reason");
					submitExamine(2, reason);
				}
				break;
			case REQUEST_VERIFIER_REFUSE :
				// 认证拒绝原因
				if (data != null) {
					String reason = data.getStringExtra("extra_reason");
					submitExamine(0, reason);
				}
				break;
			case REQUEST_CAMERA :
				// 拍照
				if (resultCode != RESULT_OK) {
					if (currentPhotoSlot != null) {
						currentPhotoSlot.imageUri = null;
					}
				} else if (currentPhotoSlot != null) {
					cameraUri = currentPhotoSlot.imageUri;
					// Market shots go to the crop screen first; shop shots are decoded, shown and
					// uploaded directly.
					if (isMarketPic) {
						startCrop(cameraUri, cropWidth, cropHeight, REQUEST_CROP_CAMERA);
					} else if (cameraUri != null) {
						Bitmap bitmap = decodeImage(cameraUri);
						currentPhotoSlot.getImage().setBackgroundDrawable(new BitmapDrawable(bitmap));
						uploadImage(bitmap, jpegQuality, currentPhotoSlot);
					}
				}
				break;
			case REQUEST_CROP_CAMERA :
				// 裁剪
				if (cameraUri != null && data != null) {
					Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
					if (bitmap != null) {
						currentPhotoSlot.getImage().setBackgroundDrawable(new BitmapDrawable(bitmap));
						uploadImage(bitmap, jpegQuality, currentPhotoSlot);
					}
				} else {
					Log.e("alice", "CROP_SMALL_PICTURE: data = " + data);
				}
				break;
			case REQUEST_ALBUM :
				// 相册
				if (data != null && currentPhotoSlot != null) {
					// Only the first path of the returned JSON array is used.
					String pathList = data.getStringExtra("data");
					ArrayList<String> list = (ArrayList<String>) JSON.parseArray(pathList, String.class);
					if (list.size() != 0) {
						Uri uri = NetworkUtils.pathToUri(list.get(0));
						if (isMarketPic) {
							Bitmap bitmap = decodeImage(uri);
							// The size check uses the decoded, sampled bitmap; for example,
							// 200x400 is rejected because its width is below 300.
							if (bitmap != null && (bitmap.getWidth() < 300 || bitmap.getHeight() < 300)) {
								Toast.makeText(this, "选择图片过小，请选择其他图片", Toast.LENGTH_SHORT).show();
								return;
							}
							startCrop(uri, cropWidth, cropHeight, REQUEST_CROP_ALBUM);
						} else {
							Bitmap bitmap = decodeImage(uri);
							// The shop pick is saved again as a full-quality JPEG in a fresh temp
							// file that the slot's URI points to, while the upload uses the bitmap
							// in memory.
							tempFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(tempFile);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								try {
									fos.flush();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							if (currentPhotoSlot != null) {
								currentPhotoSlot.imageUri = Uri.fromFile(tempFile);
							}
							currentPhotoSlot.getImage().setBackgroundDrawable(new BitmapDrawable(bitmap));
							uploadImage(bitmap, jpegQuality, currentPhotoSlot);
						}
					}
				}
				break;
			case REQUEST_CROP_ALBUM :
				// 裁剪
				if (data != null) {
					Bundle extras = data.getExtras();
					// As with the camera crop, the cropped image arrives as a bitmap extra; it is
					// also written to a temp file so the slot keeps a local URI.
					Bitmap photo = extras.getParcelable("data");
					tempFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(tempFile);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						try {
							fos.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (currentPhotoSlot != null) {
						currentPhotoSlot.imageUri = Uri.fromFile(tempFile);
					}
					currentPhotoSlot.getImage().setBackgroundDrawable(new BitmapDrawable(photo));
					uploadImage(photo, jpegQuality, currentPhotoSlot);
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Starts the system crop action with a 1:1 aspect ratio and a fixed output size, scaling up
	 * small sources, with face detection off; the bitmap returns to onActivityResult under the
	 * given request code.
	 */
	private void startCrop(Uri uri, int cropWidth, int cropHeight, int requestCode) {
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(uri, "image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("outputX", cropWidth);
		i.putExtra("outputY", cropHeight);
		i.putExtra("scale", true);
		i.putExtra("scaleUpIfNeeded", true);
		i.putExtra("return-data", true);
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		i.putExtra("noFaceDetection", true);
		startActivityForResult(i, requestCode);
	}

	/**
	 * Spinner adapter over the areaList field itself, so replacing the list and calling
	 * notifyDataSetChanged is enough to refresh it.
	 */
	class AreaAdapter extends BaseAdapter {

		private Context context;

		public AreaAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, not the zone id; the zone id is read from the list entry
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView != null) {
				view = convertView;
			} else {
				// A plain TextView is built only when there is no recycled view to reuse.
				view = new TextView(context);
				((TextView) view).setBackgroundColor(Color.WHITE);
				view.setPadding(10, 10, 10, 10);
			}

			// Row 0, the placeholder, is drawn gray and the real zones black.
			int color = position == 0 ? grayColor : Color.BLACK;
			((TextView) view).setTextColor(color);

			String name = areaList.get(position).getSelectName();
			((TextView) view).setText(TextUtils.isEmpty(name) ? "分区名称有误" : name);

			// Re-applies the selection of the marked entry (marked by loadAreaList, then by each
			// pick) whenever its row is drawn.
			if (areaList.get(position).getIsSelected() == 1) {
				areaSpinner.setSelection(position);
			}

			return view;
		}

	}

	/**
	 * Links one photo's preview ImageView and status TextView to its local URI and its uploaded
	 * URL; uploadImage sets state to uploading and back to idle around the request.
	 */
	class PhotoSlot {
		public TextView text;
		public ImageView image;
		public int state = STATE_IDLE;
		public Bitmap bitmap;
		public static final int STATE_UPLOADING = 1;
		public static final int STATE_IDLE = 0;
		public Uri imageUri;
		/**
		 * Null until an upload succeeds and reset to null when one fails; btn_ok and submitExamine
		 * read it.
		 */
		public String imageUrl;

		public PhotoSlot() {

		}

		public TextView getText() {
			return text;
		}

		public void setText(TextView text) {
			this.text = text;
		}

		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}

	/**
	 * Broadcast after a supplier pass or refusal succeeds, before the result screen opens.
	 */
	public static final String ACTION_EXAMINE_SUCCESS = "action_exaimne_success";
}
