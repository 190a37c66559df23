/*
 * Collects a real name, an ID-card number and front and back card photos, uploading each photo as
 * soon as it is picked and submitting the server URLs it gets back. PhotoPicker hands a bitmap to
 * uploadImage, which posts it as base64 JPEG; the success callback stores the returned URL in
 * faceImageUrl or backImageUrl, and the failure callback clears it. submit sends nothing unless
 * both URLs are set, no upload is pending and a user is logged in, and on success opens the guide
 * screen in its verifying state. A VerifiedInfomModel extra prefills the form so an earlier
 * submission can be edited. finish is overridden so back first closes the enlarged sample card,
 * then asks before dropping a running upload.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.VerifiedInfomModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.PhotoPicker;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.TextWatchers;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：实名认证
 */
public class VerifiedActivity extends BaseAQActivity implements View.OnClickListener {

    /**
     * Intent extra key for a VerifiedInfomModel, read here to prefill the form and by
     * VerifiedGuideActivity for the success and fail details.
     */
    public static final String VERIFIED_INFO_KEY = "VerifiedInfomModel";

    private EditText realNameEdit;
    private EditText cardIdEdit;
    private ImageView facePhotoView;
    private ImageView backPhotoView;
    private ImageView bigPictureView;
    private TextView cardFaceTipView;
    private TextView cardBackTipView;
    private Button submitButton;

    private PhotoPicker imagePicker;
    private LoadingDialog loadingDialog;
    private DisplayImageOptions displayOptions;

