/*
 * One product line sent when the cart is submitted; the share-page fields are boxed Integers, so
 * each of them may be left null.
 */
package com.ixnotia.mobile.ui.shoppingcart.model;

/**
 * 购物车商品
 * 
 */
public class SubmitProductModel {

	public String buyShopId;

	/** 样式编号 */
	public String styleId;

	/** 商品编号 */
	public String proNum;

	/** 数量 */
	public int count;

	/** 单价 */
	public double price;
	public Integer sharePageId;
	public Integer sharePageProducer;
	public Integer shareOne;
	public String scid;
}
