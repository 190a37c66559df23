/*
 * Extends the product model with the fields of a sale activity: activity price, description,
 * picture, per-person purchase limit and two counters, all plain bean properties with no checks.
 * It also exposes the inherited seller id a second time under another property name.
 */
package com.ixnotia.mobile.ui.shopping.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SaleActivityProductModel extends ProductModel {
    private double actPrice;//活动价格
    private int actCountVisiable;
    private String actDescription;
    private String actPictureUrl;
    private int actLimitCount;//每人限购商品数
    private int actSaledCount;

    public double getActPrice() {
        return actPrice;
    }

    public void setActPrice(double actPrice) {
        this.actPrice = actPrice;
    }

    public int getActCountVisiable() {
        return actCountVisiable;
    }

    public void setActCountVisiable(int actCountVisiable) {
        this.actCountVisiable = actCountVisiable;
    }

    public String getActDescription() {
        return actDescription;
    }

    public void setActDescription(String actDescription) {
        this.actDescription = actDescription;
    }

    public String getActPictureUrl() {
        return actPictureUrl;
    }

    public void setActPictureUrl(String actPictureUrl) {
        this.actPictureUrl = actPictureUrl;
    }

    public int getActLimitCount() {
        return actLimitCount;
    }

    public void setActLimitCount(int actLimitCount) {
        this.actLimitCount = actLimitCount;
    }

    public int getActSaledCount() {
        return actSaledCount;
    }

    public void setActSaledCount(int actSaledCount) {
        this.actSaledCount = actSaledCount;
    }

    // The seller of the activity product, read under the name providerWid by the daily sale list.
    @JSONField(serialize = false)
    public int getProviderWid() {
        // Delegates to the inherited seller id; serialize = false keeps this getter out of
        // fastjson output, so writing the object to JSON adds no extra providerWid field.
        return getSellerWid();
    }
}