    /**
     * Null when the screen opens with no prefill extra.
     */
    private VerifiedInfomModel verifiedInfo;
    private String faceImageUrl = null; //正面照，资源地址
    private String backImageUrl = null; //反面照，资源地址
    /**
     * True from the start of an upload until every started upload has had its success or error
     * callback. It blocks submit and makes leaving the screen ask for confirmation.
     */
    private boolean uploading = false;
    /**
     * Count of uploads started but not yet answered; both callbacks derive uploading from it.
     * Picking front then back before either replies gives 2, and after one reply it is 1, so
     * uploading stays true.
     */
    private int pendingUploads = 0;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_verified);
    }

    @Override
    protected void initViews() {
        super.initViews();
        realNameEdit = (EditText) findViewById(R.id.real_name);
        cardIdEdit = (EditText) findViewById(R.id.card_id);
        facePhotoView = (ImageView) findViewById(R.id.face_photo);
        backPhotoView = (ImageView) findViewById(R.id.back_photo);
        cardFaceTipView = (TextView) findViewById(R.id.card_face_tip);
        cardBackTipView = (TextView) findViewById(R.id.card_back_tip);
        submitButton = (Button) findViewById(R.id.verified_info_submit);
        bigPictureView = (ImageView) findViewById(R.id.show_big_picture);

        // The picker's result listener is attached in initData.
        imagePicker = new PhotoPicker(this);
        bindClickListeners();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        facePhotoView.setOnClickListener(this);
        backPhotoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cardFaceTipView.setOnClickListener(this);
        cardBackTipView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The enlarged sample card gets its click handler here rather than in bindClickListeners;
        // tapping it hides it again.
        aQuery.id(R.id.show_big_picture).clicked(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.uploading));

        // With both caches off, each display call decodes the image again, so a new photo written
        // to the same file path is not covered by an older cached bitmap; RGB_565 uses two bytes
        // per pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        verifiedInfo = (VerifiedInfomModel) getIntent().getSerializableExtra(VERIFIED_INFO_KEY);
        if (verifiedInfo != null) {
            realNameEdit.setText(verifiedInfo.getCardName());
            // Moves the cursor to the end of the prefilled name; getCardName must not return null
            // here.
            realNameEdit.setSelection(verifiedInfo.getCardName().length());
            cardIdEdit.setText(verifiedInfo.getCardId());
            // Prefilled URLs count as already uploaded, so an edit can be submitted without
            // picking the photos again.
            faceImageUrl = verifiedInfo.getFaceImg();
            backImageUrl = verifiedInfo.getBackImg();
            ImageLoader.getInstance().displayImage(faceImageUrl, facePhotoView, displayOptions);
            ImageLoader.getInstance().displayImage(backImageUrl, backPhotoView, displayOptions);
        }

        String realNameHint = getResources().getString(R.string.real_name);
        // Caps the name at 8 characters and the card number at 18, the longest length the pattern
        // in submit accepts.
        realNameEdit.addTextChangedListener(TextWatchers.createMaxLengthWatcher(realNameEdit, 8, realNameHint));

        String cardIdHint = getResources().getString(R.string.card_id);
        cardIdEdit.addTextChangedListener(TextWatchers.createMaxLengthWatcher(cardIdEdit, 18, cardIdHint));

        imagePicker.setListener(new PhotoPicker.ImageListener() {
            @Override
            public void onImageResult(Bitmap bitmap, boolean isFace) {
                // Each picked bitmap is uploaded at once; isFace says which side's slot it fills.
                uploadImage(bitmap, isFace);
            }
        });
        // Removes temp photo files left from an earlier visit.
        imagePicker.clearTempFiles();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_big_picture:
                bigPictureView.setVisibility(View.GONE);
                break;
            case R.id.face_photo:
                imagePicker.showPickDialog(true);
                break;
            case R.id.card_face_tip:
                bigPictureView.setImageResource(R.drawable.face_card_big);
                bigPictureView.setVisibility(View.VISIBLE);
                break;
            case R.id.back_photo:
                imagePicker.showPickDialog(false);
                break;
            case R.id.card_back_tip:
                bigPictureView.setImageResource(R.drawable.back_card_big);
                bigPictureView.setVisibility(View.VISIBLE);
                break;
            case R.id.verified_info_submit:
                submit();
                break;
        }
    }

    @Override
    public void finish() {
        // Back goes in this order: close the sample card, then confirm abandoning an upload, then
        // clean up and leave.
        if (bigPictureView.getVisibility() == View.VISIBLE) {
            bigPictureView.setVisibility(View.GONE);
        } else if (uploading) {
            showCancelDialog();
        } else {
            imagePicker.clearTempFiles();
            super.finish();
        }
    }

    /**
     * 显示取消确认对话框
     */
    private void showCancelDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.setBodyText(getResources().getString(R.string.uploading_cancel_or_not));
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Clearing the flag first lets the finish override reach super.finish instead of
                // opening this dialog again.
                uploading = false;
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 提交认证信息
     */
    private void submit() {
        String realName = realNameEdit.getText().toString().trim();
        if (realName.equals("")) {
            Toast.makeText(this, R.string.name_cannot_null, Toast.LENGTH_SHORT).show();
            return;
        }
        String cardId = cardIdEdit.getText().toString().trim();
        // Accepts 18 characters of 17 digits plus a digit or X, or exactly 15 digits:
        // "12345678901234567X" passes, a 16-digit number fails.
        if (!cardId.matches("([0-9]{17}([0-9]|X|x))|([0-9]{15})")) {
            Toast.makeText(this, R.string.card_num_not_right, Toast.LENGTH_SHORT).show();
            return;
        }
        if (faceImageUrl == null || faceImageUrl.equals("")) {
            Toast.makeText(this, R.string.please_upload_face_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        if (backImageUrl == null || backImageUrl.equals("")) {
            Toast.makeText(this, R.string.please_upload_back_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        // This comes after the URL checks, so replacing a photo that already has a URL is still
        // blocked until its upload replies.
        if (uploading) {
            Toast.makeText(this, R.string.uploading_submit_or_not, Toast.LENGTH_SHORT).show();
            return;
        }
        // Returns with no message when there is no logged-in user.
        if (AppContext.getInstance().getLoginUser() == null) {
            return;
        }

        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        maps.put("realName", realName);
        maps.put("idCard", cardId);
        maps.put("photoPositive", faceImageUrl);
        maps.put("photoBack", backImageUrl);

        String url = ApiUrls.SUBMIT_VERIFIED_INFO;
        AQUtil.RequestModel model = new AQUtil.RequestModel(url, maps);
        request(model, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                // Temp photos are deleted only after the server accepts the submission.
                imagePicker.clearTempFiles();

                Intent intent = new Intent(VerifiedActivity.this, VerifiedGuideActivity.class);
                intent.putExtra(VerifiedGuideActivity.EXTRA_VERIFIED, VerifiedGuideActivity.STATE_VERIFYING);
                startActivity(intent);
                // Other components listening for this action string get told the data has changed.
                sendBroadcast(new Intent("wallet_info_changed"));
                finish();
            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker handles camera and gallery results and calls onImageResult through the
        // listener set in initData.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     */
    public void uploadImage(final Bitmap bitmap, final boolean isFace) {
        // One flag covers both photos. It clears only when every started upload has replied.
        pendingUploads++;
        uploading = true;

        // Each side has its own progress bar, hidden again by whichever callback answers.
        if (isFace) {
            aQuery.id(R.id.probar_face).visible();
        } else {
            aQuery.id(R.id.probar_back).visible();
        }
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Quality 100 JPEG; NO_WRAP keeps line breaks out of the base64 form value.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        String image = Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP);
        Map<String, Object> maps = new HashMap<String, Object>();
        // Reads the ticket from AppContext directly, while submit reads it from the logged-in
        // user.
        maps.put("tiket", AppContext.getInstance().getTicket());
        maps.put("file", image);
        AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.UPLOAD_IMAGE, maps);
        request(model, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                onUploadSuccess(result, isFace);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                onUploadFailed(isFace);
            }
        });
    }

    /**
     * 处理服务端相应，上传成功
     */
    private void onUploadSuccess(CallResponse result, boolean isFace) {
        // Counting down before parsing keeps the counter right even when the reply cannot be read.
        pendingUploads--;
        uploading = pendingUploads > 0;
        String imageUrl = null;
        try {
            JSONObject json = new JSONObject(result.getResult());
            // If the result is not JSON or has no "productImg", the exception is swallowed and
            // imageUrl stays null, so the slot is cleared, the preview is left alone and submit
            // asks for that photo again.
            imageUrl = json.getString("productImg");
        } catch (JSONException e) {
        }
        String imageUri;
        if (isFace) {
            aQuery.id(R.id.probar_face).gone();
            faceImageUrl = imageUrl;
            if (faceImageUrl != null && !faceImageUrl.equals("")) {
                // The preview shows the local picked file, not the uploaded URL.
                imageUri = "file://" + imagePicker.getPath(true);
                ImageLoader.getInstance().displayImage(imageUri, facePhotoView, displayOptions);
            }
        } else {
            aQuery.id(R.id.probar_back).gone();
            backImageUrl = imageUrl;
            if (backImageUrl != null && !backImageUrl.equals("")) {
                imageUri = "file://" + imagePicker.getPath(false);
                ImageLoader.getInstance().displayImage(imageUri, backPhotoView, displayOptions);
            }
        }
    }

    /**
     * 处理图片上传失败
     */
    private void onUploadFailed(boolean isFace) {
        pendingUploads--;
        uploading = pendingUploads > 0;
        if (isFace) {
            aQuery.id(R.id.probar_face).gone();
            // A failed upload also drops a URL that was prefilled or uploaded earlier, so submit
            // needs a new photo for that side.
            faceImageUrl = null;
        } else {
            aQuery.id(R.id.probar_back).gone();
            backImageUrl = null;
        }
        Toast.makeText(this, R.string.upload_fail, Toast.LENGTH_SHORT).show();
    }

}// end of class
