/*
 * One row in the list of shops the user has applied to: the merchant's id and name, the investment
 * demand's name, a minimum order amount and the time of the first order.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

/**
 * 我申请的落地店
 */
public class MyStoreApplyListModel {

    private String merchantWeiId;
    private String merchantName;
    private String investmentDemandName;
    /**
     * The minimum order amount, as a double with the usual inexactness for decimal money values.
     */
    private double minOrderTrans;
    /**
     * Kept as text exactly as received. It is not parsed into a date here.
     */
    private String firstOrderTime;

    public String getMerchantWeiId() {
        return merchantWeiId;
    }

    public void setMerchantWeiId(String merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getInvestmentDemandName() {
        return investmentDemandName;
    }

    public void setInvestmentDemandName(String investmentDemandName) {
        this.investmentDemandName = investmentDemandName;
    }

    public double getMinOrderTrans() {
        return minOrderTrans;
    }

    public void setMinOrderTrans(double minOrderTrans) {
        this.minOrderTrans = minOrderTrans;
    }

    public String getFirstOrderTime() {
        return firstOrderTime;
    }

    public void setFirstOrderTime(String firstOrderTime) {
        this.firstOrderTime = firstOrderTime;
    }
}
