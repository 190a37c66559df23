/*
 * Shows and edits the logged-in shop account's profile: avatar, shop name, main business,
 * password, phone, WeChat binding, email and address. On start it fetches the account info, merges
 * the non-empty fields into loginUser and binds them to the rows. Tapping a row opens an editing
 * screen with request code 5 and stores the row in pendingEditType, so onActivityResult knows
 * which label to refresh before it broadcasts a profile refresh. The avatar goes from the dialog
 * to the camera or picker, then a size check, a square crop, a JPEG/Base64 upload and a shop-image
 * update, with photoUri shared by all of these steps as the temp image location.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ImageInfoModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.BitmapUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的档案修改(店铺所属行业,手机号绑定、密码设置等)
 */
public class MyInformationActivity extends BaseAQActivity implements View.OnClickListener {

    /**
     * Values for hasPassword: FLAG_ON means a password is set and is shown as "******"; any other
     * value shows "未设置".
     */
    private static final int FLAG_OFF = 0;

    private static final int FLAG_ON = 1;

    /**
     * The same key sends hasPassword to the password screen and reads the new state back from its
     * result.
     */
    public static final String EXTRA_HAS_PASSWORD = "has_password";

    /** 拍照返回码 */
    private static final int REQUEST_CAMERA_CAPTURE = 2;

    /**
     * Result of cropping a camera photo; the cropped image is read back from photoUri first.
     */
    private static final int REQUEST_CROP_CAPTURED = 4;

    /**
     * Result of PickOrTakeImageActivity, which returns a JSON array of image strings under the
     * "data" extra.
     */
    private static final int REQUEST_PICK_IMAGE = 6;
    /** 本地图片裁剪 */
    private static final int REQUEST_CROP_PICKED = 8;

    /**
     * Default temp image location as a file-scheme URI under the cache temp dir. It is used as
     * photoUri until the photo dialog creates a fresh temp file.
     */
    private static final String TEMP_IMAGE_URI = ContentResolver.SCHEME_FILE + "://"
        + FileCacheUtil.TEMP_DIR + "temp.jpg";

    /**
     * The camera output and the crop output are both written here, and both are decoded from here,
     * so it must keep the same value between starting the camera or crop and handling its result.
     */
    private Uri photoUri;

    private RelativeLayout userPhotoLayout;

    private RelativeLayout weiNumLayout;

    private RelativeLayout shopNameLayout;

    private RelativeLayout majorLayout;

    private RelativeLayout passwordLayout;

    private RelativeLayout phoneLayout;

    private RelativeLayout weixinLayout;

    private RelativeLayout emailLayout;

    private RelativeLayout promoCodeLayout;

    private RelativeLayout addressLayout;

    private ImageView userImageView;

    private TextView shopNameText;

    private TextView weiNumText;

    private TextView majorText;

    private TextView passwordText;

    private TextView phoneText;

    private TextView weixinText;

    private TextView emailText;

    private LoginUser loginUser;

    /**
     * Recreated on each photo dialog choice; when creation succeeds, its URI replaces photoUri.
     */
    private File tempFile;

    /**
     * Created in initViews and handed to the base class through getProgressView.
     */
    private LoadingDialog loadingDialog;
    public String phoneNumber;
    public String weixinNumber;
    public String emailAddress;
    public String userPhotoUrl;
    public String shopNameValue;
    public String shopMajorText;

    // 记录每次点击item时对应的type
    private int pendingEditType = 0;

    /**
     * Starts at FLAG_ON until loadUserInfo or the password screen's result overwrites it. It is
     * passed to both the password and the WeChat screens.
     */
    private int hasPassword = 1;

    /**
     * Images whose width or height is 300 px or less are rejected before cropping; 300 is also the
     * crop output size. For example, a 300x800 image is rejected because its width is not above
     * 300, while a 301x301 image is accepted.
     */
    private int minImageWidth = 300;

