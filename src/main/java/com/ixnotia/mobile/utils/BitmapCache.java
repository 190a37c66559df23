/*
 * Keeps decoded bitmaps in a process-wide memory cache keyed by path and requested size, and
 * decodes cache misses on a background executor that reports back through a Callback. A caller
 * registers a path with addRequest and then calls loadBitmap. A hit returns at once. A miss
 * returns null and queues a task that decodes only if the path is still requested, crops sized
 * results to a centered square, may save heavily downsampled results as a PNG temp file, stores
 * the bitmap in the cache and posts it to a Handler. removeRequest and cancelAll stop pending
 * work, and release tears the singleton down.
 */
package com.ixnotia.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.ixnotia.mobile.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapCache {
    private LruCache<String, Bitmap> bitmapCache;
    private ArrayList<String> requestedPaths;

    /**
     * The task queue is an unbounded LinkedBlockingQueue, so it never refuses a task and the pool
     * never starts more than its one core thread. Tasks therefore run one at a time, in the order
     * they were submitted.
     */
    ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                    1,         // 线程池的基本大小
                    5,      // 线程池最大大小
                    10,             // 线程活动保持时间
                    TimeUnit.SECONDS,   // 时间单位
                    new LinkedBlockingQueue<Runnable>() // 任务队列
            );

    private BitmapCache() {
        // The budget is in kilobytes and is a quarter of the heap limit: a 256 MB heap gives
        // 262144 / 4 = 65536 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;

        bitmapCache = new LruCache<String, Bitmap>(maxMemory) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // sizeOf must use the same unit as the max size, which is kilobytes. A 1000x1000
                // bitmap at 4 bytes per pixel counts as 4000 * 1000 / 1024 = 3906, and a bitmap
                // under 1 KB counts as 0.
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }

        };

        requestedPaths = new ArrayList<String>();
    }

    /**
     * Evicts everything and leaves a 1 KB budget, so almost nothing new is kept until
     * resetCacheSize restores a quarter of the heap. The decode task also calls this when it runs
     * out of memory.
     */
    public void clearCache() {
        bitmapCache.evictAll();
        bitmapCache.resize(1);
    }

    /**
     * Uses an eighth of the heap; resize evicts least recently used entries until the cache fits.
     */
    public void shrinkCache() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        bitmapCache.resize(maxMemory);
    }

    public void resetCacheSize() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
        bitmapCache.resize(maxMemory);
    }

    /**
     * After this call the instance has no cache and a shut-down executor. Clearing instance makes
     * the next getInstance build a fresh object, and tasks that start later see a null bitmapCache
     * and do nothing.
     */
    public void release() {
        bitmapCache.evictAll();
        executor.shutdown();
        bitmapCache = null;
        instance = null;
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile BitmapCache instance = null;

    // singleton + double-checking implementation
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached bitmap or null. On null the result arrives later through callback, but
     * only if the path was registered with addRequest first; params are handed back to the
     * callback unchanged.
     */
    public Bitmap loadBitmap(final String path, final int reqWidth, final int reqHeight, Callback callback, Object... params) throws OutOfMemoryError {
        Bitmap bitmap = getFromCache(path, reqWidth, reqHeight);

        if (bitmap == null) {
            decodeInBackground(path, reqWidth, reqHeight, callback, params);
        }

        return bitmap;
    }

    private void decodeInBackground(final String path, final int reqWidth, final int reqHeight, final Callback callback, final Object... params) throws OutOfMemoryError {
        // The no-argument Handler binds to the Looper of the thread calling loadBitmap, so the
        // callback runs on that thread, which must have a Looper.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callback.onBitmapLoaded((Bitmap) msg.obj, path, params);
            }
        };

        this.executor.execute(new Runnable() {
            public void run() {
                // The whole task, callback included, is skipped when the path was removed or
                // cancelled before the task started, or after release.
                if (isRequested(path) && bitmapCache != null) {

                    Bitmap b = null;

                    // A zero width or height means no target size: sampling is relative to the
                    // screen width, and no temp file or crop is made. The cache key still holds
                    // the zeros.
                    if (reqWidth == 0 || reqHeight == 0) {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // The bounds-only pass fills outWidth and outHeight without allocating
                        // pixels; calculateInSampleSize needs these values.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = calculateInSampleSize(options, AppContext.getInstance().getScreenWidth(), AppContext.getInstance().getScreenWidth());
                        options.inJustDecodeBounds = false;
                        try {
                            b = BitmapFactory.decodeFile(path, options);
                        } catch (OutOfMemoryError e) {
                            // On out-of-memory the cache is emptied and the decode is retried
                            // once; a second failure propagates out of run.
                            clearCache();
                            b = BitmapFactory.decodeFile(path, options);
                        }
                    } else {
                        // The temp name depends on the path, reqWidth and reqHeight, so each
                        // sized request for a path has its own temp file.
                        String md5 = md5(path);
                        if (!new File(FileCacheUtil.TEMP_DIR).exists()) {
                            new File(FileCacheUtil.TEMP_DIR).mkdirs();
                        }
                        String tmpPath = FileCacheUtil.TEMP_DIR + md5 + "_" + reqWidth + "_" + reqHeight + ".temp";
                        File fp1 = new File(path);
                        File fp2 = new File(tmpPath);
                        if (fp2.exists()) {
                            // The temp file is reused only if it is not older than the source, so
                            // an edited source is decoded again.
                            if (fp1.lastModified() <= fp2.lastModified()) {
                                b = BitmapFactory.decodeFile(tmpPath);
                            }
                        }
                        if (b == null) {
                            final BitmapFactory.Options options = new BitmapFactory.Options();

                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);

                            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                            options.inJustDecodeBounds = false;
                            try {
                                b = BitmapFactory.decodeFile(path, options);
                            } catch (OutOfMemoryError e) {
                                // decoding failed; b stays null
                            }

                            if (b != null && bitmapCache != null) {
                                // Crops to a square whose side is the shorter edge.
                                b = cropSquare(b, b.getWidth() > b.getHeight() ? b.getHeight() : b.getWidth());
                            }


                            // heavily downsampled images are kept as a temp file
                            if (options.inSampleSize >= 4) {
                                if (b != null) {
                                    try {
                                        File fb = new File(tmpPath);
                                        if (!fb.exists()) {
                                            fb.createNewFile();
                                        } else {
                                            fb.delete();
                                            fb.createNewFile();
                                        }
                                        FileOutputStream fos = new FileOutputStream(fb);
                                        try {
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                            byte[] bb = baos.toByteArray();
                                            fos.write(bb);
                                            fos.flush();
                                        } finally {
                                            fos.close();
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            if (b != null && bitmapCache != null) {
                                // A bitmap read from the temp file was saved already square, so
                                // cropSquare finds both offsets zero and returns it unchanged.
                                b = cropSquare(b, b.getWidth() > b.getHeight() ? b.getHeight() : b.getWidth());
                            }
                        }

                    }

                    // Reading the field once means the null check and the put use the same
                    // reference, even if release clears the field on another thread.
                    LruCache<String, Bitmap> cache = bitmapCache;
                    if (b != null && cache != null) {
                        cache.put(path + "_" + reqWidth + "_" + reqHeight, b);
                    }
                    // The message is sent even when b is null, so the callback receives null when
                    // decoding fails.
                    Message msg = Message.obtain();
                    msg.obj = b;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters. Bytes below 0x10
     * get a leading zero, so 0x0a becomes "0a" instead of "a".
     */
    public static String md5(String string) {
        try {
            // Create MD5 Hash
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(digest.length * 2);
            for (byte aDigest : digest) {
                if ((0xFF & aDigest) < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(0xFF & aDigest));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * Cuts a newSize square from the center of the bitmap. A 300x200 bitmap with newSize 200 gives
     * offsets 50 and 0. When the crop succeeds the original is recycled, so callers must use only
     * the returned bitmap; on out-of-memory the original comes back uncropped. Returns null for a
     * null bitmap or a size of zero or less.
     */
    public static Bitmap cropSquare(Bitmap orignBmp, int newSize) {
        if (orignBmp == null || newSize <= 0) {
            return null;
        }
        int x1 = orignBmp.getWidth();
        int y1 = orignBmp.getHeight();
        int r1 = (x1 - newSize) / 2;
        int r2 = (y1 - newSize) / 2;
        if (r1 != 0 || r2 != 0) {
            Bitmap b;
            try {

                b = Bitmap.createBitmap(orignBmp, r1, r2, newSize, newSize);
            } catch (OutOfMemoryError e) {
                return orignBmp;
            }
            try {
                orignBmp.recycle();
            } catch (OutOfMemoryError ee) {
                // the cropped bitmap is returned anyway
            }
            return b;
        }
        return orignBmp;
    }

    /**
     * Divides each source dimension by its target, truncates, takes the larger ratio and never
     * goes below 1. A 4000x3000 source for 200x200 gives 20 and 15, so 20; a source smaller than
     * the target gives 0, which becomes 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options != null) {
            int w1 = (int) (((float) options.outWidth) / reqWidth);
            int h1 = (int) (((float) options.outHeight) / reqHeight);
            int ww = w1 > h1 ? w1 : h1;
            inSampleSize = ww < 1 ? 1 : ww;
        }

        return inSampleSize;
    }

    private Bitmap getFromCache(String path, int reqWidth, int reqHeight) {
        // The key format path_width_height must match the put in the decode task.
        return bitmapCache.get(path + "_" + reqWidth + "_" + reqHeight);
    }

    /**
     * requestedPaths is a list, so duplicates are allowed and remove deletes one occurrence: a
     * path added twice stays requested until it is removed twice.
     */
    private boolean isRequested(String path) {
        synchronized (requestedPaths) {
            return requestedPaths.contains(path);
        }
    }

    public void addRequest(String path) {
        synchronized (requestedPaths) {
            this.requestedPaths.add(path);
        }
    }

    public void removeRequest(String path) {
        synchronized (requestedPaths) {
            this.requestedPaths.remove(path);
        }
    }

    /**
     * Clears all requests and drops queued tasks. A task already running checked isRequested only
     * at its start, so it still finishes and delivers its result.
     */
    public void cancelAll() {
        synchronized (requestedPaths) {
            requestedPaths.clear();
        }
        for (Runnable r : executor.getQueue()) {
            executor.remove(r);
        }
    }

    /**
     * onBitmapLoaded runs on the Handler's thread with the decoded bitmap (or null), the path and
     * the caller's params.
     */
    public static interface Callback {
        public void onBitmapLoaded(Bitmap bitmap, String path, Object... params);
    }
}
