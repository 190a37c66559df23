package com.ixnotia.mobile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 尺寸、图片、时间、手机号等常用工具方法
 */
public class DensityUtils {

    /** 手机号：1 开头的 11 位数字 */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    // ---------------------------------------------------------------- 尺寸

    /**
     * dp 转为 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dipToPixels(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPixelSize(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * px 转为 dp（四舍五入）
     */
    public static int pxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * sp 转为 px（四舍五入）
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 屏幕分辨率：{宽, 高}，单位 px
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    // ---------------------------------------------------------------- 图片

    /**
     * 把图片缩放为 size x size 的正方形（不保持宽高比）。size 不大于 0 或图片为空时返回 null。
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, size, size, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从图片中心截取正方形，再缩放为 size x size。size 不大于 0 或图片为空时返回 null。
     */
    public static Bitmap centerSquareBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        try {
            Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
            if (side == size) {
                return square;
            }
            return Bitmap.createScaledBitmap(square, size, size, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取图片中心，做成直径为 size 的圆形图片（圆外透明）
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect((w - side) / 2, (h - side) / 2, (w - side) / 2 + side, (h - side) / 2 + side);
        canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 按目标宽高计算采样率后解码图片文件，解码失败返回 null
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(path, reqWidth, reqHeight);
    }

    public static Bitmap loadScaledBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(path, reqWidth, reqHeight);
    }

    /**
     * 最大的 2 的幂采样率，使解码后的宽高都不小于要求的宽高
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 本地文件路径转为 file:// Uri；已带 scheme 的字符串按原样解析
     */
    public static Uri pathToUri(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://") || path.startsWith("content://") || path.startsWith("http")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    public static Uri getUriFromPath(String path) {
        return pathToUri(path);
    }

    public static Uri parseUri(String path) {
        return pathToUri(path);
    }

    // ---------------------------------------------------------------- 时间

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 格式的时间按 pattern 重新格式化；无法解析时原样返回
     */
    public static String formatDate(String time, String pattern) {
        Date date = time == null ? null : DateUtils.parseDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatTime(String time, String pattern) {
        return formatDate(time, pattern);
    }

    /**
     * 日期显示为 yyyy-MM-dd HH:mm
     */
    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * 相对时间："刚刚"、"n分钟前"、"n小时前"、"昨天 HH:mm"，更早的显示 yyyy-MM-dd
     */
    public static String formatTime(Context context, String time) {
        return getTimeAgo(context, time);
    }

    /**
     * 今天的只显示 HH:mm，今年的显示 MM-dd，更早的显示 yyyy-MM-dd
     */
    public static String formatDate(Context context, String time) {
        Date date = time == null ? null : DateUtils.parseDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        Date now = new Date();
        if (day.format(now).equals(day.format(date))) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        if (year.format(now).equals(year.format(date))) {
            return new SimpleDateFormat("MM-dd").format(date);
        }
        return day.format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 格式的时间距现在多久
     */
    public static String getTimeAgo(Context context, String time) {
        Date date = time == null ? null : DateUtils.parseDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        if (day.format(new Date()).equals(day.format(date))) {
            return diff / HOUR + "小时前";
        }
        if (day.format(new Date(System.currentTimeMillis() - DAY)).equals(day.format(date))) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        }
        return day.format(date);
    }

    /**
     * 倒计时显示为 HH:mm:ss（小时可超过 24）
     */
    public static String formatCountdown(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 剩余时长显示为 "x天x小时x分x秒"，不足一天时省略天
     */
    public static String formatDuration(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long seconds = millis / 1000;
        long days = seconds / 86400;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        sb.append(seconds % 86400 / 3600).append("小时")
                .append(seconds % 3600 / 60).append("分")
                .append(seconds % 60).append("秒");
        return sb.toString();
    }

    // ---------------------------------------------------------------- 手机号

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE_PATTERN.matcher(phone.trim()).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isMobileNumber(phone);
    }

    public static boolean isPhoneNumber(String phone) {
        return isMobileNumber(phone);
    }

    public static boolean isMobile(String phone) {
        return isMobileNumber(phone);
    }

    public static boolean isMobilePhone(String phone) {
        return isMobileNumber(phone);
    }

    // ---------------------------------------------------------------- 其他

    /**
     * value 的第 index 位（从 0 起）是否为 1
     */
    public static boolean hasFlag(int value, int index) {
        return ((value >> index) & 1) == 1;
    }

    /**
     * 四舍五入保留 scale 位小数
     */
    public static double round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 按前 count 项的高度设置 ListView 的高度；count 为 0 时显示全部项
     */
    public static void setListHeight(ListView listView, int count) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int n = adapter.getCount();
        if (count > 0 && count < n) {
            n = count;
        }
        int totalHeight = 0;
        for (int i = 0; i < n; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(n - 1, 0);
        listView.setLayoutParams(params);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new PackageInfo();
        }
    }

    /**
     * 应用版本名（versionName）
     */
    public static String getAppVersion(Context context) {
        String name = getPackageInfo(context).versionName;
        return name == null ? "" : name;
    }
}
