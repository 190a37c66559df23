/*
 * Extends SupplierModel with a product count and a shelved count, both kept as strings, and its
 * own shop category field.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class SupplierAddProduct extends SupplierModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String productNum; 	//量
	private String shopCategory;
	private String shelvedNum;
	
	public String getProductNum() {
		return productNum;
	}
	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}
	/**
	 * These overrides read and write the shopCategory field declared here. The inherited private
	 * field stays unset when the value goes through this class.
	 */
	@Override
	public String getShopCategory() {
		return shopCategory;
	}
	@Override
	public void setShopCategory(String shopCategory) {
		this.shopCategory = shopCategory;
	}
	public String getShelvedNum() {
		return shelvedNum;
	}
	public void setShelvedNum(String shelvedNum) {
		this.shelvedNum = shelvedNum;
	}

	
}
