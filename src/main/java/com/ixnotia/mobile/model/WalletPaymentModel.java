/*
 * Groups one month of wallet entries: a month label, the int isNew flag and that month's
 * PaymentDetailModel items.
 */
package com.ixnotia.mobile.model;

import java.util.List;

/**
 * 钱包收支明细的一个月；isNew 1 表示这一月的标题要显示
 */
public class WalletPaymentModel {

    private String monthName;
    private int isNew;
    /**
     * list stays null until setList is called; no empty list is created here.
     */
    private List<PaymentDetailModel> list;

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public List<PaymentDetailModel> getList() {
        return list;
    }

    public void setList(List<PaymentDetailModel> list) {
        this.list = list;
    }
}
