/*
 * One tier of a batch price list, a count with a price and a supplier price; fastjson binds the
 * supplier price under the key price_s and the price under price.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BatchPriceList implements Serializable {
	private int count;
	private double price;
	private double priceSupplier;

	@JSONField(name = "price_s")
	public double getPriceSupplier() {
		return priceSupplier;
	}

	@JSONField(name = "price_s")
	public void setPriceSupplier(double priceSupplier) {
		this.priceSupplier = priceSupplier;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@JSONField(name = "price")
	public double getPrice() {
		return price;
	}

	@JSONField(name = "price")
	public void setPrice(double price) {
		this.price = price;
	}
}
