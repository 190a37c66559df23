/*
 * Holds a voucher's name, amount, date, image and supplyOrderId, all as strings with plain getters
 * and setters.
 */
package com.ixnotia.mobile.model;

/**
 * 我的代金券
 */
public class MyvoucherModel {

    private String name;
    /**
     * Text, not a number: it is never parsed here, so any arithmetic on it needs a conversion that
     * handles bad input.
     */
    private String amount;
    private String date;
    private String img;
    private String supplyOrderId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSupplyOrderId() {
        return supplyOrderId;
    }

    public void setSupplyOrderId(String supplyOrderId) {
        this.supplyOrderId = supplyOrderId;
    }
}
