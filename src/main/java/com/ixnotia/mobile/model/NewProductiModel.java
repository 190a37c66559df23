/*
 * Describes one supplier's product listing: shop name and logo, publish time, title and
 * description, prices, sale and favourite flags, image lists, ids and a share URL.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 供货商信息
 */
public class NewProductiModel  {

	private static final long serialVersionUID = 1L;
	private String shopName;// 商铺名称
	private String logo; // 公司LOGO//商铺logo
	private String publicTime; //上架时间
	private String proTitle;//产品短标题
	private String proDesc;//产品短描述
	private double price; //价格
	private int isOnSale;//是否是上架 0 不是 1 是
	private int isCollected;//是否收藏 0 没有收藏 1 已经收藏
	private String identityCategoryImg;//身份图标分类
	/**
	 * imgList starts as an empty list, but setImgList replaces the reference with the argument,
	 * which may be null. The same holds for imgListLarge.
	 */
	private List<String> imgList = new ArrayList<String>();//产品图片列表
	private int proID;// 产品ID
	private int weiNo;//微号
	/**
	 * Both image lists bind to JSON keys through annotations on their getter and setter pairs:
	 * imgListLarge uses imgsLarge and imgList uses Imgs.
	 */
	private List<String> imgListLarge = new ArrayList<String>();//大图图片列表
	/**
	 * orignalPrice and price are stored as separate doubles; nothing derives one from the other.
	 */
	private double orignalPrice;//产品原价价格
	private String shareUrl;//分享Url
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getIsOnSale() {
		return isOnSale;
	}

	public void setIsOnSale(int isOnSale) {
		this.isOnSale = isOnSale;
	}

	public int getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(int isCollected) {
		this.isCollected = isCollected;
	}

	public int getWeiNo() {
		return weiNo;
	}

	public void setWeiNo(int weiNo) {
		this.weiNo = weiNo;
	}
	
	@JSONField(name = "imgsLarge")
	public List<String> getImgListLarge() {
		return imgListLarge;
	}


	@JSONField(name = "imgsLarge")
	public void setImgListLarge(List<String> imgListLarge) {
		this.imgListLarge = imgListLarge;
	}


	/**
	 * This getter and those for logo, shopName, proTitle and identityCategoryImg return an empty
	 * string when the field is null. Callers can use these without a null check.
	 */
	public String getPublicTime() {
		return publicTime == null ? "" : publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public String getLogo() {
		return logo == null ? "" : logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getShopName() {
		return shopName == null ? "" : shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getProTitle() {
		return proTitle == null ? "" : proTitle;
	}

	public void setProTitle(String proTitle) {
		this.proTitle = proTitle;
	}

	@JSONField(name = "Imgs")
	public List<String> getImgList() {
		return imgList;
	}

	@JSONField(name = "Imgs")
	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	public int getProID() {
		return proID;
	}

	public void setProID(int proID) {
		this.proID = proID;
	}

	/**
	 * Unlike the getters that fall back to an empty string, this one, getShareUrl and the
	 * image-list getters can return null.
	 */
	public String getProDesc() {
		return proDesc;
	}

	public void setProDesc(String proDesc) {
		this.proDesc = proDesc;
	}

	public String getIdentityCategoryImg() {
		return identityCategoryImg == null ? "" : identityCategoryImg;
	}

	public void setIdentityCategoryImg(String identityCategoryImg) {
		this.identityCategoryImg = identityCategoryImg;
	}

	public double getOrignalPrice() {
		return orignalPrice;
	}

	public void setOrignalPrice(double orignalPrice) {
		this.orignalPrice = orignalPrice;
	}

}
