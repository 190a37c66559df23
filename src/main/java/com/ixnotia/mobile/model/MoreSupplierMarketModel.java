/*
 * Holds one market's ID, name, area and supplier count, with plain getters and setters.
 */
package com.ixnotia.mobile.model;

/**
 * 市场列表项
 */
public class MoreSupplierMarketModel {

    private int marketId;
    private String marketName;
    private String area;
    /**
     * Stored as received; nothing here counts suppliers or ties this number to a list of them, and
     * it reads 0 until set.
     */
    private int supplierCount;

    public int getMarketId() {
        return marketId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getSupplierCount() {
        return supplierCount;
    }

    public void setSupplierCount(int supplierCount) {
        this.supplierCount = supplierCount;
    }
}
