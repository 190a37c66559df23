/*
 * Lets the user write a purchase request, choose an industry class through a child activity,
 * attach up to nine photos and then post the order. Camera or picker results are queued in
 * pendingPaths. uploadNextImage takes one path at a time, compresses and downsamples it into a
 * shared temp file, and hands the bitmap to uploadImage. Each upload callback moves on to the next
 * path, so uploads run one after another and every decoded image goes into currentItem. photoItems
 * mirrors the children of imageContainer by index. submitOrder joins the uploaded image URLs and
 * sends them with the text and class id.
 */
package com.ixnotia.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.ImageCompressor;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.widget.AutomaticNewlineLinearLayout;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPurchaseOrderActivity extends BaseAQActivity implements View.OnClickListener {
    private LoadingDialog loadingDialog;
    private EditText orderDesc;
    private AutomaticNewlineLinearLayout imageContainer;
    private LinearLayout.LayoutParams itemLayoutParams;

    private RelativeLayout classifyLayout;
    private TextView classifyText;
    private Button publishButton;

    /**
     * Request code for ProductClassifyActivity; it differs from 103 and 104 so onActivityResult
     * can route each result.
     */
    private final int REQUEST_CLASSIFY = 102;
    /**
     * Queue of local file paths still waiting to be uploaded, consumed from the head by
     * uploadNextImage. A camera result appends one path, while a picker result replaces the whole
     * list.
     */
    private ArrayList<String> pendingPaths = new ArrayList<String>();

    /**
     * URI of the temp file the camera writes into, created in initData3, reused for every capture
     * and deleted in finish.
     */
    private Uri cameraUri;
    /**
     * Slot that the next uploaded image fills; it is set when an empty slot is tapped and moved to
     * each new slot by addAddButton.
     */
    private PhotoItem currentItem;

    /**
     * Slots in display order; entry i is child i of imageContainer and has position i.
     */
    private volatile ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();

    /**
     * Upper bound on the number of slots; addAddButton creates none once photoItems holds this
     * many.
     */
    private final int MAX_IMAGES = 9;

    /**
     * -1 means no industry has been chosen yet; submitOrder refuses to send until onActivityResult
     * stores a class id.
     */
    private int classId = -1;

    //image variable
    public static final int REQUEST_CAPTURE = 103;//拍照
    public static final int REQUEST_PICK_IMAGE = 104;//相册

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_publish_purchase_order);
    }

    @Override
    protected void initViews() {
        super.initViews();
        orderDesc = (EditText) findViewById(R.id.order_desc);
        imageContainer = (AutomaticNewlineLinearLayout) findViewById(R.id.ll_image_add);
        classifyLayout = (RelativeLayout) findViewById(R.id.order_classify);
        publishButton = (Button) findViewById(R.id.publish);
        classifyText = (TextView) findViewById(R.id.tv_class);

        // Layout params are taken from the first child declared in the layout, so added slots get
        // the same size; this needs the container to hold at least one child.
        itemLayoutParams = (LinearLayout.LayoutParams) imageContainer.getChildAt(0).getLayoutParams();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.downing_info));

        // The first slot comes from the layout rather than being inflated; its state keeps the
        // default 0.
        PhotoItem item = new PhotoItem();
        item.itemView = (RelativeLayout) findViewById(R.id.rl_pic);
        item.imageView = (ImageView) findViewById(R.id.iv_add_img);
        item.imageView.setOnClickListener(new PhotoClickListener(item));
        item.deleteButton = (ImageView) findViewById(R.id.iv_delete_pic);
        item.deleteButton.setOnClickListener(new PhotoClickListener(item));
        item.position = 0;
        photoItems.add(item);

        classifyLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        // The same dialog serves both the order submission and the image uploads, with its message
        // changed before each use.
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();

        // Creates the temp file or recreates it empty, so a photo left from an earlier run is not
        // read back as a new capture. An IOException is only logged, and the URI is built anyway.
        File tempFile = FileCacheUtil.createTempFile(FileCacheUtil.TEMP_DIR, "choose_market", ".temp");
        try {
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            } else {
                tempFile.delete();
                tempFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        cameraUri = Uri.fromFile(tempFile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_classify:
                startActivityForResult(new Intent(this, ProductClassifyActivity.class), REQUEST_CLASSIFY);
                break;
            case R.id.publish:
                submitOrder();
                break;
        }
    }

    private void submitOrder() {
        Map<String, Object> params = new HashMap<>();
        String content = orderDesc.getText().toString();
        // Only the lower bound of 10 characters is checked here.
        if (content.length() < 10) {
            Toast.makeText(this, "采购需求10~140字", Toast.LENGTH_SHORT).show();
            return;
        }

        if (classId == -1) {
            Toast.makeText(this, "请选择发布行业", Toast.LENGTH_SHORT).show();
            return;
        }

        params.put("content", orderDesc.getText().toString());
        params.put("productsClass", classId);
        // The session ticket from AppContext is sent under the key "tiket".
        params.put("tiket", AppContext.getInstance().getTicket());
        // URLs are joined only when the first slot holds one, which also keeps the builder
        // non-empty for the substring call. Each non-empty imageUrl gets a trailing ';' and the
        // last one is cut, so "a.jpg;b.jpg;" becomes "a.jpg;b.jpg".
        if (photoItems.size() > 0 && !TextUtils.isEmpty(photoItems.get(0).imageUrl)) {
            StringBuilder sb = new StringBuilder();
            for (PhotoItem item : photoItems) {
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    sb.append(item.imageUrl + ";");
                }
            }
            params.put("productImgs", sb.substring(0, sb.length() - 1));
        }
        loadingDialog.setMessage("正在上传中");
        request(new AQUtil.RequestModel(ApiUrls.PUBLISH_PURCHASE_ORDER, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                try {
                    // The returned "cid" and the chosen class name go to the success screen. This
                    // activity then finishes, which also deletes its temp files.
                    JSONObject jsonObject = new JSONObject(response.getResult());
                    int id = jsonObject.getInt("cid");

                    Intent intent = new Intent(PublishPurchaseOrderActivity.this, PublishPurchaseOrderSuccessActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", classifyText.getText().toString());
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    // A malformed response is only logged, and the user stays on this screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error, String message) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera, are ignored, but every result
        // still reaches super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CLASSIFY:
                    classifyText.setText(data.getStringExtra("name"));
                    // The class id arrives in the "data" extra; if it is missing, classId stays -1
                    // and submitting is still blocked.
                    classId = data.getIntExtra("data", -1);
                    break;
                case REQUEST_CAPTURE:
                    // The camera wrote to cameraUri, so its path is queued instead of reading the
                    // returned intent.
                    pendingPaths.add(NetworkUtils.getPathFromUri(cameraUri));
                    uploadNextImage();
                    break;
                case REQUEST_PICK_IMAGE:
                    // The picker returns a JSON array of paths in the "data" extra.
                    pendingPaths = (ArrayList<String>) JSON.parseArray(data.getStringExtra("data"), String.class);
                    uploadNextImage();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Encodes the bitmap as JPEG at the given quality, Base64 without line breaks, and posts it
     * under "file". On success, the slot shows the bitmap and stores the returned "productImg" as
     * both URL and thumbnail. On error, the slot goes back to the empty picture. Both callbacks
     * act on whatever currentItem is when the response arrives.
     */
    public void uploadImage(final Bitmap bitmap, int quality) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            String uploadBuffer = Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("file", uploadBuffer);
            request(new AQUtil.RequestModel(ApiUrls.UPLOAD_PRODUCT_IMAGE, params), new AQUtil.ResponseCallback() {

                @Override
                public void onSuccess(CallResponse response) {
                    try {
                        JSONObject json = new JSONObject(response.getResult());
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        currentItem.imageView.setBackgroundDrawable(drawable);
                        currentItem.deleteButton.setVisibility(View.VISIBLE);
                        currentItem.imageUrl = json.getString("productImg");
                        currentItem.thumbUrl = json.getString("productImg");
                        currentItem.state = 2;

                        // This is the same path uploadNextImage writes its compressed output to.
                        File file = new File(FileCacheUtil.TEMP_DIR + "temp.temp");
                        if (file.exists()) {
                            file.delete();
                        }

                        // Must run before uploadNextImage so currentItem already points at the new
                        // empty slot; if photoItems is at MAX_IMAGES, no slot is added and
                        // currentItem is left unchanged.
                        addAddButton();

                        uploadNextImage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int error, String message) {
                    Toast.makeText(PublishPurchaseOrderActivity.this, getString(R.string.upload_img_fail), Toast.LENGTH_SHORT).show();
                    currentItem.state = 0;
                    currentItem.imageView.setBackgroundResource(R.drawable.ic_add_img_defalut);

                    uploadNextImage();
                }
            });
        } catch (Exception e) {
            // Any exception while encoding or sending is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Appends an empty slot with its own listeners to the end of both photoItems and the container
     * and makes it currentItem; its position equals its index.
     */
    private void addAddButton() {

        if (photoItems.size() < MAX_IMAGES) {
            PhotoItem item = new PhotoItem();
            item.itemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_add_pictrue, null);
            item.imageView = (ImageView) item.itemView.findViewById(R.id.iv_add_img);
            item.imageView.setOnClickListener(new PhotoClickListener(item));
            item.deleteButton = (ImageView) item.itemView.findViewById(R.id.iv_delete_pic);
            item.deleteButton.setOnClickListener(new PhotoClickListener(item));
            item.state = 0;
            item.position = photoItems.size();

            currentItem = item;
            photoItems.add(currentItem);

            imageContainer.addView(item.itemView, itemLayoutParams);
        }
    }

    /**
     * Returns the larger of the two whole-number ratios of decoded size to target size, never
     * below 1. For example, a 3000x2000 image against 1080x1080 gives 2 and 1, so the result is 2.
     * With null options the result is 1.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        if (options != null) {
            int vSampleSize = (int) ((float) options.outWidth / (float) width);
            int hSampleSize = (int) ((float) options.outHeight / (float) height);

            sampleSize = vSampleSize > hSampleSize ? vSampleSize : hSampleSize;
            if (sampleSize < 1) {
                sampleSize = 1;
            }
        }
        return sampleSize;
    }

    /**
     * 选图来源选择
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.pic_source));

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setItems(new String[]{getResources().getString(R.string.take_photo), getResources().getString(R.string.photo_album)},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                // 拍摄
                                dialog.dismiss();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                startActivityForResult(intent, REQUEST_CAPTURE);
                                break;
                            case 1:
                                // 相册选择
                                dialog.dismiss();
                                Intent pickIntent = new Intent(PublishPurchaseOrderActivity.this, PickOrTakeImageActivity.class);
                                // The allowed count adds one because the empty slot being filled
                                // is itself in photoItems; three slots, two of them filled, allow
                                // seven more.
                                pickIntent.putExtra("extra_nums", (MAX_IMAGES - photoItems.size() + 1));
                                startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Takes and removes the head of the queue and compresses it into the shared temp path. It
     * first decodes bounds only, then decodes again with a sample size. A file that fails to
     * decode is skipped by recursing to the next path. An empty queue hides the dialog, which ends
     * the upload chain.
     */
    private void uploadNextImage() {
        if (pendingPaths.size() > 0) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.setMessage("正在上传图片");
                loadingDialog.show();
            }
            String path = pendingPaths.get(0);
            pendingPaths.remove(0);

            String outputPath = FileCacheUtil.TEMP_DIR + "temp.temp";
            String outPath = new ImageCompressor(this).compressPath(path, outputPath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(outPath, options);

            // Screen width is used for both dimensions, so the target is a square.
            options.inSampleSize = calculateSampleSize(options, AppContext.getInstance().getScreenWidth(), AppContext.getInstance().getScreenWidth());
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(outPath, options);
            if (bitmap != null) {
                currentItem.imageView.setBackgroundResource(R.drawable.ic_add_img_defalut_upload);
                // State 1 stops further taps on this slot from reopening the source dialog until
                // the upload resolves.
                currentItem.state = 1;
                uploadImage(bitmap, 100);
            } else {
                uploadNextImage();
            }

        } else {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Deletes the camera file and the compressed temp on every path that goes through finish,
        // including a successful submit.
        File camerafile = new File(NetworkUtils.getPathFromUri(cameraUri));
        if (camerafile.exists()) {
            camerafile.delete();
        }
        File file = new File(FileCacheUtil.TEMP_DIR + "temp.temp");
        if (file.exists()) {
            file.delete();
        }
        super.finish();
    }

    @SuppressWarnings("unused")
    private class PhotoItem {
        public RelativeLayout itemView;
        public ImageView imageView;
        public ImageView deleteButton;
        /**
         * 0 未上传 1正在上传 2上传成功
         */
        public int state = 0;
        public String imageUrl;
        public String thumbUrl;
        public int position;
    }

    /**
     * Bound to a single slot: tapping the picture opens the source dialog only while the slot is
     * empty, and delete acts only on an uploaded slot.
     */
    private class PhotoClickListener implements View.OnClickListener {
        PhotoItem item;

        PhotoClickListener(PhotoItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_add_img:
                    if (item.state == 0) {
                        currentItem = item;
                        showImageSourceDialog();
                    }
                    break;
                case R.id.iv_delete_pic:
                    if (item.state == 2) {
                        // Removes the view and the list entry at the same index, then renumbers
                        // the remaining slots so their positions match their indices again.
                        imageContainer.removeViewAt(item.position);

                        photoItems.remove(item.position);
                        for (int i = 0; i < photoItems.size(); i++) {
                            photoItems.get(i).position = i;
                        }

                        // A new empty slot is appended only when the last slot holds an upload, so
                        // a trailing empty slot is never doubled.
                        if (photoItems.get(photoItems.size() - 1).state == 2) {
                            addAddButton();
                        }
                    }
                    break;
            }
        }
    }
}
