/*
 * Pairs a double price with an int count, both package-visible and held behind getters and
 * setters.
 */
package com.ixnotia.mobile.model;

public class PrepareAddProductBatchModel {

	double pirce;
	int count;
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public double getPirce() {
		return pirce;
	}
	public void setPirce(double pirce) {
		this.pirce = pirce;
	}
	
}
