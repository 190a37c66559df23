/*
 * Serializable group of goods for one category, with the category's name and type code. goodsList
 * starts as an empty list, so a fresh instance returns an empty list rather than null, but
 * setGoodsList stores whatever list it is given, including null.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryGoodsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 商品集合
	 */
	private ArrayList<SupplierProductCateDetailModel> goodsList=new ArrayList<SupplierProductCateDetailModel>();
	
	/**
	 * 类名(我的外链时显示)
	 */
	private String categoryName;
	
	/**
	 * 类型 -1未分类 0外链 可选传递（我的外链时0）
	 * 当为我的外链时，返回categoryid为-1，categoryname为空
	 */
	private int shopCategory;

	public ArrayList<SupplierProductCateDetailModel> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<SupplierProductCateDetailModel> goodsList) {
		this.goodsList = goodsList;
	}

	public int getShopCategory() {
		return shopCategory;
	}

	public void setShopCategory(int shopCategory) {
		this.shopCategory = shopCategory;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
}
