/*
 * Plain bean for one update from a followed supplier: the shop's id text, its name and logo, a
 * numeric type and a description. Every field has a getter and a setter.
 */
package com.ixnotia.mobile.model;

/**
 * 关注的供应商动态；type 1/2/3 为动态类别
 */
public class SupplyAttentionInfoModel {

    /**
     * weiNo is a String here, unlike the int shop ids in WeiShop and WeiShopTag.
     */
    private String weiNo;
    private String shopName;
    private int type;
    private String desc;
    private String logo;

    public String getWeiNo() {
        return weiNo;
    }

    public void setWeiNo(String weiNo) {
        this.weiNo = weiNo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