    private int minImageHeight = 300;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_mystore_information);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Gives photoUri a non-null default before any dialog choice replaces it.
        photoUri = Uri.parse(TEMP_IMAGE_URI);
        loadingDialog = new LoadingDialog(this);
        // This LoginUser is changed by loadUserInfo and by edit results, then read by bindUserInfo
        // and the row clicks.
        loginUser = AppContext.getInstance().getLoginUser();
        userPhotoLayout = (RelativeLayout) findViewById(R.id.rl_UserPhoto);
        weiNumLayout = (RelativeLayout) findViewById(R.id.rl_wei_num);
        shopNameLayout = (RelativeLayout) findViewById(R.id.rl_shop_name);
        majorLayout = (RelativeLayout) findViewById(R.id.rl_major);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_UserPwd);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_UserPhone);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_wei_xin);
        emailLayout = (RelativeLayout) findViewById(R.id.rl_UserEmail);
        promoCodeLayout = (RelativeLayout) findViewById(R.id.rl_promotecoad);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        userImageView = (ImageView) findViewById(R.id.iv_userimg);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        weiNumText = (TextView) findViewById(R.id.tv_wei_num);
        majorText = (TextView) findViewById(R.id.tv_major);
        passwordText = (TextView) findViewById(R.id.tv_newpwd);
        phoneText = (TextView) findViewById(R.id.tv_userphone);
        weixinText = (TextView) findViewById(R.id.tv_wei);
        emailText = (TextView) findViewById(R.id.tv_useremail);

        // Clicks on every row go to onClick. The promo code row has no case there, so a click on
        // it only plays the transition.
        userPhotoLayout.setOnClickListener(this);
        weiNumLayout.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        majorLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        promoCodeLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No request model is given here; the account data is fetched by loadUserInfo, called from
        // initData3.
        return null;
    }

    @Override
    protected Object getProgressView() {
        // Lets the base class use the dialog created in initViews as its progress view.
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // The title is taken from the "data" extra only when it is present and non-empty;
        // otherwise the default title stays.
        String data = getIntent().getStringExtra("data");
        if (data != null && !TextUtils.isEmpty(data)) {
            this.setTitle(data);
        }
        // Needs initViews to have run first, because the callback writes into the views and into
        // loginUser.
        loadUserInfo();
    }

    private void bindUserInfo() {
        // AQuery load of the shop image with memory and file caching on, sized to the avatar
        // dimension, with the default avatar as fallback.
        aQuery.id(userImageView).image(
            loginUser.getShopImgUrl(),
            true,
            true,
            getResources().getDimensionPixelSize(R.dimen.avatar_size),
            R.drawable.ic_avatar);
        // The id is concatenated into a string because setText(int) would treat the number as a
        // resource id.
        weiNumText.setText(loginUser.getUserId() + "");
        shopNameText.setText(loginUser.getShopName());
        // Empty values show a grey placeholder. The colour is only changed in the else branches,
        // so filled labels keep their layout colour.
        if (!TextUtils.isEmpty(loginUser.getShopMajor())) {
            majorText.setText(loginUser.getShopMajor());
        } else {
            majorText.setText("未填写");
            majorText.setTextColor(getResources().getColor(R.color.found_description_color));
        }
        if (loginUser.isMobileIsBind()) {
            phoneText.setText(loginUser.getPhone());
        } else {
            phoneText.setText("未绑定");
            phoneText.setTextColor(getResources().getColor(R.color.found_description_color));
        }
        // WeChat counts as bound only when getIsBindWx() returns 1.
        if (loginUser.getIsBindWx() == 1) {
            weixinText.setText(loginUser.getWeiXin());
        } else {
            weixinText.setText("未绑定");
            weixinText.setTextColor(getResources().getColor(R.color.found_description_color));
        }
        if (!TextUtils.isEmpty(loginUser.getEmail())) {
            emailText.setText(loginUser.getEmail());
        } else {
            emailText.setText("未绑定");
            emailText.setTextColor(getResources().getColor(R.color.found_description_color));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_UserPhoto:
                showPhotoPickerDialog();
                // Returns rather than breaks, so no slide transition plays for the dialog.
                return;
            case R.id.rl_wei_num:
                // The user-id row does not open anything; only the transition below runs.
                break;
            case R.id.rl_shop_name:
                Intent intentShopName = new Intent(this, MyInformationChangeActivity.class);
                intentShopName.putExtra("title", "修改店铺名");
                intentShopName.putExtra("type", MyInformationChangeActivity.TYPE_SHOP_NAME);
                intentShopName.putExtra("value", loginUser.getShopName());
                // All edit screens share request code 5. pendingEditType records which row was
                // opened; setting it after the start is fine because the result arrives later.
                startActivityForResult(intentShopName, 5);
                pendingEditType = 1;// 记录原type
                break;
            case R.id.rl_major:
                Intent intent = new Intent(this, MyInformationChangeActivity.class);
                intent.putExtra("title", "修改店铺主营");
                intent.putExtra("type", MyInformationChangeActivity.TYPE_SHOP_MAJOR);
                intent.putExtra("value", loginUser.getShopMajor());
                startActivityForResult(intent, 5);
                pendingEditType = 2;// 记录原type
                break;
            case R.id.rl_UserPwd:
                Intent intentPassword = new Intent(this, MyInformationChangePwdActivity.class);
                intentPassword.putExtra(EXTRA_HAS_PASSWORD, hasPassword);
                startActivityForResult(intentPassword, 5);
                pendingEditType = 3;
                break;
            case R.id.rl_UserPhone:
                Intent intentPhone = new Intent(this, BindPhoneActivity.class);
                intentPhone.putExtra("phone", loginUser.getPhone());
                startActivityForResult(intentPhone, 5);
                pendingEditType = 4;
                break;
            case R.id.rl_wei_xin:
                Intent intentBindWeixin = new Intent(this, BindOrUnBindWeixinActivity.class);
                intentBindWeixin.putExtra("extra_has_password", hasPassword);
                intentBindWeixin.putExtra("extra_weixin_num", loginUser.getWeiXin());
                startActivityForResult(intentBindWeixin, 5);
                pendingEditType = 5;
                break;
            case R.id.rl_UserEmail:
                // Email cannot be edited here; the toast tells the user to edit it on the computer
                // side.
                Toast.makeText(this, "若需修改,请到电脑端进行操作", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_address:// 我的地址
                Intent intentAddress = new Intent(this, ChooseReceiveAddressActivity.class);
                startActivityForResult(intentAddress, 5);
                pendingEditType = 6;
                break;
        }
        // Runs after every case except the photo row, including rows that start no activity.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // 本地图片裁剪处理
            case REQUEST_CROP_PICKED:
                // The picked-image crop result is decoded from the file path of the returned data
                // URI, then uploaded at JPEG quality 70 and shown.
                if (data != null && data.getData() != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(data.getData().getPath());
                    if (bitmap != null) {
                        uploadPhoto(bitmap, 70);
                        userImageView.setImageBitmap(bitmap);
                    }
                }
                break;

            case REQUEST_CAMERA_CAPTURE:
                // The camera was given EXTRA_OUTPUT, so the picture is read back from photoUri
                // whether or not a data intent is returned.
                if (resultCode == RESULT_OK && photoUri != null) {
                    // A bitmap that fails to decode (null) skips the size check and still goes on
                    // to the crop.
                    Bitmap bitmap = decodeBitmapFromUri(photoUri);
                    if (bitmap != null
                        && (bitmap.getWidth() <= minImageWidth || bitmap.getHeight() <= minImageHeight)) {
                        Toast.makeText(this, "选择图片过小，请选择其他图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // The crop reads from and writes back to photoUri.
                        startCrop(photoUri, minImageWidth, minImageHeight, REQUEST_CROP_CAPTURED);
                    }
                }
                break;

            case REQUEST_CROP_CAPTURED:
                if (data != null && photoUri != null) {
                    // photoUri is tried first because startCrop set it as EXTRA_OUTPUT; the path
                    // of the returned data URI is the fallback.
                    Bitmap bitmap = decodeBitmapFromUri(photoUri);
                    if (bitmap == null && data.getData() != null) {
                        bitmap = BitmapFactory.decodeFile(data.getData().getPath());
                    }
                    if (bitmap != null) {
                        uploadPhoto(bitmap, 70);
                        userImageView.setImageBitmap(bitmap);
                    }
                }
                break;
            // 修改完成后返回
            case 5:
                // A non-OK result returns early, so no label changes and no refresh broadcast is
                // sent.
                if (resultCode == RESULT_OK) {
                    // pendingEditType tells which row's screen produced this code-5 result.
                    switch (pendingEditType) {
                        case 1:
                            if (data != null) {
                                shopNameText.setText(data.getStringExtra("modifyValue"));
                                shopNameText.setTextColor(getResources().getColor(
                                    R.color.goods_text_color));
                                loginUser.setShopName(data.getStringExtra("modifyValue"));
                            }
                            break;
                        case 2:
                            if (data != null) {
                                majorText.setText(data.getStringExtra("modifyValue"));
                                majorText.setTextColor(getResources().getColor(
                                    R.color.goods_text_color));
                                loginUser.setShopMajor(data.getStringExtra("modifyValue"));
                            }
                            break;
                        case 3:
                            // The new password state comes from the result and defaults to
                            // FLAG_OFF when the extra is absent.
                            hasPassword = data.getIntExtra(EXTRA_HAS_PASSWORD, FLAG_OFF);
                            if (hasPassword == FLAG_ON) {
                                passwordText.setText("******");
                                passwordText.setTextColor(getResources().getColor(
                                    R.color.goods_text_color));
                            } else {
                                passwordText.setText("未设置");
                                passwordText.setTextColor(getResources().getColor(
                                    R.color.found_description_color));
                            }
                            break;
                        case 4:
                            // The phone label is rebuilt from loginUser rather than from the
                            // result intent.
                            if (loginUser.isMobileIsBind()) {
                                phoneText.setText(loginUser.getPhone());
                                phoneText.setTextColor(getResources().getColor(
                                    R.color.goods_text_color));
                            } else {
                                phoneText.setText("手机未绑定");
                            }
                            break;
                        case 5:
                            // The WeChat label is only updated when the screen returned a "result"
                            // message. That message is toasted, and "modifyValue" is stored when
                            // present.
                            if (data != null && data.getStringExtra("result") != null) {
                                Toast
                                    .makeText(this, data.getStringExtra("result"), Toast.LENGTH_SHORT)
                                    .show();
                                if (data.hasExtra("modifyValue")) {
                                    loginUser.setWeiXin(data.getStringExtra("modifyValue"));
                                }
                                // The bound flag is read from AppContext's login user, while the
                                // shown number comes from loginUser.
                                if (AppContext.getInstance().getLoginUser().getIsBindWx() == 1) {
                                    weixinText.setText((loginUser.getWeiXin()));
                                    weixinText.setTextColor(getResources().getColor(
                                        R.color.goods_text_color));
                                } else {
                                    weixinText.setText("未绑定微信");
                                    weixinText.setTextColor(getResources().getColor(
                                        R.color.found_description_color));
                                }

                            }
                            break;
                    }
                    // 个人信息修改成功发广播
                    Intent userInfoDone = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                    // Sent after every OK code-5 result, including the address row (6), which has
                    // no case above.
                    userInfoDone.putExtra("call_url", ApiUrls.USER_PROFILE);
                    sendBroadcast(userInfoDone);
                } else {
                    return;
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (data != null) {
                    String imageString = data.getStringExtra("data");
                    // The picker returns a JSON array of strings. An empty array ends handling,
                    // and only the first entry is used because the picker was asked for one image.
                    ArrayList<String> images = (ArrayList<String>) JSON.parseArray(imageString, String.class);
                    if (images.size() == 0) {
                        return;
                    }
                    String url = images.get(0);
                    // NetworkUtils.toUri converts the picked string into a Uri, which is then
                    // decoded for the size check.
                    Uri uri = NetworkUtils.toUri(url);
                    Bitmap bitmap = decodeBitmapFromUri(uri);
                    if (bitmap != null
                        && (bitmap.getWidth() <= minImageWidth || bitmap.getHeight() <= minImageHeight)) {
                        Toast.makeText(this, "选择图片过小，请选择其他图片", Toast.LENGTH_SHORT).show();
                    } else {
                        startCrop(uri, minImageWidth, minImageHeight, REQUEST_CROP_PICKED);
                    }
                }
                break;
        }
    }

    /**
     * Fetches the account info and merges it into loginUser before binding all rows.
     */
    private void loadUserInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The session ticket is sent under the key "tiket".
        params.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestModel(ApiUrls.GET_ACCOUNT_INFO, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // If a missing field throws NullPointerException, parsing stops there. Fields set
                // before it keep their new values, and bindUserInfo still runs.
                try {
                    JSONObject json = JSON.parseObject(response.getResult());
                    // Each string field is taken from the server only when non-empty. For example,
                    // an empty "Phone" keeps the stored phone, and "138..." replaces it.
                    loginUser.setPhone(TextUtils.isEmpty(json.getString("Phone")) ? loginUser
                        .getPhone() : json.getString("Phone"));
                    loginUser.setEmail(TextUtils.isEmpty(json.getString("Email")) ? loginUser
                        .getEmail() : json.getString("Email"));
                    loginUser.setShopName(TextUtils.isEmpty(json.getString("ShopName")) ? loginUser
                        .getShopName() : json.getString("ShopName"));
                    loginUser.setShopMajor(TextUtils.isEmpty(json.getString("ShopBusContent")) ? loginUser
                        .getShopMajor() : json.getString("ShopBusContent"));
                    // mobileIsBind is true only when the server value equals 1.
                    loginUser.setMobileIsBind(json.getInteger("mobileIsBind") == 1 ? true : false);

                    JSONObject shopImg = json.getJSONObject("shopImg");
                    String shopImgUrl = shopImg.getString("url");

                    if (shopImgUrl != null) {
                        // A URL that differs from the stored one triggers a logo download
                        // broadcast before the new URL is stored.
                        if (!shopImgUrl.equals(loginUser.getShopImgUrl())) {// 不相等时说明店铺的logo已变更
                            sendBroadcast(new Intent("com.ixnotia.mobile.action.DOWNLOAD_LOGO"));
                        }
                        ImageInfoModel imageModel = new ImageInfoModel();
                        imageModel.setUrl(shopImgUrl);
                        loginUser.setShopImg(imageModel);
                    }

                    // Sets the password label here, since bindUserInfo does not touch it.
                    hasPassword = json.getIntValue("hasPassWord");
                    if (hasPassword == FLAG_ON) {
                        passwordText.setText("******");
                    } else {
                        passwordText.setText("未设置");
                        passwordText.setTextColor(getResources().getColor(
                            R.color.found_description_color));
                    }
                } catch (NullPointerException e) {
                }
                bindUserInfo();
            }

            // On error nothing is bound, so the rows keep their layout defaults.
            @Override
            public void onError(int error, String msg) {
            }
        });
    }

    /**
     * Offers a choice between taking a photo (item 0) and picking from the album (item 1).
     */
    private void showPhotoPickerDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.pic_source));
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.setItems(
            new String[] { getResources().getString(R.string.take_photo),
                getResources().getString(R.string.photo_album) }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A fresh temp file is made for each choice. If creation fails, photoUri keeps
                    // its previous value.
                    tempFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
                    if (tempFile != null) {
                        photoUri = Uri.fromFile(tempFile);
                    }
                    switch (which) {
                        case 0:
                            dialog.dismiss();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full image to photoUri, which is where
                            // REQUEST_CAMERA_CAPTURE reads it from.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, REQUEST_CAMERA_CAPTURE);
                            break;
                        case 1:
                            dialog.dismiss();
                            Intent intentPick = new Intent(MyInformationActivity.this,
                                PickOrTakeImageActivity.class);
                            // Asks the picker for a single image.
                            intentPick.putExtra("extra_nums", 1);
                            startActivityForResult(intentPick, REQUEST_PICK_IMAGE);
                            break;
                    }
                }
            });
        alertDialogBuilder.create().show();
    }

    /**
     * Starts the system crop action with a 1:1 aspect ratio and output scaled to width x height.
     * The result comes back under requestCode.
     */
    private void startCrop(Uri uri, int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // The crop output always goes to photoUri, whichever uri was cropped.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null on a failed lookup, failed decode or out-of-memory error instead of throwing.
     */
    private Bitmap decodeBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Stays "" when uri is null, so the decode step gets an empty path.
            String path = "";
            if (uri != null) {
                try {
                    path = getPathFromUri(uri);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }

            try {
                // When the EXIF data reports a rotation, the image is decoded and rotated upright;
                // otherwise it is decoded directly.
                int degree = BitmapUtils.readExifRotation(path);
                if (degree != 0) {
                    bitmap = BitmapUtils.decodeAndRotate(path, degree);
                } else {
                    bitmap = BitmapFactory.decodeFile(path);
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @SuppressLint("NewApi")
    public void uploadPhoto(Bitmap bitmapUserPhoto, int quality) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();// 字节数组输出流
            bitmapUserPhoto.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 压缩位图
            byte[] bitmapByte = baos.toByteArray();// 得到字节数组
            // NO_WRAP keeps the Base64 text on one line with no line breaks.
            String bitmapStr = Base64.encodeToString(bitmapByte, Base64.NO_WRAP);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("file", bitmapStr);
            params.put("itype", 1001);

            request(new AQUtil.RequestModel(ApiUrls.UPLOAD_IMAGE, params), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    JSONObject json = JSON.parseObject(response.getResult());
                    // The uploaded image URL is read from "productImg", stored as the user photo,
                    // and then set as the shop image.
                    String url = json.getString("productImg");
                    loginUser.setPhoto(url);
                    // 上传成功
                    uploadShopImage(url);
                }

                @Override
                public void onError(int error, String msg) {
                }
            });
        } catch (Exception e) {
            // A failure while building the request shows the upload-failed toast; a server error
            // is ignored silently.
            ToastUtils.show(getApplicationContext(), R.string.photo_up_faile);
        }
    }

    @Override
    public void finish() {
        // The caller always gets RESULT_OK, whether or not anything was changed.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Sets the uploaded image URL as the shop image, then updates the stored photo and tells other
     * screens to reload the logo.
     */
    private void uploadShopImage(String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("img", url);

        request(new AQUtil.RequestModel(ApiUrls.UPDATE_SHOP_IMAGE, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                WeiShop weiShop = response.getResult(WeiShop.class);
                // The photo is updated on AppContext's login user, using the URL the server
                // returned in WeiShop.
                AppContext.getInstance().getLoginUser().setPhoto(weiShop.getShopImgUrl());
                sendBroadcast(new Intent("com.ixnotia.mobile.action.DOWNLOAD_LOGO"));
                sendBroadcast(new Intent("com.ixnotia.mobile.action.REFRESH_LOGO"));
                ToastUtils.show(getApplicationContext(), R.string.search_putawag_successful);
            }

            @Override
            public void onError(int error, String msg) {
                ToastUtils.show(getApplicationContext(), R.string.photo_up_faile);
            }
        });
    }

    /**
     * For a non-file URI, the MediaStore DATA column of the first row is read, and a null cursor
     * gives "". For a file URI, the scheme prefix is stripped.
     */
    public String getPathFromUri(Uri uri) {
        String path = "";
        if (!uri.toString().startsWith("file://")) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex(proj[0]));
                } finally {
                    cursor.close();
                }
            }
        } else {
            path = uri.toString().substring(7, uri.toString().length());
        }
        return path;
    }

    /**
     * Wraps a stream so that skip keeps going until n bytes are skipped or the wrapped stream
     * stops advancing.
     */
    public class SkipInputStream extends FilterInputStream {

        protected SkipInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            // Loops because a single skip may skip fewer bytes. For example, with n=100, skips of
            // 40 then 60 return 100; if the next skip returns 0 after 40, the result is 40.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L)
                    break;
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }

    }

}
