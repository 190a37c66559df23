/*
 * Collects a supply-agent application (contact name, phone, area, detailed address, optional
 * numeric WeiNo, intro and one shop image) and posts it as a JSON string to the apply endpoint.
 * The area comes back from PickUpAddressActivity as a list of address levels, which applyAddresses
 * stores in receiveAddress and shows in areaText. Tapping the shop image binds the single
 * ImageSlot as currentSlot and offers camera or album. The chosen photo is downscaled, rotated by
 * its EXIF angle and uploaded as Base64, and the returned URL is kept on the slot. Submit runs
 * validateForm, then submitApply reads receiveAddress and currentSlot.imageUrl, so the image is
 * only included once its upload has succeeded. On success it opens the apply detail screen and
 * finishes.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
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
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.channelManagement.model.ApplyAgentModel;
import com.ixnotia.mobile.ui.myinformation.PickUpAddressActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.BitmapUtils;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;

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
 * 供应代理申请
 */
public class SupplyAgentActivity extends BaseAQActivity implements View.OnClickListener {

    /**
     * Read as an int into from, defaulting to 0 when the extra is absent.
     */
    public static final String EXTRA_FROM = "extra_from";
    /**
     * Carries the demand id as a string; initViews parses it into agentId, and submitApply sends
     * that as the only entry of demandIds.
     */
    public static final String EXTRA_AGENT_ID="extra_agent_id";
    /**
     * Request codes that let onActivityResult tell camera results from album results.
     */
    public static final int REQUEST_CAMERA = 103;
    public static final int REQUEST_PICK_IMAGE = 104;
    /**
     * Passed as both the requested width and the requested height to decodeSampledBitmap in
     * loadBitmap.
     */
    private static final int MAX_IMAGE_SIZE = 480;
    private static final int REQUEST_SELECT_ADDRESS = 2; // 选择地址
    /**
     * Area picker request code; onActivityResult handles REQUEST_SELECT_ADDRESS results in the
     * same way.
     */
    private static final int REQUEST_PICK_AREA = 3;
    /**
     * Sent as extra_type to PickUpAddressActivity when the area row is clicked.
     */
    private static final int TYPE_AREA = 1;
    /**
     * Created on the first tap of the shop image and reused afterwards, so a retake updates the
     * same slot.
     */
    private ImageSlot shopSlot;
    private Uri photoUri = null;
    private EditText nameEdit;
    private EditText phoneEdit;
    private LinearLayout areaLayout;
    private TextView areaText;
    private EditText addressEdit;
    private EditText weiNoEdit;
    private EditText introEdit;
    private Button submitButton;
    private ImageView shopImage;
    private TextView shopToast;
    private int from;
    private String agentIdText;
    private int agentId;
    /**
     * Filled by applyAddresses; provinceName stays null until an area is picked, and validateForm
     * relies on that to block submit.
     */
    private ReceiveAddressModel receiveAddress = new ReceiveAddressModel();
    /**
     * Slot that the next camera or album result goes to, and the slot whose imageUrl submitApply
     * sends.
     */
    private ImageSlot currentSlot;
    /**
     * Temp JPEG written by handlePickedImages; the camera branch in showImageSourceDialog uses its
     * own local file instead.
     */
    private File photoFile;

