/*
 * Lets the user fill a front or back picture slot from the camera or from an in-app album. The
 * chosen file is decoded with wide pictures scaled down to 1200 pixels across, its EXIF rotation
 * is applied, and it is recompressed to JPEG in a cache folder before the listener receives it.
 * showPickDialog records the slot and launches the chosen activity. The host activity must forward
 * its results to onActivityResult. The resolved source path of each slot stays available through
 * getPath.
 */
package com.ixnotia.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;

import java.io.File;
import java.util.List;

import net.bither.util.NativeUtil;

public class PhotoPicker {
    private static final int MODE_NONE = 0;
    private static final int MODE_SINGLE = 1;

    /**
     * These request codes must reach onActivityResult unchanged, because only these two codes are
     * handled there.
     */
    private final static int REQUEST_CAMERA = 2;
    private static final int REQUEST_PICK_IMAGE = 6;
    private static final int REQUEST_EXTRA_ONE = 0xDE04;
    private static final int REQUEST_EXTRA_TWO = 0xDE02;
    private final String folder = "verified";

    public interface ImageListener {
        void onImageResult(Bitmap picture, boolean front);
    }

    private ImageListener listener;
    private Activity activity;
    /**
     * The camera is told to write to this file URI. It is recreated on each dialog choice, so only
     * the latest capture is read back.
     */
    private Uri captureUri;
    private Uri albumUri;
    private File tempFile;
    /**
     * This flag holds the slot chosen by the last showPickDialog call. It decides which path
     * getFilePath stores and which flag the listener gets, so opening a second dialog before a
     * result arrives redirects the first result.
     */
    private boolean isFront;
    private String frontPath = "";
    private String backPath = "";

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    public String getPath(boolean front) {
        return front ? frontPath : backPath;
    }

    public void showPickDialog(boolean front) {
        // The slot is stored here because the result callbacks read isFront later and do not get
        // it back from the launched activity.
        isFront = front;
        final Resources res = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(res.getString(R.string.pic_source));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setItems(new String[]{res.getString(R.string.take_photo), res.getString(R.string.photo_album)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A temp file is made for either choice. If it cannot be created, captureUri keeps
                // its previous value, which is null on first use.
                tempFile = FileCacheUtil.createTempImage(FileCacheUtil.ROOT_DIR + File.separator + folder);
                if (tempFile != null)
                    captureUri = Uri.fromFile(tempFile);
                switch (which) {
                    case 0: {
                        dialog.dismiss();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                        activity.startActivityForResult(intent, REQUEST_CAMERA);
                    }
                    break;
                    case 1: {
                        dialog.dismiss();
                        Intent picture = new Intent(activity, PickOrTakeImageActivity.class);
                        // This asks the picker for a single image. Its result comes back as a JSON
                        // array of paths in the "data" extra.
                        picture.putExtra("extra_nums", 1);
                        activity.startActivityForResult(picture, REQUEST_PICK_IMAGE);
                    }
                    break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * setListener must have been called first, because a decoded image is passed to the listener
     * without a null check. The result code is not checked, so a picture is reported whenever its
     * file decodes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // With EXTRA_OUTPUT set, the camera writes to captureUri, so the image is read
                // from there whether or not a data intent is returned.
                if (captureUri != null) {
                    Bitmap temp = decodeBitmap(captureUri);
                    if (temp != null) {
                        listener.onImageResult(temp, isFront);
                    }
                }
            }
            break;
            case REQUEST_PICK_IMAGE: {
                if (data != null) {
                    List<String> list = JSON.parseArray(data.getStringExtra("data"), String.class);
                    if (list.size() != 0) {
                        // Only the first returned path is used. It is turned into a URI so that
                        // getFilePath can resolve it like any other source.
                        albumUri = NetworkUtils.pathToUri(list.get(0));
                        Bitmap temp = decodeBitmap(albumUri);
                        if (temp != null) {
                            listener.onImageResult(temp, isFront);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns null when the file cannot be decoded or memory runs out. Otherwise it returns a
     * scaled, rotated and, where possible, recompressed bitmap.
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap target = null;
        try {
            String sourcePath = "";
            if (uri != null)
                sourcePath = getFilePath(uri);
            //解决图片角度
            int degree = BitmapUtils.readExifRotation(sourcePath);
            Bitmap temp;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so a large picture is never fully loaded
            // before a sample size is chosen.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, bounds);
            if (bounds.outWidth <= 0) {
                return target;
            }
            int width;
            int height;
            // Example: a 3000x4000 picture gets width 1200, height 1200*4000/3000 = 1600 and
            // inSampleSize 3000/1200 = 2 by integer division. It therefore decodes at about
            // 1500x2000, and the matrix then scales it by 0.8. A picture exactly 1200 wide takes
            // the else branch with inSampleSize 1.
            if (bounds.outWidth < 1200) {
                width = bounds.outWidth;
                height = bounds.outHeight;
            } else {
                width = 1200;
                height = width * bounds.outHeight / bounds.outWidth;
                bounds.inSampleSize = bounds.outWidth / width;
            }

            bounds.inJustDecodeBounds = false;
            temp = BitmapFactory.decodeFile(sourcePath, bounds);
            if (temp == null) {
                return target;
            }
            if (degree != 0) {
                if (temp != null) {
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    m.postScale((float) width / temp.getWidth(), (float) height / temp.getHeight());
                    target = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), m, true);
                }
            } else {
                Matrix m = new Matrix();
                m.postScale((float) width / temp.getWidth(), (float) height / temp.getHeight());
                target = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), m, true);
            }

            //尝试压缩
            String path = FileCacheUtil.ROOT_DIR + folder + File.separator + System.currentTimeMillis() + ".jpg";
            try {
                // The bitmap is compressed at quality 80. If the written file decodes, the
                // in-memory bitmap is recycled and replaced by it. Otherwise, or on any exception,
                // the uncompressed bitmap is returned.
                NativeUtil.compressBitmap(target, 80, path, true);
                //把结果解析到 存储图片
                Bitmap result = BitmapFactory.decodeFile(path);
                if (result != null) {
                    target.recycle();
                    target = result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            target = null;
        }
        return target;
    }

    private String getFilePath(Uri uri) {
        if (!uri.toString().startsWith("file://")) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (isFront)
                    frontPath = cursor.getString(columnIndex);
                else
                    backPath = cursor.getString(columnIndex);
                cursor.close();
            }
        } else {
            if (isFront)
                frontPath = uri.toString().substring(7, uri.toString().length());
            else
                backPath = uri.toString().substring(7, uri.toString().length());
        }
        return isFront ? frontPath : backPath;
    }

    /**
     * Deletes only the files directly inside the folder; the folder itself is kept.
     */
    public void clearTempFiles() {
        File temp = new File(FileCacheUtil.ROOT_DIR + folder);
        if (temp.exists()) {
            for (File file : temp.listFiles()) {
                file.delete();
            }
        }
    }
}
