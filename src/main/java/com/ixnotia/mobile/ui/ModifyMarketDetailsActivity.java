/*
 * Provides a screen for editing the market details HTML in a rich text editor, previewing or
 * saving it through the market details API, and adding pictures to it. initViews loads any
 * starting HTML from the launching intent, and onClick sends each button to its handler. Preview
 * and save post the same kind of JSON payload to one endpoint. On success, preview opens a web
 * page, while save returns the HTML to the caller and finishes. To add a picture, the source
 * dialog starts the camera or the picker for a result; onActivityResult decodes the chosen image,
 * and uploadImage sends it and inserts the returned URL into the editor. photoFile and imageUri
 * are set in the dialog and read back when the camera result arrives.
 */
package com.ixnotia.mobile.ui;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.BitmapUtils;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

public class ModifyMarketDetailsActivity extends BaseAQActivity implements View.OnClickListener{

    /**
     * Intent extra key whose string value, when non-empty, becomes the editor's initial HTML.
     */
    public static final String EXTRA_DATA = "extra_data";
    private LoadingDialog loadingDialog;
    private RichEditor editor;
    private LinearLayout insertImageLayout;
    private Button previewButton;
    private Button saveButton;
    /**
     * Request codes that onActivityResult uses to tell the camera result from the picker result.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 2;
    private static final int REQUEST_PICK_IMAGE = 6;
    private static final int ITEM_TAKE_PHOTO = 0;
    private static final int ITEM_PHOTO_ALBUM = 1;
    /**
     * Each action name is both the single key of the JSON payload and the value that decides, on
     * success, whether to open the preview or finish.
     */
    private static final String PREVIEW_ACTION = "marketDetailPre";
    private static final String SAVE_ACTION = "marketDetails";
    private File photoFile;
    private Uri imageUri;
    /**
     * Last HTML read from the intent or the editor; getStringExtra gives null when the extra is
     * absent, which isEmpty treats as empty.
     */
    private String html = "";
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_modify_market_details);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Created before any request can run, so getProgressView never hands out null after
        // initViews.
        loadingDialog = new LoadingDialog(this);
        editor = (RichEditor) findViewById(R.id.editor);
        editor.setPlaceholder(getString(R.string.activity_modify_market_detail));
        editor.setEditorHeight(200);
        editor.focusEditor();
        editor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {

            }
        });
        html = getIntent().getStringExtra(EXTRA_DATA);
        if (!TextUtils.isEmpty(html)) {
            editor.setHtml(html);
        }
        insertImageLayout = (LinearLayout) findViewById(R.id.ll_insert_image);
        insertImageLayout.setOnClickListener(this);

        previewButton = (Button) findViewById(R.id.btn_pre_view);
        saveButton = (Button) findViewById(R.id.btn_save);
        previewButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        // Hands the LoadingDialog to the base class as its progress view for requests.
        return loadingDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveMarketDetails();
                break;
            case R.id.ll_insert_image:
                showImageSourceDialog();
                break;
            case R.id.btn_pre_view:
                previewMarketDetails();
                break;
            default:
                break;
        }
    }

    private void previewMarketDetails(){
        // Preview sends whatever the editor holds and skips the emptiness check that save applies.
        html = editor.getHtml();
        String jsonObj = buildJsonPayload(PREVIEW_ACTION, html);
        submitMarketDetails(PREVIEW_ACTION, jsonObj);
    }
    private void saveMarketDetails() {
        html = editor.getHtml();
        // Content without its last four characters must not be empty
        int length = html.length() - 4;
        length = length < 0 ? 0 : length;
        String content = html.substring(0, length);
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.content_canot_null);
            return;
        }
        String jsonObj = buildJsonPayload(SAVE_ACTION, html);
        submitMarketDetails(SAVE_ACTION, jsonObj);
    }

    private String buildJsonPayload(String key, String value) {
        // toJSONString quotes and escapes the HTML, while the key is joined in raw, so it relies
        // on the action constants needing no escaping. For example, "<p>a</p>" under marketDetails
        // gives {"marketDetails":"<p>a</p>"}.
        String json = "{\"" + key + "\":" + JSON.toJSONString(value) + "}";
        LogUtils.error("html", json);
        return json;
    }

    private void submitMarketDetails(final String action, String jsonObj) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The ticket comes from the logged-in user here, while uploadImage reads it from
        // AppContext.getTicket.
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        params.put("jsonObj", jsonObj);
        AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.MARKET_DETAILS, params);
        request(request, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                // action is final so the anonymous callback can compare it after the request
                // completes.
                if(action.equals(PREVIEW_ACTION)){
                    String url = UrlConfig.getUrl(ModifyMarketDetailsActivity.this, "OKWWAPURL_SHICHANG_YULAN");
                    openPreviewPage(url);
                }else {
                    Toast.makeText(ModifyMarketDetailsActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    // The result carries the editor's current HTML under "last_data", read again
                    // at the time the request succeeds.
                    data.putExtra("last_data", editor.getHtml());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
            @Override
            public void onError(int errorCode, String message) {
                // Both preview and save failures show the same toast and leave the screen open.
                Toast.makeText(ModifyMarketDetailsActivity.this, getString(R.string.change_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pic_source));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setItems(new String[] { getResources().getString(R.string.take_photo),
                        getResources().getString(R.string.photo_album) }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A temp file is made for either choice, though only the camera path uses
                        // it. If creation returns null, imageUri keeps whatever value it had
                        // before.
                        photoFile = FileCacheUtil.createTempImage(FileCacheUtil.TEMP_DIR);
                        if (photoFile != null) {
                            imageUri = Uri.fromFile(photoFile);
                        }
                        switch (which) {
                            case ITEM_TAKE_PHOTO:
                                dialog.dismiss();
                                Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // EXTRA_OUTPUT makes the camera write the full image to the temp
                                // file, which onActivityResult then reads through imageUri.
                                captureImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(captureImage, REQUEST_CAPTURE_IMAGE);
                                break;
                            case ITEM_PHOTO_ALBUM:
                                dialog.dismiss();
                                Intent pickImage = new Intent(ModifyMarketDetailsActivity.this, PickOrTakeImageActivity.class);
                                // Asks the picker for at most one image.
                                pickImage.putExtra("extra_nums", 1);
                                startActivityForResult(pickImage, REQUEST_PICK_IMAGE);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
                // With EXTRA_OUTPUT set, the camera writes to imageUri, so the image is read from
                // there whether or not a data intent is returned. A cancelled capture leaves
                // nothing decodable, so nothing is uploaded.
                if (imageUri != null) {
                    Bitmap bitmap = decodeBitmap(imageUri);
                    if(bitmap != null){
                        uploadImage(bitmap);
                    }
                }
                break;
            case REQUEST_PICK_IMAGE:
                if(data != null){
                    String json = data.getStringExtra("data");
                    // The picker replies with a JSON array of file paths; only the first is used,
                    // and an empty array ends handling early.
                    List<String> images = JSON.parseArray(json, String.class);
                    if (images.size() == 0) return;
                    // Turning the path into a Uri lets decodeBitmap resolve it through
                    // getImagePath like the camera case.
                    Uri uri = DensityUtils.getUriFromPath(images.get(0));
                    Bitmap bitmap = decodeBitmap(uri);
                    if(bitmap != null){
                        uploadImage(bitmap);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the Uri to a file path, reads its EXIF rotation, and then either decodes and
     * rotates or decodes as is. OutOfMemoryError and other exceptions are each caught, so the
     * caller gets null instead of a crash.
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            try {
                String path = "";
                // A null Uri leaves the path empty rather than calling getImagePath, which would
                // dereference it.
                if (uri != null) {
                    path = getImagePath(uri);
                }
                int rotation = BitmapUtils.readExifRotation(path);

                if (rotation != 0) {
                    bitmap = BitmapUtils.decodeAndRotate(path, rotation);
                } else {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public String getImagePath(Uri uri) {
        String imagePath = "";

        if( !uri.toString().startsWith("file://") ) {
            String[] proj = { MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndex(proj[0]);
                    cursor.moveToFirst();
                    imagePath = cursor.getString(column_index);
                } finally {
                    // Closing in finally releases the cursor even if reading the column throws.
                    cursor.close();
                }
            }
        }else {
            imagePath = uri.toString().substring(7, uri.toString().length());
        }

        return imagePath;
    }
    public void uploadImage(final Bitmap bitmap) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bitmap is sent as a JPEG at quality 70, Base64 encoded with NO_WRAP so the value
            // has no line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            byte[] image = out.toByteArray();
            final String data = Base64.encodeToString(image, Base64.NO_WRAP);

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("file", data);
            AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.UPLOAD_IMAGE, params);
            request(request, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse result) {
                    // The response's result string is parsed as a JSON object, and its productImg
                    // field is inserted as the image URL with "imageUrl" as the alt text.
                    JSONObject obj = JSON.parseObject(result.getResult());
                    String imgUrl = obj.getString("productImg");
                    editor.insertImage(imgUrl, "imageUrl");
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        } catch (Exception e) {
        }
    }

    private void openPreviewPage(String url){
        // Opens the preview URL from UrlConfig in WebExActivity, passing the change_href flag
        // alongside it.
        Intent intent = new Intent(this, WebExActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("change_href", true);
        startActivity(intent);
    }
}
