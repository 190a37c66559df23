/*
 * Lets a supplier apply as a verifier. initData3 loads the user's supplier details, converts them
 * into an ApplyWholesalerModel and fills read-only fields. The personal photo comes from the
 * camera or a picker; onActivityResult decodes a downscaled bitmap, shows it, and uploadImage
 * posts it as Base64, storing the returned URL in a PhotoSlot. Submitting needs that URL. It first
 * posts with limit 0, and a status-2 reply offers a dialog that resends with limit 1. The click
 * handler, source dialog and result handler all share currentSlot to know which image they are
 * working on.
 */
package com.ixnotia.mobile.ui.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MarketModel;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifierApplicationActivity extends BaseAQActivity implements View.OnClickListener {
    /**
     * Codes that tell results apart in onActivityResult; together with REQUEST_MARKET (98) and
     * REQUEST_ADDRESS (99), all five values must stay distinct.
     */
    public static final int REQUEST_TAKE_PHOTO = 100;
    public static final int REQUEST_PICK_IMAGE = 101;
    public static final int REQUEST_CROP = 102;

    /**
     * 图片最大边长度
     */
    private static final int MAX_IMAGE_SIZE = 480;

    /**
     * 选择市场，跳转到市场选择
     */
    private static final int REQUEST_MARKET = 98;

    /**
     * 选择地址跳转
     */
    private static final int REQUEST_ADDRESS = 99;

    private ImageView personImage;//个人照片
    private ImageView idCardImage;//身份证正面
    /**
     * All five fields get a null key listener in initViews, so their text comes only from fillForm
     * or the selection results.
     */
    private EditText editName, editIdCard, editAddress;//地址
    private TextView editArea, editMarket;//省市区，市场
    private Button submitButton;//提交审核
    private TextView personToast, idCardToast;//上传状态提示

    /**
     * Stays null until the supplier-detail request succeeds; the id card click checks for that.
     */
    private ApplyWholesalerModel applyModel;

    /**
     * Built in initData3, not initViews, so getProgressView returns null before initData3 runs.
     */
    private LoadingDialog loadingDialog;

    /**
     * Written by the picker branch of onActivityResult; the crop branch deletes it after a
     * successful decode.
     */
    private File tempPhotoFile;//临时存放图片

    /**
     * personSlot is created on the first tap of the person image, and idCardSlot is created in
     * fillForm.
     */
    private PhotoSlot personSlot;//个人照片
    private PhotoSlot idCardSlot;//身份证照片

    /**
     * Set before the source dialog opens and read in onActivityResult to route the returned image
     * to the right view and upload.
     */
    private PhotoSlot currentSlot;//当前操作的图片

    /**
     * Replaced by setAddressList and setMarket; choosing a new address clears selectedMarket.
     */
    private ArrayList<AllAddressModel> addressList;
    private MarketModel selectedMarket;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_verifier_application);
    }

    @Override
    protected void initViews() {
        super.initViews();
        editName = (EditText) findViewById(R.id.edit_name);
        editName.setKeyListener(null);
        editIdCard = (EditText) findViewById(R.id.edit_idcard);
        editIdCard.setKeyListener(null);
        editArea = (TextView) findViewById(R.id.edit_area);
        editArea.setKeyListener(null);
        editAddress = (EditText) findViewById(R.id.edit_address);
        editAddress.setKeyListener(null);
        editMarket = (TextView) findViewById(R.id.edit_market);
        editMarket.setKeyListener(null);

        personImage = (ImageView) findViewById(R.id.iv_person);
        idCardImage = (ImageView) findViewById(R.id.iv_idcard);

        submitButton = (Button) findViewById(R.id.btn_submit);

        personToast = (TextView) findViewById(R.id.tv_toast_person);
        idCardToast = (TextView) findViewById(R.id.tv_toast_idcard);

        personImage.setOnClickListener(this);
        idCardImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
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
        // Configured before the request below so the base class can obtain it through
        // getProgressView.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在获取信息...");
        loadingDialog.setCanceledOnTouchOutside(false);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The session ticket goes under the key "tiket", as in every request in this class.
        map.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestInfo(ApiUrls.GET_SUPPLIER_DETAIL, map), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                SupplierDetailModel model = JSON.parseObject(result.getResult(), SupplierDetailModel.class);
                applyModel = new ApplyWholesalerModel();
                // The form is filled only after the detail reply is converted; the empty error
                // callback leaves it blank.
                applyModel.transferSupplierModelToApplyModel(model);
                fillForm();
            }

            @Override
            public void onError(int errorCode, String error) {

            }
        });
    }


    /**
     * Needs applyModel to be non-null, so it is only called from the detail callback. The id card
     * picture is loaded by URL through aQuery, with memory and file caching both enabled.
     */
    public void fillForm() {
        editName.setText(applyModel.getLinkMan());
        editIdCard.setText(applyModel.getIdcardNo());
        editArea.setText(applyModel.getAllAddress());
        editAddress.setText(applyModel.getAddressDetail());
        editMarket.setText(applyModel.marketName);

        aQuery.id(idCardImage).image(applyModel.getIdcardPic(), true, true);

        // The id card slot only holds its views; tapping the id card opens a full-size viewer, not
        // the photo source dialog.
        idCardSlot = new PhotoSlot();
        idCardSlot.setToastView(idCardToast);
        idCardSlot.setImageView(idCardImage);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_person:
                // Blocks picking a new photo while an upload is running, because its callback
                // writes state and imageUrl back into this same slot.
                if (personSlot != null && personSlot.getState() == PhotoSlot.STATE_UPLOADING) {
                    Toast.makeText(this, getString(R.string.upload_options_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (personSlot == null) {
                    personSlot = new PhotoSlot();
                    personSlot.setToastView(personToast);
                    personSlot.setImageView(personImage);
                }
                currentSlot = personSlot;
                showPhotoSourceDialog();
                break;
            case R.id.iv_idcard:
                //显示大图
                if (applyModel == null) {
                    break;
                }
                intent = new Intent(this, ImageDetailsActivity.class);
                ArrayList<String> mPicUrls = new ArrayList<String>();
                mPicUrls.add(applyModel.getIdcardPic());
                intent.putStringArrayListExtra("extra_images", mPicUrls);
                intent.putExtra("extra_position", 0);
                startActivity(intent);
                break;
            case R.id.btn_submit:
                // A failed upload sets imageUrl to null, so submission also waits for a successful
                // upload.
                if (personSlot == null || TextUtils.isEmpty(personSlot.imageUrl)) {
                    Toast.makeText(this, getString(R.string.person_pic_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    submitApplication();
                }
                break;
        }
    }


    /**
     * Posts the application with limit 0. Status 1 opens the submit-success screen with the result
     * string, sets RESULT_OK and finishes. Status 2 shows the server's reason in a dialog. "继续申请"
     * resends with limit 1 and handles status 1 the same way, while "取消申请" only closes the dialog.
     * Other statuses and errors do nothing.
     */
    private void submitApplication() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("tiket", AppContext.getInstance().getTicket());
        map.put("limit", 0);
        map.put("facepic", personSlot.imageUrl);
        request(new AQUtil.RequestInfo(ApiUrls.APPLY_VERIFIER, map), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                if (result != null && result.getStatus() == 1) {
                    Intent intent = new Intent(VerifierApplicationActivity.this, VerifierApplicationSubmitSuccessActivity.class);
                    intent.putExtra("extra_super_verifier", result.getResult());
                    startActivity(intent);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (result != null && result.getStatus() == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifierApplicationActivity.this);
                    AlertDialog alertDialog = builder.setMessage(result.getStatusReson()).setPositiveButton("继续申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("tiket", AppContext.getInstance().getTicket());
                            // Identical to the first request except that limit is 1.
                            map.put("limit", 1);
                            map.put("facepic", personSlot.imageUrl);
                            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.APPLY_VERIFIER, map);
                            request(requestInfo, new AQUtil.ResponseCallback() {
                                @Override
                                public void onSuccess(CallResponse result) {
                                    if (result != null && result.getStatus() == 1) {
                                        Intent intent = new Intent(VerifierApplicationActivity.this, VerifierApplicationSubmitSuccessActivity.class);
                                        intent.putExtra("extra_super_verifier", result.getResult());
                                        startActivity(intent);
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String error) {

                                }
                            });
                        }
                    }).setNegativeButton("取消申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog.show();
                }
            }

            @Override
            public void onError(int errorCode, String error) {

            }
        });
    }

    /**
     * Option index 0 launches the camera, and index 1 opens PickOrTakeImageActivity with
     * extra_nums set to 1.
     */
    private void showPhotoSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pic_source));
        builder.setNegativeButton(android.R.string.cancel, null);
        String[] options = new String[]{
                getResources().getString(R.string.take_photo),
                getResources().getString(R.string.photo_album)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                Uri outputFileUri = null;
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        //拍照时创建该照片地址
                        File mediaStorageDir = FileCacheUtil.createTempImage(FileCacheUtil.ROOT_DIR);
                        if (currentSlot != null && mediaStorageDir != null) {
                            currentSlot.uri = Uri.fromFile(mediaStorageDir);
                            outputFileUri = Uri.parse(mediaStorageDir.toURI().toString());
                        }
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        break;
                    case 1:
                        dialog.dismiss();
                        intent = new Intent(VerifierApplicationActivity.this, PickOrTakeImageActivity.class);
                        intent.putExtra("extra_nums", 1);
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        break;
                }
            }
        });
        builder.create().show();
    }

    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bitmap = null;
        if (uri != null) {
            String filePath = null;
            if (!uri.toString().startsWith("file://")) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndex(proj[0]);
                        filePath = cursor.getString(column_index);
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                filePath = uri.toString().substring(7, uri.toString().length());
            }
            bitmap = DensityUtils.decodeSampledBitmap(filePath, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        }
        return bitmap;
    }

    /**
     * Compresses the bitmap to JPEG at the given quality and encodes it as Base64 without line
     * breaks. Then it marks the slot uploading and posts the data under "file". Success sets the
     * state to idle and reads "productImg" from the result into imageUrl. A request error or an
     * exception sets the state to idle, shows the failure text and clears imageUrl.
     */
    public void uploadImage(Bitmap bitmap, int quality, PhotoSlot slot) {
        final TextView toastView = slot.getToastView();
        try {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bStream);
            byte[] bytes = bStream.toByteArray();
            String base64Data = Base64.encodeToString(bytes,
                    Base64.NO_WRAP);
            if (toastView != null) {
                toastView.setText(getString(R.string.upload_ing));
            }
            // Set before the request starts, so onClick rejects another pick until one of the
            // callbacks sets the state back to idle.
            slot.setState(PhotoSlot.STATE_UPLOADING);
            Map<String, Object> map =new HashMap<String, Object>();
            map.put("file",base64Data);
            request(new AQUtil.RequestInfo(ApiUrls.UPLOAD_IMAGE, map), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse result) {
                    slot.setState(PhotoSlot.STATE_IDLE);
                    if (toastView != null) {
                        toastView.setText(getString(R.string.upload_success));
                    }
                    JSONObject jo;
                    try {
                        // If the result is not valid JSON or lacks "productImg", imageUrl keeps
                        // whatever value it had before.
                        jo = new JSONObject(result.getResult());
                        slot.imageUrl = jo.getString("productImg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    slot.setState(PhotoSlot.STATE_IDLE);
                    if (toastView != null) {
                        toastView.setText(getString(R.string.upload_defeat));
                    }
                    slot.imageUrl = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            slot.setState(PhotoSlot.STATE_IDLE);
            if (toastView != null) {
                toastView.setText(getString(R.string.upload_defeat));
            }
            slot.imageUrl = null;
        }
    }

    /**
     * Joins the area names, each followed by a space; for example ["A", "B"] gives "A B ". An
     * empty list gives empty text. Any chosen market is then cleared.
     */
    public void setAddressList(ArrayList<AllAddressModel> mArea) {
        AllAddressModel Address = null;
        addressList = mArea;

        StringBuilder stringBuilder = new StringBuilder();
        Iterator<AllAddressModel> iterator = mArea.iterator();
        while (iterator.hasNext()) {
            Address = iterator.next();
            stringBuilder.append(Address.name + " ");
        }
        editArea.setText(stringBuilder);
        selectedMarket = null;
        editMarket.setText(null);
    }

    public void setMarket(MarketModel model) {
        selectedMarket = model;
        editMarket.setText(model.getMarketName());
    }

    /**
     * Per-image state: the decoded bitmap, the local file uri, the URL returned by the upload, the
     * views it updates, and whether an upload is running.
     */
    class PhotoSlot {
        public static final int STATE_IDLE = 0;
        public static final int STATE_UPLOADING = 1;

        public Bitmap bitmap;//图片
        public Uri uri;//临时存储地址
        public String imageUrl;//上传成功后保存地址

        public TextView toastView;//toast信息显示
        public ImageView imageView;
        public int state = STATE_IDLE;

        public TextView getToastView() {
            return toastView;
        }

        public void setToastView(TextView toastView) {
            this.toastView = toastView;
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // The uri was stored on the slot in showPhotoSourceDialog before the camera
                // started, so the result intent is not read.
                Uri photoUri = currentSlot.uri;
                if (photoUri != null) {
                    Bitmap bitmap = decodeBitmap(photoUri);
                    currentSlot.getImageView().setImageBitmap(bitmap);
                    // Quality 60 is used for every upload from this screen; the picker branch also
                    // saves a local copy at 100.
                    uploadImage(bitmap, 60, currentSlot);
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (data != null) {
                    if (currentSlot == null) break;
                    // The picker returns a JSON array of paths in "data"; only the first is used,
                    // and an empty array stops here.
                    String result = data.getStringExtra("data");
                    ArrayList<String> pics = (ArrayList<String>) JSON.parseArray(result,
                            String.class);
                    if (pics.size() == 0) break;
                    Bitmap bitmap = decodeBitmap(DensityUtils.pathToUri(pics.get(0)));
                    // The picked image is re-saved as a full-quality JPEG temp file, and the
                    // slot's uri is pointed at it.
                    File mediaStorageDir = FileCacheUtil.createTempImage(FileCacheUtil.ROOT_DIR);
                    tempPhotoFile = mediaStorageDir;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempPhotoFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (currentSlot != null) {
                        currentSlot.uri = Uri.fromFile(tempPhotoFile);
                    }
                    currentSlot.getImageView().setImageBitmap(bitmap);
                    uploadImage(bitmap, 60, currentSlot);
                }
                break;
            case REQUEST_CROP:
                // On cancel, a toast is shown and nothing is uploaded.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, getResources()
                            .getString(R.string.crop_picture), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Bitmap bitmap = null;
                // The uri in the result is preferred, then the slot's stored uri. If decoding
                // yields nothing, the bitmap in the result's "data" extra is used.
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri == null && currentSlot != null && currentSlot.uri != null) {
                    uri = currentSlot.uri;
                }
                if (uri != null) {
                    bitmap = decodeBitmap(uri);
                    if (bitmap == null && data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            bitmap = extras.getParcelable("data");
                        }
                    }
                    if (bitmap != null) {
                        if (currentSlot != null) {
                            currentSlot.bitmap = bitmap;
                            if (currentSlot.getImageView() != null) {
                                currentSlot.getImageView().setImageBitmap(bitmap);
                            }
                            uploadImage(bitmap, 60, currentSlot);
                        }
                        // The temp file is deleted only after a bitmap was obtained.
                        if (tempPhotoFile != null && tempPhotoFile.exists()) {
                            tempPhotoFile.delete();
                        }
                    }
                }
                break;
            case REQUEST_ADDRESS:
                if (data != null) {
                    // The address picker returns the selected areas as a serializable list in
                    // "data"; a null list shows a retry toast.
                    addressList = (ArrayList<AllAddressModel>) data.getSerializableExtra("data");
                    if (addressList != null) {
                        setAddressList(addressList);
                    } else {
                        Toast.makeText(this, "获取选择地址失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_MARKET:
                if (data != null) {
                    // The market comes back as JSON under "extra_market"; an empty string or a
                    // failed parse shows a retry toast.
                    String market = data.getStringExtra("extra_market");
                    MarketModel model = null;
                    if (!TextUtils.isEmpty(market)) {
                        model = JSON.parseObject(market, MarketModel.class);
                    }
                    if (model != null) {
                        setMarket(model);
                    } else {
                        Toast.makeText(this, "获取市场失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
