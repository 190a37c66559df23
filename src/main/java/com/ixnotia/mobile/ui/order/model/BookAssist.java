/*
 * Plain holder for an order list entry's booking data: a show flag, a price and two order strings.
 */
package com.ixnotia.mobile.ui.order.model;

public class BookAssist {
    public int show;

    public double price;

    public String hOrder;

    public String tOrder;

}
