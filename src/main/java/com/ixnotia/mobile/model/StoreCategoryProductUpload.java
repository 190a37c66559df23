/*
 * Holds the number of one product, proNo, submitted as part of a category's product list.
 */
package com.ixnotia.mobile.model;

/**
 * 分类里商品的提交项
 */
public class StoreCategoryProductUpload {

    private int proNo;

    public int getProNo() {
        return proNo;
    }

    public void setProNo(int proNo) {
        this.proNo = proNo;
    }
}
