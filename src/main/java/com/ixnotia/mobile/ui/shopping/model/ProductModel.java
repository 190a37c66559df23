package com.ixnotia.mobile.ui.shopping.model;

/**
 * 购物页里的商品
 */
public class ProductModel {

    private int productId;
    private int sellerWid;
    private String productName;
    private String productPicture;
    private double retailPrice;
    private double displayPrice;
    private int saleCount;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSellerWid() {
        return sellerWid;
    }

    public void setSellerWid(int sellerWid) {
        this.sellerWid = sellerWid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPicture() {
        return productPicture;
    }

    public void setProductPicture(String productPicture) {
        this.productPicture = productPicture;
    }

    public double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public double getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(double displayPrice) {
        this.displayPrice = displayPrice;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }
}
