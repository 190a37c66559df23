/*
 * Holds one selectable brand as an id and a name, set and read through plain accessors; an unset
 * brandId reads as 0.
 */
package com.ixnotia.mobile.ui.productmanage.model;

/**
 * 可选的品牌
 */
public class ProductBrand {

    private int brandId;
    private String brandName;

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
