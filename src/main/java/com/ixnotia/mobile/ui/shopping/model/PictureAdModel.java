package com.ixnotia.mobile.ui.shopping.model;

import java.io.Serializable;

/**
 * 轮播广告图
 */
public class PictureAdModel implements Serializable {

    private int adId;
    private String title;
    private String imageUrl;
    private String url;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
