/*
 * Holds a remaining and a frozen coupon amount as doubles; the setters accept any value, and
 * nothing relates the two amounts.
 */
package com.ixnotia.mobile.model;

public class CouponModel {
    private double amount_last;//剩余优惠券金额
    private double amount_not;//冻结优惠券金额

    public double getAmount_last() {
        return amount_last;
    }

    public void setAmount_last(double amount_last) {
        this.amount_last = amount_last;
    }

    public double getAmount_not() {
        return amount_not;
    }

    public void setAmount_not(double amount_not) {
        this.amount_not = amount_not;
    }
}
