/*
 * Public fields for one store good: a URL, product id, title, price and supplier id.
 */
package com.ixnotia.mobile.model;

public class StoreGoods {

    public String url;
    public int productId;
    public String proTitle;
    public double price;
    public int supId;
}
