/*
 * Tracks one image in an editable list. It keeps the remote url, the local path, a url still to
 * download, the owning product and the image's slot in the list. Four flags mark it as temporary,
 * to upload now, the main image, or uploading. Every field starts as an empty string, false or -1
 * rather than null, so a fresh instance can be read without null checks. toString lists all nine
 * fields.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ImgModel implements Serializable {
    /**
     * Pinned serialization version; changing it makes earlier serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String url = "";
    private boolean isTemp = false;
    private boolean isUploadNow = false;//是否需要立即上传服务器
    private boolean isMainImg = false;//是否是主图
    private boolean isUploading=false;
    private String localUrl = "";
    private String needDownLoadurl = "";
    private String product_id = "";
    /**
     * -1 means no slot is assigned yet, since list positions start at 0.
     */
    private int position = -1;//在集合中的位置
    public String getLocalUrl() {
        return localUrl;
    }
    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
    public String getNeedDownLoadurl() {
        return needDownLoadurl;
    }
    public void setNeedDownLoadurl(String needDownLoadurl) {
        this.needDownLoadurl = needDownLoadurl;
    }

    public boolean isUploadNow() {
        return isUploadNow;
    }

    public void setUploadNow(boolean isUploadNow) {
        this.isUploadNow = isUploadNow;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    /**
     * The getter and setter both name the JSON key mainImg, so the flag reads and writes under one
     * key.
     */
    @JSONField(name = "mainImg")
    public boolean isMainImg() {
        return isMainImg;
    }

    @JSONField(name = "mainImg")
    public void setMainImg(boolean isMainImg) {
        this.isMainImg = isMainImg;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    @JSONField(name = "url")
    public String getUrl() {
        return url;
    }

    @JSONField(name = "url")
    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "ImgModel{" +
                "url='" + url + '\'' +
                ", isTemp=" + isTemp +
                ", isUploadNow=" + isUploadNow +
                ", isMainImg=" + isMainImg +
                ", isUploading=" + isUploading +
                ", localUrl='" + localUrl + '\'' +
                ", needDownLoadurl='" + needDownLoadurl + '\'' +
                ", product_id='" + product_id + '\'' +
                ", position=" + position +
                '}';
    }
}
