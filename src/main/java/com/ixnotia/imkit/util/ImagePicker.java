/*
 * Gets an image for the host screen, either picked from the gallery or taken with the camera into
 * a cache file. It can then pass the image through an installed crop activity, and it hands the
 * resulting Uri to an ImageCallback. Each step starts another activity through the Fragment if one
 * was given, else through the Activity. The host must forward its onActivityResult here so the
 * request codes can drive the next step. outputUri carries the image between steps: first the
 * camera target or the picked Uri, then the saved crop.
 */
package com.ixnotia.imkit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.imkit.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择工具类，用于从相册选取图片或拍摄照片，并可在之后进行裁剪
 */
public class ImagePicker {

    /**
     * 选择照片的回调监听
     */
    public static interface ImageCallback {
        /**
         * Gets the final image Uri; it is not called when the user cancels, when no crop app is
         * installed or when a crop returns no extras.
         */
        void onImageReady(Uri aImage);
    }

	/**
	 * The Activity both starts requests and receives results; the output size stays at the 200 by
	 * 200 default.
	 */
	public ImagePicker(Activity aRefActivity)
	{
		activity = aRefActivity;
	}

    public ImagePicker(Activity aRefActivity, int aWidth, int aHeight)
    {
        activity = aRefActivity;
        outputWidth = aWidth;
        outputHeight = aHeight;
    }

    /**
     * Results go to the Fragment; its Activity is read here, so the Fragment must already be
     * attached for getActivity to return it.
     */
    public ImagePicker(Fragment aRefFragment)
    {
        fragment = aRefFragment;
        activity = aRefFragment.getActivity();
    }

    public ImagePicker(Fragment aRefFragment, int aWidth, int aHeight)
    {
        fragment = aRefFragment;
        activity = aRefFragment.getActivity();
        outputWidth = aWidth;
        outputHeight = aHeight;
    }

    /**
     * 设置是否在获取图片后进行裁剪
     * @param aEnable
     */
    public void setCropEnabled(boolean aEnable)
    {
        // Checked only when a capture or pick result arrives, to choose between cropping and
        // calling back at once.
        cropEnabled = aEnable;
    }

