/*
 * Plain data for one product style in the cart: count, title, price and display price, property
 * text, status, image, an activity model, share-page fields and scid.
 */
package com.ixnotia.mobile.ui.shoppingcart.model;

import com.ixnotia.mobile.model.ActivityModel;

/**
 * 购物车商品样式
 * 
 */
public class ShoppingCartGoodsStyleModel {
	public int count;
	public String proTitle;
	public double price;
	public String property;
	public String styleId;
	public int status;
	public String image;
	public ActivityModel activitymodel;

	/** 采集 */
	public String tradeWeiId;
	public double displayPrice;
	/** 档期页编号 */
	public int sharePageId;
	/** 创建者编号 */
	public int sharePageProducer;
	/** 是否只分享一款 */
	public int shareOne;
	public String scid;
}
