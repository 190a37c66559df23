/*
 * Prepares picture files for upload. compressPath decodes a source file at a power-of-two sample
 * size, scales the long side down to MAX_SIZE, rotates by the angle BitmapUtils reads from the
 * file, and writes a JPEG at QUALITY through save. getImagePath finds the source path, either the
 * one given or one resolved from the Uri by getRealPath. It then builds a timestamped output name
 * in FileCacheUtil.TEMP_DIR and, when compression fails, saves the "data" bitmap from the Intent
 * extras instead. The only state is the Context, which getRealPath uses for content queries.
 */
package com.ixnotia.mobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片：长边不超过 {@link #MAX_SIZE}，按 EXIF 转正，存为 JPEG
 */
public class ImageCompressor {
    /**
     * Upper bound in pixels for the longer side of every image that compressPath writes.
     */
    public static final int MAX_SIZE = 1280;
    /**
     * JPEG quality handed to Bitmap.compress, on its 0 to 100 scale.
     */
    public static final int QUALITY = 80;

    private final Context context;

    public ImageCompressor(Context context) {
        this.context = context;
    }

    /**
     * 把 srcPath 的图片压缩后写到 outPath，返回 outPath；读不出图片或写入失败时返回 null
     */
    public String compressPath(String srcPath, String outPath) {
        if (srcPath == null || outPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; an
        // unreadable or non-image file leaves them at zero or below, which gives null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Sample doubles while halving once more would still leave the long side at or above
        // MAX_SIZE: for 4000 px, 4000/2 = 2000 ≥ 1280 gives sample 2, then 4000/4 = 1000 stops the
        // loop, so the decode is about 2000 px.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        // Second pass decodes the actual pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(srcPath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // Sampling only gets within a factor of two, so an exact scale follows: a 2000×1500 decode
        // gives ratio 0.64 and becomes 1280×960.
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIZE) {
            float ratio = (float) MAX_SIZE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                    Math.round(bitmap.getHeight() * ratio), true);
            // createScaledBitmap may return the same instance when the size is unchanged, and
            // recycling it then would destroy the bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        // Rotation runs after scaling, so it works on the smaller bitmap.
        bitmap = BitmapUtils.rotateBitmap(bitmap, BitmapUtils.readExifRotation(srcPath));
        return save(bitmap, outPath) ? outPath : null;
    }

    /**
     * Uri 对应的本地文件路径：file:// 直接取路径，content:// 从媒体库查询
     */
    public String getRealPath(Uri uri) {
        // A null Uri gives an empty string, not null; compressPath then fails to read it and
        // returns null.
        if (uri == null) {
            return "";
        }
        // For a content Uri, only the DATA column of the first row is read; a missing row, a
        // missing cursor or a null value all end as "".
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] columns = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        return path == null ? "" : path;
                    }
                } finally {
                    // The finally block closes the cursor on every path, including the return
                    // inside the try.
                    cursor.close();
                }
            }
            return "";
        }
        String path = uri.getPath();
        return path == null ? "" : path;
    }

    /**
     * 拍照所得图片压缩到临时目录，返回压缩后的路径；照片文件读不出时改用 data 里的缩略图。失败时返回 null
     */
    public String getImagePath(Uri uri, String path, Intent data) {
        // An explicit path wins; the Uri is only resolved when path is null or empty.
        if (path == null || path.length() == 0) {
            path = getRealPath(uri);
        }
        File dir = new File(FileCacheUtil.TEMP_DIR);
        // The result of mkdirs is not checked here; save creates the parent directory again if it
        // is still missing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the millisecond clock, so two calls in the same millisecond share
        // one file and the later one overwrites it.
        String outPath = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        String result = compressPath(path, outPath);
        // The fallback saves the bitmap from the camera's "data" extra as it is, with no scaling
        // or rotation.
        if (result == null && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            result = save((Bitmap) data.getExtras().get("data"), outPath) ? outPath : null;
        }
        return result;
    }

    /**
     * Creates missing parent directories, then writes the bitmap as JPEG and returns what compress
     * reports. Any IOException gives false, the stream is closed on every path, and the bitmap is
     * left unrecycled.
     */
    private boolean save(Bitmap bitmap, String outPath) {
        FileOutputStream out = null;
        try {
            File parent = new File(outPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(outPath);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
