/*
 * Mutable bean describing a supplying merchant: its wei id, name, shop image, contact name and
 * phone, each set and read through plain accessors.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

public class SupplyInfoModel {
    private long merchantWeiId;
    private String merchantName;
    private String shopImg;
    private String linkName;
    private String phone;

    /**
     * No setter depends on another, so they can be called in any order. Every String field stays
     * null and the id stays 0 until its setter runs.
     */
    public void setMerchantWeiId(long merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getMerchantWeiId() {
        return merchantWeiId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getShopImg() {
        return shopImg;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getPhone() {
        return phone;
    }

}
