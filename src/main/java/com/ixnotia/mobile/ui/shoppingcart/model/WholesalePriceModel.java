/*
 * One wholesale price tier: a unit price paired with a count.
 */
package com.ixnotia.mobile.ui.shoppingcart.model;

/**
 * 批发价格
 * 
 */
public class WholesalePriceModel {
	public double price;
	public int count;
}
