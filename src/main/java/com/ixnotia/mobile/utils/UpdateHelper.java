/*
 * Checks a server XML file for a newer build of a package, then downloads the new APK and launches
 * its installation. checkVersion runs CheckVersionTask on a worker thread. That task fetches
 * checkUrl, parses the reply into the shared updateInfo field, compares versionCode with the
 * installed one and posts a message to handler. handler shows a toast, only when toastEnabled is
 * set, or starts the chain promptDownload, showInstallDialog, downloadUpdate. downloadUpdate
 * fetches the file on another thread, checks its MD5 when one is given and opens the installer, so
 * updateInfo must come from a finished check first.
 */
package com.ixnotia.mobile.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.UpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpStatus;
import org.xmlpull.v1.XmlPullParser;

/**
 * 应用程序更新工具包
 */
public class UpdateHelper {
    /**
     * Message codes that worker threads post to handler.
     */
    final static int MSG_NOT_UPDATE = 1;
    final static int MSG_SHOW_UPDATE = 2;
    final static int MSG_CHECK_FAIL = 3;
    final static int MSG_DOWNLOAD_FAIL = 4;
    /**
     * Used for both the connect and read timeouts in openConnection, in milliseconds.
     */
    static final int TIMEOUT_MS = 8000;

    private UpdateInfo updateInfo;
    private Context context;
    /**
     * Stays 0 if the package lookup fails, so any server versionCode above 0 is then offered as an
     * update.
     */
    private int currentVersionCode = 0;
    private UpdateItem config;

    private boolean toastEnabled = false;
    /**
     * Shared between the download thread and disconnect(), which closes it from another thread
     * when the user presses Cancel.
     */
    private HttpURLConnection mConnection = null;
    private int mContentLength;

    private String checkUrl;

