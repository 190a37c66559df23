/*
 * Collects a new market's area, street address, name, business text and a cropped photo, then
 * posts them to the server and opens the success screen with the new market id. The area is an
 * ordered list of province, city and optional district entries, filled from the launching intent,
 * from the address picker, or from GPS through LocationHelper and a reverse-geocode request whose
 * result comes back through the same handler. The photo goes through camera or gallery, a system
 * crop, then a Base64 upload whose returned URL and status label MarketPicHolder keeps. Submitting
 * is accepted only after that upload reports success.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.ixnotia.mobile.model.AddMraketModel;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.AutoAddressModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MarketModel;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.utils.AQUtil.RequestInfo;
import com.ixnotia.mobile.utils.AQUtil.ResponseCallback;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.LocationHelper;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddNewMarketActivity extends BaseAQActivity implements View.OnClickListener {

	public static final String EXTRA_DATA = "data";

	public static final int REQUEST_PICK_ADDRESS = 103;
	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_PICK_IMAGE = 101;
	public static final int REQUEST_RESERVED = 102;
	/**
	 * The small crop is read back from cropUri's file, the large crop from the bitmap returned in
	 * the result intent.
	 */
	private static final int REQUEST_CROP_SMALL = 4;
	private static final int REQUEST_CROP_LARGE = 8;
	/**
	 * Passed as both target width and height to DensityUtils.decodeSampledBitmap when loadBitmap
	 * decodes the small crop.
	 */
	private static final int MAX_IMAGE_SIZE = 480;

	private TextView locateButton;
	private LinearLayout areaLayout;
	private TextView areaText;
	private EditText detailAddressEdit;
	private TextView infoText;
	private ImageView picImage;
	private EditText marketNameEdit;
	private EditText majorEdit;
	/**
	 * Text of majorEdit captured before each edit, restored by afterTextChanged when the new text
	 * fails the pattern.
	 */
	private String lastMajorText;
	/**
	 * Blocks double submission: set just before the add-market request and cleared only in its
	 * error callback, since success finishes the activity.
	 */
	private Boolean submitting = false;
	private MarketPicHolder picHolder;
	private ArrayList<AllAddressModel> areaList;
	private LoadingDialog loadingDialog;
	/**
	 * Crop output size in pixels for both crop paths; cropImage forces a 1:1 aspect.
	 */
	private int maxWidth = 300;
	private int maxHeight = 300;
    /**
     * Uri of the camera photo, set on REQUEST_CAMERA and decoded after REQUEST_CROP_SMALL because
     * that crop writes back into the same file.
     */
    private Uri cropUri = null;
	/**
	 * Handles two messages on the main thread: LocationHelper.MSG_LOCATION with a coordinate Pair,
	 * or null on failure, and what == 1 with an AutoAddressModel posted by the reverse-geocode
	 * callback below. Any what other than MSG_LOCATION is cast to an address, so MSG_LOCATION must
	 * differ from 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LocationHelper.MSG_LOCATION) {
				if (msg.obj == null) {
					// Both branches re-enable the locate button that locate() disabled.
					locateButton.setText("重新定位");
					locateButton.setClickable(true);
					Toast.makeText(AddNewMarketActivity.this, "定位失败或者超时",
							Toast.LENGTH_SHORT).show();
				} else {
					locateButton.setText("重新定位");
					locateButton.setClickable(true);
					Pair location = (Pair) msg.obj;
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("tiket", AppContext.getInstance().getTicket());
					// Coordinates are sent as "first,second" in the order the Pair from
					// LocationHelper holds them.
					params.put("location", location.first + "," + location.second);
					loadingDialog.setMessage("正在根据GPS坐标获取地理位置，请稍候...");
					request(new RequestInfo(ApiUrls.LOCATION_TO_ADDRESS, params), new ResponseCallback() {

						@Override
						public void onSuccess(CallResponse response) {
							AutoAddressModel result = response.getResult(AutoAddressModel.class);
							if (result != null) {
								// The result is forwarded as what = 1 instead of being applied
								// here, so the UI update runs in the handler's else branch.
								Message message = Message.obtain();
								message.what = 1;
								message.obj = result;
								AddNewMarketActivity.this.handler.sendMessage(message);
							}
						}

						@Override
						public void onError(int errNo, String tip) {
							Toast.makeText(AddNewMarketActivity.this,
									"自动获取位置失败,请重试或者手动选择",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				AutoAddressModel address = (AutoAddressModel) msg.obj;
				// District is optional; with province A, city B and no district the field shows "A
				// B".
				areaText.setText(address.getProvince() + " " + address.getCity() + (address.getDistrict() != null ? " " + address.getDistrict() : ""));
				if (areaList == null) {
					areaList = new ArrayList<AllAddressModel>();
				}
				// Replaces any earlier selection so indexes 0, 1 and 2 hold province, city and
				// district, the order submitMarket reads.
				areaList.clear();
				AllAddressModel province = new AllAddressModel();
				province.name = address.province;
				province.code = address.provinceCode;
				AllAddressModel city = new AllAddressModel();
				city.name = address.city;
				city.code = address.cityCode;
				areaList.add(province);
				areaList.add(city);
				if (address.District != null) {
					AllAddressModel district = new AllAddressModel();
					district.name = address.District;
					district.code = address.districtCode;
					areaList.add(district);
				}
			}
		}
	};

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_add_new_market);
	}

	@Override
	protected void initViews() {
		super.initViews();
		loadingDialog = new LoadingDialog(this);
		locateButton = (TextView) findViewById(R.id.tv_use_current_address);
		areaLayout = (LinearLayout) findViewById(R.id.ll_area);
		areaText = (TextView) findViewById(R.id.edit_area);
		detailAddressEdit = (EditText) findViewById(R.id.edit_detail_address);
		marketNameEdit = (EditText) findViewById(R.id.edit_market_name);
		majorEdit = (EditText) findViewById(R.id.edit_major);
		picImage = (ImageView) findViewById(R.id.iv_market_pic);
		picImage.setOnClickListener(this);
		infoText = (TextView) findViewById(R.id.tv_market_info);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setToolbar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);
		}
		locateButton.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		majorEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Captured before every change so afterTextChanged has a value to roll back to.
				AddNewMarketActivity.this.lastMajorText = s.toString() + "";
			}

			@Override
			public void afterTextChanged(Editable s) {
				// restore the previous text when the input is not 1-18 Chinese characters, letters or digits
				Pattern p = Pattern.compile("^([一-龥a-zA-Z0-9]{1,18})?");
				Matcher m = p.matcher(s.toString());
				// The optional group lets an empty field pass, and matches() requires the whole
				// text to fit, so 19 letters fail and the previous 18 come back. The setText below
				// re-enters this watcher with that earlier text, which already passed, so the
				// nested call returns at once.
				if (m.matches()) {
					return;
				} else {
					AddNewMarketActivity.this.majorEdit
							.setText(AddNewMarketActivity.this.lastMajorText);
					// Moves the cursor to the end of the restored text.
					majorEdit.setSelection(majorEdit.getText().length());
				}
			}
		});
	}

	@Override
	protected RequestInfo getRequestParams() {
		return null;
	}

	@Override
	protected Object getProgressView() {
		return loadingDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_add_market, menu);
		// The submit button sits in the menu item's action view, so its click listener is attached
		// here.
		Button submitButton = (Button) MenuItemCompat
				.getActionView(menu.findItem(R.id.action_add_market)).findViewById(
						R.id.btn_submit_add_market);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMarket();
			}
		});
		return true;
	}

	@Override
	protected void initData3() {
		super.initData3();
		picHolder = new MarketPicHolder();
		picHolder.setPicView(picImage);
		picHolder.setStatusText(infoText);
		Intent intent = getIntent();
		// Optional preselected area list, in the same province, city, district order; the names
		// are shown joined, each followed by a space.
		areaList = (ArrayList<AllAddressModel>) intent
				.getSerializableExtra(EXTRA_DATA);
		if (areaList != null) {
			StringBuilder builder = new StringBuilder();
			Iterator iterator = areaList.iterator();
			while (iterator.hasNext()) {
				AllAddressModel str = (AllAddressModel) iterator.next();
				builder.append(str.name+" ");
			}
			areaText.setText(builder);
		}
	}

	/**
	 * Checks area, address, name, business text and picture in that order, stopping at the first
	 * failure with a toast, then sends the area codes, text fields and uploaded image URL as one
	 * JSON "param".
	 */
	private void submitMarket() {
		if (submitting) {
			return;
		}
		if (TextUtils.isEmpty(areaText.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.area_not_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String detailAddress = detailAddressEdit.getText().toString().trim();
		if (TextUtils.isEmpty(detailAddress)) {
			Toast.makeText(this,
					getResources().getString(R.string.detail_address_null),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String marketName = marketNameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(marketName)) {
			Toast.makeText(this,
					getResources().getString(R.string.market_name_not_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String bustype = majorEdit.getText().toString().trim();
		if (TextUtils.isEmpty(bustype)) {
			Toast.makeText(this,
					getResources().getString(R.string.major_name_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Requires both a stored image URL and the status label still reading upload_success, so a
		// newer picture whose upload is running or has failed blocks submission even while an
		// older URL remains.
		if (TextUtils.isEmpty(picHolder.imageUrl)
				|| !picHolder.getStatusText().getText()
						.equals(getString(R.string.upload_success))) {
			Toast.makeText(this,
					getResources().getString(R.string.shop_pic_not_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		AddMraketModel addMraketModel = new AddMraketModel();
		addMraketModel.setAddrdetail(detailAddress);
		addMraketModel.setMarketname(marketName);
		// Index 0 is read without a size check; it relies on areaList being filled together with
		// the area text checked above. City and district are sent only when present.
		addMraketModel.setProvince(areaList.get(0).getCode());
		if (areaList.size() >= 2) {
			addMraketModel.setCity(areaList.get(1).getCode());
		}
		addMraketModel.setImage(picHolder.imageUrl);
		addMraketModel.setBuscontent(bustype);
		if (areaList.size() >= 3) {
			addMraketModel.setDistrict(areaList.get(2).getCode());
		}
		// Set only after validation, so a rejected form can be submitted again.
		submitting = true;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("param", JSON.toJSONString(addMraketModel));
		LoadingDialog pd = loadingDialog;
		pd.setMessage("正在提交数据到服务器。。。请稍候...");
		final String finalMarketName = marketName;
		request(new RequestInfo(ApiUrls.ADD_MARKET, params), new ResponseCallback() {

			@Override
			public void onSuccess(CallResponse response) {
				ToastUtils.show(AddNewMarketActivity.this, "添加市场成功！");
				MarketModel marketModel = new MarketModel();
				// The response result is parsed as the new market id; a non-numeric result throws
				// NumberFormatException inside this callback.
				marketModel.setMarketID(Integer.parseInt(response.getResult()));
				marketModel.setMarketName(finalMarketName);
				Intent successIntent = new Intent(AddNewMarketActivity.this,
						AddNewMarketSuccessActivity.class);
				successIntent.putExtra(AddNewMarketSuccessActivity.EXTRA_MARKET_MODEL,
						JSON.toJSONString(marketModel));
				// The area list travels on so the success screen can include it in its broadcast.
				successIntent.putExtra(AddNewMarketSuccessActivity.EXTRA_AREA,
						areaList);
				startActivity(successIntent);
				finish();
			}

			@Override
			public void onError(int errNo, String tip) {
				// Only the flag is reset, which allows another attempt.
				submitting = false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == locateButton) {
			locate();
		} else if (v == areaLayout) {
			Intent intent = new Intent(this, PickUpAddressActivity.class);
			startActivityForResult(intent, REQUEST_PICK_ADDRESS);
		} else if (v == picImage) {
			showPicSourceDialog();
		}
	}

	/**
	 * 这里需要选择图片来源
	 */
	private void showPicSourceDialog() {
		AlertDialog.Builder picSource = new AlertDialog.Builder(this);
		picSource.setTitle(getResources().getString(R.string.pic_source));
		picSource.setNegativeButton(android.R.string.cancel, null);
		picSource.setItems(
				new String[] {
						getResources().getString(R.string.take_photo),
						getResources().getString(
								R.string.photo_album) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // take photo
							dialog.dismiss();
							// The camera writes into a fresh temp file whose uri is kept in
							// picHolder.fileUri, because REQUEST_CAMERA reads it back from there
							// rather than from the result intent. If no file could be made,
							// EXTRA_OUTPUT is null.
							File picFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
							Uri imgUri = null;
							if (picHolder == null || picFile == null) {
								imgUri = null;
							} else {
								picHolder.fileUri = Uri.fromFile(picFile);
								imgUri = Uri.parse(picFile.toURI().toString());
							}
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(
									MediaStore.EXTRA_OUTPUT, imgUri);
							startActivityForResult(getImageByCamera,
									REQUEST_CAMERA);
							break;
						case 1:
							dialog.dismiss();
							Intent intent = new Intent(
									AddNewMarketActivity.this,
									PickOrTakeImageActivity.class);
							// Asks the picker for one image; its result arrives as a JSON string
							// array under "data".
							intent.putExtra("extra_nums",
									1);
							startActivityForResult(intent,
									REQUEST_PICK_IMAGE);
							break;
						}}});
		picSource.create().show();
	}


	/**
	 * System crop with a 1:1 aspect at outputX by outputY. For the small crop it writes back over
	 * the input uri. It also asks for the bitmap in the "data" extra.
	 */
	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		if (requestCode != REQUEST_CROP_LARGE) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Drives the two photo chains, camera then CROP_SMALL then file decode then upload, and
		// gallery then CROP_LARGE then returned bitmap saved to a temp file then upload, and also
		// receives the picked address. Only REQUEST_CAMERA checks resultCode; the other cases test
		// for a null intent.
		switch (requestCode) {
		case REQUEST_CROP_SMALL: {
			if (cropUri == null || data == null) {
				Log.e("zhao", "CROP_SMALL_PICTURE: data = " + data);
				return;
			}
			// The small crop overwrote cropUri's file, so the image is decoded from that file,
			// bounded by MAX_IMAGE_SIZE, rather than taken from the intent.
			Bitmap bitmap = loadBitmap(cropUri);
			if (bitmap != null) {
				picHolder.getPicView().setImageBitmap(bitmap);
				uploadPic(bitmap, 100, picHolder);
			}
			break;
		}
		case REQUEST_CROP_LARGE: {
			if (data == null) {
				break;
			}
			// The large crop had no EXTRA_OUTPUT, so the bitmap comes only from the "data" extra;
			// it is saved at JPEG quality 100 to a new temp file that becomes picHolder.fileUri.
			Bitmap bitmap = data.getExtras().getParcelable(
					"data");
			cropFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
			FileOutputStream b = null;
			try {
				b = new FileOutputStream(cropFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
				b.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (b != null) {
						b.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (picHolder != null) {
				picHolder.fileUri = Uri.fromFile(cropFile);
			}
			picHolder.getPicView().setImageBitmap(bitmap);
			uploadPic(bitmap, 100,
					picHolder);
			break;
		}
		case REQUEST_CAMERA: {
			// The photo uri stored by the dialog must exist and the camera must have returned
			// RESULT_OK before cropping starts.
			if (resultCode != RESULT_OK || picHolder == null || picHolder.fileUri == null) {
				break;
			}
			cropUri = picHolder.fileUri;
			cropImage(cropUri,
					maxWidth, maxHeight, REQUEST_CROP_SMALL);
			break;
		}
		case REQUEST_PICK_IMAGE: {
			if (data == null || picHolder == null) {
				break;
			}
			String path = data.getStringExtra("data");
			// An empty list ends the flow; otherwise the first path is converted to a uri and
			// cropped.
			ArrayList<String> strList = (ArrayList<String>) JSON.parseArray(path,String.class);
			if(strList.size()==0)
			{
				break;
			}
			cropImage(DensityUtils.getUriFromPath(strList.get(0)),
					maxWidth, maxHeight, REQUEST_CROP_LARGE);
			break;
		}
		case REQUEST_PICK_ADDRESS: {
			if (data == null) {
				break;
			}
			// The picker returns the ordered area list under "data"; a missing list is reported
			// with a toast and the old selection stays.
			ArrayList list = (ArrayList) data.getSerializableExtra("data");
			if (list != null) {
				setAreaList(list);
			} else {
				Toast.makeText(this, "获取选择地址失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}}}

    private Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        String file = null;
        if (uri != null) {
            if (uri.toString().startsWith("file://")) {
                file = uri.toString()
                        .substring(7, uri.toString().length());

            } else {
                String[] filePathColumn =
                        { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor
                            .getColumnIndex(filePathColumn[0]);
                    file = cursor.getString(columnIndex);
                    cursor.close();
                }
            }

            bitmap = DensityUtils.decodeSampledBitmap(file,
                    MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        }
        return bitmap;
    }

    /**
     * Temp JPEG holding the large-crop bitmap, replaced by each large crop.
     */
    private File cropFile;

    /**
     * Replaces the area list and shows each name followed by a space, so names A, B and C give "A
     * B C "; the trim in submitMarket removes the trailing space.
     */
    public void setAreaList(ArrayList<AllAddressModel> nameList) {
        this.areaList = nameList;
        StringBuilder builder = new StringBuilder();
        Iterator iterator = nameList.iterator();
        while (iterator.hasNext()) {
            AllAddressModel str = (AllAddressModel)iterator.next();
            builder.append(str.name+" ");
        }
        areaText.setText(builder);
    }

	/**
	 * Compresses the bitmap to JPEG at the given quality, Base64-encodes it without line breaks
	 * and posts it as "file". The status label goes to uploading, then to success or failure,
	 * while imageUrl is set from "productImg" or cleared. The callbacks write to the activity's
	 * picHolder field rather than the parameter; every caller here passes that same object.
	 */
	public void uploadPic(Bitmap bm, int quality,
			MarketPicHolder picHolder) {
		final TextView statusView = picHolder.getStatusText();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            String imgStr = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            if (statusView != null) {
                statusView.setText(getString(R.string.upload_ing));
            }
            picHolder.setUploadState(MarketPicHolder.STATE_UPLOADING);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("file", imgStr);
            request(new RequestInfo(ApiUrls.UPLOAD_IMAGE, params), new ResponseCallback() {

                @Override
                public void onSuccess(CallResponse response) {
                    AddNewMarketActivity.this.picHolder.setUploadState(MarketPicHolder.STATE_IDLE);
                    if (statusView != null) {
                        statusView.setText(getString(R.string.upload_success));
                    }
                    JSONObject obj = response.getResult(JSONObject.class);
                    AddNewMarketActivity.this.picHolder.imageUrl = obj.getString("productImg");
                }

                @Override
                public void onError(int errNo, String tip) {
                    AddNewMarketActivity.this.picHolder.setUploadState(MarketPicHolder.STATE_IDLE);
                    if (statusView != null) {
                        statusView.setText(getString(R.string.upload_defeat));
                    }
                    AddNewMarketActivity.this.picHolder.imageUrl = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The button stays disabled until the handler receives MSG_LOCATION.
	 */
	private void locate() {
		locateButton.setText("定位中...");
		locateButton.setClickable(false);
		LocationHelper.getInstance().requestLocation(this, handler);
	}

	/**
	 * Picture state shared by the source dialog, the activity results, the upload and
	 * submitMarket: the local file uri, the uploaded image URL and the status label whose text
	 * submitMarket compares.
	 */
	class MarketPicHolder {
		public Bitmap bitmap;
        public Uri fileUri;
		public final static int STATE_UPLOADING = 1;
		public final static int STATE_IDLE = 0;
		public String imageUrl;

		public ImageView picView;

        public TextView statusText;

		public int uploadState = STATE_IDLE;

		public TextView getStatusText() {
			return statusText;
		}

		public void setStatusText(TextView statusText) {
			this.statusText = statusText;
		}

		public ImageView getPicView() {
			return picView;
		}

		public void setPicView(ImageView picView) {
			this.picView = picView;
		}

		public int getUploadState() {
			return uploadState;
		}

		public void setUploadState(int uploadState) {
			this.uploadState = uploadState;
		}
	}

}
