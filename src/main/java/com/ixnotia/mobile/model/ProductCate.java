/*
 * Pairs a category ID and a name, both strings; its text form is only the name.
 */
package com.ixnotia.mobile.model;

/**
 * 商品大类或小类
 */
public class ProductCate {

    private String cateId;
    private String cateName;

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

    @Override
    public String toString() {
        // Null while cateName is unset.
        return cateName;
    }
}