    /**
     * The check URL is read from config once, here. A later setConfig does not change it; only
     * setUpdateUrl does.
     */
    public UpdateHelper(Context context,UpdateItem config) {
        this.context = context;
        this.config = config;
        checkUrl = config.getCheckUrl();
        try {
            currentVersionCode = UpdateHelper.getPackageInfo(context, 
            		config.getPackageName()).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUpdateUrl(String url){
        checkUrl = url;
    }

    public void setConfig(UpdateItem config){
        this.config = config;
    }

    public void setToastEnabled(boolean toastEnabled) {
        this.toastEnabled = toastEnabled;
    }

    /**
     * Matches tag names anywhere in the document, regardless of nesting, and a repeated tag
     * overwrites the earlier value. Fields with no tag keep the values UpdateInfo started with. A
     * non-numeric versionCode throws NumberFormatException, which CheckVersionTask turns into a
     * check failure. force is true only for the text "true", in any case. Example:
     * <versionCode>12</versionCode> sets versionCode to 12.
     */
    public static UpdateInfo parseUpdateInfo(InputStream inStream)
            throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "utf-8");
        int eventType = parser.getEventType();
        UpdateInfo info = new UpdateInfo();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("versionCode".equals(parser.getName())) {
                        info.setVersionCode(Integer.valueOf(parser
                                .nextText()));
                    } else if ("versionName".equals(parser.getName())) {
                        info.setVersionName(parser.nextText());
                    } else if ("url".equals(parser.getName())) {
                        info.setUrl(parser.nextText());
                    } else if ("description".equals(parser.getName())) {
                        info.setDescription(parser.nextText());
                    } else if ("md5".equals(parser.getName())) {
                        info.setMd5(parser.nextText());
                    } else if ("force".equals(parser.getName())) {
                        info.setForce(Boolean.parseBoolean(parser.nextText()));
                    }
                    break;
            }
            // nextText leaves the parser on the element's END_TAG, so next() carries on after that
            // element.
            eventType = parser.next();
        }
        return info;
    }

    /**
     * On a connected network that is not Wi-Fi, the user must confirm before the install dialog
     * appears. Otherwise (Wi-Fi, or no detected connection) the install dialog appears directly.
     */
    public void promptDownload() {
        if (NetworkUtils.isNetworkConnected(context) && !NetworkUtils.isWifi(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.sure_download))
                    .setMessage(context.getString(R.string.network_not_wifi))
                    .setPositiveButton(context.getString(R.string.submit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                    showInstallDialog();
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else {
            showInstallDialog();
        }
    }

    /**
     * Needs updateInfo set by a finished check. The dialog cannot be cancelled, and when force is
     * true there is no "later" button, so installing is the only choice.
     */
    public void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(config.getVersionLabel());
        builder.setMessage(updateInfo.getDescription());
        builder.setPositiveButton(context.getString(R.string.install_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadUpdate(context);
                dialog.dismiss();
            }
        });
        if (!updateInfo.isForce()) {
            builder.setNegativeButton(context.getString(R.string.install_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog upDialog = builder.create();
        // If show throws, the exception is printed and swallowed, leaving no dialog on screen.
        try{
            upDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void downloadUpdate(Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        try {
            // setProgressNumberFormat is looked up by reflection. If that lookup or call fails,
            // the error is printed and the dialog keeps its default number format.
            Method m = ProgressDialog.class.getMethod("setProgressNumberFormat", new Class[]{String.class});
            m.invoke(progressDialog, new Object[]{context.getString(R.string.progress_fmt)});
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        progressDialog.setCanceledOnTouchOutside(false);
        // The back button also dismisses the dialog. It does not call disconnect, so in that case
        // the download thread keeps running.
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.downloading_update));
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disconnect();
                dialog.dismiss();
            }
        });
        progressDialog.show();
        // downloadFile returns null on failure. A failure message is posted only while the dialog
        // is still showing, so a download ended through Cancel, which dismisses the dialog,
        // finishes without a toast.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = downloadFile(updateInfo.getUrl(), FileCacheUtil.UPDATE_DIR + config.getApkFileName(), progressDialog);
                    if (file != null) {
                        // An MD5 that is given but does not match the file throws, taking the
                        // catch path to MSG_DOWNLOAD_FAIL.
                        if (!TextUtils.isEmpty(updateInfo.getMd5()) && !isFileValid(file)) {
                            throw new IOException("update file md5 does not match");
                        }
                        // 下载完成后自动安装更新
                        sleep(1000);
                        installApk(file);
                    } else if (progressDialog.isShowing()) {
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                    }
                    progressDialog.dismiss();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_FAIL;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns null instead of throwing on any setup error. Each caller then fails on
     * getResponseCode, and its catch block turns that into a failure result.
     */
    private HttpURLConnection openConnection(String url, int timeout) {
        URL urlLocal;
        HttpURLConnection connLocal = null;
        try {
            // Uri.encode percent-encodes everything except letters, digits, its unreserved marks
            // and the listed delimiters. Spaces and non-ASCII characters are escaped while the
            // scheme, host and query separators stay intact.
            url = Uri.encode(url, ":/?&=@");
            urlLocal = new URL(url);
            // Routes through the system's default HTTP proxy when one is set.
            if (isProxySet()) {
                Proxy proxy = new Proxy(
                        Proxy.Type.HTTP,
                        new InetSocketAddress(android.net.Proxy.getDefaultHost(),
                                android.net.Proxy.getDefaultPort()));
                connLocal = (HttpURLConnection) urlLocal.openConnection(proxy);
            } else {
                connLocal = (HttpURLConnection) urlLocal.openConnection();
            }
            connLocal.setUseCaches(false);
            connLocal.setRequestMethod("GET");
            connLocal.setConnectTimeout(timeout);
            connLocal.setReadTimeout(timeout);
            connLocal.setRequestProperty("Charset", "UTF-8");
            connLocal.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
        } catch (Exception e) {
            connLocal = null;
        }
        return connLocal;
    }

    /**
     * Progress is the running byte total, which matches setMax(content length) in downloadFile.
     * Example: after three full 1024-byte reads, progress is 3072.
     */
    private void copyStream(InputStream is, OutputStream os, ProgressDialog dlg)
            throws Exception {
        byte[] buffer = new byte[1024];
        int currentPostion = 0;
        int readLen = 0;
        while (true) {
            readLen = is.read(buffer);
            if (readLen == -1) {
                return;
            }
            os.write(buffer, 0, readLen);
            currentPostion += readLen;
            dlg.setProgress(currentPostion);
        }
    }

    /**
     * Loads the whole stream into memory in chunks of up to 65535 bytes. It returns null on a read
     * error, which isFileValid treats as invalid.
     */
    private byte[] readAllBytes(InputStream inStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = null;
        try {
            buffer = new byte[65535];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            return outStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An existing file whose MD5 matches updateInfo is reused without downloading, and progress is
     * shown as full. Otherwise the old file is removed and the APK is fetched. With external
     * storage mounted it goes to localFile. Without it, it goes into app-private storage under the
     * same file name and is made world-readable for the installer. Any failure returns null.
     */
    public File downloadFile(String fileUrl, String localFile,
                             ProgressDialog dlg) {
        InputStream input = null;
        File file = new File(localFile);
        if (file.exists()) {
            if (isFileValid(file)) {
                dlg.setMax((int) file.length());
                dlg.setProgress((int) file.length());
                return file;
            } else {
                if (isSdCardMounted()) {
                    deleteRecursively(localFile);
                } else {
                    // Without external storage, only the private copy by that name is deleted.
                    context.deleteFile(file.getName());
                }
            }
        }
        try {
            mConnection = openConnection(fileUrl, TIMEOUT_MS);
            // Both 200 and 302 are accepted as success.
            int statusCode = mConnection.getResponseCode();
            if (statusCode == HttpStatus.SC_OK
                    || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                /* http response is ok */
                mContentLength = mConnection.getContentLength();
                // getContentLength gives -1 when the server sends no length, and that value goes
                // to setMax as is.
                dlg.setMax(mContentLength);
                input = mConnection.getInputStream();
                if (isSdCardMounted()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(localFile);
                    try {
                        copyStream(input, fos, dlg);
                    } finally {
                        fos.close();
                    }
                } else {
                    FileOutputStream fos = this.context.openFileOutput(
                            file.getName(), Context.MODE_PRIVATE);
                    try {
                        copyStream(input, fos, dlg);
                    } finally {
                        fos.close();
                    }
                    // openFileOutput gives no File, so the path is looked up again to return it.
                    file = context.getFileStreamPath(file.getName());
                    file.setReadable(true, false);
                }
            } else {
                throw new IOException("http response error: " + statusCode);
            }
        } catch (Exception e) {
            file = null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Also clears mConnection, on disconnect's own thread.
            disconnect();
        }
        return file;
    }

    /**
     * Hands the file to the system package installer through an ACTION_VIEW intent. NEW_TASK is
     * set because context need not be an activity.
     */
    public void installApk(File file) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The network work runs off the calling thread; results come back through handler.
     */
    public void checkVersion() {
        Thread t = new Thread(new CheckVersionTask());
        t.start();
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that created this
     * UpdateHelper. Messages from worker threads are handled there, where the toasts and dialogs
     * are shown. Unknown codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOT_UPDATE:
                    if (toastEnabled) {
                        Toast.makeText(context,
                                context.getString(R.string.not_update),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_DOWNLOAD_FAIL:
                    if (toastEnabled) {
                        Toast.makeText(context,
                                context.getString(R.string.download_update_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_CHECK_FAIL:
                    if (toastEnabled) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.get_server_version_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_SHOW_UPDATE:
                    promptDownload();
                    break;
            }
        }
    };

    class CheckVersionTask implements Runnable {
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                conn = openConnection(checkUrl, TIMEOUT_MS);
                int statusCode = conn.getResponseCode();

                if (statusCode == HttpStatus.SC_OK
                        || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                    is = conn.getInputStream();
                    /* 从服务器获得一个输入流 */
                    updateInfo = parseUpdateInfo(is);
                    // Equal versions count as no update. Example: server 12 with installed 12
                    // gives MSG_NOT_UPDATE, while server 13 gives MSG_SHOW_UPDATE.
                    if (updateInfo.getVersionCode() <= currentVersionCode) {
                        Message msg = new Message();
                        msg.what = MSG_NOT_UPDATE;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_SHOW_UPDATE;
                        handler.sendMessage(msg);
                    }
                } else {
                    throw new IOException("http response error: " + statusCode
                            + ",url:" + checkUrl);
                }
            } catch (Exception e) {
                // HTTP errors, parse errors and a null connection all end here as MSG_CHECK_FAIL.
                Message msg = new Message();
                msg.what = MSG_CHECK_FAIL;
                handler.sendMessage(msg);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    public static PackageInfo getCurrentPackageInfo(Context context)
            throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * An empty name, or the app's own name in any case, returns this app's info. Other names are
     * matched case-insensitively against the installed packages, and no match throws
     * NameNotFoundException.
     */
    public static PackageInfo getPackageInfo(Context context,
                                              String packagename) throws Exception {
        if(TextUtils.isEmpty(packagename) 
        		|| packagename.equalsIgnoreCase(context.getPackageName()))
            return getCurrentPackageInfo(context);
        PackageManager localPackageManager = context.getPackageManager();
        final List<PackageInfo> pakgs = localPackageManager
                .getInstalledPackages(0);
        for (int i = 0; i < pakgs.size(); i++) {
            if (pakgs.get(i).packageName.equalsIgnoreCase(packagename))
                return pakgs.get(i);
        }
        throw new PackageManager.NameNotFoundException();
    }

    /**
     * getDefaultHost returns null when no system proxy is set.
     */
    public static boolean isProxySet() {
        return android.net.Proxy.getDefaultHost() != null;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Deletes the children before the directory itself, since a non-empty directory cannot be
     * removed. A path that does not exist is left alone.
     */
    public static void deleteRecursively(String filePath) {
        File target = new File(filePath);
        if (target.exists()) {
            if (target.isFile()) {
                target.delete();
            } else if (target.isDirectory()) {
                String[] fileStr = target.list();
                for (int i = 0; i < fileStr.length; i++) {
                    deleteRecursively(new File(target, fileStr[i]).getPath());
                }
                target.delete();
            }
        }
    }

    /**
     * True only when the whole file's MD5 equals updateInfo's md5, ignoring case. A missing file,
     * a read error, a null digest, a null updateInfo or a null md5 gives false.
     */
    private boolean isFileValid(File file) {
        boolean isValid = false;
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] dataBytes = readAllBytes(fis);
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If we read the data, check md5 with the file
            if (dataBytes != null) {
                String strDigest = Md5Util.getInstance().digest(
                        dataBytes);
                if (strDigest != null && updateInfo != null
                        && strDigest.equalsIgnoreCase(updateInfo.getMd5())) {
                    isValid = true;
                }
            }
        } catch (FileNotFoundException e) {

        }
        return isValid;
    }


    /**
     * Disconnecting runs on a separate thread, so the Cancel click does not wait for it. Closing
     * mConnection makes the blocking read in copyStream fail, and downloadFile then returns null.
     */
    private void disconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnection != null) {
                        mConnection.disconnect();
                        mConnection = null;
                        LogUtils.error(UpdateHelper.class, "mConnection.disconnect");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

}
