/*
 * Pairs a supplier's category key with its display name. The key is kept as a String, so the
 * all-categories value is the text "0" and not a number.
 */
package com.ixnotia.mobile.model;

/**
 * 供应商的商品分类；minTypeNo "0" 为全部
 */
public class SupplyProductCate {

    private String minTypeNo;
    private String cateName;

    public String getMinTypeNo() {
        return minTypeNo;
    }

    public void setMinTypeNo(String minTypeNo) {
        this.minTypeNo = minTypeNo;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }
}
