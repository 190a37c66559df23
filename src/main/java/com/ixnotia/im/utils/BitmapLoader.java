/*
 * Decodes images from resources, files and streams with one shared set of decode options: RGB_565
 * pixels, purgeable input, and on dense screens an equal, lowered inDensity and inTargetDensity
 * pair. The sampled variants read the whole stream into a byte array, run a bounds-only decode to
 * learn the image size, turn that size into a sample size, and then decode again with the shared
 * options plus that sample size. The resource and file variants open and close their own stream,
 * while decodeSampledStream and decodeStream leave closing to the caller.
 */
package com.ixnotia.im.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 位图加载工具类
 */
public class BitmapLoader {

    /** 首选的位图格式 */
    private static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.RGB_565;

    /** 密度临界值 */
    private static final int DENSITY_THRESHOLD_DPI = 240;
    /** 目标密度缩放比例 */
    private static final float TARGET_DENSITY_SCALE = 0.75f;

    /**
     * 构造图片解码的选项
     *
     * @param context 上下文
     * @return 图片解码的选项参数
     */
    private static BitmapFactory.Options buildDecodeOptions(Context context) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // inJustDecodeBounds is set to false explicitly so options from here always produce
        // pixels; decodeSampledStream relies on this for its second pass.
        decodeOptions.inScaled = true;
        decodeOptions.inPreferredConfig = PREFERRED_CONFIG;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        decodeOptions.inJustDecodeBounds = false;

        // The hidden field is only set on API 10 and lower; if reflection fails, the stack trace
        // is printed and decoding goes ahead without it.
        if (Build.VERSION.SDK_INT <= 10) {
            try {
                Field inNativeAlloc = BitmapFactory.Options.class.getDeclaredField("inNativeAlloc");
                inNativeAlloc.setAccessible(true);
                inNativeAlloc.setBoolean(decodeOptions, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float density = context.getResources().getDisplayMetrics().density;
        // Both checks must pass: for example densityDpi 320 with density 2.0 gives inDensity =
        // inTargetDensity = 240, and equal values mean a scale factor of 1, so the bitmap is not
        // scaled up to the screen density.
        if (densityDpi > DENSITY_THRESHOLD_DPI && density > 1.5f) {
            decodeOptions.inDensity = (int) (densityDpi * TARGET_DENSITY_SCALE);
            decodeOptions.inTargetDensity = decodeOptions.inDensity;
        }
        return decodeOptions;
    }

    /**
     * 加载图片资源
     *
     * @param context    上下文
     * @param resourceId 图片资源
     * @return 位图信息
     */
    public static Bitmap decodeResource(Context context, int resourceId) {
        // A null context throws NullPointerException here, before any resource lookup.
        requireNonNull(context);
        Resources resources = context.getResources();
        final BitmapFactory.Options decodeOptions = buildDecodeOptions(context);
        return BitmapFactory.decodeResource(resources, resourceId,
                decodeOptions);
    }

    /**
     * 从文件加载图像
     *
     * @param context  上下文
     * @param filePath 图片文件路径
     * @return 位图信息
     */
    public static Bitmap decodeFile(Context context, String filePath) {
        requireNonNull(context);
        final BitmapFactory.Options decodeOptions = buildDecodeOptions(context);
        return BitmapFactory.decodeFile(filePath, decodeOptions);
    }

    /**
     * 从输入流加载图像
     *
     * @param context 上下文
     * @param inputStream 图片输入流
     * @return 位图信息
     */
    public static Bitmap decodeStream(Context context, InputStream inputStream) {
        requireNonNull(context);
        requireNonNull(inputStream);
        final BitmapFactory.Options decodeOptions = buildDecodeOptions(context);
        // No padding rectangle is requested; the stream stays open for the caller to close.
        return BitmapFactory.decodeStream(inputStream, null, decodeOptions);
    }

    /**
     * 从本地资源加载图片
     *
     * @param context 上下文
     * @param resId   资源ID
     * @param reqWidth  请求宽度
     * @param reqHeight 请求高度
     * @return 位图
     */
    public static Bitmap decodeSampledResource(Context context, int resId,  int reqWidth, int reqHeight) {
        requireNonNull(context);
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            TypedValue value = new TypedValue();
            // Any failure here or in decoding, including a missing resource, is caught below and
            // the method returns null; the stream is closed in finally either way.
            inputStream = context.getResources().openRawResource(resId, value);
            bitmap = decodeSampledStream(context, inputStream, reqWidth, reqHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 从文件加载图片
     *
     * @param context 上下文
     * @param filePath   文件路径
     * @param reqWidth  请求宽度
     * @param reqHeight 请求高度
     * @return 位图
     */
    public static Bitmap decodeSampledFile(Context context, String filePath,  int reqWidth, int reqHeight) {
        requireNonNull(context);
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // A missing or unreadable path is printed and yields null rather than an exception.
            inputStream = new FileInputStream(filePath);
            bitmap = decodeSampledStream(context, inputStream, reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 从图片二进制流中加载图片
     *
     * @param context 上下文
     * @param inputStream 文件输入流
     * @param reqWidth  请求宽度
     * @param reqHeight 请求高度
     * @return 位图
     */
    public static Bitmap decodeSampledStream(Context context, InputStream inputStream, int reqWidth, int reqHeight) {
        requireNonNull(context);
        requireNonNull(inputStream);
        byte[] data;
        try {
            // The whole stream is buffered in memory because it has to be decoded twice and may
            // not support reset; a read error returns null.
            data = readBytes(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass returns no bitmap and only fills outWidth and outHeight; for data that
        // is not an image these stay at -1, which gives sample size 1 below.
        options.inJustDecodeBounds = true; // 获取尺寸而不解码
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight); // 计算采样率
        // Fresh options are built for the real decode because the first set still has
        // inJustDecodeBounds true.
        final BitmapFactory.Options decodeOptions = buildDecodeOptions(context);
        decodeOptions.inSampleSize = options.inSampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
    }

    /**
     * 读取输入流的全部字节
     *
     * @param inputStream 输入流
     * @return 字节数据
     */
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        // Copies in 4096-byte chunks until read returns -1; the stream is not closed here.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        return outputStream.toByteArray();
    }

    /**
     * 计算采样率大小
     *
     * @param imageWidth  位图宽度
     * @param imageHeight 位图高度
     * @param reqWidth    请求宽度
     * @param reqHeight   请求高度
     * @return 采样率大小
     */
    private static int calculateInSampleSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
        int sampleSize = 1; // 采样率大小
        // No downsampling when the image already fits inside the requested box.
        if (imageHeight > reqHeight || imageWidth > reqWidth) { // 原始大小大于期望的大小
            final int halfHeight = Math.round((float) imageHeight / (float) reqHeight); // 高度的采样率
            final int halfWidth = Math.round((float) imageWidth / (float) reqWidth); // 宽度的采样率
            // The smaller of the two rounded ratios is kept, so one side can end up below the
            // request: 4000x3000 against 1000x1000 gives ratios 4 and 3, so 3 is chosen.
            sampleSize = halfHeight < halfWidth ? halfHeight : halfWidth; // 选取小的采样率
        }
        // Odd values drop by one, so 3 becomes 2 and 4000x3000 decodes to 2000x1500; a ratio of 1
        // becomes 0 and is raised back to 1 on the next line.
        sampleSize = sampleSize % 2 != 0 ? sampleSize - 1 : sampleSize; // 奇数采样率减一，取偶数
        return (sampleSize > 1 ? sampleSize : 1);
    }

    /**
     * 参数为空时抛出空指针异常
     *
     * @param object 待检查的对象
     */
    private static <T> void requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

}
