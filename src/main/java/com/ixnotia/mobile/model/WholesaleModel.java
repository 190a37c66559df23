/*
 * One wholesale price tier, a price and a quantity, read and written as the JSON keys Price and
 * Num.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class WholesaleModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The field is capitalized, so the setter assigns Price directly without a this. prefix.
	 */
	double Price;
	int count;
	
	@JSONField(name="Num")
	public int getCount() {
		return count;
	}
	@JSONField(name="Num")
	public void setCount(int count) {
		this.count = count;
	}
	@JSONField(name="Price")
	public double getPrice() {
		return Price;
	}
	@JSONField(name="Price")
	public void setPrice(double price) {
		Price = price;
	}
	

}
