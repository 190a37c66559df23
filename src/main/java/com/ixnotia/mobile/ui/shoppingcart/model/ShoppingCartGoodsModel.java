package com.ixnotia.mobile.ui.shoppingcart.model;

import java.util.ArrayList;

/**
 * 购物车商品
 * 
 */
public class ShoppingCartGoodsModel {
	/**
	 * companyName 公司名称
	 */
	public String companyName;
	/**
	 * isFirstOrder 是否首单
	 */
	public boolean isFirstOrder;
	/**
	 * Boxed Double, so it may be null when absent. Unboxing it then throws.
	 */
	public Double firstOrderAmount;

	public ArrayList<ShoppingCartGoodsDetailModel> shoppingCarList;

	/**
	 * buyType 购买类型
	 */
	public int buyType;
	/**
	 * 需求编号
	 */
	public String demandId;
	/**
	 * supplierWeiId 供应商编号
	 */
	public String supplierWeiId;
	/**
	 * source 商品来源
	 */
	public String source;
	/**
	 * Entries holding a single style each, kept apart from shoppingCarList.
	 */
	public ArrayList<ShoppingCartGoodsSingleStyleModel> singleShoppingCarList;

}
