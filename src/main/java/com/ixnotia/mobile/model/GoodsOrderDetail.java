/*
 * Describes one product line of an order through public fields with getters only, plus a nested
 * PriceLimit that gives the bounds a price change may use. Both classes are Serializable, so an
 * order line can go through Java serialization together with its limits.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 订单里的一件商品
 */
public class GoodsOrderDetail implements Serializable {

    public int productId;
    public int storeIdForProduct;
    public double price;
    /**
     * count and price are kept separately; nothing here multiplies them into a line total.
     */
    public int count;
    public double commission;
    public String productImg;
    public String prodcutTitle;
    public String styleDes;
    public String productOrderId;
    /**
     * Must stay Serializable: serializing a GoodsOrderDetail whose priceLimit is set would
     * otherwise throw NotSerializableException.
     */
    public PriceLimit priceLimit;

    public int getProductId() {
        return productId;
    }

    public int getStoreIdForProduct() {
        return storeIdForProduct;
    }

    public double getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public double getCommission() {
        return commission;
    }

    public String getProductImg() {
        return productImg;
    }

    public String getProdcutTitle() {
        return prodcutTitle;
    }

    public String getStyleDes() {
        return styleDes;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public PriceLimit getPriceLimit() {
        return priceLimit;
    }

    /**
     * 改价允许的范围
     */
    public static class PriceLimit implements Serializable {
        /**
         * No check keeps priceMin at or below priceMax; both read 0 until set.
         */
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
