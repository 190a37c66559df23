/*
 * Edits a corporate bank account record: it fetches the saved record, fills the form with it, lets
 * the user pick a region and an image, and submits the result as JSON. Loading runs initData3,
 * then loadAccountInfo, then fillAccountForm. Taps on the image start a camera or album flow whose
 * results return through onActivityResult to a handler that shows the bitmap and calls
 * uploadImage. uploadImage stores the server URL in an ImageHolder, and buildSubmitJson later
 * reads that URL. The flows share currentHolder, shopHolder, receiveAddress and cropOutputUri, so
 * a source must be chosen in onClick before any image result arrives.
 */
package com.ixnotia.mobile.ui;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.model.ToPublicAccountInfoModel;
import com.ixnotia.mobile.ui.myinformation.PickUpAddressActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.BitmapUtils;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the three views registered in initViews: the image, the submit button and the
 * bank address row.
 */
public class AddToPublicAccountActivity extends BaseAQActivity implements
		View.OnClickListener {

	/**
	 * 图片大小
	 */
	private static final int MAX_IMAGE_SIZE = 480;
	/**
	 * Boolean extra read into readOnly; when true and an image already exists, tapping the image
	 * opens a viewer instead of replacing it.
	 */
	public static final String EXTRA_TYPE="extra_type";
	public static final String EXTRA_DATA = "extra_data";
	/**
	 * Request codes for the camera and album flows; onActivityResult dispatches on them.
	 */
	public static final int REQUEST_TAKE_PHOTO = 103;
	public static final int REQUEST_PICK_IMAGE = 104;
	/**
	 * Request code for PickUpAddressActivity; its result is applied only when the result is
	 * RESULT_OK and carries data.
	 */
	private static final int REQUEST_PICK_ADDRESS = 3;
	private EditText companyNameEdit;
	private EditText bankNameEdit;
	private TextView bankAddressText;
	private EditText bankAccountEdit;
	private EditText branchBankEdit;
	private Button submitButton;
	private LinearLayout bankAddressLayout;
	/**
	 * Null until the info request succeeds; the read-only image branch of onClick reads bigImgSrc
	 * from it.
	 */
	private ToPublicAccountInfoModel accountInfo;
	private ImageView shopImageView;
	private TextView toastTextView;
	/**
	 * Created lazily on the first image tap, or in fillAccountForm when the server already has an
	 * image; validateForm and buildSubmitJson check its imageUrl.
	 */
	private ImageHolder shopHolder;

	/**
	 * Set to true before every image source dialog, so every image flow reached through onClick
	 * takes the crop branch in handleCameraResult and handlePickResult.
	 */
	private boolean cropEnabled = false;
	private File tempImageFile;
	/**
	 * The crop output size, 300x300; handlePickResult also uses 300 as the smallest width or
	 * height it accepts.
	 */
	private int cropWidth = 300;
	private int cropHeight = 300;
	/**
	 * Set by handleCameraResult to the camera file URI; handleCropSmallResult stops unless it is
	 * non-null.
	 */
	private Uri cropOutputUri = null;
	/**
	 * REQUEST_CROP_SMALL is the crop after a camera shot, and REQUEST_CROP is the crop after an
	 * album pick.
	 */
	private static final int REQUEST_CROP_SMALL = 4;
	private static final int REQUEST_CROP = 8;

	/**
	 * Filled by fillAddress from either the server's district list or the picker result;
	 * buildSubmitJson sends only its province and city codes.
	 */
	private ReceiveAddressModel receiveAddress=new ReceiveAddressModel();
	/**
	 * The holder the pending image flow writes to; onClick sets it before showing the dialog, and
	 * the result handlers dereference it.
	 */
	private ImageHolder currentHolder;
	
	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_to_public_account_add);
	}


	/**
	 * True only when the loaded record has a small image URL; onClick branches on it.
	 */
	private boolean hasUploadedImage=false;
	private boolean readOnly=false;
	@Override
	protected void initViews() {
		super.initViews();
		// Defaults to false when the extra is absent.
		readOnly=getIntent().getBooleanExtra(EXTRA_TYPE, false);
		shopImageView=(ImageView) findViewById(R.id.iv_shop);
		toastTextView=(TextView) findViewById(R.id.tv_toast_shop);
		companyNameEdit = (EditText) findViewById(R.id.edit_company_name);
		bankNameEdit = (EditText) findViewById(R.id.edit_bank);
		bankAddressText = (TextView) findViewById(R.id.tv_bank_address);
		bankAccountEdit = (EditText) findViewById(R.id.edit_bank_account);
		branchBankEdit=(EditText) findViewById(R.id.edit_bank_branch);
		submitButton = (Button) findViewById(R.id.btn_submit);
		bankAddressLayout = (LinearLayout) findViewById(R.id.ll_bank_address);
		shopImageView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		bankAddressLayout.setOnClickListener(this);
		
	}
	


	@Override
	protected AQUtil.RequestModel getRequestParams() {
		// The ticket is sent under the key "tiket", the same key submitAccountInfo uses.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		return new AQUtil.RequestModel(ApiUrls.PUBLIC_ACCOUNT_INFO, params);
	}

	@Override
	protected void initData3() {
		super.initData3();
		loadAccountInfo();
	}

	/**
	 * On error the callback does nothing, so the form stays empty and accountInfo stays null.
	 */
	private void loadAccountInfo() {
		request(getRequestParams(), ToPublicAccountInfoModel.class,
				new AQUtil.ObjectCallback<ToPublicAccountInfoModel>() {

					@Override
					public void onSuccess(ToPublicAccountInfoModel e) {
						accountInfo = e;
						fillAccountForm();
					}

					@Override
					public void onError(int errornum, String errmsg) {
					}

				});
	}

	/**
	 * Copies each non-empty server field into its view; empty fields leave the view unchanged.
	 */
	private void fillAccountForm() {
		if (accountInfo != null) {
			ArrayList<AllAddressModel> addressMs=new ArrayList<AllAddressModel>();
			if (!TextUtils.isEmpty(accountInfo.accountHolder)) {
				companyNameEdit.setText(accountInfo.accountHolder);
			}
			if (!TextUtils.isEmpty(accountInfo.bankName)) {
				bankNameEdit.setText(accountInfo.bankName);
			}
			if (!TextUtils.isEmpty(accountInfo.branchBankName)) {
				branchBankEdit.setText(accountInfo.branchBankName);
			}
			if (!TextUtils.isEmpty(accountInfo.bankCard)) {
				bankAccountEdit.setText(accountInfo.bankCard);
			}
			// Each district entry becomes one address level in list order; ids must parse as a
			// decimal integer for Integer.valueOf.
			if(accountInfo.district!=null){
				for(int i=0;i<accountInfo.district.size();i++){
					AllAddressModel model=new AllAddressModel();
					model.setCode(Integer.valueOf(accountInfo.district.get(i).ids));
					model.setName(accountInfo.district.get(i).name);
					addressMs.add(model);
				}
			}
			// addressMs is never null here, so fillAddress always runs; with an empty list it
			// clears city, district and street but keeps any earlier province.
			if(addressMs!=null){
				fillAddress(addressMs);
			}
			// A server image gets a holder that already has imageUrl, so validation and submission
			// work without a new upload; in read-only mode this also locks the company name field.
			if(!TextUtils.isEmpty(accountInfo.smallImgSrc)){
				aQuery.id(shopImageView).image(accountInfo.smallImgSrc);
				shopHolder=new ImageHolder();
				shopHolder.setImageView(shopImageView);
				shopHolder.setTextView(toastTextView);
				shopHolder.imageUrl=accountInfo.smallImgSrc;
				hasUploadedImage=true;
				if(readOnly){
					companyNameEdit.setEnabled(false);
				}
			}
			
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (validateForm()) {
				submitAccountInfo();
			}
			break;
		case R.id.iv_shop:
			// The branch for no image and the editable branch do the same thing; only read-only
			// mode with an existing image opens ImageDetailsActivity with the large image URL.
			if(!hasUploadedImage){
				if (shopHolder == null) {
					shopHolder = new ImageHolder();
					shopHolder.setImageView(shopImageView);
					shopHolder.setTextView(toastTextView);
				}
				currentHolder=shopHolder;
				cropEnabled = true;
				showImageSourceDialog();
			}else{
				if(!readOnly){
					if (shopHolder == null) {
						shopHolder = new ImageHolder();
						shopHolder.setImageView(shopImageView);
						shopHolder.setTextView(toastTextView);
					}
					currentHolder=shopHolder;
					cropEnabled = true;
					showImageSourceDialog();
				}else{
					ArrayList<String> images=new ArrayList<String>();
					images.add(accountInfo.bigImgSrc);
					Intent intent=new Intent(this, ImageDetailsActivity.class);
					intent.putStringArrayListExtra("extra_images", images);
					startActivity(intent);
				}
				
			}
			
			break;
		case R.id.ll_bank_address:
				Intent intent = new Intent(this, PickUpAddressActivity.class);
				// extra_type 1 is passed to the picker, which returns its levels under "data".
				intent.putExtra("extra_type", 1);
				startActivityForResult(intent, REQUEST_PICK_ADDRESS);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Offers two items: index 0 starts the camera and index 1 opens the album picker.
	 */
	private void showImageSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.pic_source));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setItems(
				new String[]{getResources().getString(R.string.take_photo),getResources().getString(R.string.photo_album)},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 拍照
							dialog.dismiss();
							// The temp file URI is kept in currentHolder.imageUri so that
							// handleCameraResult can find the photo; if the file cannot be
							// created, EXTRA_OUTPUT is null.
							File tempFile = FileCacheUtil
									.createTempImage(FileCacheUtil.TEMP_DIR);
							Uri uri = null;
							if (currentHolder != null && tempFile != null) {
								currentHolder.imageUri = Uri
										.fromFile(tempFile);
								uri = Uri.parse(tempFile.toURI().toString());
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, REQUEST_TAKE_PHOTO);
							break;
						case 1:// 选择相册
							dialog.dismiss();
							Intent albumIntent = new Intent(
									AddToPublicAccountActivity.this,
									PickOrTakeImageActivity.class);
							// Asks for one image; the picker returns a JSON array string under
							// "data", which handlePickResult parses.
							albumIntent.putExtra("extra_nums", 1);
							startActivityForResult(albumIntent, REQUEST_PICK_IMAGE);
							break;
						}
					}
				});
		builder.create().show();
	}

	
	/**
	 * 上传图片的方法
	 * @param bitmap
	 * @param quality
	 * @param holder
	 */
	public void uploadImage(Bitmap bitmap, int quality,final ImageHolder holder) {
		// Compresses the bitmap to JPEG at the given quality and sends it as a single Base64
		// string with NO_WRAP under "file". On success the holder goes back to STATE_IDLE and
		// takes the server's "productImg" as imageUrl. On error imageUrl is cleared, so
		// validateForm warns again.
		final TextView statusTextView = holder.getTextView();
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			String key = Base64.encodeToString(os.toByteArray(),
					Base64.NO_WRAP);
			if (statusTextView != null) {
				statusTextView.setText(getString(R.string.upload_ing));
			}
			holder.setState(ImageHolder.STATE_UPLOADING);
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("file", key);
			
			// A null model class is passed, so the callback receives the raw JSONObject.
			request(new AQUtil.RequestModel(ApiUrls.UPLOAD_IMAGE, params),null,
					new AQUtil.ObjectCallback<JSONObject>() {

						@Override
						public void onSuccess(JSONObject e) {
							holder.setState(ImageHolder.STATE_IDLE);
							if (statusTextView != null) {
								statusTextView.setText(getString(R.string.upload_success));
							}
							holder.imageUrl = e.getString("productImg");

						}

						@Override
						public void onError(int errornum, String errmsg) {
							if (statusTextView != null) {
								statusTextView.setText(getString(R.string.upload_defeat));
							}
							holder.imageUrl = null;

						}

					});

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * 解析图片URL
	 * @param uri
	 * @return
	 */
	private Bitmap decodeBitmap(Uri uri) {
		Bitmap bitmap = null;
		if (uri != null) {
			String filePath = null;
			if (uri.toString().startsWith("file://")) {
				filePath = uri.toString().substring(7,
						uri.toString().length());
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = getContentResolver().query(uri,
						proj, null, null, null);
				if (actualimagecursor != null) {
					actualimagecursor.moveToFirst();
					int actual_image_column_index = actualimagecursor
							.getColumnIndex(proj[0]);
					filePath = actualimagecursor
							.getString(actual_image_column_index);
					actualimagecursor.close();
				}
			}
			bitmap = DensityUtils.loadScaledBitmap(filePath, MAX_IMAGE_SIZE,
					MAX_IMAGE_SIZE);
			int orientation = BitmapUtils.readExifRotation(filePath);
			if (orientation != 0) {
				bitmap = BitmapUtils.rotateBitmap(bitmap, orientation);
			}
		}
		return bitmap;
	}
	
	 /**
     * 跳转裁剪图片页面
     * 
     * @param uri
     * @param outputX
     * @param outputY
     * @param requestCode
     */
	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Starts the system crop action with a 1:1 aspect ratio. return-data is true, so the crop
		// comes back as a bitmap under the "data" extra, which both crop handlers read.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// return-data为true时，Intent返回的是Bitmap
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the address and camera paths check resultCode; the crop and album handlers rely on
		// data being null when the user cancels.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_PICK_ADDRESS&& resultCode == RESULT_OK && data != null){
			applyAddressResult(data);
		}
		switch (requestCode) {
		case REQUEST_CROP_SMALL:
			handleCropSmallResult(data);
			break;
		case REQUEST_CROP:
			handleCropResult(data);
			break;
		case REQUEST_TAKE_PHOTO:
			handleCameraResult(resultCode);
			break;
		case REQUEST_PICK_IMAGE:
			handlePickResult(data);
			break;
		}
		
	}
	private void applyAddressResult(Intent data){
		// Expects the picker to return a serialized ArrayList of AllAddressModel ordered province,
		// city, district, street.
		ArrayList<AllAddressModel> addressMs=(ArrayList<AllAddressModel>) data.getSerializableExtra("data");
		fillAddress(addressMs);
	}
	/**
	 * Index 0 sets the province, and indexes 1 to 3 set city, district and street or reset them to
	 * 0 and null when missing. The label puts a comma after city only when a district follows. For
	 * example, [P, C, D] gives "P,C,D " and [P, C] gives "P,C".
	 */
	private void fillAddress(ArrayList<AllAddressModel> data){
		if (data.size() >= 1) {
			AllAddressModel e = data.get(0);
			receiveAddress.province = e.code;
			receiveAddress.provinceName = e.name;
		}
		if (data.size() >= 2) {
			AllAddressModel e = data.get(1);
			receiveAddress.city = e.code;
			receiveAddress.cityName = e.name;
		} else {
			receiveAddress.city = 0L;
			receiveAddress.cityName = null;
		}

		if (data.size() >= 3) {
			AllAddressModel e = data.get(2);
			receiveAddress.district = e.code;
			receiveAddress.districtName = e.name;
		} else {
			receiveAddress.district = 0L;
			receiveAddress.districtName = null;
		}
		if (data.size() >= 4) {
			AllAddressModel e = data.get(3);
			receiveAddress.street = e.code;
			receiveAddress.streetName = e.name;
		} else {
			receiveAddress.street = 0L;
			receiveAddress.streetName = null;
		}
		StringBuilder text = new StringBuilder();
		if (receiveAddress.provinceName != null) {
			text.append(receiveAddress.provinceName+",");
		}
		if (receiveAddress.cityName != null) {
			if(receiveAddress.districtName!=null){
				text.append(receiveAddress.cityName+",");
			}else{
				text.append(receiveAddress.cityName);
			}
		}
		if (receiveAddress.districtName != null) {
			text.append(receiveAddress.districtName+" ");
		}
		if (receiveAddress.streetName != null) {
			text.append(receiveAddress.streetName+" ");
		}
		bankAddressText.setText(text.toString());
	}
	
	
	/**
	 * 获取裁剪图片返回的bitmap
	 * @param data
	 */
	private void handleCropResult(Intent data) {
		// Writes the cropped bitmap to a new temp file at quality 100, points the holder's URI at
		// it, shows the bitmap and uploads it. Missing data or extras shows a toast instead.
		if (data != null && data.getExtras() != null) {
			final Bitmap bitmap = data.getExtras().getParcelable("data");
			if (bitmap != null) {
				tempImageFile = FileCacheUtil
						.createTempImage(FileCacheUtil.TEMP_DIR);
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(tempImageFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							outputStream);
					try {
						outputStream.flush();
					} catch (IOException ioex) {
						ioex.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException ioex) {
							ioex.printStackTrace();
						}
					}
				}
				if (currentHolder != null) {
					currentHolder.imageUri = Uri.fromFile(tempImageFile);
				}
				if (currentHolder.getImageView() != null) {
					currentHolder.getImageView().setImageBitmap(bitmap);
				}
				uploadImage(bitmap, 100, currentHolder);
			}
		} else {
			ToastUtils.show(this, R.string.can_not_get_img);
		}
	}
	
	 /**
	  * Parses the picker's JSON array and uses only the first entry. An empty array returns
	  * without action.
	  */
	 private void handlePickResult(Intent data) {
	        if (data != null && currentHolder != null) {
				String uriString = data.getStringExtra("data");
	            List<String> dates = JSON.parseArray(uriString, String.class);
	            if (dates.size() == 0) {
	                return;
	            }
	            Uri uri = DensityUtils.parseUri(dates.get(0));
	            if (cropEnabled) {

	                Bitmap bitmap = decodeBitmap(uri);
	                // Example: a 250x400 image fails the check because 250 < 300 and shows a
	                // toast; a bitmap that fails to decode (null) still goes to the crop screen.
	                if (bitmap != null
	                        && (bitmap.getWidth() < 300 || bitmap
	                                .getHeight() < 300)) {
	                    Toast.makeText(this, "选择图片过小，请选择其他图片", Toast.LENGTH_SHORT).show();
	                } else {
	                    cropImage(uri, cropWidth, cropHeight, REQUEST_CROP);
	                }
	            } else {
	                // The branch without cropping saves the decoded bitmap to a temp file, shows
	                // it and uploads it at quality 100.
	                Bitmap bitmap = decodeBitmap(uri);
	                tempImageFile = FileCacheUtil
	                        .createTempImage(FileCacheUtil.TEMP_DIR);
	                FileOutputStream outputStream = null;
	                try {
	                    outputStream = new FileOutputStream(tempImageFile);
	                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
	                            outputStream);
	                    try {
	                        outputStream.flush();
	                    } catch (IOException ioex) {
	                        ioex.printStackTrace();
	                    }
	                } catch (Exception ex) {
	                    ex.printStackTrace();
	                } finally {
	                    if (outputStream != null) {
	                        try {
	                            outputStream.close();
	                        } catch (IOException ioex) {
	                            ioex.printStackTrace();
	                        }
	                    }
	                }
	                if (currentHolder != null) {
	                    currentHolder.imageUri = Uri.fromFile(tempImageFile);
	                }

	                if (currentHolder.getImageView() != null) {
	                    currentHolder.getImageView().setImageBitmap(bitmap);
	                }
	                uploadImage(bitmap, 100, currentHolder);
	            }
			}
	    }
	
	/**
	 * 处理拍照后裁剪的图片
	 * @param data
	 */
	private void handleCropSmallResult(Intent data) {
		// After a camera crop the cropped bitmap is read from the returned data under "data".
		// cropOutputUri is only checked for being non-null.
		if (cropOutputUri == null || data == null) {
			Log.e("AddToPublicAccount", "CROP_SMALL_PICTURE: data = " + data);
			return;
		}

		// The crop result may have no extras, and then nothing happens.
		Bitmap bitmap = data.getExtras() != null
				? (Bitmap) data.getExtras().getParcelable("data") : null;
		if (bitmap == null) {
			return;
		}
		if (currentHolder.getImageView() != null) {
			currentHolder.getImageView().setImageBitmap(bitmap);
		}
		uploadImage(bitmap, 100, currentHolder);
	}

	/**
	 * 处理从拍照得到的图片
	 * @param resultCode
	 */
	private void handleCameraResult(int resultCode) {
		// On cancel the holder's pending file URI is dropped, so a later crop result finds nothing
		// from this shot.
		if (resultCode != RESULT_OK) {
			currentHolder.imageUri = null;
			return;
		}

		// The crop branch sends the camera file to the crop screen. Otherwise the file is decoded,
		// scaled and rotated by decodeBitmap, then shown and uploaded.
		cropOutputUri = currentHolder.imageUri;
		if (cropEnabled && cropOutputUri != null) {
			cropImage(cropOutputUri, cropWidth, cropHeight,
					REQUEST_CROP_SMALL);
		} else if (cropOutputUri != null) {
			Bitmap bitmap = decodeBitmap(cropOutputUri);
			if (bitmap == null) {
				return;
			}
			if (currentHolder.getImageView() != null) {
				currentHolder.getImageView().setImageBitmap(bitmap);
			}
			uploadImage(bitmap, 100, currentHolder);
		}
	}

	/**
	 * @Description 表单验证
	 * @return
	 */
	private boolean validateForm() {
		// Checks the fields in screen order and stops at the first empty one, focusing it and
		// showing an error. Only a missing image lets the method still return true, after a toast.
		boolean valid = true;
		String companyName = companyNameEdit.getText().toString();
		if (TextUtils.isEmpty(companyName)) {
			valid = false;
			companyNameEdit.requestFocus();
			companyNameEdit.setError("请填写开户名");
			return valid;
		}
		String bankName = bankNameEdit.getText().toString();
		if (TextUtils.isEmpty(bankName)) {
			valid = false;
			bankNameEdit.requestFocus();
			bankNameEdit.setError("请填写开户银行");
			return valid;
		}
		String branchBankName=branchBankEdit.getText().toString();
		if (TextUtils.isEmpty(branchBankName)) {
			valid = false;
			branchBankEdit.requestFocus();
			branchBankEdit.setError("请填写支行名称");
			return valid;
		}
		String bankAccount=bankAccountEdit.getText().toString();
		if (TextUtils.isEmpty(bankAccount)) {
			valid = false;
			bankAccountEdit.requestFocus();
			bankAccountEdit.setError("请填写银行账号");
			return valid;
		}
		// The address label stays empty until fillAddress runs with at least a province.
		String bankAddr = bankAddressText.getText().toString();
		if (TextUtils.isEmpty(bankAddr)) {
			valid = false;
			Toast.makeText(this, "请选择所在地", Toast.LENGTH_SHORT).show();
			return valid;
		}
		// 营业执照只作提示，不阻止提交
		if (shopHolder == null || shopHolder.imageUrl==null) {
			Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
		}
		return valid;
	}

	/**
	 * @Description 提交公对公账户详情
	 */
	private void submitAccountInfo() {
		// Sends the form JSON under "param" with the ticket. On success it opens the result screen
		// and finishes this one; on error nothing happens and the user stays on the form.
		String paramJson=buildSubmitJson();
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("param", paramJson);
		params.put("tiket", AppContext.getInstance().getTicket());
		request(new AQUtil.RequestModel(ApiUrls.SAVE_PUBLIC_ACCOUNT, params),null,new AQUtil.ObjectCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject e) {
				Intent intent=new Intent(AddToPublicAccountActivity.this, ToPublicAccountResultActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onError(int errornum, String errmsg) {
				
			}

		});
		
	}

	/**
	 * 对公账户信息json
	 * @return
	 */
	public String buildSubmitJson() {
		// Province and city codes are sent as strings, so with fewer than two levels the city
		// becomes "0"; district and street are not included.
		ToPublicAccountInfoModel infoModel=new ToPublicAccountInfoModel();
		infoModel.accountHolder=companyNameEdit.getText().toString();
		infoModel.bankName=bankNameEdit.getText().toString();
		infoModel.city=receiveAddress.city+"";
		infoModel.province=receiveAddress.province+"";
		infoModel.branchBankName=branchBankEdit.getText().toString();
		infoModel.bankCard=bankAccountEdit.getText().toString();
		// imgSrc is left unset when no upload has succeeded and the server had no image.
		if(shopHolder!=null&&shopHolder.imageUrl!=null){
			infoModel.imgSrc=shopHolder.imageUrl;
		}
		return JSON.toJSONString(infoModel);
	}
	
	/**
	 * Links an image view and its status text to a local file URI, an uploaded URL and an upload
	 * state; as an inner class, it belongs to this activity.
	 */
	class ImageHolder {
		/**
		 * Values for state: uploadImage sets STATE_UPLOADING before the request and STATE_IDLE on
		 * success.
		 */
		public static final int STATE_IDLE = 0;
		public static final int STATE_UPLOADING = 1;
		public TextView textView;
		public ImageView imageView;
		public Uri imageUri;
		public Bitmap bitmap;
		public String imageUrl;
		public int state = STATE_IDLE;

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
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

}
