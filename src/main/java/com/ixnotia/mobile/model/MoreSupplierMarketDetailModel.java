/*
 * Holds a supplier entry in a market: supid, shop name, area, url and an int type, with plain
 * getters and setters.
 */
package com.ixnotia.mobile.model;

/**
 * 市场里的供应商；type 0 为普通供应商
 */
public class MoreSupplierMarketDetailModel {

    private int supid;
    private String shopName;
    private String area;
    private String url;
    /**
     * Only 0 is given a meaning; nothing here limits the other values an int may take.
     */
    private int type;

    public int getSupid() {
        return supid;
    }

    public void setSupid(int supid) {
        this.supid = supid;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
