/*
 * One cart product: its product number, its chosen styles, its wholesale price tiers and its
 * share-page fields.
 */
package com.ixnotia.mobile.ui.shoppingcart.model;

import java.util.ArrayList;

/**
 * 购物车商品详情
 * 
 */
public class ShoppingCartGoodsDetailModel {
	public ArrayList<ShoppingCartGoodsStyleModel> style;
	public ArrayList<WholesalePriceModel> wholesalePrice;
	public String proNum;
	public int shareOne;
	public int sharePageId;
	public int sharePageProducer;
}
