/*
 * Extends GoodsItem with a short title string and an int type number, each behind a getter and
 * setter.
 */
package com.ixnotia.mobile.model;

/**
 * 产品详情
 */
public class ProductDetail extends GoodsItem {

	private String productMinTitle;
	private int typeNo;

	/** 所属目录名称 **/
	public String getProductMinTitle() {
		return productMinTitle;
	}

	public void setProductMinTitle(String productMinTitle) {
		this.productMinTitle = productMinTitle;
	}

	public int getTypeNo() {
		return typeNo;
	}

	public void setTypeNo(int typeNo) {
		this.typeNo = typeNo;
	}

}
