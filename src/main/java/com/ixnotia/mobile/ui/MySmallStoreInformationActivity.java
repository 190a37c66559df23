/*
 * Shows the signed-in user's profile and lets each row open an editor. It also replaces the avatar
 * through the camera or the album, a square crop and an upload. initViews reads the user from
 * AppContext once; with no user it finishes, starts login and binds nothing. A photo tap runs
 * dialog → PhotoSourceListener → camera or picker → onActivityResult → crop → uploadAvatar →
 * AvatarUploadCallback, and imageUri is shared as the camera and crop file. Edit screens started
 * with request code 5 hand back profile values, which onActivityResult writes to the views and to
 * loginUser before broadcasting a refresh.
 */
package com.ixnotia.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.content.DialogInterface;
import android.text.TextUtils;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.utils.FileCacheUtil;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MySmallStoreInformationActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MySmallStoreInformationActivity";

	/**
	 * Request codes that onActivityResult switches on. Code 5, used for every edit screen, is not
	 * among them and is checked after the switch.
	 */
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CROP_RESULT = 4;
	private static final int REQUEST_PICK_ALBUM = 6;
	private static final int REQUEST_CROP_BITMAP = 8;
	/**
	 * Positions of the two items given to setItems in showPhotoSourceDialog; PhotoSourceListener
	 * compares its which argument with these, so the list order must stay camera first, album
	 * second.
	 */
	private static final int SOURCE_CAMERA = 0;
	private static final int SOURCE_ALBUM = SOURCE_CAMERA + 1;
	/**
	 * One reused file in the cache directory: the camera writes the shot here, and
	 * startCropWithSize reads and overwrites the same file.
	 */
	private static final String TEMP_IMAGE_URI = "file://" + FileCacheUtil.CACHE_DIR + "temp.jpg";

	private AQuery aq;
	private ImageView userAvatar;
	private RelativeLayout photoLayout;
	private RelativeLayout addressLayout;
	private RelativeLayout pwdLayout;
	private RelativeLayout emailLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout promoteLayout;

	private TextView userIdView;
	private TextView nameView;
	private TextView signatureView;
	private TextView phoneView;
	private TextView emailView;
	private TableRow signatureRow;
	private TableRow nameRow;
	/**
	 * Set in initViews and read by AvatarUploadCallback, which stores the new photo address on it
	 * after a successful upload.
	 */
	LoginUser loginUser;


	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_mystore_information);
	}

	@Override
	protected void initViews() {
		super.initViews();
		loginUser = AppContext.getInstance().getLoginUser();
		// Finishing before returning means none of the views, listeners or imageUri are set, so
		// nothing below may run for a logged-out user.
		if (loginUser == null) {
			finish();
			LoginHelper.login(this);
			return;
		}

		// Must be set before the photo dialog can be used, because PhotoSourceListener passes this
		// Uri to the camera as its output.
		imageUri = Uri.parse(TEMP_IMAGE_URI);
		aq = new AQuery(this);
		userAvatar = (ImageView) findViewById(R.id.userimg);
		userIdView = (TextView) findViewById(R.id.tv_userid);
		nameView = (TextView) findViewById(R.id.et_username);
		signatureView = (TextView) findViewById(R.id.tv_usermessage);
		phoneView = (TextView) findViewById(R.id.tv_userphone);
		emailView = (TextView) findViewById(R.id.tv_useremail);

		// AQuery loads the photo address with memory and file caching, scaled to the avatar_size
		// width, and shows ic_avatar as the fallback.
		aq.id(userAvatar).image(loginUser.getPhoto(), true, true,
				getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_avatar);
		userIdView.setText(String.valueOf(loginUser.getUserId()));
		nameView.setText(loginUser.getUserName());
		phoneView.setText(loginUser.getPhone());
		emailView.setText(loginUser.getEmail());
		signatureView.setText(loginUser.getSignature());

		photoLayout = (RelativeLayout) findViewById(R.id.rl_UserPhoto);
		nameRow = (TableRow) findViewById(R.id.rl_UserName);
		phoneLayout = (RelativeLayout) findViewById(R.id.rl_UserPhone);
		addressLayout = (RelativeLayout) findViewById(R.id.rl_Address);
		pwdLayout = (RelativeLayout) findViewById(R.id.rl_UserPwd);
		emailLayout = (RelativeLayout) findViewById(R.id.rl_UserEmail);
		signatureRow = (TableRow) findViewById(R.id.rl_UserMessage);
		promoteLayout = (RelativeLayout) findViewById(R.id.rl_promotecoad);

		photoLayout.setOnClickListener(this);
		userIdView.setOnClickListener(this);
		signatureRow.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		nameRow.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		promoteLayout.setOnClickListener(this);
	}

	Uri imageUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Starts an 80×80 crop of the captured file, then shows the uncropped file right away;
			// the cropped picture replaces it when REQUEST_CROP_RESULT arrives.
			case REQUEST_CAMERA:
				if (resultCode != RESULT_OK)
					break;
				startCropWithSize(imageUri, 80, 80, REQUEST_CROP_RESULT);
				if (imageUri != null) {
					Bitmap bitmap = decodeBitmapFromUri(imageUri);
					if (bitmap != null)
						userAvatar.setImageBitmap(bitmap);
				}
				break;
			// Reads the file the crop wrote through EXTRA_OUTPUT first. If that cannot be decoded,
			// it falls back to the "data" bitmap, which is present because return-data was set. It
			// then uploads at JPEG quality 60 and shows the bitmap.
			case REQUEST_CROP_RESULT:
				if (resultCode != RESULT_OK)
					break;
				if (imageUri != null) {
					Bitmap bm = decodeBitmapFromUri(imageUri);
					if (bm == null && data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							bm = extras.getParcelable("data");
						}
					}
					if (bm != null) {
						uploadAvatar(bm, 60);
						userAvatar.setImageBitmap(bm);
					}
				}
				break;
			case REQUEST_PICK_ALBUM:
				// A null result returns at once, which also skips the request-5 check below; that
				// check could not match this request code anyway.
				if (data == null)
					return;
				// Album pictures are cropped with no output file, so the result comes back only as
				// the "data" extra under REQUEST_CROP_BITMAP.
				startCropSquare(data.getData(), 80);
				break;
			case REQUEST_CROP_BITMAP:
				if (data == null)
					return;
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bmp = extras.getParcelable("data");
					if (bmp != null) {
						uploadAvatar(bmp, 60);
						userAvatar.setImageBitmap(bmp);
					}
				}
		}
		// Result of one of the edit screens started with request code 5
		if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
			// All three extras are applied whatever field was edited, so the edit screen must
			// return every value; an absent extra gives null and clears that view. Only name and
			// signature are copied into loginUser; email goes to the view alone.
			String signature = data.getStringExtra(MySmallStoreInformationChangeActivity.EXTRA_SIGNATURE);
			signatureView.setText(signature);
			String name = data.getStringExtra(MySmallStoreInformationChangeActivity.EXTRA_NAME);
			nameView.setText(name);
			String email = data.getStringExtra(MySmallStoreInformationChangeActivity.EXTRA_EMAIL);
			emailView.setText(email);
			loginUser.setUserName(name);
			loginUser.setSignature(signature);

			// Announces the change to receivers of this action; the call_url extra names the
			// modify endpoint that produced it.
			Intent broadcastIntent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
			broadcastIntent.putExtra("call_url", "http://app.shop.example/api/v1/userinfo/ModifyMsg.aspx");
			sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// Signature and name open the same change screen, told apart by a marker extra whose key
		// equals its value ("3"→3, "1"→1) and by the title. Password and address also return under
		// code 5. Phone and promote code return nothing, and email only shows a toast.
		switch (v.getId()) {
			case R.id.rl_UserPhoto:
				showPhotoSourceDialog();
				break;
			case R.id.rl_UserMessage:
				Intent signatureIntent = new Intent(MySmallStoreInformationActivity.this,
						MySmallStoreInformationChangeActivity.class);
				signatureIntent.putExtra("signature", signatureView.getText().toString());
				// The change screen's back key picks its branch by comparing this title with the
				// same string resources, so the title must come from R.string.
				signatureIntent.putExtra("title", getResources().getString(R.string.modify_signature));
				signatureIntent.putExtra("3", 3);
				startActivityForResult(signatureIntent, 5);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_UserName:
				Intent nameIntent = new Intent(MySmallStoreInformationActivity.this,
						MySmallStoreInformationChangeActivity.class);
				nameIntent.putExtra("name", nameView.getText().toString());

				nameIntent.putExtra("1", 1);
				nameIntent.putExtra("title", getResources().getString(R.string.modify_nickname));
				startActivityForResult(nameIntent, 5);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_UserPwd:
				Intent pwdIntent = new Intent(MySmallStoreInformationActivity.this,
						MySmallStoreInformationChangepwdActivity.class);
				startActivityForResult(pwdIntent, 5);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_UserPhone:
				Intent phoneIntent = new Intent(this, BindPhoneActivity.class);
				phoneIntent.putExtra("phone", phoneView.getText().toString());
				startActivity(phoneIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_UserEmail:
				Toast.makeText(this, "若需修改,请到电脑端进行操作", Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_promotecoad:
				Intent promoteIntent = new Intent(MySmallStoreInformationActivity.this,
						PromoteCodeActivity.class);
				startActivity(promoteIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_Address:
				Intent addressIntent = new Intent(MySmallStoreInformationActivity.this,
						AddressActivity.class);
				startActivityForResult(addressIntent, 5);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
		}
	}

	private void showPhotoSourceDialog() {
		// Cancel closes the dialog with no listener; the item callback alone decides between
		// camera and album.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.pic_source));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setItems(new String[]{getResources().getString(R.string.take_photo), getResources().getString(R.string.photo_album)},
				new PhotoSourceListener(this));
		builder.create().show();
	}

	private void startCropWithSize(Uri uri, int w, int h, int requestCode) {
		// Asks the system crop action for a 1:1 crop scaled to w×h, written back over the input
		// uri as JPEG and also returned as the "data" bitmap; the result arrives under
		// requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	private void startCropSquare(Uri uri, int size) {
		// Same square crop as startCropWithSize, but without EXTRA_OUTPUT, so the only copy of the
		// result is the "data" extra; it always reports under REQUEST_CROP_BITMAP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CROP_BITMAP);
	}


	private Bitmap decodeBitmapFromUri(Uri imageUri) {
		// Returns null when the uri cannot be opened or decoded; exceptions are printed and
		// swallowed, so callers test for null. The picture is decoded at full size.
		Bitmap bm = null;
		try {
			InputStream is = getContentResolver().openInputStream(imageUri);
			try {
				// The inner finally closes the stream even when decoding throws, before the outer
				// catch runs.
				bm = BitmapFactory.decodeStream(is);
			} finally {
				if (is != null)
					is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	@SuppressLint("NewApi")
	public void uploadAvatar(Bitmap bmp, int quality) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			String file = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tiket", AppContext.getInstance().getTicket());
			params.put("file", file);
			aq.progress(this).ajax("http://app.shop.example/api/v1/UserInfo/UploadLogo.aspx", params, String.class,
					new AvatarUploadCallback(this));
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Keeps skipping until the requested count is reached or the stream stops advancing.
	 */
	public class SkipFullyInputStream extends FilterInputStream {
		protected SkipFullyInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long byteCount) throws IOException {
			long skipped = 0;
			while (skipped < byteCount) {
				long count = in.skip(byteCount - skipped);
				// A zero return ends the loop, so a stream that is at its end or cannot skip stops
				// the loop instead of spinning. The returned total can then be below byteCount,
				// e.g. 40 of 100.
				if (count == 0) {
					break;
				}
				skipped += count;
			}
			return skipped;
		}
	}



	/**
	 * 头像来源：0 拍照，1 相册
	 */
	static class PhotoSourceListener implements DialogInterface.OnClickListener {
		private final MySmallStoreInformationActivity activity;

		PhotoSourceListener(MySmallStoreInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The camera writes the full shot to activity.imageUri rather than returning it, which
			// is why the REQUEST_CAMERA branch reads that file.
			if (which == SOURCE_CAMERA) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
				activity.startActivityForResult(intent, REQUEST_CAMERA);
			} else if (which == SOURCE_ALBUM) {
				// Any other index, such as one from a dismissed dialog, starts nothing.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				activity.startActivityForResult(intent, REQUEST_PICK_ALBUM);
			}
		}
	}

	/**
	 * 上传头像结果（旧接口 {IsSuc, Value}，Value 为新头像地址）
	 */
	static class AvatarUploadCallback extends AjaxCallback<String> {
		private final MySmallStoreInformationActivity activity;

		AvatarUploadCallback(MySmallStoreInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(String url, String object, AjaxStatus status) {
			// A null result means the reply could not be parsed and gives the no_connect_server
			// message. On success, the photo address is stored only when it is non-empty and a
			// user is present, and DOWNLOAD_LOGO is broadcast either way. On failure, the server's
			// text is shown when there is one, otherwise the generic failure toast.
			Result<String> result = BindPhoneActivity.parseResult(object);
			if (result != null && result.getIsSuc()) {
				if (!TextUtils.isEmpty(result.getValue()) && activity.loginUser != null) {
					activity.loginUser.setPhoto(result.getValue());
				}
				Toast.makeText(activity, "头像上传成功", Toast.LENGTH_SHORT).show();
				activity.sendBroadcast(new Intent("com.ixnotia.mobile.action.DOWNLOAD_LOGO"));
			} else {
				Toast.makeText(activity, result == null ? activity.getString(R.string.no_connect_server)
						: (TextUtils.isEmpty(result.getValue()) ? "头像上传失败" : result.getValue()), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
