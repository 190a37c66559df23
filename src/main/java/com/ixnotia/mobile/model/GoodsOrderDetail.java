package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 订单里的一件商品
 */
public class GoodsOrderDetail implements Serializable {

    public int productId;
    public int storeIdForProduct;
    public double price;
    public int count;
    public double commission;
    public String productImg;
    public String prodcutTitle;
    public String styleDes;
    public String productOrderId;
    public PriceLimit priceLimit;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getStoreIdForProduct() {
        return storeIdForProduct;
    }

    public void setStoreIdForProduct(int storeIdForProduct) {
        this.storeIdForProduct = storeIdForProduct;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getProdcutTitle() {
        return prodcutTitle;
    }

    public void setProdcutTitle(String prodcutTitle) {
        this.prodcutTitle = prodcutTitle;
    }

    public String getStyleDes() {
        return styleDes;
    }

    public void setStyleDes(String styleDes) {
        this.styleDes = styleDes;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public PriceLimit getPriceLimit() {
        return priceLimit;
    }

    public void setPriceLimit(PriceLimit priceLimit) {
        this.priceLimit = priceLimit;
    }

    /**
     * 改价允许的范围
     */
    public static class PriceLimit implements Serializable {
        private double priceMin;
        private double priceMax;

        public double getPriceMin() {
            return priceMin;
        }

        public void setPriceMin(double priceMin) {
            this.priceMin = priceMin;
        }

        public double getPriceMax() {
            return priceMax;
        }

        public void setPriceMax(double priceMax) {
            this.priceMax = priceMax;
        }
    }
}
