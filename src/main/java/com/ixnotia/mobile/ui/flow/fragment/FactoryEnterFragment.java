/*
 * Collects a factory's application form (company name, industries, region, business description,
 * contact, phone, QQ, verification code and a shop photo), pre-fills it from JSON passed in the
 * fragment arguments, and submits it to the server as JSON. Child screens for industry, region,
 * camera, image picking and cropping all report back through onActivityResult, which dispatches by
 * request code and updates the shared state in selectedIndustryIds, receiveAddress and
 * currentImageHolder. A shop photo goes from showImageSourceDialog to the camera or the picker,
 * then through a 300x300 square crop, and is then uploaded as Base64 by uploadShopImage, which
 * stores the returned URL on the holder. On submit, validateForm gates submitApply, which
 * serialises the form with buildSubmitParam, posts it with the ticket, and on success opens the
 * status screen and closes the activity.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.FactoryDetailInformationModel;
import com.ixnotia.mobile.model.FactoryMaterialModel;
import com.ixnotia.mobile.model.FlowStatus;
import com.ixnotia.mobile.model.FlowStatusModel;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryInfoStateActivity;
import com.ixnotia.mobile.ui.flow.factory.FactorySelectIndustryActivity;
import com.ixnotia.mobile.ui.myinformation.PickUpAddressActivity;
import com.ixnotia.mobile.utils.BitmapUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.utils.UrlConfig;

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
 * 
 * 工厂入驻
 */
