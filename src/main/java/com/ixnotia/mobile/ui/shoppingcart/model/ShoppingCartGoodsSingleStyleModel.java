/*
 * Pairs a product number with exactly one style and that product's wholesale price tiers.
 */
package com.ixnotia.mobile.ui.shoppingcart.model;

import java.util.ArrayList;

/**
 * 购物车商品样式
 * 
 */
public class ShoppingCartGoodsSingleStyleModel {
	public String proNum;
	public ShoppingCartGoodsStyleModel singleStyle;
	public ArrayList<WholesalePriceModel> wholesalePrice;
}