    /**
     * 从相册选取
     */
    public void pickFromGallery() {
        // The result comes back under REQUEST_PICK with the chosen content Uri in the result data.
        Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT, null);
        intentFromGallery.setType("image/*");
        if (fragment != null)
        {
            fragment.startActivityForResult(intentFromGallery, REQUEST_PICK);
        }
        else
        {
            activity.startActivityForResult(intentFromGallery, REQUEST_PICK);
        }
    }

    /**
     * 拍摄照片
     */
    public void capturePhoto() {
        // A millisecond timestamp in the name keeps successive captures apart in the cache.
        String fileName = "tmp_image_" + String.valueOf(System.currentTimeMillis());

        // 选择存储位置
        // 默认输出到外存存储卡
        File outputFile;
        String status = Environment.getExternalStorageState();
        // The external cache is used only when external storage is mounted; otherwise the app's
        // internal cache.
        if (status.equals(Environment.MEDIA_MOUNTED)) { //判断是否有SD卡
            outputFile = new File(activity.getExternalCacheDir(), fileName);
        }
        else {
            outputFile = new File(activity.getCacheDir(), fileName);
        }

        //指定存储路径，这样就可以保存原图了
        outputUri = Uri.fromFile(outputFile);

        // 调用系统相机进行拍摄
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // With EXTRA_OUTPUT the camera writes the full image to outputUri, so the result handler
        // uses that Uri rather than the result data.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intentFromCapture.putExtra("crop", cropEnabled);
        if (fragment != null)
        {
            fragment.startActivityForResult(intentFromCapture, REQUEST_CAPTURE);
        }
        else
        {
            activity.startActivityForResult(intentFromCapture, REQUEST_CAPTURE);
        }
    }

    /**
     * 按照指定输出尺寸进行裁剪
     */
    private void startCrop() {

        // Offers outputUri to any activity that handles the crop action; with none installed only
        // a toast appears, and the flow ends without a callback.
        final ArrayList<CropAppItem> cropApps = new ArrayList<CropAppItem>();
        Intent mainIntent = new Intent("com.android.camera.action.CROP");
        mainIntent.setType("image/*");

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(mainIntent, 0);
        int size = resInfo.size();
        if (0 == size) {
            Toast.makeText(activity, "没有安装可用于裁切的应用", Toast.LENGTH_SHORT).show();
        } else {
            // The crop reads outputUri and returns its result as a Bitmap in the "data" extra,
            // which onActivityResult saves to a file.
            mainIntent.setData(outputUri);
            mainIntent.putExtra("outputX", outputWidth);
            mainIntent.putExtra("outputY", outputHeight);
            // The aspect ratio is fixed at 1:1 whatever outputWidth and outputHeight are.
            mainIntent.putExtra("aspectX", 1);
            mainIntent.putExtra("aspectY", 1);
            mainIntent.putExtra("scale", true);
            //将数据保存在Bitmap中
            mainIntent.putExtra("return-data", true);

            // A single app is launched directly; several are listed in a chooser dialog, each item
            // holding its own copy of the intent aimed at that app.
            if (1 == size) {
                Intent intent = new Intent(mainIntent);
                ResolveInfo res = resInfo.get(0);

                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                if (fragment != null)
                {
                    fragment.startActivityForResult(intent, REQUEST_CROP);
                }
                else
                {
                    activity.startActivityForResult(intent, REQUEST_CROP);
                }
            } else {
                for (ResolveInfo res : resInfo) {
                    final CropAppItem item = new CropAppItem();
                    item.label = activity.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    item.icon = activity.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    item.intent = new Intent(mainIntent);

                    item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cropApps.add(item);
                }

                // The dialog's selected index maps straight into cropApps, which the adapter shows
                // in the same order.
                CropAppAdapter adapter = new CropAppAdapter(activity.getApplicationContext(), cropApps);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("选择用于裁切的应用");
                builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (fragment != null)
                        {
                            fragment.startActivityForResult(cropApps.get(item).intent, REQUEST_CROP);
                        }
                        else
                        {
                            activity.startActivityForResult(cropApps.get(item).intent, REQUEST_CROP);
                        }
                    }
                });

                // Cancelling the chooser deletes a captured file, leaves a picked image alone and
                // clears outputUri, so no callback follows.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (outputUri != null) {
                            if ("file".equals(outputUri.getScheme())) {
                                new File(outputUri.getPath()).delete();
                            }
                            outputUri = null;
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        }

    }

    /**
     * 将Bitmap保存为文件，目前始终返回null
     * @param bitmap
     * @return
     */
    public File saveBitmapToFile(Bitmap bitmap) {
        return null;
    }

    /**
     * 从夹Activity中回调设置输入中的照片，必须在Activity的onActivityResult中调用
     * @param requestCode 夹Activity onActivityResult 中的request code参数
     * @param resultCode 夹Activity onActivityResult 中的result code参数
     * @param data 夹Activity onActivityResult 中的data参数
     * @return 是否触发
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns true for a successful capture, pick or crop result; cancelled results and
        // unknown request codes return false and leave all state as it was.
        File file = null;
        boolean isHandled = false;

		if(Activity.RESULT_OK == resultCode){
			switch(requestCode){
				case REQUEST_CAPTURE:
                    // With cropping on, the callback waits for the crop result; otherwise it gets
                    // the camera file's Uri at once.
                    if (cropEnabled)
                    {
                        startCrop();
                    }
                    else
                    {
                        try {
                            if (callback != null)
                            {
                                callback.onImageReady(outputUri);
                            }
                            file = new File(outputUri.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    isHandled = true;

                    break;
				case REQUEST_PICK:
                    // The picked Uri becomes outputUri, so a later crop works on it and writes its
                    // result to a cache file.
                    outputUri = data.getData();
                    if (cropEnabled) {
                        startCrop();
                    } else {
                        if (callback != null)
                        {
                            callback.onImageReady(outputUri);
                        }
                    }

                    isHandled = true;

					break;
				case REQUEST_CROP:
                    // A crop result without extras still counts as handled but reaches no
                    // callback.
                    if (data.getExtras() != null) {
                        Bitmap photo = data.getParcelableExtra("data");
                        // A file Uri, the camera's temp file, is overwritten with the cropped
                        // bitmap. Any other scheme gets a fresh timestamped file in the internal
                        // cache, and outputUri is moved there before the callback.
                        if ("file".equals(outputUri.getScheme())) {
                            file = new File(outputUri.getPath());
                        } else {
                            file = new File(activity.getCacheDir(), "tmp_image_" + String.valueOf(System.currentTimeMillis()));
                            outputUri = Uri.fromFile(file);
                        }
                        FileOutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(file);
                            // Saved as PNG; the callback runs only after writing and closing
                            // succeed, since an IOException skips it.
                            photo.compress(Bitmap.CompressFormat.PNG, 85, outStream);
                            outStream.flush();
                            outStream.close();

                            if (callback != null)
                            {
                                callback.onImageReady(outputUri);
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    isHandled = true;


					break;
			}
		}

        return isHandled;
	}

	/**
	 * 用于裁切界面的应用列表
	 * 
	 * @param label
	 *            应用名称
	 * @param icon
	 *            应用图标
	 */
    public class CropAppItem {
        /**
         * Label and icon come from the package manager; intent is the crop intent aimed at this
         * one app.
         */
        public CharSequence label;
        public Drawable icon;
        public Intent intent;
    }

	public class CropAppAdapter extends ArrayAdapter<CropAppItem> {

        private LayoutInflater inflater;
        private ArrayList<CropAppItem> items;

        public CropAppAdapter(Context context, ArrayList<CropAppItem> aItems) {
            // The same row layout is inflated in getView, which fills icon and name from each
            // item.
            super(context, R.layout.item_crop_selector, aItems);
            items = aItems;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_crop_selector, null);
            }

            CropAppItem item = items.get(position);
            if (null != item) {

                ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                iconView.setImageDrawable(item.icon);
                TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
                textView.setText(item.label);

                return convertView;
            }

            return null;
        }
    }

    /**
     * May stay unset; results are still processed and reported as handled, just with no one
     * notified.
     */
    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * Width and height are read only when startCrop builds the crop intent.
     */
    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }
    /**
	 * Activity或者Fragment对象，二选一
	 */
	private Activity activity = null;
    /**
     * Checked first wherever a request starts, so a picker built from a Fragment gets its results
     * in that Fragment.
     */
    private Fragment fragment = null;

    /**
     * 输出图片的Uri
     */
    private Uri outputUri;

    /**
     * 裁切后的图片宽度
     */
    private int outputWidth = 200;

    /**
     * 裁剪后的图片高度
     */
    private int outputHeight = 200;

    /**
     * 是否允许裁切
     */
    private boolean cropEnabled = false;

    /**
     * 选择照片的回调监听
     */
    private ImageCallback callback;

    /**
     * onActivityResult consumes these codes whenever the result is OK, so the host should not
     * reuse them for its own requests.
     */
    public static final int REQUEST_CAPTURE = 1;
    public static final int REQUEST_PICK = 2;
    public static final int REQUEST_CROP = 3;
}
