/*
 * Manages the image list of a product being edited: a grid of up to nine entries, one flagged as
 * main, fed from the camera or a picker activity, uploaded as Base64 and written back into a
 * ProductForEdit. initData seeds the shared images list from the product's default image and its
 * comma-separated image string. refreshImageList then appends a temp "add" slot and picks a main
 * entry. The adapter draws straight from images, and bindView starts the upload for any entry
 * flagged uploadNow, so addLocalImages only queues models and the next adapter refresh makes the
 * network calls. The owning screen reads results through getMainImageUrl and getImagesParam.
 */
package com.ixnotia.mobile.ui.productmanage;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ImgModel;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.productmanage.model.ProductForEdit;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.ImageCompressor;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.EditPostProductGridView;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductImageFragment extends BaseFragment {


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x00;
    private static final int REQUEST_PICK_IMAGE = 0x01;
    private static final int REQUEST_CROP = 0x02;
    private static final int MAX_DIMENSION_PX = 1080;


    /**
     * Arguments key holding the product as a JSON string, parsed in initData.
     */
    public static final String PRODUCT_ITEM_KEY="product_item";
    private ProductForEdit product;
    private EditPostProductGridView gridView;
    private LoadingDialog loadingDialog;
    /**
     * File the camera app is told to write to through EXTRA_OUTPUT.
     */
    private File cameraFile;
    /**
     * Rebuilt from anchorView whenever a source is chosen in the dialog; carries the camera file
     * Uri, which onActivityResult falls back on.
     */
    private UploadHolder currentHolder;
    /**
     * Grid cell whose image was last tapped; set before the dialog opens so buildCameraHolder can
     * find that cell's views.
     */
    private View anchorView;
    private AQuery query;
    /**
     * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged;
     * holds real images plus the temp add slot.
     */
    private ArrayList<ImgModel> images=new ArrayList<>();
    /**
     * Decoded once in initFindView, used as the preset bitmap for every AQuery image load and
     * recycled in onDestroy.
     */
    private Bitmap placeholder;
    /**
     * Absolute paths of compressed copies made by addLocalImages; upload callbacks remove their
     * own path, and the success callback deletes the temp directory once none remain.
     */
    private ArrayList<String> tempFiles=new ArrayList<>();

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_product_image_list,null,false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        // The adapter is attached here while images is still empty; initData fills it and notifies
        // afterwards.
        loadingDialog=new LoadingDialog(getActivity());
        placeholder= BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.ic_add_img_defalut);
        gridView= (EditPostProductGridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(imageAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        query=new AQuery(getActivity());
        // If parsing yields null, an empty product is used so later setters on product never hit
        // null.
        product= JSON.parseObject(getArguments().getString(PRODUCT_ITEM_KEY),ProductForEdit.class);
        if(product==null){
            product=new ProductForEdit();
        }
        // Cleared first so running initData again does not duplicate entries.
        images.clear();
        // The default image becomes the first entry and carries the main flag.
        if(product!=null&&!TextUtils.isEmpty(product.getDefaultImg())){
            ImgModel img=new ImgModel();
            img.setUrl(product.getDefaultImg());
            img.setMainImg(true);
            img.setTemp(false);
            images.add(img);
        }
        if(product!=null&&!TextUtils.isEmpty(product.getImgs())){
            // Empty pieces are skipped, so "a.jpg,,b.jpg" gives two entries, a.jpg and b.jpg.
            String[] arr=product.getImgs().split(",");
            ImgModel img;
            for(String url:arr){
                if(!TextUtils.isEmpty(url)) {
                    img = new ImgModel();
                    img.setUrl(url);
                    img.setMainImg(false);
                    img.setTemp(false);
                    images.add(img);
                }
            }
        }
        // Appends the add slot; a default image plus three URLs gives four entries, and the slot
        // makes five.
        refreshImageList();
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        String imagePath;
        ImageCompressor imageCompressor=new ImageCompressor(getActivity());
        String path;
        File needCrop;
        switch (requestCode){
            case REQUEST_TAKE_PHOTO:
                // When EXTRA_OUTPUT is given, camera apps may return no intent data, so the Uri
                // stored in currentHolder at launch is used instead.
                if(data!=null){
                    uri=data.getData();
                }else{
                    uri=null;
                }
                if(uri==null&&currentHolder!=null&&currentHolder.uri!=null)
                    uri = currentHolder.uri;
                path=imageCompressor.getRealPath(uri);
                needCrop=new File(path);
                // Only a file that exists and has content is processed; a capture that wrote
                // nothing is skipped without a message.
                if(needCrop.exists()&&needCrop.length()>0){
                    imagePath=imageCompressor.getImagePath(uri,path,data);
                    if(!TextUtils.isEmpty(imagePath)) {
                        // A null ImgModel makes the upload callback go through applyUploadedUrl,
                        // which writes the URL into the last list entry, normally the add slot
                        // that was tapped.
                        uploadImage(imagePath,currentHolder,null);
                    }else{
                        ToastUtils.show(getActivity(),"获取本地图片失败");
                    }
                }
                break;
            case REQUEST_PICK_IMAGE:
                ArrayList<String> files;
                // The picker returns a JSON array of paths in the "data" extra;
                // ["/a.jpg","/b.jpg"] becomes two paths for addLocalImages.
                String jsonStr=data!=null?data.getStringExtra("data"):null;
                if(jsonStr!=null&&!TextUtils.isEmpty(jsonStr)){
                    files= (ArrayList<String>) JSON.parseArray(jsonStr,String.class);
                    if(files!=null&&files.size()>0){
                        addLocalImages(files);
                    }
                }
                break;
        }
    }

    ItemListAdapter<ImgModel> imageAdapter = new ItemListAdapter<ImgModel>() {
        @Override
        protected List<ImgModel> getItems() {
            return images;
        }

        @Override
        protected View createView(int viewType, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_edit_post_product_girdview, null);
        }

        @Override
        protected Holder createHolder(View view) {
            // Views are looked up once per cell; the delete listener is also set once and reads
            // its ImgModel from the button tag, which bindView resets on every bind, so a reused
            // cell deletes the entry it currently shows.
            ImageItemViewHolder holder = new ImageItemViewHolder();
            holder.selectContainer=view.findViewById(R.id.ll_select);
            holder.image = (ImageView) view.findViewById(R.id.iv_img);
            holder.deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
            holder.selectButton = (ImageView) view.findViewById(R.id.iv_select);
            holder.selectLabel= (TextView) view.findViewById(R.id.tv_select);
            holder.uploadLabel= (TextView) view.findViewById(R.id.tv_img_upload);
            holder.selectButton.setTag(false);
            holder.selectLabel.setText(R.string.txt_set_main_image);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by object; refreshImageList then restores an add slot if needed and,
                    // if the main entry was deleted and more than one entry is left, makes the
                    // first one main.
                    images.remove(v.getTag());
                    refreshImageList();
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return holder;
        }

        // Wires the button, its container and its label to the same action: clear the main flag on
        // every entry, set it on this one and copy its URL into the product's default image.
        private void bindMainImageListeners(final ImageItemViewHolder holder, final ImgModel imgModel){

            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ImgModel model : images) {
                        model.setMainImg(false);
                    }
                    v.setTag(true);
                    imgModel.setMainImg(true);
                    product.setDefaultImg(imgModel.getUrl());
                    imageAdapter.notifyDataSetChanged();
                }
            });

            holder.selectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ImgModel model : images) {
                        model.setMainImg(false);
                    }
                    v.setTag(true);
                    imgModel.setMainImg(true);
                    product.setDefaultImg(imgModel.getUrl());
                    imageAdapter.notifyDataSetChanged();
                }
            });

            holder.selectLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ImgModel model : images) {
                        model.setMainImg(false);
                    }
                    v.setTag(true);
                    imgModel.setMainImg(true);
                    product.setDefaultImg(imgModel.getUrl());
                    imageAdapter.notifyDataSetChanged();
                }
            });

        }
        @Override
        protected void bindView(View view, Holder holder, final ImgModel imgModel) {
            ImageItemViewHolder holderItem = (ImageItemViewHolder) holder;
            // Stores the adapter position in the model; upload callbacks use it in the failure
            // message and to decide whether a failed entry is removed.
            imgModel.setPosition(holder.getPosition());
            holderItem.selectLabel.setText(imgModel.isMainImg()?R.string.txt_main_image:R.string.txt_set_main_image);
            holderItem.selectButton.setBackgroundResource(imgModel.isMainImg()?R.drawable.ic_checked_round_img:R.drawable.ic_uncheck_round_img);
            // Keeps the product's default image in step with whichever entry is drawn as main.
            if(imgModel.isMainImg()&&imgModel.getUrl()!=null&&!TextUtils.isEmpty(imgModel.getUrl())){
                product.setDefaultImg(imgModel.getUrl());
            }
            // Set for every cell and cleared below for non-temp entries, so only the add slot
            // opens the source dialog.
            holderItem.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anchorView = ((ImageItemViewHolder) v.getTag()).getView();
                    showPickDialog();
                }
            });
            // The add slot hides its delete and main-selection controls.
            if (imgModel.isTemp()) {
                holderItem.deleteButton.setVisibility(View.INVISIBLE);
                holderItem.selectButton.setVisibility(View.INVISIBLE);
                holderItem.selectLabel.setVisibility(View.INVISIBLE);
            } else {
                holderItem.deleteButton.setVisibility(View.VISIBLE);
                holderItem.selectButton.setVisibility(View.VISIBLE);
                holderItem.selectLabel.setVisibility(View.VISIBLE);
                holderItem.image.setOnClickListener(null);
            }
            // One-shot trigger: the flags are cleared before uploading so a later rebind does not
            // upload the same file again, and the holder is built from this cell so its status
            // text shows here.
            if(imgModel.isUploadNow()){
                imgModel.setTemp(false);
                imgModel.setUploadNow(false);
                UploadHolder  uploadHolder=buildHolder(view);
                uploadImage(imgModel.getNeedDownLoadurl(), uploadHolder,imgModel);
            }
            // The uploading flag is set in addLocalImages and cleared by the upload callbacks.
            holderItem.uploadLabel.setVisibility(imgModel.isUploading()?View.VISIBLE:View.INVISIBLE);
            // Loads the entry's URL through AQuery with memory and file caching, a target width of
            // avatar_size, a fallback resource and the shared placeholder as preset.
            query.id(holderItem.image).image(imgModel.getUrl(), true, true, getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_add_img_defalut, placeholder, AQuery.FADE_IN_NETWORK);
            bindMainImageListeners(holderItem, imgModel);
            // The delete listener reads this tag to know which entry to remove.
            holderItem.deleteButton.setTag(imgModel);
            // The image click listener reads this tag to find the cell to use as anchorView.
            holderItem.image.setTag(holder);
        }
    };

    /**
     * Views of one grid cell, filled in createHolder.
     */
    class ImageItemViewHolder extends ItemListAdapter.Holder {
        ImageView image;
        ImageView deleteButton;
        ImageView selectButton;
        TextView selectLabel,uploadLabel;
        View selectContainer;
    }

    /**
     * Example: eight real images and no slot gets a ninth, temp entry; nine entries get none. If
     * nothing is main and there is more than one entry, the first becomes main; a lone entry stays
     * unflagged.
     */
    private void refreshImageList(){
        boolean hasTemp=false;
        boolean hasMain=false;
        for(ImgModel imgModel:images){
            if(imgModel.isTemp()) hasTemp=true;
            if(imgModel.isMainImg()) hasMain=true;
        }
        if (images.size() < 9&&!hasTemp) {
            ImgModel imgModel = new ImgModel();
            imgModel.setTemp(true);
            imgModel.setMainImg(false);
            imgModel.setUrl("");
            images.add(imgModel);
        }
        if(!hasMain&&images.size()>1){
            ImgModel imgModel=images.get(0);
            imgModel.setMainImg(true);
            imgModel.setTemp(false);
        }
    }

    private void addImage(ImgModel imgModel) {
        if (!imgModel.isTemp()) {
            if(images.size() < 9) {
                imgModel.setTemp(false);
                images.add(imgModel);
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Offers two sources: item 0 launches the camera, item 1 the picker activity.
     */
    private void showPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pic_source));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setItems(new String[]{getResources().getString(R.string.take_photo), getResources().getString(R.string.photo_album)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Built for either choice from the tapped cell, so anchorView must already be set.
                currentHolder = buildCameraHolder();
                dialog.dismiss();
                switch (which) {
                    case 0://拍照
                        // If the temp file cannot be created, the camera is not launched.
                        cameraFile = FileCacheUtil.createTempFile(FileCacheUtil.TEMP_DIR, "take_picture", ".temp");
                        if (currentHolder != null&&cameraFile!=null) {
                            currentHolder.uri = Uri.fromFile(cameraFile);
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentHolder.uri);
                            startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
                        }
                        break;
                    case 1://从相册
                        Intent intent = new Intent(getActivity(), PickOrTakeImageActivity.class);
                        // The count includes the add slot: three images plus the slot is four
                        // entries, so the picker allows 10 - 4 = 6, the room left up to nine.
                        intent.putExtra("extra_nums", 10 - images.size());
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        break;
                }
            }
        });
        builder.create().show();
    }

    public void addLocalImages(ArrayList<String> localPaths){
        // True means no entry is main yet, so the first image added here takes the main flag.
        boolean hasMain=true;
        ArrayList<Integer> arrayTemp=new ArrayList<>();
        for(int i=0;i<images.size();i++){
            ImgModel model=images.get(i);
            // Temp slots not waiting to upload are dropped so new images take their place; no slot
            // comes back until an upload callback calls refreshImageList.
            if(model.isTemp()&&!model.isUploadNow()){
                arrayTemp.add(i);
            }
            if (model.isMainImg()) {
                hasMain=false;
            }
        }
        for(int index:arrayTemp){
            // The int loop variable selects remove(int), so this removes by position, not by
            // value.
            images.remove(index);
        }
        arrayTemp.clear();
        for (String selectPath:localPaths) {
            if (selectPath != null&&!TextUtils.isEmpty(selectPath)) {
                // Each picked path gets its own temp copy, recorded before compression so the
                // upload callback can remove it later.
                final File tempFile = FileCacheUtil.createTempFile(FileCacheUtil.TEMP_DIR, "choose_picture", ".temp");
                tempFiles.add(tempFile.getAbsolutePath());
                String imagePath = new ImageCompressor(getActivity()).compressPath(selectPath, tempFile.getAbsolutePath());
                if (imagePath != null&&!TextUtils.isEmpty(imagePath)) {
                    ImgModel model = new ImgModel();
                    model.setLocalUrl(imagePath);
                    model.setMainImg(hasMain);
                    model.setTemp(false);
                    // uploadNow makes the next bindView of this entry start the upload, reading
                    // the compressed path from needDownLoadurl.
                    model.setUploadNow(true);
                    model.setUploading(true);
                    model.setNeedDownLoadurl(imagePath);
                    // Extra images are compressed but dropped: with seven entries and four picks,
                    // only two are added.
                    if(images.size() < 9) {
                        images.add(model);
                    }
                    hasMain=false;
                } else {
                    ToastUtils.show(getActivity(), R.string.photo_up_faile);
                }
            }
        }
        // The refresh binds the new cells, and bindView starts their uploads.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs a cell's status text and image view for one upload; a null view gives a null holder.
     */
    private UploadHolder buildHolder(View view) {
        if (view == null)
            return null;
        UploadHolder uploadHolder = new UploadHolder();
        TextView textView = (TextView) view.findViewById(R.id.tv_img_upload);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
        uploadHolder.setTextView(textView);
        uploadHolder.setImageView(imageView);
        return uploadHolder;
    }


    public String getPathFromUri(Uri contentUri) {
        String path = "";
        if (!contentUri.toString().startsWith("file://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            if(cursor!=null){
                try {
                    cursor.moveToFirst();
                    int column_index = cursor
                            .getColumnIndex(proj[0]);
                    path = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        } else {
            path = contentUri.toString().substring(7,
                    contentUri.toString().length());
        }
        return path;
    }

    @Override
    public void onDestroy() {
        // The placeholder is the preset for every image load in the grid, so it is released only
        // when the fragment is destroyed.
        if(placeholder!=null&&!placeholder.isRecycled()){
            placeholder.recycle();
        }
        super.onDestroy();
    }

    /**
     * Requires anchorView, which the image click listener sets before the dialog is shown.
     */
    private UploadHolder buildCameraHolder() {
        UploadHolder uploadHolder = new UploadHolder();
        TextView textView = (TextView) anchorView.findViewById(R.id.tv_img_upload);
        ImageView imageView = (ImageView) anchorView.findViewById(R.id.iv_img);
        uploadHolder.setTextView(textView);
        uploadHolder.setImageView(imageView);
        return uploadHolder;
    }

    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the whole file into memory, encodes it as Base64 without line breaks and posts it with
     * the login ticket, or from=1 when there is none. The callback writes the returned URL into
     * imgModel, or into the last list entry when imgModel is null, as for camera captures.
     */
    public void uploadImage(final String filePath, final UploadHolder holder, final ImgModel imgModel) {

        TextView textView = holder.getTextView();

        final TextView statusText = textView;
        try {
            File file = new File(filePath);
            if (file != null && file.length() > 0) {
                FileInputStream in = new FileInputStream(new File(filePath));
                try {
                // An empty stream skips the upload and shows a message.
                if (in.available() > 0) {
                    // Copies the file in 1 KB chunks until read returns -1.
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while (true) {
                        int len = in.read(buffer);
                        if (len == -1)
                            break;
                        out.write(buffer, 0, len);
                    }
                    byte[] data = out.toByteArray();
                    final String imageBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
                    out.close();
                    in.close();
                    if (statusText != null) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(getString(R.string.upload_ing));
                    }
                    holder.setUploadState(UploadHolder.STATE_UPLOADING);
                    Map<String, Object> params = new HashMap<>();
                    // With no ticket the request is sent with from=1 instead; the ticket key is
                    // spelled "tiket".
                    if(TextUtils.isEmpty(AppContext.getInstance().getTicket())){
                        params.put("from",1);
                    }else {
                        params.put("tiket", AppContext.getInstance().getTicket());
                    }
                    params.put("file", imageBase64);
                    loadingDialog.setMessage(getString(R.string.uploading_images));
                    query.ajax(ApiUrls.UPLOAD_IMAGE, params, String.class,
                            new AjaxCallback<String>() {
                                @Override
                                public void callback(String url, String object, AjaxStatus status) {
                                    // The state is reset first so every response, good or bad,
                                    // leaves the holder idle.
                                    holder.setUploadState(UploadHolder.STATE_IDLE);
                                    CallResponse responseData = ResponseHandler.parseResponse(url, object, status);
                                    statusText.setVisibility(View.INVISIBLE);
                                    // When this was the last pending temp file, the whole temp
                                    // directory is deleted.
                                    tempFiles.remove(filePath);
                                    if(tempFiles.isEmpty()) {
                                        FileCacheUtil.deleteFile(FileCacheUtil.TEMP_DIR);
                                    }
                                    // A status of 1 means success; the new URL is in the result's
                                    // productImg field.
                                    if (responseData != null && responseData.getStatus() == 1) {
                                        if (statusText != null)
                                            statusText.setText(getString(R.string.upload_success));
                                        JSONObject jsonObject = responseData.getResult(JSONObject.class);
                                        holder.url = jsonObject.getString("productImg");
                                        // An empty URL is treated as a failure. An entry at a
                                        // position other than 0 or -1 is removed and the message
                                        // shows its position plus one, so position 2 shows 3.
                                        if (TextUtils.isEmpty(holder.url)) {
                                            ToastUtils.cancel();
                                            holder.setUploadState(UploadHolder.STATE_IDLE);
                                            if (imgModel != null)
                                                imgModel.setUploading(false);
                                            if (imgModel != null&&imgModel.getPosition()!=-1&&imgModel.getPosition()!=0) {
                                                imageAdapter.notifyDataSetChanged();
                                                images.remove(imgModel);
                                                String errorMsg=String.format(getString(R.string.upload_defeat_position),(imgModel.getPosition()+1)+"");
                                                ToastUtils.show(getActivity(),errorMsg);
                                                return;
                                            }
                                            holder.url = null;
                                            ToastUtils.show(getActivity(), R.string.upload_defeat);
                                            return;
                                        }
                                        if(imgModel==null)
                                            ToastUtils.show(getActivity(), R.string.upload_image_success);
                                        if (imgModel != null) {
                                            imgModel.setUrl(holder.url);
                                            // When the list has at most one entry, this image
                                            // becomes main and the product's default image.
                                            if(images.size()<=1) {
                                                imgModel.setMainImg(true);
                                                product.setDefaultImg(holder.url);
                                            }else{
                                                imgModel.setMainImg(false);
                                            }
                                            imgModel.setTemp(false);
                                            refreshImageList();
                                            // The refresh is posted to run later on the current
                                            // thread's looper instead of inside the callback.
                                            new android.os.Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imageAdapter.notifyDataSetChanged();
                                                }
                                            });
                                            // Rebuilds the product's comma-separated list of
                                            // non-main images.
                                            product.setImgs(joinImageUrls(images));
                                        } else {
                                            applyUploadedUrl(true, holder.url);
                                        }
                                    } else {
                                        ToastUtils.cancel();
                                        // On failure an entry at a position other than 0 or -1 is
                                        // removed from the list; otherwise only a generic message
                                        // is shown.
                                        if (imgModel != null&&imgModel.getPosition()!=-1&&imgModel.getPosition()!=0) {
                                            imageAdapter.notifyDataSetChanged();
                                            images.remove(imgModel);
                                            String errorMsg=String.format(getString(R.string.upload_defeat_position),(imgModel.getPosition()+1)+"");
                                            ToastUtils.show(getActivity(),errorMsg);
                                        }else {
                                            holder.url = null;
                                            ToastUtils.show(getActivity(), R.string.upload_defeat);
                                        }
                                        refreshImageList();
                                    }
                                    // Clears the flag that keeps the cell's uploading label
                                    // visible.
                                    if (imgModel != null){
                                        imgModel.setUploading(false);
                                    }
                                }

                                @Override
                                public void failure(int errorCode, String errorMsg) {
                                    holder.setUploadState(UploadHolder.STATE_IDLE);
                                    tempFiles.remove(filePath);
                                    ToastUtils.cancel();
                                    if (imgModel != null)
                                        imgModel.setUploading(false);
                                    if (statusText != null) {
                                        statusText.setVisibility(View.VISIBLE);
                                        statusText.setText(getString(R.string.upload_defeat));
                                    }
                                    holder.url = null;
                                    ToastUtils.show(getActivity(), R.string.upload_defeat);
                                    applyUploadedUrl(false, "");
                                }
                            });
                } else {
                    ToastUtils.show(getActivity(), "获取图片失败");
                    in.close();
                }
                } finally {
                    in.close();
                }
            } else {
                ToastUtils.show(getActivity(), "获取图片失败");
            }
        } catch (Exception e) {
            if (imgModel != null)
                imgModel.setUploading(false);
            ToastUtils.show(getActivity(), R.string.upload_defeat);
        }
    }

    /**
     * Always updates the last entry in the list; after a camera capture on the add slot, the slot
     * becomes the image and refreshImageList appends a new slot.
     */
    private void applyUploadedUrl(boolean isSuccess, String url) {
        ImgModel imgModel = images.get(images.size() - 1);
        if(images.size()<=1) {
            imgModel.setMainImg(true);
            product.setDefaultImg(url);
        }else{
            imgModel.setMainImg(false);
        }
        imgModel.setTemp(false);
        imgModel.setUrl(url);
        refreshImageList();
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                imageAdapter.notifyDataSetChanged();
            }
        });
        product.setImgs(joinImageUrls(images));
    }

    /**
     * Skips main and temp entries and joins the rest: [main a, b, c, slot] gives "b,c".
     */
    private String joinImageUrls(ArrayList<ImgModel> imgs){
        String urls="";
        for (ImgModel model : imgs) {
            if (model.isMainImg()||model.isTemp()){
                continue;
            }
            urls+=","+model.getUrl();
        }
        if(urls.startsWith(",")){
            urls=urls.substring(1);
        }
        return urls;
    }

    /**
     * Takes the first main entry with a URL; if none is found, returns whatever default image the
     * product already holds.
     */
    public String getMainImageUrl(){
        if(product==null){
            product=new ProductForEdit();
        }
        for(ImgModel imgModel:images){
            if(imgModel.isMainImg()&&!TextUtils.isEmpty(imgModel.getUrl())){
                product.setDefaultImg(imgModel.getUrl());
                break;
            }
        }
        return product.getDefaultImg();
    }

    /**
     * Skips the main entry and entries without a URL, such as the add slot or images still
     * uploading; an empty result is stored as null, so [main a, b, pending] gives "b".
     */
    public String getImagesParam(){
        if(product==null){
            product=new ProductForEdit();
        }
        String urls="";
        for(ImgModel imgModel:images){
            if(imgModel.isMainImg()||TextUtils.isEmpty(imgModel.getUrl()))
                continue;
            urls+=","+imgModel.getUrl();
        }
        if(urls.startsWith(",")){
            urls=urls.substring(1);
        }
        if(!TextUtils.isEmpty(urls))
            product.setImgs(urls);
        else
            product.setImgs(null);
        return product.getImgs();
    }

    /**
     * Ties one upload to the status text and image view of a grid cell. uploadState is set to
     * uploading before the request and back to idle in both callbacks, and url receives the
     * server's productImg value.
     */
    class UploadHolder {
        public static final int STATE_IDLE = 0;
        public static final int STATE_UPLOADING = 1;
        public Bitmap bitmap;
        public Uri uri;
        public String url;
        public TextView textView;
        public ImageView imageView;
        public int uploadState = STATE_IDLE;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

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

        public int getUploadState() {
            return uploadState;
        }

        public void setUploadState(int uploadState) {
            this.uploadState = uploadState;
        }
    }



}
