/*
 * Groups one category id and its name with the SupplyProduct items listed under it.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我的样品橱窗
 */
public class MySmallStore {
	public int shopCategory;//分类id
	public String categoryName;//分类名称
	/**
	 * This list starts empty and has no setter. Callers fill it by adding to the list that
	 * getGoodsList returns.
	 */
	private List<SupplyProduct> goodsList = new ArrayList<SupplyProduct>();//商品集合

	public List<SupplyProduct> getGoodsList() {
		return goodsList;
	}

}
