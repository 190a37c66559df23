package com.ixnotia.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 照片方向（EXIF）与旋转
 */
public class BitmapUtils {

    /**
     * 读取照片 EXIF 里的旋转角度（0、90、180、270）；读不到时为 0
     */
    public static int readExifRotation(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int readPictureDegree(String path) {
        return readExifRotation(path);
    }

    /**
     * 把图片顺时针旋转 degree 度；图片为空时返回 null，旋转失败时返回原图
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * 解码图片文件并旋转 degree 度
     */
    public static Bitmap decodeAndRotate(String path, int degree) {
        return rotateBitmap(BitmapFactory.decodeFile(path), degree);
    }
}
