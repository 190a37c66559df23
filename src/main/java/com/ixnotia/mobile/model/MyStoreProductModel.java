/*
 * Pairs one shop class (its id, name and a new-class flag) with the MyStoreSupplyProductModel
 * items that belong to it.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我代理的商品实体类
 */
public class MyStoreProductModel {
	private int isNew;//	是否是新类别
	private long shopClassId;//类别ID
	private String shopClassName;//类别名称
	/**
	 * The list starts empty, but setProductList replaces the reference outright, including with
	 * null. After that call, getProductList returns whatever was passed in.
	 */
	private List<MyStoreSupplyProductModel> productList = new ArrayList<MyStoreSupplyProductModel>();//供应商产品Item实体类

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public long getShopClassId() {
		return shopClassId;
	}

	public void setShopClassId(long shopClassId) {
		this.shopClassId = shopClassId;
	}

	public String getShopClassName() {
		return shopClassName;
	}

	public void setShopClassName(String shopClassName) {
		this.shopClassName = shopClassName;
	}

	public void setProductList(List<MyStoreSupplyProductModel> productList) {
		this.productList = productList;
	}

	public List<MyStoreSupplyProductModel> getProductList() {
		return productList;
	}

}
