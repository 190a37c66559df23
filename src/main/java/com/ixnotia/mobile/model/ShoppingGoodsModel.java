/*
 * Holds one product put into the cart, with the price, count, style, supplier and IDs sent with
 * it. Identifiers mix types: proNum and sellerWeiId are strings, while styleId, supplierID and
 * weiID are ints.
 */
package com.ixnotia.mobile.model;

/**
 * 加入购物车的一件商品（序列化为 JSON 提交）；buyType 为购买方式，source 为来源
 */
public class ShoppingGoodsModel {

    /**
     * An int whose meanings are not defined here; it is 0 until set.
     */
    private int buyType;
    private int count;
    /**
     * price and count are stored separately; nothing here multiplies them or checks that count is
     * positive.
     */
    private double price;
    private String proNum;
    private String proTitle;
    /**
     * One property string, where PostGoodsItem splits a specification into property1 and
     * property2.
     */
    private String property;
    private String image;
    private int styleId;
    private int supplierID;
    private int weiID;
    private String sellerWeiId;
    /**
     * Public, unlike the other fields, yet also reached through getSource and setSource; both
     * routes touch the same value.
     */
    public String source;

    public int getBuyType() {
        return buyType;
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProNum() {
        return proNum;
    }

    public void setProNum(String proNum) {
        this.proNum = proNum;
    }

    public String getProTitle() {
        return proTitle;
    }

    public void setProTitle(String proTitle) {
        this.proTitle = proTitle;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public int getSupplierID() {
        return supplierID;
    }

    public void setSupplierID(int supplierID) {
        this.supplierID = supplierID;
    }

    public int getWeiID() {
        return weiID;
    }

    public void setWeiID(int weiID) {
        this.weiID = weiID;
    }

    public String getSellerWeiId() {
        return sellerWeiId;
    }

    public void setSellerWeiId(String sellerWeiId) {
        this.sellerWeiId = sellerWeiId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
