/*
 * Serializable line item of an order's price list, holding product fields, a unit price and a
 * count.
 */
package com.ixnotia.mobile.ui.order.model;

import java.io.Serializable;

public class PriceList implements Serializable {

    private static final long serialVersionUID = 1L;

    public String productOrderId;
    public String StyleDes;
    public String ProductImg;
    public String ProdcutTitle;
    public double price;
    public int count;

}
