/*
 * One advertisement picture on the brand-agent home page: an id, a name, the image address and the
 * address it links to.
 */
package com.ixnotia.mobile.ui.brandagent.model;

/**
 * 品牌代理首页的广告图
 */
public class ShopPictureAdModel {

    private int adId;
    private String adName;
    /**
     * The img field holds the picture to load, while url holds the address the picture points to.
     * The two are separate strings.
     */
    private String img;
    private String url;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
