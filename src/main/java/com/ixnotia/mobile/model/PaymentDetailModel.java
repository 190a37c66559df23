/*
 * Holds one wallet entry as display-ready strings, plus an int flag saying whether the month
 * heading is drawn on it. Amount, dates, state, colour and remaining balance all stay text, so
 * nothing here computes or formats them.
 */
package com.ixnotia.mobile.model;

/**
 * 钱包收支明细的一条；isShowTitle 1 时在这一条上显示月份标题
 */
public class PaymentDetailModel {

    /**
     * Only 1 has a stated meaning; with 0, monthTitle is still stored but is not meant to be shown
     * on this entry.
     */
    private int isShowTitle;
    private String monthTitle;
    private String orderNo;
    /**
     * Text, not a number, so totals over entries need parsing that copes with a sign or bad input.
     */
    private String amount;
    /**
     * A colour kept as text; nothing here checks or parses its format.
     */
    private String colorValue;
    private String dateName;
    private String dateStr;
    private String stateName;
    /**
     * Kept as text like amount, and never derived from amount here.
     */
    private String restAmountName;
    private String img;
    private String wapUrl;

    public int getIsShowTitle() {
        return isShowTitle;
    }

    public void setIsShowTitle(int isShowTitle) {
        this.isShowTitle = isShowTitle;
    }

    public String getMonthTitle() {
        return monthTitle;
    }

    public void setMonthTitle(String monthTitle) {
        this.monthTitle = monthTitle;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getColorValue() {
        return colorValue;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public String getDateName() {
        return dateName;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getRestAmountName() {
        return restAmountName;
    }

    public void setRestAmountName(String restAmountName) {
        this.restAmountName = restAmountName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }
}
