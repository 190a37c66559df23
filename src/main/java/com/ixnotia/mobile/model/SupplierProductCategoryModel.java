/*
 * Holds one supplier shop's header data together with its brand list and its goods list, as a
 * fastjson-mapped, Serializable bean. Both lists start empty, so a fresh instance returns empty
 * lists rather than null until a setter replaces them. The goods list is read from and written to
 * the JSON key goodsInfo instead of its property name.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class SupplierProductCategoryModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private String region;
	private int weiNo;
	private String shopName;
	private String logo;
	private int isAttention;
	private String yunGoodsInfo;
	/**
	 * Starts empty, but setBrandList stores whatever it is given without a check, including null.
	 */
	private ArrayList<BrandModel> brandList=new ArrayList<BrandModel>();
	private ArrayList<CategoryGoodsModel> categoryGoodsList=new ArrayList<CategoryGoodsModel>();
	/**
	 * Getter and setter both carry the goodsInfo name, so writing and parsing use the same key.
	 */
	@JSONField(name="goodsInfo")
	public ArrayList<CategoryGoodsModel> getCategoryGoodsList() {
		return categoryGoodsList;
	}
	@JSONField(name="goodsInfo")
	public void setCategoryGoodsList(ArrayList<CategoryGoodsModel> categoryGoods) {
		this.categoryGoodsList = categoryGoods;
	}
	public ArrayList<BrandModel> getBrandList() {
		return brandList;
	}
	public void setBrandList(ArrayList<BrandModel> brandList) {
		this.brandList = brandList;
	}
	public int getIsAttention() {
		return isAttention;
	}
	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public int getWeiNo() {
		return weiNo;
	}
	public void setWeiNo(int weiNo) {
		this.weiNo = weiNo;
	}
	public String getYunGoodsInfo() {
		return yunGoodsInfo;
	}
	public void setYunGoodsInfo(String yunGoodsInfo) {
		this.yunGoodsInfo = yunGoodsInfo;
	}
	
}
