/*
 * Background service that fetches a list of image entries and downloads the images not already
 * cached. onHandleIntent reads the request from the intent and calls requestLoginImages. Its
 * callback compares the server list with the list saved under "afterLoginModel" and with the files
 * in two cache directories, and builds pendingModels. downloadImages saves each pending image into
 * the temporary directory. After every download succeeds, the temporary files are copied into the
 * main cache, a broadcast goes out and the server list is saved.
 */
package com.ixnotia.mobile.service;

import android.app.IntentService;
import android.content.Intent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.InterfaceModel;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadImageService extends IntentService{

    /**
     * Action of the broadcast sent once every pending image has downloaded and been copied.
     */
    public static  final  String downloadSuccessAction  = "welcome_img_download_success";
    /**
     * When true, progress and directory listings are printed to standard output.
     */
    private boolean debug = false;
    private HashMap<String, Object> params =new HashMap<>();
    private String requestUrl = "";
    private AQuery aQuery = null;
    boolean enabled=true;
    /**
     * Entries to download in the current round. Rebuilt on each successful response.
     */
    List<InterfaceModel> pendingModels;
    /**
     * Shared with the download callbacks: each success raises downloadedCount, and completion is
     * detected when it equals totalCount. A failed download is not counted, so one failure stops
     * the copy, broadcast and save for that round.
     */
    private int totalCount;
    private int downloadedCount;
    /**
     * App version passed by the caller. Any value below 183 wipes both caches and queues every
     * server entry.
     */
    private int oldVersion;
    /**
     * Latest server list. It is saved only after all downloads finish, so an interrupted round
     * leaves the previously saved list in place.
     */
    private List<InterfaceModel> serverModels;
    public DownLoadImageService() {
        super("DownLoadImageService");
        aQuery = new AQuery(this);
    }



    /**
     * Creates the temporary and main cache directories, each with a ".nomedia" entry made by
     * mkdirs, then starts one asynchronous download per entry. If directory setup throws, it
     * returns before any download starts.
     */
    private void downloadImages(List<InterfaceModel> imgList) {
        File cache_tmp,cache;
        try {
            cache_tmp = new File(FileCacheUtil.getStorageRoot(getApplicationContext())+File.separator+"cache_login_image_tmp");
            cache = new File(FileCacheUtil.getStorageRoot(getApplicationContext())+File.separator+"cache_login_image");

            cache_tmp.mkdirs();
            cache.mkdirs();
            // A ".nomedia" entry tells the Android media scanner to skip the directory, so cached
            // images stay out of galleries.
            File cacheFile = new File(FileCacheUtil.getStorageRoot(getApplicationContext())+File.separator+"cache_login_image_tmp"+File.separator+".nomedia");
            File cacheImageFile = new File(FileCacheUtil.getStorageRoot(getApplicationContext())+File.separator+"cache_login_image"+File.separator+".nomedia");
            cacheFile.mkdirs();
            cacheImageFile.mkdirs();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Both counters are set before any download starts, because the callbacks compare them as
        // downloads finish.
        totalCount = imgList.size();
        downloadedCount = 0;
        for (int i = 0; i < totalCount; i++) {
            if(debug)System.out.println("downloading ： " + i);
            InterfaceModel model = imgList.get(i);
            // The file is named with the md5 helper's result for the text after the last "/" of
            // the URL, so ".../pic.jpg" is named from "pic.jpg". requestLoginImages uses the same
            // naming to look up cached files.
            File img =  new File(cache_tmp,new String(EncryptUtil.md5(model.getImageUrl().substring(model.getImageUrl().lastIndexOf("/")+1))));
            aQuery.download(model.getImageUrl(),img,new AjaxCallback(){
                @Override
                public void callback(String url, Object object, AjaxStatus status) {
                    onImageDownloaded(url, (File) object, status);
                }

                public void onImageDownloaded(String url, File file, AjaxStatus status) {
                    // A null file means the download failed. It is only logged.
                    if (file != null) {
                        downloadedCount++;
                        if(debug)System.out.println("url = " +url+", "+downloadedCount);
                        // Copying waits for the last success, so until then the main cache keeps
                        // the previous round's images.
                        if (downloadedCount == totalCount) {
                            //全部下载完成后复制缓存文件
                            FileCacheUtil.copyDirectoryFiles(cache_tmp,cache);
                            sendBroadcast(new Intent(downloadSuccessAction));
                            // Saving the list after the copy keeps the saved list in step with the
                            // images now in the main cache.
                            JsonPreferences.putObject(getApplicationContext(),"afterLoginModel",serverModels);
                        }
                    } else {
                        if(debug)System.out.println("file null");
                    }
                }
            });

        }
    }

    /**
     * Reads the "params" map, "request_url" and "oldVersion", which defaults to 0 and so falls
     * under the below-183 full refresh. A null intent does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            params = (HashMap<String, Object>) intent.getSerializableExtra("params");
            requestUrl = intent.getStringExtra("request_url");
            oldVersion = intent.getIntExtra("oldVersion",0);
            requestLoginImages();
        }
    }

    /**
     * Sends params to requestUrl. On a status of 1, it narrows the saved list against the cache
     * directories, then compares it with the server list to fill pendingModels.
     */
    private void requestLoginImages() {

        AjaxCallback<String> callback = new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                if (response != null) {
                    if (response.getStatus() == 1) {
                        pendingModels = new ArrayList<InterfaceModel>();
                        pendingModels.clear();
                        if(debug)System.out.println("download = "+object);
                        serverModels = response.getResultList(InterfaceModel.class);
                        File tmp = null;
                        File cache = null;
                        final String path = FileCacheUtil.getStorageRoot(getApplicationContext());
                        final String path_files_tmp = path +
                                "cache_login_image_tmp";
                        final String path_files = path +
                                "cache_login_image";
                        try{
                            tmp = new File(path_files_tmp);
                            cache = new File(path_files);
                            // A missing main cache is created. The temporary directory is then
                            // deleted if present or created if absent, and the saved list is
                            // removed so every server entry gets downloaded. An existing but empty
                            // main cache only clears the temporary directory.
                            if(!cache.exists()){
                                cache.mkdirs();
                                if(tmp.exists()){
                                    FileCacheUtil.deleteDirectory(path_files_tmp);
                                }else {
                                    tmp.mkdirs();
                                }
                                JsonPreferences.remove(getApplicationContext(),"afterLoginModel");
                            }else {
                                if(cache.listFiles().length == 0){
                                    FileCacheUtil.deleteDirectory(path_files_tmp);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Saved list from the last completed round. Null or empty sends control to
                        // the branch that queues every server entry.
                        List<InterfaceModel> savedModels = JsonPreferences.
                                getList(getApplicationContext(),"afterLoginModel",InterfaceModel.class);
                        if(debug){
                            if(savedModels == null){
                                System.out.println("sModel_ = null");
                            }else {
                                System.out.println("sModel_ = "+savedModels.size());
                            }
                        }
                        // p counts saved entries whose file exists in the main cache.
                        int p = 0;
                        if(savedModels!=null&&savedModels.size()>0){
                            //缓存目录中找不到图片的记录从列表中移除
                            for(int j=0;j<savedModels.size();j++){
                                boolean found = false;
                                for(int i=0;i<cache.list().length;i++){
                                    if(cache.list()[i].equals(
                                            new String(EncryptUtil.md5(savedModels.get(j).getImageUrl().substring(
                                                    savedModels.get(j).getImageUrl().lastIndexOf("/")+1))))){
                                        found = true;
                                        p++;
                                        break;
                                    }
                                }
                                if(!found){
                                    // Removing at j shifts the next entry into j, so j-- makes
                                    // sure it is still checked.
                                    savedModels.remove(j);
                                    j-- ;
                                    if(debug)System.out.println("读取源不一致，删除内存对象中的数据 sModel_ = "+savedModels.size());
                                }
                            }
                            //图片齐全且发布时间都一致时无需下载
                            if(p == savedModels.size()){
                                // o counts server entries whose publish time matches any saved
                                // entry. With 3 cached entries, 3 server entries and 3 matching
                                // times, p == o and nothing is downloaded.
                                int o = 0;
                                for(int j=0;j<serverModels.size();j++){
                                    for(int q=0;q<savedModels.size();q++){
                                        if(serverModels.get(j).getIPubTime().equals(savedModels.get(q).getIPubTime())){
                                            o++;
                                            break;
                                        }
                                    }
                                }
                                // Every entry without a cached file was removed above, so p always
                                // equals savedModels.size() here. The return skips downloading
                                // when every server entry's publish time matches a saved entry.
                                // With 2 server entries and 3 saved ones, o is at most 2, so the
                                // download path continues.
                                if(p == o && o == serverModels.size()){
                                    return ;
                                }
                            }
                            if(debug){
                                System.out.println("tar list **************** ");
                                for(int i=0;i<cache.list().length;i++){
                                    System.out.println("tar list = "+cache.list()[i]);
                                }
                                System.out.println("tar list *****************");
                            }
                            // Keeps only saved entries that also have a file in the temporary
                            // directory. A null listing, when the directory is absent, counts as
                            // zero files.
                            for(int j=0;j<savedModels.size();j++){
                                boolean found = false;
                                int tmpFileCount = tmp.list()==null ? 0 : tmp.list().length;
                                for(int i=0;i<tmpFileCount;i++){
                                    if(tmp.list()[i].equals(
                                            new String(EncryptUtil.md5(savedModels.get(j).getImageUrl().substring(
                                                    savedModels.get(j).getImageUrl().lastIndexOf("/")+1))))){
                                        found = true;
                                        break;
                                    }
                                }
                                if(!found){
                                    savedModels.remove(j);
                                    j-- ;
                                }
                            }
                            if(debug){
                                System.out.println("tmp list =============== ");
                                for(int q=0;q<tmp.list().length;q++){
                                    System.out.println("tmp list = "+tmp.list()[q]);
                                }
                                System.out.println("tmp list ===============");
                            }
                            //删除临时目录中不属于列表的文件
                            if(tmp.listFiles() != null) {
                                // The listing is re-read on every pass. After a delete, j--
                                // re-checks the same index because the listing has shrunk by one.
                                for (int j = 0; j < tmp.listFiles().length; j++) {
                                    String name = tmp.list()[j];
                                    boolean found = false;
                                    for (int z = 0; z < savedModels.size(); z++) {
                                        if (name.equals(
                                                new String(EncryptUtil.md5(savedModels.get(z).getImageUrl().substring(
                                                        savedModels.get(z).getImageUrl().lastIndexOf("/") + 1))))) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        tmp.listFiles()[j].delete();
                                        j--;
                                    }
                                }
                            }
                            // If no saved entry survives both filters, the temporary directory is
                            // cleared and every server entry is queued.
                            if(savedModels.size() == 0){
                                FileCacheUtil.deleteDirectory(path_files_tmp);
                                for(InterfaceModel i : serverModels){
                                    pendingModels.add(i);
                                }
                            }
                            if(debug){
                                System.out.println("tmp2 list =============== ");
                                for(int q=0;q<tmp.list().length;q++){
                                    System.out.println("tmp list = "+tmp.list()[q]);
                                }
                                System.out.println("tmp2 list ===============");
                            }
                            // Looks up each server entry in the saved list by image URL. A URL
                            // match with a different publish time is queued, a URL match with the
                            // same time is skipped, and no match by the last saved entry is
                            // queued. Example: saved A@t1 and B@t2 against server A@t1, B@t3 and
                            // C@t4 queues B and C.
                            for(int i=0;i<serverModels.size();i++){
                                for(int s=0;s<savedModels.size();s++){
                                    if(serverModels.get(i).getImageUrl().equals(savedModels.get(s).getImageUrl())){
                                        if(!serverModels.get(i).getIPubTime().equals(savedModels.get(s).getIPubTime())){
                                          pendingModels.add(serverModels.get(i));
                                        }
                                        break;
                                    }else {
                                        if(s == savedModels.size()-1){
                                            pendingModels.add(serverModels.get(i));
                                        }
                                    }
                                }
                            }

                        }else {
                            // No saved list: clear the temporary directory and queue every server
                            // entry.
                            FileCacheUtil.deleteDirectory(path_files_tmp);
                            for(InterfaceModel i : serverModels){
                                pendingModels.add(i);
                            }
                        }
                        if(debug)System.out.println("download size = "+pendingModels.size());
                        // Replaces whatever was decided above, clearing both caches and queuing
                        // the full server list.
                        if(oldVersion<183){
                            FileCacheUtil.deleteDirectory(path_files_tmp);
                            FileCacheUtil.deleteDirectory(path_files);
                            pendingModels.clear();
                            pendingModels.addAll(serverModels);
                        }
                        // An empty queue means no download, no broadcast and no save of the server
                        // list.
                        if(pendingModels.size() > 0){
                            downloadImages(pendingModels);
                        }
                    }
                }
            }

            // Failures are ignored: nothing is retried or broadcast.
            @Override
            public void failure(int code, String msg) {
            }

        };

        aQuery.ajax(requestUrl, params, String.class, callback);
    }
}
