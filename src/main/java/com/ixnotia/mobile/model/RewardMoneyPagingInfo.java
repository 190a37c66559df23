/*
 * Adds an unpaid total as a double and an unpaid count as an int to the inherited paging fields;
 * both are stored as received, not computed from a list.
 */
package com.ixnotia.mobile.model;

/**
 * 推荐奖励未支付列表的分页信息，带未支付总额和笔数
 */
public class RewardMoneyPagingInfo extends PagingInfo {

    private double noPayAmount;
    private int noPayCount;

    public double getNoPayAmount() {
        return noPayAmount;
    }

    public void setNoPayAmount(double noPayAmount) {
        this.noPayAmount = noPayAmount;
    }

    public int getNoPayCount() {
        return noPayCount;
    }

    public void setNoPayCount(int noPayCount) {
        this.noPayCount = noPayCount;
    }
}