public class FactoryEnterFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * 相机
	 */
	public static final int REQUEST_CAMERA = 103;
	/**
	 * 图片选择
	 */
	public static final int REQUEST_PICK_IMAGE = 104;

	/**
	 * Request codes share one onActivityResult with REQUEST_CAMERA (103) and REQUEST_PICK_IMAGE
	 * (104), so all of them must stay distinct.
	 */
	private final static int REQUEST_INDUSTRY = 2;// 选择行业
	private final static int REQUEST_AREA = 3;// 选择省市信息
	private final static int REQUEST_CROP_SMALL = 4;// 截取小图片
	private final static int REQUEST_CROP = 8;// 剪切相册图片
	private LinearLayout llCompanyName;// 店铺名称
	private EditText etCompanyName;// 店铺名称输入
	private LinearLayout llIndustry;// 主营行业
	private TextView tvIndustry;// 显示主营行业
	private EditText etShopMajor;// 主营业务
	private LinearLayout llArea;// 区域
	private TextView tvArea;// 显示区域
	private EditText etLinkman;// 联系人
	private EditText etPhone;// 手机号
	private EditText etQq;// qq
	private EditText etAuthenticate;// 认证码
	private ImageView ivShop;// 上传合照
	private TextView tvToastShop;// 导言
	private TextView tvFactoryService;// 权益
	private Button submitButton;// 提交审核
	/**
	 * Parsed from the EXTRA_DATA argument in bindViews and used only to pre-fill the form when it
	 * is non-null.
	 */
	private FactoryDetailInformationModel factoryDetail;// 工厂基本资料
	/**
	 * Bound to the hosting activity; used to load the existing shop image and for both network
	 * calls (image upload and application submit).
	 */
	private AQuery aQuery;

	// 初始化视图
	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		bindViews(view);
	}

	// 初始化视图
	private void bindViews(View view) {
		aQuery = new AQuery(getActivity());
		// Requires the fragment to be created with an arguments bundle, since getArguments() is
		// dereferenced directly.
		factoryDetail = JSON.parseObject(getArguments().getString(EXTRA_DATA),
				FactoryDetailInformationModel.class);
		llCompanyName = (LinearLayout) view.findViewById(R.id.ll_company_name);
		etCompanyName = (EditText) view.findViewById(R.id.edit_company_name);
		llIndustry = (LinearLayout) view.findViewById(R.id.ll_industry);
		tvIndustry = (TextView) view.findViewById(R.id.tv_industry);
		etShopMajor = (EditText) view.findViewById(R.id.edit_shop_major);
		llArea = (LinearLayout) view.findViewById(R.id.ll_area);
		tvArea = (TextView) view.findViewById(R.id.tv_area);
		etLinkman = (EditText) view.findViewById(R.id.edit_et_linkman);
		etPhone = (EditText) view.findViewById(R.id.edit_phone);
		etQq = (EditText) view.findViewById(R.id.edit_qq);
		etAuthenticate = (EditText) view.findViewById(R.id.edit_authenticate);
		ivShop = (ImageView) view.findViewById(R.id.iv_shop);
		tvToastShop = (TextView) view.findViewById(R.id.tv_toast_shop);
		tvFactoryService = (TextView) view.findViewById(R.id.tv_factary_service);
		submitButton = (Button) view.findViewById(R.id.btn_submit);
		tvFactoryService.setOnClickListener(this);
		llIndustry.setOnClickListener(this);
		llArea.setOnClickListener(this);
		ivShop.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		if (factoryDetail != null) {// 初始化数据
			StringBuilder name = new StringBuilder();// 显示行业
			ArrayList<AllAddressModel> models = new ArrayList<>();
			if (factoryDetail.industy != null) {// 取出行业名称和ids
				for (int i = 0; i < factoryDetail.industy.size(); i++) {
					// Each name is followed by a comma, so pre-filled text keeps a trailing comma,
					// e.g. two industries show as "A,B,", unlike the text built after picking.
					name.append(factoryDetail.industy.get(i).name).append(",");
					// Ids arrive as strings and are parsed, so a non-numeric id throws here.
					// Seeding selectedIndustryIds lets the picker preselect them and lets
					// buildSubmitParam submit them without a new pick.
					selectedIndustryIds.add(Integer.valueOf(factoryDetail.industy.get(i).ids));
				}

			}
			// Entries are taken in order because showAddress reads them by position as province,
			// city, district, street.
			if (factoryDetail.district != null) {// 取出区域名称和ids
				for (int i = 0; i < factoryDetail.district.size(); i++) {
					AllAddressModel item = new AllAddressModel();
					item.setCode(Integer.valueOf(factoryDetail.district.get(i).ids));
					item.setName(factoryDetail.district.get(i).name);
					models.add(item);
				}
			}
			if (models != null) {
				showAddress(models);
			}
			etCompanyName.setText(factoryDetail.companyName);
			tvIndustry.setText(name);
			etShopMajor.setText(factoryDetail.shopBusContent);
			etLinkman.setText(factoryDetail.principal);
			etPhone.setText(factoryDetail.phone);
			etQq.setText(factoryDetail.qq);
			etAuthenticate.setText(factoryDetail.verifier);
			// A previously saved image URL is put on a new holder as uploadedUrl, so validation
			// and buildSubmitParam treat the photo as uploaded without a fresh upload.
			if (factoryDetail.imgSrc != null) {
				aQuery.id(ivShop).image(factoryDetail.imgSrc);
				shopImageHolder = new ShopImageHolder();
				shopImageHolder.setImageView(ivShop);
				shopImageHolder.setHintView(tvToastShop);
				shopImageHolder.uploadedUrl = factoryDetail.imgSrc;
			}
			// Once a verification code exists it cannot be edited.
			if (!TextUtils.isEmpty(etAuthenticate.getText().toString())) {
				etAuthenticate.setEnabled(false);
			}
			// When isUpdate is 1, contact person and phone are locked.
			if (factoryDetail.isUpdate == 1) {// 是否修改过资料，1为已修改
				etLinkman.setEnabled(false);
				etPhone.setEnabled(false);
			}
		}

	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_factory_enter, container,
				false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_area:// 区域
			startActivityForResult(
					new Intent(getActivity(), PickUpAddressActivity.class),
					REQUEST_AREA);
			break;
		case R.id.btn_submit:// 提交
			if (validateForm()) {
				submitApply();
			}

			break;
		case R.id.ll_industry:// 主营行业
			Intent intent = new Intent(getActivity(),
					FactorySelectIndustryActivity.class);

			// Current ids are passed so the industry picker can show them as already selected.
			if (selectedIndustryIds != null && selectedIndustryIds.size() > 0) {
				intent.putExtra("extra_pick_ids", selectedIndustryIds);
			}
			startActivityForResult(intent, REQUEST_INDUSTRY);
			break;
		case R.id.iv_shop:// 上传实物照
			// The holder is created once and reused. currentImageHolder tells the result handlers
			// which holder to fill, and isShopPhoto makes them crop to a square before uploading.
			if (shopImageHolder == null) {
				shopImageHolder = new ShopImageHolder();
				shopImageHolder.setImageView(ivShop);
				shopImageHolder.setHintView(tvToastShop);
			}
			currentImageHolder = shopImageHolder;
			isShopPhoto = true;
			showImageSourceDialog();
			break;
		case R.id.tv_factary_service:// 工厂权益
			Intent service = new Intent(getActivity(),WebExActivity.class);
			// The page address is looked up by key from UrlConfig and opened in the in-app web
			// activity.
			service.putExtra("url", UrlConfig.getUrl(getActivity(), "OKWWAPURL_FACTORY_RIGHTS"));
			service.putExtra("change_href", true);
			startActivity(service);
		default:
			break;
		}
	}

	/**
	 * 提交资料审核
	 */
	private void submitApply() {
		String param = buildSubmitParam();
		Map<String, Object> submitParams = new HashMap<>();
		submitParams.put("param", param);
		submitParams.put("tiket", AppContext.getInstance().getTicket());
		// Ticket is sent under the key "tiket" next to the JSON form built by buildSubmitParam.
		aQuery.ajax(ApiUrls.FACTORY_APPLY_SUBMIT, submitParams, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				CallResponse response = ResponseHandler.parseResponse(url,
						object, status);
				// Only status 1 continues. Any other response or a parse failure does nothing
				// here, so the user stays on the form.
				if (response != null && response.getStatus() == 1) {
					FlowStatusModel model = JSON.parseObject(
							response.getResult(), FlowStatusModel.class);
					// Repackages the advisor and user info from the result into an ApplyStatus
					// with a FlowStatus, the shape the status screen receives as "extra_data".
					ApplyStatus statusModel = new ApplyStatus();
					statusModel.yunSupFlow = new FlowStatus();
					if(model != null) {
						 
						if(model.getAdvisorUserInfo() != null){
							statusModel.getYunSupFlow().setAdvisorUserInfo(model.
									getAdvisorUserInfo());
						}
						if(model.getUserinfo() != null){
							statusModel.getYunSupFlow().setUserinfo(model.getUserinfo());
						}
					}
					Intent intent = new Intent(getActivity(),
							FactoryInfoStateActivity.class);
					if (statusModel != null) {
						intent.putExtra("extra_data",
								JSON.toJSONString(statusModel));
					}
					startActivity(intent);
					// 提交成功后通知申请结束并刷新用户状态
					sendBroadcast(new Intent("action_apply_end"));
					sendBroadcast(new Intent("action_refresh_user_statu"));
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Industry results replace both selected lists with the picker's "ids" and "names" extras.
		if (requestCode == REQUEST_INDUSTRY && resultCode == getActivity().RESULT_OK) {// 工厂行业
			if (data != null) {
				selectedIndustryIds.clear();
				selectedIndustryNames.clear();
				selectedIndustryIds = data
						.getIntegerArrayListExtra("ids");
				selectedIndustryNames = data
						.getStringArrayListExtra("names");
				// Names are joined without a trailing comma, e.g. ["A","B"] becomes "A,B".
				StringBuilder name = new StringBuilder();
				for (int i = 0; i < selectedIndustryNames.size(); i++) {
					String industryName = selectedIndustryNames.get(i);
					if (i != selectedIndustryNames.size() - 1) {
						name.append(industryName).append(",");
					} else {
						name.append(industryName);
					}
				}
				tvIndustry.setText(name.toString());
			}
		} else if (requestCode == REQUEST_AREA && resultCode == getActivity().RESULT_OK) {// 工厂位置
			if (data != null) {
				handleAddressResult(data);
			}
		}
		// The image request codes are handled whatever resultCode is. Each handler then checks
		// either the returned data or the result code itself.
		switch (requestCode) {
		case REQUEST_CROP_SMALL:
			handleCropResult(data);
			break;
		case REQUEST_CROP:
			// 保存剪切图片
			saveCroppedBitmap(data);
			break;
		case REQUEST_CAMERA:
			handleCameraResult(resultCode);
			break;
		case REQUEST_PICK_IMAGE:
			handlePickedImage(data);
			break;
		default:
			break;
		}

	}

	// 保存剪切图片
	private void saveCroppedBitmap(Intent data) {
		if (data != null && data.getExtras() != null) {
			// The crop activity returns the bitmap inline under "data" because startCrop asks for
			// return-data.
			Bitmap cropBitmap = data.getExtras().getParcelable("data");
			if (cropBitmap != null) {
				// The cropped bitmap is also written to a temp JPEG at quality 100, so the
				// holder's imageUri points at a real file. The upload itself uses the in-memory
				// bitmap.
				imageFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(imageFile);
					cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					try {
						out.flush();
					} catch (IOException ioException) {
						ioException.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (currentImageHolder != null) {
					currentImageHolder.imageUri = Uri.fromFile(imageFile);
				}

				if (currentImageHolder.getImageView() != null) {
					currentImageHolder.getImageView().setImageBitmap(cropBitmap);
				}

				uploadShopImage(cropBitmap, 100, currentImageHolder);
			}
		} else {
			ToastUtils.show(getActivity(), R.string.can_not_get_img);
		}
	}

	// 保存相册图片
	private void handlePickedImage(Intent data) {
		if (data != null && currentImageHolder != null) {
			Bitmap bitmap = null;
			// The picker returns a JSON array of paths under "data". Only the first is used,
			// matching the single-image limit set in showImageSourceDialog.
			List<String> paths = JSON.parseArray(
					data.getStringExtra("data"),
					String.class);
			if (paths.size() != 0) {
				Uri uri = NetworkUtils.toUri(paths.get(0));
				if(isShopPhoto){
					bitmap = loadBitmap(uri);
					// Shop photos narrower or shorter than 300 pixels after decoding are refused
					// with a toast, because the crop output is 300x300. A null bitmap fails this
					// test and still goes on to the crop.
					if(bitmap != null && (bitmap.getWidth() < 300 || bitmap.getHeight() < 300)){
						Toast.makeText(getActivity(), "\u9009\u62e9\u56fe\u7247\u8fc7\u5c0f\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u56fe\u7247", Toast.LENGTH_SHORT).show();
					}else{
						startCrop(uri, cropWidth, cropHeight,
								REQUEST_CROP);
					}
				}else{
					bitmap = loadBitmap(uri);
					// Outside the shop-photo path the image skips cropping: it is saved to a temp
					// JPEG, shown and uploaded directly.
					imageFile = FileCacheUtil
							.createTempImage(FileCacheUtil.TEMP_DIR);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						try {
							out.flush();
						} catch (IOException ioException) {
							ioException.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
	
					if (currentImageHolder != null) {
						currentImageHolder.imageUri = Uri.fromFile(imageFile);
					}
	
					if (currentImageHolder.getImageView() != null) {
						currentImageHolder.getImageView().setImageBitmap(bitmap);
					}
	
					uploadShopImage(bitmap, 100, currentImageHolder);
				}
			}
		}
	}

	// 处理剪切图片
	private void handleCropResult(Intent data) {
		// The camera-path crop result is read from data under "data"; pendingCameraUri only has
		// to be non-null.
		if (pendingCameraUri != null && data != null) {
			// With return-data set, the cropped bitmap arrives in the extras under "data". Without
			// extras the bitmap stays null and nothing is shown or uploaded.
			Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
			if (bitmap != null) {
				if (currentImageHolder.getImageView() != null) {
					currentImageHolder.getImageView().setImageBitmap(bitmap);
				}
				uploadShopImage(bitmap, 100, currentImageHolder);
			}
		} else {
			Log.e("kevin", "CROP_SMALL_PICTURE: data = " + data);
		}
	}

	// 处理相机返回图片
	private void handleCameraResult(int resultCode) {
		// On cancel the holder's camera file URI is cleared so a later result cannot reuse it.
		if (resultCode != getActivity().RESULT_OK) {
			currentImageHolder.imageUri = null;
		} else {
			// imageUri was set to the camera's output file in showImageSourceDialog. Copying it
			// into pendingCameraUri is what lets handleCropResult accept the crop result.
			pendingCameraUri = currentImageHolder.imageUri;
			if (isShopPhoto && pendingCameraUri != null) {
				// Shop photos taken with the camera are cropped to a square first. Their result
				// returns as REQUEST_CROP_SMALL.
				startCrop(pendingCameraUri, cropWidth, cropHeight,
						REQUEST_CROP_SMALL);
			} else {
				if (pendingCameraUri != null) {
					Bitmap bitmap = loadBitmap(pendingCameraUri);
					if (bitmap != null) {
						if (currentImageHolder.getImageView() != null) {
							currentImageHolder.getImageView().setImageBitmap(
									bitmap);
						}
						uploadShopImage(bitmap, 100, currentImageHolder);
					}
				}
			}
		}
	}

	// 提交前验证
	private boolean validateForm() {
		// Checks run in order and stop at the first empty required field, which gets focus and an
		// error. E.g. with name and phone both empty, only the name is flagged and false is
		// returned.
		boolean result = false;
		if (TextUtils.isEmpty(etCompanyName.getText().toString())) {
			etCompanyName.requestFocus();
			etCompanyName.setError(getResources().getString(
					R.string.check_commpay_name));
		} else if (TextUtils.isEmpty(etShopMajor.getText().toString())) {
			etShopMajor.requestFocus();
			etShopMajor.setError(getResources().getString(R.string.check_major));
		} else if (TextUtils.isEmpty(etLinkman.getText().toString())) {
			etLinkman.requestFocus();
			etLinkman.setError(getResources().getString(R.string.check_linkman));
		} else if (TextUtils.isEmpty(etPhone.getText().toString())) {
			etPhone.requestFocus();
			etPhone.setError(getResources().getString(R.string.check_phone));
		} else if (shopImageHolder != null
				&& shopImageHolder.getState() == ShopImageHolder.STATE_UPLOADING) {
			Toast.makeText(getActivity(), getString(R.string.uploading_submit_or_not), Toast.LENGTH_SHORT).show();
		} else {
			// 未上传合照时只提示，仍可提交
			if (shopImageHolder == null
					|| shopImageHolder.uploadedUrl == null) {
				Toast.makeText(getActivity(), "\u8bf7\u4e0a\u4f20\u4e0e\u5e97\u94fa\u7684\u5408\u7167", Toast.LENGTH_SHORT).show();
			}
			result = true;
		}
		return result;
	}

	// 处理区域
	private void handleAddressResult(Intent data) {
		// The region picker returns an ArrayList of AllAddressModel as a serializable extra under
		// "data".
		@SuppressWarnings("unchecked")
		ArrayList<AllAddressModel> selectedAreas = (ArrayList<AllAddressModel>) data
				.getSerializableExtra("data");
		showAddress(selectedAreas);
	}

	/**
	 * Holds the region codes and names chosen last. buildSubmitParam sends the province, city and
	 * district codes from it.
	 */
	private ReceiveAddressModel receiveAddress = new ReceiveAddressModel();// 处理显示的地址信息

	// 处理显示区域信息
	private void showAddress(ArrayList<AllAddressModel> allAreas) {
		// Levels are filled by position. Province is only overwritten when the list is non-empty,
		// while the lower levels reset to 0 and null when absent.
		if (allAreas.size() >= 1) {
			AllAddressModel item = allAreas.get(0);
			receiveAddress.province = item.code;
			receiveAddress.provinceName = item.name;
		}
		if (allAreas.size() >= 2) {
			AllAddressModel item = allAreas.get(1);
			receiveAddress.city = item.code;
			receiveAddress.cityName = item.name;
		} else {
			receiveAddress.city = 0;
			receiveAddress.cityName = null;
		}
		if (allAreas.size() >= 3) {
			AllAddressModel item = allAreas.get(2);
			receiveAddress.district = item.code;
			receiveAddress.districtName = item.name;
		} else {
			receiveAddress.district = 0;
			receiveAddress.districtName = null;
		}
		if (allAreas.size() >= 4) {
			AllAddressModel item = allAreas.get(3);
			receiveAddress.street = item.code;
			receiveAddress.streetName = item.name;
		} else {
			receiveAddress.street = 0;
			receiveAddress.streetName = null;
		}
		// Trace for ["P","C"]: province gives "P,", city with no district gives "C", result "P,C".
		// For ["P","C","D"] the result is "P,C,D " with a trailing space.
		StringBuilder address = new StringBuilder();
		if (receiveAddress.provinceName != null) {
			address.append(receiveAddress.provinceName + ",");
		}
		if (receiveAddress.cityName != null) {
			if (receiveAddress.districtName != null) {
				address.append(receiveAddress.cityName + ",");
			} else {
				address.append(receiveAddress.cityName);
			}
		}
		if (receiveAddress.districtName != null) {
			address.append(receiveAddress.districtName + " ");
		}
		if (receiveAddress.streetName != null) {
			address.append(receiveAddress.streetName + " ");
		}
		tvArea.setText(address.toString());
	}

	/**
	 * Pairs a preview image and hint label with the upload state and the server URL of the
	 * uploaded photo. A null uploadedUrl means no usable upload yet.
	 */
	class ShopImageHolder {
		public static final int STATE_IDLE = 0;
		/**
		 * Set by uploadShopImage before the request and reset to STATE_IDLE in both callbacks.
		 * validateForm reads it to block submission during an upload.
		 */
		public static final int STATE_UPLOADING = 1;
		public Uri imageUri;
		public Bitmap bitmap;
		public String uploadedUrl;
		public int state = STATE_IDLE;
		public ImageView imageView;
		public TextView hintView;

		public TextView getHintView() {
			return hintView;
		}

		public void setHintView(TextView hintView) {
			this.hintView = hintView;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

	}

	/**
	 * Upper bound for both width and height when loadBitmap decodes an image.
	 */
	private final static int MAX_DECODE_SIZE = 480;
	public static final String EXTRA_DATA = "extra_data";
	private File imageFile;
	private boolean isShopPhoto = false;// true代表店铺图片
	/**
	 * Crop output size in pixels, 300x300, passed to startCrop. The minimum-size check in
	 * handlePickedImage uses its own literal 300.
	 */
	private int cropWidth = 300;// 相册截取小图

	private int cropHeight = 300;// 相册截取小图
	/**
	 * Set by handleCameraResult. handleCropResult only accepts a crop result when it is non-null.
	 */
	private Uri pendingCameraUri = null;
	/**
	 * Reused on each submit. Every field is overwritten except imgSrc, which is only set when a
	 * URL exists and otherwise keeps its earlier value.
	 */
	private FactoryMaterialModel factoryMaterial = new FactoryMaterialModel();
	private ShopImageHolder shopImageHolder;
	private ShopImageHolder currentImageHolder;

	private String draftStringA = "";
	private String draftStringB = "";
	private String draftStringC = "";

	/**
	 * Ids the form submits. They are seeded from the factory data and replaced by the industry
	 * picker's result.
	 */
	private ArrayList<Integer> selectedIndustryIds = new ArrayList<Integer>();// 选中的行业ids
	private ArrayList<String> selectedIndustryNames = new ArrayList<String>();// 选中的行业name

	/**
	 * 弹出选择相机或相册
	 */
	private void showImageSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Item 0 is the camera and item 1 the album; the cancel button just closes the dialog.
		builder.setTitle(getResources().getString(R.string.pic_source));
		builder.setNegativeButton(android.R.string.cancel, null);
		String[] items = {
				getResources().getString(R.string.take_photo),
				getResources().getString(R.string.photo_album) };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 关闭对话框
					dialog.dismiss();
					// 保存临时拍照图片
					File cameraOutputFile = FileCacheUtil
							.createTempImage(FileCacheUtil.TEMP_DIR);
					Uri uri = null;
					// The temp file's URI is stored on the holder before the camera starts, so
					// handleCameraResult can find the photo. If the holder or the file is null,
					// EXTRA_OUTPUT is sent as null.
					if (currentImageHolder != null && cameraOutputFile != null) {
						currentImageHolder.imageUri = Uri
								.fromFile(cameraOutputFile);
						uri = Uri.parse(cameraOutputFile.toURI().toString());
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent,
							REQUEST_CAMERA);
					break;
				case 1:
					// 相册图片
					dialog.dismiss();
					Intent pick = new Intent(getActivity(),
							PickOrTakeImageActivity.class);
					// Limits the picker to one image, matching handlePickedImage's use of only the
					// first path.
					pick.putExtra("extra_nums", 1);
					startActivityForResult(pick, REQUEST_PICK_IMAGE);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 上传店铺合照
	 */
	public void uploadShopImage(final Bitmap bitmap, final int quality,
			final ShopImageHolder holder) {
		// Compresses the bitmap to JPEG at the given quality and Base64-encodes it with NO_WRAP,
		// so the "file" parameter has no line breaks.
		final TextView hint = holder.getHintView();
		try {
			// 将bitmap转化为string
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			final String base64EncodedFile = Base64.encodeToString(
					out.toByteArray(), Base64.NO_WRAP);
			// 上传图片等待信息
			if (hint != null) {
				hint.setText(getString(R.string.upload_ing));
			}
			// Marked as uploading before the request so validateForm can refuse to submit until a
			// callback runs.
			holder.setState(ShopImageHolder.STATE_UPLOADING);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("file", base64EncodedFile);
			aQuery.ajax(ApiUrls.UPLOAD_IMAGE, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object,
						AjaxStatus status) {
					// State is reset first so a later failure cannot leave the holder stuck as
					// uploading.
					holder.setState(ShopImageHolder.STATE_IDLE);
					CallResponse response = ResponseHandler.parseResponse(url,
							object, status);
					if (response != null && response.getStatus() == 1) {
						if (hint != null) {
							hint.setText(getString(R.string.upload_success));
						}
						try {
							JSONObject result = new JSONObject(
									response.getResult());
							// The stored URL comes from "productImg" in the result JSON. If
							// parsing fails, uploadedUrl keeps its previous value.
							holder.uploadedUrl = result
									.getString("productImg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (hint != null) {
							hint.setText(getString(R.string.upload_defeat));
						}
						holder.uploadedUrl = null;
					}
				}

				@Override
				public void failure(int statusCode, String rawData) {
					holder.setState(ShopImageHolder.STATE_IDLE);
					if (hint != null) {
						hint.setText(getString(R.string.upload_defeat));
					}
					holder.uploadedUrl = null;
				}
			}.method(AQuery.METHOD_POST));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载bitmap
	 */
	private Bitmap loadBitmap(Uri contentUri) {
		Bitmap result = null;
		if (contentUri != null) {
			String filePath = null;
			if (!contentUri.toString().startsWith("file://")) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(
						contentUri, filePathColumn, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					filePath = cursor.getString(columnIndex);
					cursor.close();
				}
			} else {
				// notice the uri format
				filePath = contentUri.toString().substring(7,
						contentUri.toString().length());
			}
			// Decoded within 480x480, then rotated by the EXIF orientation read from the same path
			// so the preview and upload are upright.
			result = NetworkUtils.decodeBitmap(filePath, MAX_DECODE_SIZE,
					MAX_DECODE_SIZE);
			int orientation = BitmapUtils.readExifRotation(filePath);
			if (orientation != 0) {
				result = BitmapUtils.rotateBitmap(result, orientation);
			}
		}
		return result;
	}

	/**
	 * 裁剪图片
	 */
	private void startCrop(Uri contentUri, int cropWidth, int cropHeight,
			int requestCode) {
		// Starts the platform crop activity with a 1:1 aspect ratio and the given output size.
		// return-data makes it send the bitmap back in the result extras, which the crop handlers
		// read.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(contentUri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropWidth);
		intent.putExtra("outputY", cropHeight);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	public String buildSubmitParam() {
		factoryMaterial.setCompanyName(etCompanyName.getText().toString());
		StringBuilder ids = new StringBuilder();
		// Ids are joined with a trailing comma, e.g. [3,7] becomes "3,7,".
		for (Integer id : selectedIndustryIds) {
			ids.append(id.intValue()).append(",");
		}
		factoryMaterial.setIndusty(ids.toString());
		factoryMaterial.setShopBusContent(etShopMajor.getText().toString());
		// Region codes are sent as strings, so a missing level (code 0) is submitted as "0".
		factoryMaterial.setCity(receiveAddress.city + "");
		factoryMaterial.setProvince(receiveAddress.province + "");
		factoryMaterial.setDistrict(receiveAddress.district + "");
		factoryMaterial.setPrincipal(etLinkman.getText().toString());
		factoryMaterial.setPhone(etPhone.getText().toString());
		// QQ and verification code are sent as empty strings when left blank.
		if (!TextUtils.isEmpty(etQq.getText().toString())) {
			factoryMaterial.setQq(etQq.getText().toString());
		} else {
			factoryMaterial.setQq("");
		}
		if (!TextUtils.isEmpty(etAuthenticate.getText().toString())) {
			factoryMaterial.setVerifier(etAuthenticate.getText().toString());
		} else {
			factoryMaterial.setVerifier("");
		}
		if (shopImageHolder != null && shopImageHolder.uploadedUrl != null) {
			factoryMaterial.setImgSrc(shopImageHolder.uploadedUrl);
		}
		// The serialised material becomes the "param" value posted by submitApply.
		return JSON.toJSONString(factoryMaterial);
	}

}
