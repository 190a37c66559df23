/*
 * One product line inside a supplier order: title, style, number, count, image, activity model and
 * a price held as a nullable Double. The share-page fields are boxed Integers, so each can be
 * null.
 */
package com.ixnotia.mobile.ui.shoppingcart.model;

import com.ixnotia.mobile.model.ActivityModel;

/**
 * 商品信息
 * 
 */
public class SupplierOrderProductInfoModel {
	public Double productPrice;
	/** 商品名称 */
	public String productTitle;
	/** 商品样式名称 */
	public String productStyleName;
	/** 商品编号 */
	public String proNum;
	/** 商品样式编号 */
	public String productStyleId;
	/** 档期分享页的注册ID */
	public String buyShopId;
	/** 数量 */
	public int count;
	/** 商品图片链接地址 */
	public String imageUrl;
	public ActivityModel activityModel;

	/** 档期分享页Id */
	public Integer sharePageId;

	/** 档期分享页Id创建者 */
	public Integer sharePageProducer;

	/** 是否只分享了一个商品 */
	public Integer shareOne;
	/** 分享码 */
	public String scid;

}
