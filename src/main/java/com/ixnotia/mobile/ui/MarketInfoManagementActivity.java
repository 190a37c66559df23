/*
 * Shows a market's profile for editing and manages its gallery of up to six pictures. initData3
 * fetches the market record, showMarketInfo fills the text rows, and loadNextImage then pulls the
 * server pictures one at a time into image slots. Tapping a text row opens an editor screen;
 * onActivityResult writes the returned value into both marketInfo and the row, choosing the field
 * by editField. Camera or album picks queue file paths in pendingImagePaths, which
 * processNextPendingImage compresses, decodes and hands to uploadBitmap one by one, and each
 * successful upload re-sends the whole slot list through uploadImageList. imageItems holds the
 * slots in display order, and deletion relies on slot i in that list being child i of
 * imageContainer.
 */
package com.ixnotia.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MarketInfoModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.ImageCompressor;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketInfoManagementActivity extends BaseAQActivity implements View.OnClickListener {

    /**
     * Upper bound on the number of slots, counting the trailing empty one; addImageSlot adds
     * nothing once imageItems reaches this size.
     */
    private final int maxImages = 6;
    /**
     * Every text-row editor shares this request code, so editField is what tells onActivityResult
     * which row the result belongs to.
     */
    public static final int REQUEST_EDIT = 101;
    public static final int REQUEST_CAPTURE = 103;
    public static final int REQUEST_PICK_IMAGE = 104;
    /**
     * Row opened for editing, from 1 to 10 in the order of the onClick switch; it is set just
     * before startActivityForResult and read back when the result arrives.
     */
    private int editField = 0;

    /**
     * Output file for the camera, recreated in initData3 and deleted in finish; its path is also
     * the path queued after a capture.
     */
    private Uri tempImageUri;
    private TextView nameText;
    private RelativeLayout majorLayout;
    private TextView majorText;
    private RelativeLayout industryLayout;
    private TextView industryText;
    private RelativeLayout shopNumsLayout;
    private TextView shopNumsText;
    private RelativeLayout descriptionLayout;
    private TextView descriptionText;
    private RelativeLayout marketInfoLayout;
    private TextView marketInfoText;
    private RelativeLayout merchantExplanationLayout;
    private TextView merchantExplanationText;
    private RelativeLayout merchantObjectLayout;
    private TextView merchantObjectText;
    private RelativeLayout merchantQQLayout;
    private TextView merchantQQText;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private RelativeLayout phoneNumberLayout;
    private TextView phoneNumberText;
    private RelativeLayout marketAddressLayout;
    private TextView marketAddressText;

    private ViewGroup imageContainer;
    private MarketInfoModel marketInfo;

    /**
     * Index into marketInfo.imgs of the next server picture loadNextImage will fetch; it only ever
     * grows.
     */
    private int uploadIndex = 0;
    /**
     * Number of server pictures, set in showMarketInfo; loadNextImage stops once uploadIndex
     * reaches it.
     */
    private int imageCount;
    private LoadingDialog loadingDialog;

    /**
     * Slot that the next upload result is written into; addImageSlot moves it to each new trailing
     * slot, and a tap on an empty slot also sets it.
     */
    private ImageItem currentImageItem;
    /**
     * Taken from the first child in initViews so inflated slots get the same size and margins; it
     * must be set before addImageSlot runs.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Queue of local image paths waiting for compression and upload, consumed from the head. A
     * camera result appends one path, while an album result replaces the whole list.
     */
    private ArrayList<String> pendingImagePaths = new ArrayList<String>();
    /**
     * Slots in display order; each slot's position field is kept equal to its index here.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_marketinfo_manage);
    }

    @Override
    protected void initViews() {
        super.initViews();

        nameText = (TextView) findViewById(R.id.tv_name);
        imageContainer = (ViewGroup) findViewById(R.id.ll_image_add);
        // 默认的有一个添加图片小图标
        ImageItem imageItem = new ImageItem();
        // The slot already in the layout becomes item 0; its add and delete views share one
        // listener class that branches on the view id.
        imageItem.container = (RelativeLayout) findViewById(R.id.rl_pic);
        imageItem.addImageView = (ImageView) findViewById(R.id.iv_add_img);
        imageItem.addImageView.setOnClickListener(new ImageClickListener(imageItem));
        imageItem.deleteImageView = (ImageView) findViewById(R.id.iv_delete_pic);
        imageItem.deleteImageView.setOnClickListener(new ImageClickListener(imageItem));
        imageItem.position = 0;
        imageItems.add(imageItem);

        majorLayout = (RelativeLayout) findViewById(R.id.rl_major);
        majorLayout.setOnClickListener(this);
        majorText = (TextView) findViewById(R.id.tv_major);

        industryLayout = (RelativeLayout) findViewById(R.id.rl_industry);
        industryLayout.setOnClickListener(this);
        industryText = (TextView) findViewById(R.id.tv_industry);

        shopNumsLayout = (RelativeLayout) findViewById(R.id.rl_shop_nums);
        shopNumsLayout.setOnClickListener(this);
        shopNumsText = (TextView) findViewById(R.id.tv_shop_nums);

        descriptionLayout = (RelativeLayout) findViewById(R.id.rl_market_description);
        descriptionLayout.setOnClickListener(this);
        descriptionText = (TextView) findViewById(R.id.tv_market_description);

        marketInfoLayout = (RelativeLayout) findViewById(R.id.rl_market_info);
        marketInfoLayout.setOnClickListener(this);
        marketInfoText = (TextView) findViewById(R.id.tv_market_info);

        merchantExplanationLayout = (RelativeLayout) findViewById(R.id.rl_merchant_explanation);
        merchantExplanationLayout.setOnClickListener(this);
        merchantExplanationText = (TextView) findViewById(R.id.tv_merchant_explanation);

        merchantObjectLayout = (RelativeLayout) findViewById(R.id.rl_merchant_object);
        merchantObjectLayout.setOnClickListener(this);
        merchantObjectText = (TextView) findViewById(R.id.tv_merchant_object);

        merchantQQLayout = (RelativeLayout) findViewById(R.id.rl_merchant_QQ);
        merchantQQLayout.setOnClickListener(this);
        merchantQQText = (TextView) findViewById(R.id.tv_merchant_QQ);

        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        phoneLayout.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_phone);

        phoneNumberLayout = (RelativeLayout) findViewById(R.id.rl_phone_number);
        phoneNumberLayout.setOnClickListener(this);
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);

        marketAddressLayout = (RelativeLayout) findViewById(R.id.rl_market_address);
        marketAddressLayout.setOnClickListener(this);
        marketAddressText = (TextView) findViewById(R.id.tv_market_address);

        // Reads the params of the container's first child, so the layout must hold at least one
        // child or this dereference fails.
        itemLayoutParams = (LinearLayout.LayoutParams) imageContainer.getChildAt(0).getLayoutParams();

        // 用于显示进度
        loadingDialog = new LoadingDialog(this);
        // Message shown while the market record downloads; showMarketInfo later switches it to the
        // picture-loading message.
        loadingDialog.setMessage(getString(R.string.downing_info));
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The login ticket goes under the key "tiket" exactly as spelled; a logged-in user must
        // exist here.
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.GET_MARKET_INFO, params);
        return info;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();

        // The camera target is recreated empty on every call, deleting any earlier file first. An
        // IOException is only printed, and the URI is still built from the same path.
        File tempImageFile = FileCacheUtil.createTempFile(FileCacheUtil.TEMP_DIR, "choose_market", ".temp");
        try {
            if (!tempImageFile.exists()) {
                tempImageFile.createNewFile();
            } else {
                tempImageFile.delete();
                tempImageFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        tempImageUri = Uri.fromFile(tempImageFile);

        // Nothing is drawn until the record arrives; onClick ignores taps while marketInfo is
        // still null.
        request(getRequestParams(), MarketInfoModel.class,
                new AQUtil.ObjectCallback<MarketInfoModel>() {
                    @Override
                    public void onSuccess(MarketInfoModel response) {
                        marketInfo = response;
                        showMarketInfo();
                    }

                    @Override
                    public void onError(int statusCode, String strMsg) {

                    }
                });
    }

    public void showMarketInfo() {
        // Each row is overwritten only when its field is non-null, so a missing field keeps the
        // layout's own placeholder text and colour.
        if (null != marketInfo.name) {
            nameText.setText(marketInfo.name);
            nameText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.buscontent) {
            majorText.setText(marketInfo.buscontent);
            majorText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (marketInfo.getIndustry() != null) {
            industryText.setText(marketInfo.getIndustry());
            industryText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.count) {
            shopNumsText.setText(marketInfo.count);
            shopNumsText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.marketSynopsis) {
            descriptionText.setText(marketInfo.marketSynopsis);
            descriptionText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.marketDetails) {
            // The details text is not shown inline; the row just shows a "click to look" label and
            // the text itself goes to the details editor.
            marketInfoText.setText(getString(R.string.click_look));
            marketInfoText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.merchantsExplain) {
            merchantExplanationText.setText(marketInfo.merchantsExplain);
            merchantExplanationText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.merchantsObject) {
            merchantObjectText.setText(marketInfo.merchantsObject);
            merchantObjectText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.qq) {
            merchantQQText.setText(marketInfo.qq);
            merchantQQText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.telePhone) {
            phoneText.setText(marketInfo.telePhone);
            phoneText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.phoneNumber) {
            phoneNumberText.setText(marketInfo.phoneNumber);
            phoneNumberText.setTextColor(getResources().getColor(R.color.found_text_color));
        }
        if (null != marketInfo.address) {
            marketAddressText.setText(marketInfo.address);
            marketAddressText.setTextColor(getResources().getColor(R.color.found_text_color));
        }

        // The same dialog is reused for the picture phase, and outside touches can no longer close
        // it while pictures load.
        loadingDialog.setMessage(getString(R.string.downloading_market_image));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // imgs must be non-null here. With zero pictures, loadNextImage dismisses the dialog at
        // once; with three, it loads indexes 0, 1 and 2, then sees 3 >= 3 and dismisses.
        imageCount = marketInfo.imgs.size();
        loadNextImage();
    }

    /**
     * Loads the server images one after another. Each completed image appends an empty slot, and
     * a failed one leaves its slot empty, so the last slot is where the next image loads. imgs and
     * imglarge are read at the same index. The progress dialog is dismissed once every image has
     * been tried.
     */
    private void loadNextImage() {
        // Every picture has been tried, whether it loaded or failed, so the progress dialog can
        // go.
        if (uploadIndex >= imageCount) {
            loadingDialog.dismiss();
            return;
        }
        String url = marketInfo.imgs.get(uploadIndex);
        // The newest slot is always the target. Example: picture 0 fills slot 0, completion adds
        // slot 1, and picture 1 then loads into slot 1; after a failure no slot is added, so the
        // next URL reuses the same slot.
        final ImageItem item = imageItems.get(imageItems.size() - 1);
        item.imageUrl = url;
        // imglarge is read at the same index as imgs, so it needs at least as many entries.
        item.largeImageUrl = marketInfo.imglarge.get(uploadIndex);
        // Advanced before displayImage starts, so the recursive call made from any callback moves
        // on to the next URL.
        uploadIndex++;
        ImageLoader.getInstance().displayImage(item.imageUrl, item.addImageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                item.state = 1;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                item.state = 0;
                loadNextImage();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The picture is set as the background of addImageView, the same way uploadBitmap
                // shows uploaded pictures, so one view serves as both add button and thumbnail.
                view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                item.deleteImageView.setVisibility(View.VISIBLE);
                item.state = 2;
                // The new empty slot is added before recursing, because the next load targets the
                // last slot.
                addImageSlot();
                loadNextImage();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                item.state = 0;
                loadNextImage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch below reads marketInfo, so taps before the record arrives are dropped.
        if (marketInfo == null) {
            return;
        }
        // One intent aimed at ChangeMarketInfoActivity serves most rows; the industry branch
        // retargets it with setClass, and the details branch builds its own.
        Intent intent = new Intent(this, ChangeMarketInfoActivity.class);
        switch (v.getId()) {
            case R.id.rl_major:
                editField = 1;
                intent.putExtra("extra_change_type", ChangeMarketInfoActivity
                        .MARKET_MAJOR_KEY);
                intent.putExtra("extra_last_data", marketInfo.buscontent);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_industry:
                editField = 2;
                intent.setClass(this, ChangeMarketIndustryActivity.class);
                ArrayList<Integer> ids = new ArrayList<Integer>();
                // The current industry ids are sent as integers, and each stored id is a string
                // parsed with Integer.parseInt, so a non-numeric id throws NumberFormatException.
                for (MarketInfoModel.IndustryClass ic : marketInfo.tBussinessClass) {
                    ids.add(Integer.parseInt(ic.id));
                }
                intent.putExtra("extra_pick_ids", ids);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_shop_nums:
                editField = 3;
                intent.putExtra("extra_change_type", ChangeMarketInfoActivity
                        .MARKET_NUMBER_KEY);
                intent.putExtra("extra_last_data", marketInfo.count);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_market_description:
                editField = 4;
                intent.putExtra("extra_change_type", ChangeMarketInfoActivity
                        .MARKET_EXPLANATION_KEY);
                intent.putExtra("extra_last_data", marketInfo.marketSynopsis);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_market_info:
                editField = 5;
                Intent detailsIntent = new Intent(this, ModifyMarketDetailsActivity.class);
                detailsIntent.putExtra("extra_data", marketInfo.marketDetails);
                startActivityForResult(detailsIntent, REQUEST_EDIT);
                break;
            case R.id.rl_merchant_explanation:
                editField = 6;
                intent.putExtra("extra_change_type", ChangeMarketInfoActivity
                        .MERCHANT_EXPLANATION_KEY);
                intent.putExtra("extra_last_data", marketInfo.merchantsExplain);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_merchant_object:
                editField = 7;
                intent.putExtra("extra_change_type", ChangeMarketInfoActivity
                        .MERCHANT_OBJECT_KEY);
                intent.putExtra("extra_last_data", marketInfo.merchantsObject);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_merchant_QQ:
                editField = 8;
                intent.putExtra("extra_change_type", ChangeMarketInfoActivity
                        .MERCHANT_QQ_KEY);
                intent.putExtra("extra_last_data", marketInfo.qq);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_phone:
                editField = 9;
                intent.putExtra("extra_change_type", ChangeMarketInfoActivity
                        .PHONE_KEY);
                intent.putExtra("extra_last_data", marketInfo.telePhone);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_phone_number:
                editField = 10;
                intent.putExtra("extra_change_type", ChangeMarketInfoActivity
                        .PHONE_NUMBER_KEY);
                intent.putExtra("extra_last_data", marketInfo.phoneNumber);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
        }
    }

    /**
     * Lets the user choose between camera (item 0) and album (item 1) for the slot already stored
     * in currentImageItem.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.pic_source));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        String[] items = new String[]{getResources().getString(R.string.take_photo),
                getResources().getString(R.string.photo_album)};
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the photo to tempImageUri; the result intent is never
                        // read, and onActivityResult rebuilds the path from this same URI.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
                        startActivityForResult(cameraIntent, REQUEST_CAPTURE);
                        break;
                    case 1:
                        dialog.dismiss();
                        Intent intent = new Intent(MarketInfoManagementActivity.this, PickOrTakeImageActivity.class);
                        // How many pictures may still be picked: the current empty slot plus the
                        // slots not yet created. Example: with three slots, two filled and one
                        // empty, 6 - 3 + 1 = 4.
                        intent.putExtra("extra_nums", maxImages - imageItems.size() + 1);
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        break;
                }
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Row to refresh after an edit result; case 5 sets it to null so the shared update step below
     * is skipped.
     */
    TextView currentTextView = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip all handling but still reach super.onActivityResult.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT:
                    if (resultCode == RESULT_OK) {
                        String lastData = null;
                        // editField chooses which model field receives the returned "last_data"
                        // string and which row shows it.
                        switch (editField) {
                            case 1:
                                lastData = data.getStringExtra("last_data");
                                marketInfo.buscontent = lastData;
                                currentTextView = majorText;
                                break;
                            case 2:
                                // The industry result needs data; without it the method returns
                                // early and super.onActivityResult is not called.
                                if (data != null) {
                                    ArrayList<Integer> ids = data.getIntegerArrayListExtra("ids");
                                    ArrayList<String> names = data.getStringArrayListExtra("names");
                                    StringBuilder sb = new StringBuilder();
                                    // The stored list is rebuilt from scratch, reading ids and
                                    // names at the same index, so names must be at least as long
                                    // as ids.
                                    marketInfo.tBussinessClass.clear();
                                    for (int i = 0; i < ids.size(); ++i) {
                                        String name = names.get(i);
                                        String id = "" + ids.get(i);
                                        sb.append(name).append(",");
                                        MarketInfoModel.IndustryClass ic = marketInfo.new IndustryClass();
                                        ic.id = id;
                                        ic.name = name;
                                        marketInfo.tBussinessClass.add(ic);
                                    }
                                    // Drops the trailing comma. Example: names A and B build
                                    // "A,B," and become "A,B"; an empty pick leaves "".
                                    if (sb.length() > 0) {
                                        sb.deleteCharAt(sb.length() - 1);
                                    }
                                    lastData = sb.toString();
                                    currentTextView = industryText;
                                    break;
                                }
                                return;
                            case 3:
                                lastData = data.getStringExtra("last_data");
                                marketInfo.count = lastData;
                                currentTextView = shopNumsText;
                                break;
                            case 4:
                                lastData = data.getStringExtra("last_data");
                                marketInfo.marketSynopsis = lastData;
                                currentTextView = descriptionText;
                                break;
                            case 5:
                                lastData = data.getStringExtra("last_data");
                                marketInfo.marketDetails = lastData;
                                // The details row only shows a label: "click to look" when text
                                // exists, and "no fill" when the editor returned null.
                                if (lastData != null) {
                                    marketInfoText.setText(getString(R.string.click_look));
                                } else {
                                    marketInfoText.setText(getString(R.string.no_fill));
                                }
                                currentTextView = null;
                                break;
                            case 6:
                                lastData = data.getStringExtra("last_data");
                                marketInfo.merchantsExplain = lastData;
                                currentTextView = merchantExplanationText;
                                break;
                            case 7:
                                lastData = data.getStringExtra("last_data");
                                marketInfo.merchantsObject = lastData;
                                currentTextView = merchantObjectText;
                                break;
                            case 8:
                                lastData = data.getStringExtra("last_data");
                                marketInfo.qq = lastData;
                                currentTextView = merchantQQText;
                                break;
                            case 9:
                                lastData = data.getStringExtra("last_data");
                                marketInfo.telePhone = lastData;
                                currentTextView = phoneText;
                                break;
                            case 10:
                                lastData = data
                                        .getStringExtra("last_data");
                                marketInfo.phoneNumber = lastData;
                                currentTextView = phoneNumberText;
                                break;
                        }
                        // Shared step for the plain text rows: show the returned value and switch
                        // to the filled-text colour.
                        if (currentTextView != null) {
                            currentTextView.setText(lastData);
                            currentTextView.setTextColor(getResources().getColor(R.color.found_text_color));
                        }
                    }
                    break;
                case REQUEST_CAPTURE:
                    // The photo's path is queued and processing starts; the queue then drives
                    // itself through the upload callbacks.
                    pendingImagePaths.add(NetworkUtils.getFilePath(tempImageUri));
                    processNextPendingImage();

                    break;
                case REQUEST_PICK_IMAGE:
                    String pickedPathStr = data.getStringExtra("data");
                    // The album screen returns its paths as a JSON array string, and the parsed
                    // list replaces any paths still queued.
                    pendingImagePaths = (ArrayList<String>) JSON.parseArray(pickedPathStr, String.class);
                    processNextPendingImage();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Encodes the bitmap as JPEG at the given quality, then as Base64 without line breaks, and
     * posts it under "file". The callbacks act on currentImageItem, so that slot must not change
     * while the request is running.
     */
    public void uploadBitmap(Bitmap bitmap, int quality) {
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bao);
            byte[] ba = bao.toByteArray();
            String imgString = Base64.encodeToString(ba, Base64.NO_WRAP);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("file", imgString);
            request(new AQUtil.RequestInfo(ApiUrls.UPLOAD_IMAGE, params), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse result) {
                    try {
                        // The response must be JSON with a "productImg" field; a JSONException is
                        // only printed, and none of the steps after it run.
                        JSONObject json = new JSONObject(result.getResult());
                        // The slot shows the locally decoded bitmap, so the uploaded picture is
                        // not downloaded again.
                        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);

                        currentImageItem.addImageView.setBackgroundDrawable(bd);
                        currentImageItem.deleteImageView.setVisibility(View.VISIBLE);
                        // The response carries one URL, so it is stored as both the thumbnail and
                        // the large image.
                        currentImageItem.imageUrl = json.getString("productImg");
                        currentImageItem.largeImageUrl = json.getString("productImg");
                        currentImageItem.state = 2;
                        // Deletes the compressed copy that processNextPendingImage wrote for this
                        // upload.
                        File tempFile = new File(FileCacheUtil.TEMP_DIR + "temp.temp");
                        if (tempFile.exists())
                            tempFile.delete();
                        // The order matters: addImageSlot moves currentImageItem to a fresh empty
                        // slot, the full list is synced, and only then is the next queued path
                        // taken, so it lands in that fresh slot.
                        addImageSlot();
                        uploadImageList();
                        processNextPendingImage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int statusCode, String strMsg) {
                    Toast.makeText(MarketInfoManagementActivity.this, getString(R.string.upload_img_fail), Toast.LENGTH_SHORT).show();
                    // A failed upload returns the slot to the empty add icon and the queue keeps
                    // going, so one bad picture does not stop the rest.
                    currentImageItem.state = 0;
                    currentImageItem.addImageView.setBackgroundResource(R.drawable.ic_add_img_defalut);
                    processNextPendingImage();
                }
            });
        } catch (Exception e) {
            // Catches failures in the JPEG or Base64 step; the slot then keeps its uploading icon
            // and no further queued path is started.
            e.printStackTrace();
        }
    }

    /**
     * Sends the complete ordered list of slot URLs; it is called after each successful upload and
     * after each deletion.
     */
    private void uploadImageList() {
        loadingDialog.setMessage(getString(R.string.uploading_market_image));
        com.alibaba.fastjson.JSONObject rootObj = new com.alibaba.fastjson.JSONObject();
        try {
            JSONArray ja = new JSONArray();
            // Every slot adds an entry, including a trailing empty one whose imageUrl is still
            // null.
            for (ImageItem item : imageItems) {
                com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                obj.put("src", item.imageUrl);
                ja.add(obj);
            }
            rootObj.put("imgs", ja);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        // Serialises to the shape {"imgs":[{"src":url},...]}, which is sent as the jsonObj
        // parameter along with the ticket.
        String jsonObj = JSON.toJSONString(rootObj);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        params.put("jsonObj", jsonObj);
        request(new AQUtil.RequestInfo(ApiUrls.UPDATE_MARKET_IMAGES, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse result) {
                Toast.makeText(MarketInfoManagementActivity.this, getString(R.string.upload_img_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String strMsg) {
                Toast.makeText(MarketInfoManagementActivity.this, getString(R.string.upload_img_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * At maxImages this does nothing and leaves currentImageItem unchanged; otherwise it inflates
     * a slot with its own listeners and appends it to both imageItems and the container.
     */
    private void addImageSlot() {
        if (imageItems.size() < maxImages) {
            ImageItem item = new ImageItem();
            item.container = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_add_pictrue, null);
            item.addImageView = (ImageView) item.container.findViewById(R.id.iv_add_img);
            item.addImageView.setOnClickListener(new ImageClickListener(item));
            item.deleteImageView = (ImageView) item.container.findViewById(R.id.iv_delete_pic);
            item.deleteImageView.setOnClickListener(new ImageClickListener(item));
            item.state = 0;
            // The new slot's position is the index it is about to take in imageItems.
            item.position = imageItems.size();
            currentImageItem = item;
            imageItems.add(currentImageItem);

            imageContainer.addView(item.container, itemLayoutParams);
        }
    }

    /**
     * Takes the head of the queue, compresses it, decodes a downsampled bitmap, marks
     * currentImageItem as uploading and starts the upload. Each upload callback calls this again,
     * so pictures go one at a time; if decoding returns null, the chain stops and the remaining
     * paths stay queued.
     */
    private void processNextPendingImage() {
        if (pendingImagePaths.size() > 0) {
            String imagePath = pendingImagePaths.get(0);
            pendingImagePaths.remove(0);

            String tmpFilePath = FileCacheUtil.TEMP_DIR + "temp.temp";
            ImageCompressor compressor = new ImageCompressor(this);
            // compressPath returns the path it actually wrote, and that path replaces the planned
            // one for both decodes.
            tmpFilePath = compressor.compressPath(imagePath, tmpFilePath);

            Options opts = new Options();
            // This first pass reads only the image size into opts and allocates no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tmpFilePath, opts);

            // The screen width is passed for both sides, so the target is a square as wide as the
            // screen.
            opts.inSampleSize = calculateSampleSize(opts, AppContext.getInstance().getScreenWidth(),
                    AppContext.getInstance().getScreenWidth());

            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(tmpFilePath, opts);
            if (bitmap != null) {
                currentImageItem.addImageView.setBackgroundResource(R.drawable.ic_add_img_defalut_upload);
                currentImageItem.state = 1;

                // The decoded bitmap is encoded again as JPEG at quality 100 for the upload.
                uploadBitmap(bitmap, 100);
            }
        }
    }

    /**
     * Returns the larger of the integer width and height ratios, but never less than 1. Example: a
     * 3000x2000 image with a 1080 target gives 2.77 → 2 and 1.85 → 1, so the result is 2; an image
     * smaller than the target gives 0, which is raised to 1.
     */
    private int calculateSampleSize(Options opts, int viewWidth, int viewHeight) {
        int sampleSize = 1;
        if (opts != null) {
            int widthSampleSize = (int) (((float) opts.outWidth) / ((float) viewWidth));
            int heightSampleSize = (int) (((float) opts.outHeight) / ((float) viewHeight));
            if (widthSampleSize > heightSampleSize) {
                sampleSize = widthSampleSize;
            } else {
                sampleSize = heightSampleSize;
            }
            if (sampleSize < 1) {
                sampleSize = 1;
            }
        }
        return sampleSize;
    }

    @Override
    public void finish() {
        // Removes the camera file and the compressed copy before closing, so neither outlives the
        // screen.
        File tempFile = new File(NetworkUtils.getFilePath(tempImageUri));
        if (tempFile.exists()) {
            tempFile.delete();
        }
        tempFile = new File(FileCacheUtil.TEMP_DIR + "temp.temp");
        if (tempFile.exists()) {
            tempFile.delete();
        }

        super.finish();
    }

    /**
     * One picture slot: its views, its URLs and its load or upload state.
     */
    private class ImageItem {
        public RelativeLayout container;
        public ImageView addImageView;
        public ImageView deleteImageView;
        /**
         * imageUrl is the value sent in the slot list, while largeImageUrl feeds the full-screen
         * viewer.
         */
        public String imageUrl;
        public String largeImageUrl;

        // 0: empty slot, 1: loading/uploading, 2: image shown
        public int state = 0;
        /**
         * Index of this slot in imageItems and in imageContainer; it is renumbered after each
         * deletion.
         */
        public int position;
    }

    /**
     * Serves both the add view and the delete view of one slot, branching on the id of the tapped
     * view.
     */
    private class ImageClickListener implements View.OnClickListener {

        ImageItem item;

        ImageClickListener(ImageItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_add_img:
                    // An empty slot opens the source dialog and becomes the upload target; taps on
                    // a slot in state 1 do nothing.
                    if (item.state == 0) {
                        currentImageItem = item;
                        showImageSourceDialog();
                    } else if (item.state == 2) {
                        // The viewer gets the large URLs of all slots that have one, and this
                        // slot's position is passed as the start index.
                        ArrayList<String> imgLargs = new ArrayList<>();
                        for (ImageItem i : imageItems) {
                            if (i.largeImageUrl != null) {
                                imgLargs.add(i.largeImageUrl);
                            }
                        }

                        Intent intentImgs = new Intent(MarketInfoManagementActivity.this, ImageDetailsActivity.class);
                        intentImgs.putExtra("extra_images",imgLargs);
                        intentImgs.putExtra("extra_position",item.position);
                        startActivity(intentImgs);
                    }
                    break;
                case R.id.iv_delete_pic: {
                    if (item.state == 2) {
                        // Only filled slots can be deleted, and only after the user confirms.
                        new AlertDialog.Builder(MarketInfoManagementActivity.this).setTitle(getString(R.string.sure_delete_)).setMessage(getString(R.string.sure_delete_))
                                .setPositiveButton(getString(R.string.sure_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes the slot by position from both the container and
                                        // the list, then renumbers, so later deletions and viewer
                                        // starts use the right index.
                                        imageContainer.removeViewAt(item.position);
                                        imageItems.remove(item.position);
                                        for (int i = 0; i < imageItems.size(); i++) {
                                            imageItems.get(i).position = i;
                                        }
                                        // When every slot was filled, deletion frees room for a
                                        // new empty slot. Example: six filled slots minus one
                                        // leaves five, the last is still filled, so an empty sixth
                                        // is added.
                                        if (imageItems.get(imageItems.size() - 1).state == 2) {
                                            addImageSlot();
                                        }
                                        // The remaining list is sent after every deletion so the
                                        // stored pictures match the screen.
                                        uploadImageList();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }
                // The delete case has no break of its own and falls through to here, which only
                // breaks.
                default:
                    break;
            }
        }
    }
}
