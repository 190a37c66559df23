/*
 * Abstract, serializable base for a supplier shop: attention flag, shop name, logo, wei number,
 * identity category, region and shop category, each with a plain getter and setter. Subclasses
 * such as SupplierAddProduct add fields and may override the shop category accessors.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public abstract class SupplierModel implements Serializable{
	private static final long serialVersionUID = 1L;

	private int isAttention;	//1关注  0
	private String shopName;	//微店名称
	private String logo;	
	/**
	 * Kept as a String, while other models in this package hold wei ids as int or long.
	 */
	private String weiNo;		//weiid
	private String identityCategory; //身份类别
	private String region;		//地区
	private String shopCategory;	//店铺类别
	
	public int getIsAttention() {
		return isAttention;
	}
	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getWeiNo() {
		return weiNo;
	}
	public void setWeiNo(String weiNo) {
		this.weiNo = weiNo;
	}
	public String getIdentityCategory() {
		return identityCategory;
	}
	public void setIdentityCategory(String identityCategory) {
		this.identityCategory = identityCategory;
	}

	public String getShopCategory() {
		return shopCategory;
	}
	public void setShopCategory(String shopCategory) {
		this.shopCategory = shopCategory;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	
}
