package com.ixnotia.mobile.ui.store.model;

/*******************************************************
 *
 * file: 店铺Banner
 *
 *======================================================
 */


public class ShopBannerInfoModel {
	/**
	 * 图片路径
	 * */
	public String img;
	
	/**
	 * 跳转连接
	 * */
	public String url;
	
	/**
	 * 名称
	 * */
	public String adName;
	
	/**
	 * Id
	 * */
	public String adId;
}
