/*
 * Serializable bean passed between screens as JSON. ProductListFragment reads it from the
 * "weishop_brand_or_class" argument and sends brandOrClassID, turned into a String, as the
 * brandOrClassID request parameter.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 品牌或分类（页面间以 JSON 传递），与 ShoppingIndex.BrandOrClass 同样的字段
 */
public class BrandOrClass implements Serializable {

    /**
     * An int, so a missing key reads as 0, and 0 is then sent as "0".
     */
    private int brandOrClassID;
    private String name;
    private String image;

    public int getBrandOrClassID() {
        return brandOrClassID;
    }

    public void setBrandOrClassID(int brandOrClassID) {
        this.brandOrClassID = brandOrClassID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
