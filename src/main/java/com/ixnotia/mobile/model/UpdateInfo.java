/*
 * Describes an available app release: an int versionCode, a display versionName, the download url,
 * a description, an md5 string and the force flag. Each is a plain property with a getter and a
 * setter, and the boolean getter is named isForce.
 */
package com.ixnotia.mobile.model;

/**
 * 版本更新信息；force 为强制更新
 */
public class UpdateInfo {

    /**
     * versionCode stays 0 and force stays false when they are never set.
     */
    private int versionCode;
    private String versionName;
    private String url;
    private String description;
    private String md5;
    private boolean force;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
