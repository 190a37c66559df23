/*
 * Serializable pair of a booking price and a remark, bound to the JSON keys BookPrice and
 * BookRemark.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class EditProductBookModel implements Serializable{

    private double bookPrice;
    /**
     * Starts as an empty string, so it is null only if set that way.
     */
    private String bookRemark = "";
    @JSONField(name = "BookPrice")
    public double getBookPrice() {
        return bookPrice;
    }
    @JSONField(name = "BookPrice")
    public void setBookPrice(double bookPrice) {
        this.bookPrice = bookPrice;
    }
    @JSONField(name = "BookRemark")
    public String getBookRemark() {
        return bookRemark;
    }
    @JSONField(name = "BookRemark")
    public void setBookRemark(String bookRemark) {
        this.bookRemark = bookRemark;
    }
}
