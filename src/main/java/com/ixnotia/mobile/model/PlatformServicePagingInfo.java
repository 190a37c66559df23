/*
 * Adds two double totals, order amount and fee, to the inherited paging fields, so one object
 * carries both the page state and the sums.
 */
package com.ixnotia.mobile.model;

/**
 * 平台服务费未支付列表的分页信息，带订单总额和服务费合计
 */
public class PlatformServicePagingInfo extends PagingInfo {

    private double orderAllAmount;
    private double fee;

    public double getOrderAllAmount() {
        return orderAllAmount;
    }

    public void setOrderAllAmount(double orderAllAmount) {
        this.orderAllAmount = orderAllAmount;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }
}
