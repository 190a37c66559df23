/*
 * Extends SupplyProduct with a class name, a class id and an isClass int flag. All three are read
 * and written only through plain accessors.
 */
package com.ixnotia.mobile.model;

/**
 * 类描述：我代理的产品实体类
 */
public class MyStoreSupplyProductModel extends SupplyProduct{
	private String  className;
	/**
	 * The class id is a String here, while MyStoreProductModel stores its class id as a long.
	 * Matching the two requires a conversion.
	 */
	private String shopClassId;
	private int isClass;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getIsClass() {
		return isClass;
	}

	public void setIsClass(int isClass) {
		this.isClass = isClass;
	}

	public String getShopClassId() {
		return shopClassId;
	}

	public void setShopClassId(String shopClassId) {
		this.shopClassId = shopClassId;
	}

}
