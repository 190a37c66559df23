/*
 * One product within a store category, mapped from JSON by fastjson: id, title, image, price,
 * commission, sold count and state, plus a local selection flag. Annotated getter and setter pairs
 * link productId, productTitle, defaultImg, defaultPrice and defaultConmision to the keys proNo,
 * proTitle, imgSrc, price and commissions. The other properties use their own names.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class StoreCategoryProduct implements Serializable {

	/**
	 * A named state value; setState stores any integer without checking it against this.
	 */
	public static final int SHELVES_SUCCESSED = 1;

	private static final long serialVersionUID = 1L;

	private boolean isSelected;

	private int productId;
	/**
	 * Starts at -1 rather than 0, so a product never given a category can be told apart from one
	 * in category 0.
	 */
	private int categoryId = -1;
	private String productTitle;
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	private double defaultConmision;
	private double defaultPrice;

	@JSONField(name="proNo")
	public int getProductId() {
		return productId;
	}

	@JSONField(name="proNo")
	public void setProductId(int productId) {
		this.productId = productId;
	}

	@JSONField(name="proTitle")
	public String getProductTitle() {
		return productTitle;
	}

	@JSONField(name="proTitle")
	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	private String defaultImg;

	@JSONField(name="imgSrc")
	public String getDefaultImg() {
		return defaultImg;
	}

	@JSONField(name="imgSrc")
	public void setDefaultImg(String defaultImg) {
		this.defaultImg = defaultImg;
	}

	@JSONField(name="price")
	public void setDefaultPrice(double defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	@JSONField(name="commissions")
	public void setDefaultConmision(double defaultConmision) {
		this.defaultConmision = defaultConmision;
	}

	@JSONField(name="price")
	public double getDefaultPrice() {
		return defaultPrice;
	}

	@JSONField(name="commissions")
	public double getDefaultConmision() {
		return defaultConmision;
	}

	private long selledCount;

	public long getSelledCount() {
		return selledCount;
	}

	public void setSelledCount(long selledCount) {
		this.selledCount = selledCount;
	}

	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

}
