/*
 * Manages the app's file storage. It picks a root on external storage or in the internal files
 * directory, creates cache and temp files beneath it, deletes and copies files, saves and loads
 * JPEG images, and downloads an image over HTTP into the root. The path constants are fixed once
 * when the class loads, while methods taking a Context recompute the root on every call, so the
 * two can differ if the storage mount state changes in between. Most I/O errors are printed and
 * swallowed, and failure shows up only as an empty string, a null file or a false result.
 */
package com.ixnotia.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ixnotia.mobile.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileCacheUtil{

    public final static String IMAGE_SUFFIX = ".jpg";
    public final static String TEMP_SUFFIX = ".temp";
    public final static String LOGIN_IMAGE_DIR = "cache_login_image";
    public final static String UPLOAD_IMAGE_DIR = "cache_upload_image";
    public final static String SHARE_IMAGE_DIR = "cache_share_image";

    private static final String HAS_DELETE_TEMP_FAILED = "has_delete_temp_failed";
    /**
     * Evaluated during class initialisation, so AppContext.getInstance() must already return a
     * usable context the first time any member of this class is touched.
     */
    public static final String ROOT_DIR = getStorageRoot(AppContext.getInstance());
    /**
     * Every path constant below builds on ROOT_DIR, which always ends with "/", so plain
     * concatenation yields well-formed paths.
     */
    public static final String UPDATE_DIR = ROOT_DIR + "update/";
    public static final String IM_DIR = UPDATE_DIR + "im/";
    public static final String CACHE_DIR = ROOT_DIR + "cache/";
    public static final String TEMP_DIR = ROOT_DIR + "temp/";

    /**
     * Creates only update/ and cache/, with any missing parents. temp/ and update/im/ are not
     * created here, and the context argument is unused.
     */
    public static void createCacheDirs(Context context){
        new File(UPDATE_DIR).mkdirs();
        new File(CACHE_DIR).mkdirs();
    }

    /**
     * dirPath is appended directly to the root, which already ends in "/", so it must be a
     * relative path such as "cache_share_image".
     */
    public static void createDir(Context context, String dirPath){
        File dir = new File(getStorageRoot(context) + dirPath);
        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    /**
     * 将Bitmap以JPEG格式保存到指定路径
     *
     * @param mBitmap
     * @return path if success, else ""
     */
    public static String saveBitmap(Context context, Bitmap mBitmap, String path){
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(path);
            // Quality 100 is the highest JPEG quality. An existing file at path is overwritten.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }catch (FileNotFoundException e){
            e.printStackTrace();
            // "" signals failure both when the file cannot be opened and, below, when closing it
            // fails.
            path = "";
        }finally{
            if(out != null){
                try{
                    out.close();
                }catch (IOException e){
                    e.printStackTrace();
                    path = "";
                }
            }
        }
        return path;
    }

    public static boolean isSdCardMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getStorageRoot(Context context){
        String path;
        if (isSdCardMounted()){
            // The external root is the "ixnotia" folder on shared storage. When that storage is
            // not mounted, the app's private files directory is used instead.
            path = Environment.getExternalStorageDirectory().getPath()  +"/ixnotia";
        }else{
            path = context.getFilesDir().getPath();
        }
        // The trailing slash lets callers append names directly; for example, ".../files" becomes
        // ".../files/".
        if(!path.endsWith("/")){
            path += "/";
        }
        return path;
    }

    /**
     * create temp image file
     *
     * @param path directory
     * @return new file;
     */
    public static File createTempImage(String path){
        File tempFile = null;
        try{
            File dir = new File(path);
            if(!dir.exists()){
                // mkdir creates only the last path level. If a parent is missing, createTempFile
                // throws IOException, which is caught, and null is returned.
                dir.mkdir();
            }
            // The name gets a generated middle part, such as "temp1234567.jpg", so repeated calls
            // do not collide.
            tempFile = File.createTempFile("temp", IMAGE_SUFFIX, dir);
        }catch (IOException e){
            e.printStackTrace();
        }
        return tempFile;
    }
    
    
    public static File createTempImageWithPrefix(String path, String prefix){
        File tempFile = null;
        try{
            File dir = new File(path);
            if(!dir.exists()){
                dir.mkdir();
            }
            // File.createTempFile requires a prefix of at least three characters. A shorter one
            // throws IllegalArgumentException, which this catch does not handle.
            tempFile = File.createTempFile(prefix, IMAGE_SUFFIX, dir);
        }catch (IOException e){
            e.printStackTrace();
        }
        return tempFile;
    }

    /**
     * create temp file with specified prefix and suffix
     * @param path directory
     * @param prefix prefix
     * @param suffix suffix
     * @return new file
     */
    public static File createTempFile(String path, String prefix, String suffix){
        File tempFile = null;
        try{
            File dir = new File(path);
            if(!dir.exists()){
                dir.mkdir();
            }
            // A null suffix makes createTempFile use ".tmp".
            tempFile = File.createTempFile(prefix, suffix, dir);
        }catch (IOException e){
            e.printStackTrace();
        }
        return tempFile;
    }

    public static void deleteFile(String uri)
    {
        try{
            // delete the original file
            deleteDirectory(uri);
            new File(uri.toString()).delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * delete all files in parameter directory
     * @param path parent directory
     * @return true if a sub directory was deleted
     */
    public static boolean deleteDirectory(String path)
    {
        // Direct files are deleted in the loop, and subdirectories through recursion. The result
        // is true only if at least one subdirectory was met; it does not report whether anything
        // was actually deleted.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists())
        {
            return flag;
        }
        if (!file.isDirectory())
        {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++)
        {
            if (path.endsWith(File.separator))
            {
                temp = new File(path + tempList[i]);
            }
            else
            {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile())
            {
                temp.delete();
            }
            if (temp.isDirectory())
            {
                // Recursion empties the subdirectory. deleteFile then runs deleteDirectory once
                // more on the now-empty directory and deletes it.
                deleteDirectory(path + "/" + tempList[i]);// 删除文件夹里面的文件
                deleteFile(path + "/" + tempList[i]);// 删除文件夹
                flag = true;
            }
        }
        return flag;
    }


    public static List<String> getLoginImagePaths(Context context) {
        String loginImageCacheDir = getStorageRoot(context) + LOGIN_IMAGE_DIR;
        File files = new File(loginImageCacheDir);
        // The listing happens before the directory is created below, so on the first call it is
        // null and the result is empty.
        File[] listedFiles = files.listFiles();
        List<File> sortFiles = listedFiles != null ? Arrays.asList(listedFiles) : new ArrayList<File>();

        List<String> result = new ArrayList<String>();
        File fileAll = new File(loginImageCacheDir);
        if(!fileAll.exists()){
            fileAll.mkdir();
        }
        // 目录排在文件前，其余按名称排序
        Collections.sort(sortFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return this.compareFiles(lhs,rhs);
            }

            public int compareFiles(File file1, File file2) {
                // Directories sort before files, then names compare case-sensitively: [b.jpg, sub,
                // a.jpg] gives [sub, a.jpg, b.jpg].
                if (file1.isDirectory() && file2.isFile())
                    return -1;
                if (file1.isFile() && file2.isDirectory())
                    return 1;
                return file1.getName().compareTo(file2.getName());
            }
        });
        for(File file : sortFiles){
            result.add(file.getAbsolutePath());
        }
        return result;
    }


    public static List<String> listLoginImagePaths(Context context) {
        String root = getStorageRoot(context);
        List<String> paths = new ArrayList<String>();
        File file = null;
        String dir = root + LOGIN_IMAGE_DIR;
        file = new File(dir);
        if(!file.exists()){
            file.mkdir();
        }
        if(file.exists()){
            // Unlike getLoginImagePaths, this does no sorting, so the order is whatever the file
            // system lists.
            File[] subs = file.listFiles();
            if(subs != null && subs.length > 0){
                for(int i = 0; i < subs.length; i++){
                    paths.add(subs[i].getAbsolutePath());
                }
            }
        }
        return paths;
    }
    /**
     * 拷贝directory中的文件
     * @param srcDirectory
     * @param dstDirectory
     * @return
     */
    public static boolean copyDirectoryFiles(File srcDirectory, File dstDirectory){
        boolean result = false;
        if(srcDirectory == null || dstDirectory == null || !srcDirectory.isDirectory() || !dstDirectory.isDirectory()) return result;
        //清空目标目录
        File[] dstFiles = dstDirectory.listFiles();
        for(File f : dstFiles){
            f.delete();
        }
        File[] srcFiles = srcDirectory.listFiles();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[1024];
        int len = 0;
        boolean failed = false;
        File dstFile;
        for(File srcFile : srcFiles){
            // Only top-level regular files are copied; subdirectories of the source are skipped.
            if(srcFile.isFile()){
                dstFile = new File(dstDirectory.toString() + File.separator + srcFile.getName());
                try{
                    fis = new FileInputStream(srcFile);
                    fos = new FileOutputStream(dstFile);
                    while((len = fis.read(buf)) != -1){
                        fos.write(buf, 0, len);
                    }
                }catch(IOException e){
                    e.printStackTrace();
                    failed = true;
                } finally {
                    if(fis != null){
                        try{
                            fis.close();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                    if(fos != null){
                        try{
                            fos.close();
                        }catch (IOException e){
                            e.printStackTrace();
                            // A failure to close the output stream counts as a failed copy. A
                            // failure to close the input stream does not.
                            failed = true;
                        }
                    }
                }
            }
        }
        // One failed file makes the whole result false, though the remaining files are still
        // copied. An empty source returns true.
        result = !failed;
        return result;
    }

    public static void downloadImage(Context context, String fileName, String path){
        URL url;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection urlCon = null;
        File file = null;
        boolean done = false;
        try{
            url = new URL(path);
            urlCon =(HttpURLConnection) url.openConnection();
            // The connect timeout is 5 seconds and the read timeout 15 seconds. The whole download
            // blocks the calling thread.
            urlCon.setConnectTimeout(5000);
            urlCon.setReadTimeout(15000);
            urlCon.setDoInput(true);
            urlCon.setDoOutput(false);
            // HttpURLConnection throws IOException here for status 400 and above, so an error
            // response is never written to the file.
            bis = new BufferedInputStream(urlCon.getInputStream());
            // The saved name matches the one loadImage reads: root + fileName + ".jpg".
            file = new File(getStorageRoot(context) + fileName + IMAGE_SUFFIX);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[1024];
            int len;
            while((len = bis.read(buffer)) != -1){
                bos.write(buffer, 0, len);
                bos.flush();
            }
            done = true;
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(bis != null) bis.close();
                if(bos != null) bos.close();
                if(null != urlCon) urlCon.disconnect();
            }catch (IOException e){
                e.printStackTrace();
            }
            // A partial file is removed only when the output stream was opened. If the failure
            // came earlier, no file was created.
            if(!done && bos != null) file.delete();
        }
    }

    public static Bitmap loadImage(Context context, String fileName){
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(getStorageRoot(context) + fileName + IMAGE_SUFFIX);
    }

    public static void clearTempDir() {
        File tmp = new File(FileCacheUtil.TEMP_DIR);
        if(!tmp.exists())
            return;
        // If the temp path is a plain file, it is removed outright.
        if (tmp.isFile()) {
            tmp.delete();
        } else {
            File[] files = tmp.listFiles();
            // A non-empty directory loses only its direct entries and is kept, while an empty one
            // is deleted itself. Non-empty subdirectories survive, because delete fails on them.
            if (!(files == null || files.length == 0)) {
                for (File f : files) {
                    f.delete();
                }
            }else{
                tmp.delete();
            }
        }
    }
    
}
