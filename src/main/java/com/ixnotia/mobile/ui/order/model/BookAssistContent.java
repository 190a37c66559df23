/*
 * Serializable holder for an order's booking and payment settings, carried by
 * OrderListDetailModel. All fields are public; amount also has an accessor pair.
 */
package com.ixnotia.mobile.ui.order.model;

import java.io.Serializable;

public class BookAssistContent implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int modifyPrice;
    public int paydeadline;
    public int paydeposit;
    public double amount;
    public String percent;
    public String preSendTime;

    public double balancepayment;

    public int tailPayType;

    public String hOrder;

    public String tOrder;

    public int bookPayType;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
