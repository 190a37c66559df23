package com.ixnotia.mobile.ui.store.model;

import java.io.Serializable;

/**
 * 批发价阶梯：起批数量和单价
 */
public class BatchModel implements Serializable {

    private int count;
    private double price;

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
}