    @Override
    protected void initViews() {
        super.initViews();
        from = getIntent().getIntExtra(EXTRA_FROM, 0);
        agentIdText=getIntent().getStringExtra(EXTRA_AGENT_ID);
        // The caller must pass a numeric string under EXTRA_AGENT_ID, since Integer.valueOf throws
        // NumberFormatException otherwise.
        agentId=Integer.valueOf(agentIdText);
        nameEdit = (EditText) findViewById(R.id.edit_et_name);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        areaLayout = (LinearLayout) findViewById(R.id.ll_area);
        areaText = (TextView) findViewById(R.id.tv_area);
        addressEdit = (EditText) findViewById(R.id.edit_detail_address);
        weiNoEdit = (EditText) findViewById(R.id.edit_verifier_weino);
        introEdit = (EditText) findViewById(R.id.edit_my_superiority);
        shopImage = (ImageView) findViewById(R.id.iv_shop);
        shopToast = (TextView) findViewById(R.id.tv_toast_shop);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        areaLayout.setOnClickListener(this);

        // Views are bound to the slot only on the first tap; later taps reuse it, so upload state
        // and URL stay on one object.
        shopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopSlot == null) {
                    shopSlot = new ImageSlot();
                    shopSlot.setImageView(shopImage);
                    shopSlot.setStatusView(shopToast);
                }
                currentSlot = shopSlot;
                showImageSourceDialog();
            }
        });

    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        if (from == 1) {
        }

    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_supply_agent);
    }

    /**
     * Handles only the area row and the submit button; the shop image has its own listener, set in
     * initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_area:
                Intent intent = new Intent(this, PickUpAddressActivity.class);
                intent.putExtra("extra_type", TYPE_AREA);
                // The result comes back to onActivityResult under REQUEST_PICK_AREA, with a
                // serialized address list under "data".
                startActivityForResult(intent, REQUEST_PICK_AREA);
                break;
            case R.id.btn_submit:
                // Nothing is sent unless every checked field passes; validateForm reports the
                // first failing field itself.
                if (validateForm()) {
                    submitApply();
                }
                break;
        }
    }

    private void submitApply() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApplyAgentModel agentModel = new ApplyAgentModel();
        agentModel.setLinkname(nameEdit.getText().toString());
        agentModel.setPhone(phoneEdit.getText().toString());
        List<Long> agentIds = new ArrayList<Long>();
        // For the four listed municipalities the province code is the agent area; everywhere else
        // the city code is used. For example, a pick of 上海 plus a district sends the province
        // code. A province plus a city elsewhere sends the city code, and a province alone there
        // sends the 0 that applyAddresses stored for city.
        if (receiveAddress.provinceName.equals("北京") || receiveAddress.provinceName.equals("天津") || receiveAddress.provinceName.equals("上海") || receiveAddress.provinceName.equals("重庆")) {
            agentIds.add(receiveAddress.province);
        } else {
            agentIds.add(receiveAddress.city);
        }
        agentModel.setAgentAreas(agentIds);
        agentModel.setAddress(addressEdit.getText().toString());
        // Empty WeiNo is sent as 0; validateForm has already made sure any non-empty text parses
        // as a long.
        if(!TextUtils.isEmpty(weiNoEdit.getText().toString())){
            agentModel.setDevelopmentWeiId(Long.valueOf(weiNoEdit.getText().toString()));
        }else {
            agentModel.setDevelopmentWeiId(0l);
        }

        agentModel.setIntro(introEdit.getText().toString());
        List<Integer> demands = new ArrayList<Integer>();
        demands.add(agentId);
        agentModel.setDemandIds(demands);
        // imgs is set only once a slot exists; its single entry is the slot's imageUrl, which is
        // null if no upload has succeeded.
        List<String> imgs = new ArrayList<String>();
        if (currentSlot != null) {
            imgs.add(currentSlot.imageUrl);
            agentModel.setImgs(imgs);
        }
        // The whole model travels as one JSON string in the "agent" parameter, alongside the
        // ticket.
        String AgentData = JSON.toJSONString(agentModel);
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("agent", AgentData);
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.APPLY_SUPPLY_AGENT, params);
        // On success the new agent id from the response is passed to the detail screen and this
        // screen finishes; onError does nothing here.
        request(requestInfo, ApplyAgentModel.class, new AQUtil.ObjectCallback<ApplyAgentModel>() {
            @Override
            public void onSuccess(final ApplyAgentModel result) {
                Intent intent = new Intent(SupplyAgentActivity.this, MyApplyForAgentDetailActivity.class);
                intent.putExtra("key_extra", "apply_success");
                intent.putExtra("agentId",result.getAgentId());
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int status, String msg) {
            }

        });
    }

    /**
     * Address codes are handled only on RESULT_OK with non-null data. The image codes are then
     * dispatched regardless of result code, and each handler checks for itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_ADDRESS && resultCode == RESULT_OK) {
            if (data != null)
                handleAddressIntent(data, REQUEST_SELECT_ADDRESS);
        } else if (requestCode == REQUEST_PICK_AREA && resultCode == RESULT_OK) {
            if (data != null)
                handleAddressIntent(data, REQUEST_PICK_AREA);
        }
        switch (requestCode) {
            case REQUEST_CAMERA: {
                handleCameraResult(resultCode);
                break;
            }
            case REQUEST_PICK_IMAGE: {
                handlePickedImages(data);
                break;
            }
        }
    }

    /**
     * The picker returns an ArrayList of AllAddressModel under "data", read here positionally from
     * province downward.
     */
    private void handleAddressIntent(Intent data, int requestCode) {
        ArrayList<AllAddressModel> addresses = (ArrayList<AllAddressModel>) data.getSerializableExtra("data");
        applyAddresses(addresses, requestCode);
    }

    /**
     * Index 0 is province, 1 city, 2 district and 3 street. Absent lower levels reset their code
     * to 0 and name to null, so a shorter new pick clears leftovers from an earlier, longer one.
     * An empty list leaves the previous province untouched.
     */
    private void applyAddresses(ArrayList<AllAddressModel> addresses, int requestCode) {
        if (addresses.size() >= 1) {
            AllAddressModel one = addresses.get(0);
            receiveAddress.province = one.code;
            receiveAddress.provinceName = one.name;
        }
        if (addresses.size() >= 2) {
            AllAddressModel two = addresses.get(1);
            receiveAddress.city = two.code;
            receiveAddress.cityName = two.name;
        } else {
            receiveAddress.city = Long.parseLong(0 + "");
            receiveAddress.cityName = null;
        }
        if (addresses.size() >= 3) {
            AllAddressModel three = addresses.get(2);
            receiveAddress.district = three.code;
            receiveAddress.districtName = three.name;
        } else {
            receiveAddress.district = Long.parseLong(0 + "");
            receiveAddress.districtName = null;
        }
        if (addresses.size() >= 4) {
            AllAddressModel four = addresses.get(3);
            receiveAddress.street = four.code;
            receiveAddress.streetName = four.name;
        } else {
            receiveAddress.street = Long.parseLong(0 + "");
            receiveAddress.streetName = null;
        }
        // Display text example: [Guangdong, Shenzhen, Nanshan] gives "Guangdong,Shenzhen,Nanshan "
        // but [Guangdong, Shenzhen] gives "Guangdong,Shenzhen", because the comma after the city
        // is added only when a district follows.
        StringBuilder area = new StringBuilder();
        if (receiveAddress.provinceName != null) {
            area.append(receiveAddress.provinceName + ",");
        }
        if (receiveAddress.cityName != null) {
            if (receiveAddress.districtName != null) {
                area.append(receiveAddress.cityName + ",");
            } else {
                area.append(receiveAddress.cityName);
            }
        }
        if (receiveAddress.districtName != null) {
            area.append(receiveAddress.districtName + " ");
        }
        if (receiveAddress.streetName != null) {
            area.append(receiveAddress.streetName + " ");
        }
        areaText.setText(area.toString());
    }


    /**
     * 相册返回
     *
     * @param data
     */
    private void handlePickedImages(Intent data) {

        // The picker returns a JSON array of file paths under "data"; only the first is used,
        // matching the single image requested with extra_nums.
        if (data != null && currentSlot != null) {
            ArrayList<String> paths = (ArrayList<String>) JSON
                    .parseArray(data.getStringExtra("data"), String.class);  //图片的路径
            if (paths.size() == 0) {
                return;
            }
            final Uri fileUri = DensityUtils.pathToUri(paths.get(0));  //图片的Uri
            // If decoding fails, the method returns before touching the slot, so the previous
            // image and URL remain.
            Bitmap bitmap = loadBitmap(fileUri);   //从指定路径获取到图片生成bitmap
            if (bitmap == null) {
                return;
            }
            // The downscaled, rotated bitmap is saved again as a JPEG so the slot's uri points at
            // the processed image rather than at the album file.
            photoFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);   //一个空的临时图片文件
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                // Write failures are only logged; the bitmap is still shown and uploaded below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);     // 利用bitmap.compress压缩写入到photofile文件中
                try {
                    fileOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (currentSlot != null)
                currentSlot.uri = Uri.fromFile(photoFile);
            if (currentSlot.getImageView() != null)
                currentSlot.getImageView().setImageBitmap(bitmap);
            // The upload uses the in-memory bitmap, not the file just written.
            uploadImage(bitmap, 100, currentSlot);
        }

    }

    /**
     * The camera writes to the file whose uri showImageSourceDialog stored on currentSlot, so no
     * Intent data is read here.
     */
    private void handleCameraResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            photoUri = currentSlot.uri;
            if (photoUri != null) {
                Bitmap bitmap = loadBitmap(photoUri);
                if (bitmap != null) {
                    if (currentSlot.getImageView() != null)
                        currentSlot.getImageView().setImageBitmap(bitmap);
                    uploadImage(bitmap, 100, currentSlot);
                }
            }
        } else {
            // A cancelled capture clears only the slot's uri; the displayed image and any earlier
            // imageUrl are left as they are.
            currentSlot.uri = null;
        }
    }


    /**
     * 压缩图片并以Base64上传
     */
    public void uploadImage(Bitmap bitmap, int quality, final ImageSlot slot) {
        // Compresses to JPEG at the given quality, Base64-encodes it and posts it as "file". The
        // state stays UPLOADING until either callback resets it to IDLE. Success reads the URL
        // from "productImg" in the response JSON, and error clears imageUrl so a failed retake
        // does not send the old image.
        final TextView statusView = slot.getStatusView();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] datas = baos.toByteArray();
            // 上传到服务器
            String base64 = Base64.encodeToString(datas, Base64.NO_WRAP);   // base64编码

            if (statusView != null)
                statusView.setText(getString(R.string.upload_ing));
            slot.setState(ImageSlot.STATE_UPLOADING);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("file", base64);
            request(new AQUtil.RequestInfo(ApiUrls.UPLOAD_IMAGE, params), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    slot.setState(ImageSlot.STATE_IDLE);
                    if (statusView != null)
                        statusView.setText(getString(R.string.upload_success));
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        // If the key is missing, the JSONException is logged and imageUrl keeps
                        // its previous value.
                        slot.imageUrl = jsonObject.getString("productImg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int status, String msg) {
                    slot.setState(ImageSlot.STATE_IDLE);
                    if (statusView != null)
                        statusView.setText(getString(R.string.upload_defeat));
                    slot.imageUrl = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载本地图片并压缩
     */
    private Bitmap loadBitmap(Uri imgUri) {
        // Resolves the Uri to a filesystem path, decodes a subsampled bitmap bounded by
        // MAX_IMAGE_SIZE, then rotates it by the EXIF angle so it displays upright.
        String imagePath = null;
        Bitmap bitmap = null;
        if (imgUri == null)
            return null;
        if (!imgUri.toString().startsWith("file://")) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(imgUri, filePathColumn, null, null, null);
            // Move to first row
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imagePath = cursor.getString(columnIndex);
                cursor.close();
            }

        } else {
            imagePath = imgUri.toString().substring("file://".length(),
                    imgUri.toString().length());
        }

        // 压缩一次图片
        bitmap = DensityUtils.decodeSampledBitmap(imagePath, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        // 读取图片角度
        int degree = BitmapUtils.readExifRotation(imagePath);
        // Rotation is applied only when EXIF reports a nonzero angle.
        if (degree != 0) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
        }
        return bitmap;
    }

    /**
     * show Image source select dialog
     */
    private void showImageSourceDialog() {
        // Item 0 launches the system camera writing to a fresh temp file, and item 1 opens the
        // in-app picker for one image; both results return to onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pic_source));
        builder.setNegativeButton(android.R.string.cancel, null);

        String[] groups = {
                getResources().getString(R.string.take_photo),
                getResources().getString(R.string.photo_album)};

        builder.setItems(groups, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:  //拍照
                    {
                        dialog.dismiss();
                        File photoFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);  // 缓冲的文件
                        Uri cameraUri = null;
                        // The temp file's uri is stored on the slot before launch because
                        // handleCameraResult reads it back from there.
                        if (currentSlot != null && photoFile != null) {
                            currentSlot.uri = Uri.fromFile(photoFile);
                            // cameraUri stays null when no slot is set or the temp file could not
                            // be created, so EXTRA_OUTPUT is then null.
                            cameraUri = Uri.parse(photoFile.toURI().toString());
                        }

                        Intent imageCapture = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        startActivityForResult(imageCapture, REQUEST_CAMERA);
                        break;
                    }
                    case 1:  // 相册
                    {
                        dialog.dismiss();
                        Intent intent = new Intent(
                                SupplyAgentActivity.this,
                                PickOrTakeImageActivity.class);
                        // Asks the picker for a single image; handlePickedImages uses only the
                        // first returned path anyway.
                        intent.putExtra("extra_nums", 1);
                        SupplyAgentActivity.this.startActivityForResult(
                                intent, REQUEST_PICK_IMAGE);
                        break;
                    }
                }
            }
        });

        builder.create().show();
    }

    /**
     * Fields are checked in order, and only the first missing or invalid one is reported. The
     * image is not checked here, and WeiNo is checked only when it is filled.
     */
    private boolean validateForm() {
        boolean validate = false;
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            nameEdit.requestFocus();
            nameEdit.setError("请填写姓名");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            phoneEdit.requestFocus();
            phoneEdit.setError(getResources().getString(R.string.check_phone));
        } else if (receiveAddress.provinceName == null) {
            Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
        }  else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            addressEdit.requestFocus();
            addressEdit.setError("请填写详细地址");
        } else if (!isWeiNoValid()) {
            weiNoEdit.requestFocus();
            weiNoEdit.setError("请填写正确的微号");
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * An empty field counts as valid; otherwise the text must parse as a long, so "12345" passes
     * while "12a" or a value beyond the long range fails.
     */
    private boolean isWeiNoValid() {
        String text = weiNoEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        try {
            Long.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Holds one image's views, local uri, upload state and uploaded URL; this activity creates one
     * instance, for the shop image.
     */
    class ImageSlot {
        /**
         * Values set by uploadImage: UPLOADING while a request is in flight, and IDLE once either
         * callback runs.
         */
        public static final int STATE_IDLE = 0x0;
        public static final int STATE_UPLOADING = 0x1;
        public TextView statusView;
        public Bitmap bitmap;
        public ImageView imageView;
        public String imageUrl;
        public Uri uri;
        public int state = STATE_IDLE;

        public TextView getStatusView() {
            return statusView;
        }

        public void setStatusView(TextView statusView) {
            this.statusView = statusView;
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
