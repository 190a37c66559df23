/*
 * Serializable cloud-goods category whose id is a String, so ids are compared with equals, not ==;
 * it also carries a display name and an image URL.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 云商品分类
 */
public class CloudCategory implements Serializable {

    private String cateId;
    private String cateName;
    private String imageUrl;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
