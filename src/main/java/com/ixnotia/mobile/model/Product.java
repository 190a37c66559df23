/*
 * Carries a product's numbers, name, price, image URL, bottom QR code and evaluate text; it is
 * Serializable so it can be passed whole, which requires every field type to stay serializable.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 商品（发布、编辑、推送后在页面间传递；搜索结果也用它）
 */
public class Product implements Serializable {

    /**
     * proNO here and weiNo below are ints, whereas ShoppingGoodsModel keeps its product number as
     * a String.
     */
    private int proNO;
    private int weiNo;
    private String name;
    /**
     * A double: values such as 0.1 are not exact, so compare or add prices with care.
     */
    private double price;
    private String imgUrl;
    private String bottomQrcode;
    private String evaluate;

    public int getProNO() {
        return proNO;
    }

    public void setProNO(int proNO) {
        this.proNO = proNO;
    }

    public int getWeiNo() {
        return weiNo;
    }

    public void setWeiNo(int weiNo) {
        this.weiNo = weiNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBottomQrcode() {
        return bottomQrcode;
    }

    public void setBottomQrcode(String bottomQrcode) {
        this.bottomQrcode = bottomQrcode;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }
}
