/*
 * Public-field bean holding one supplied product's title, price, URL and IDs.
 */
package com.ixnotia.mobile.model;

/**
 * 供货商品 bean
 */
public class SupplyProduct {
	public String proTitle;
	public double price;
	public String url;
	public int supId;
	public int productId;

}
