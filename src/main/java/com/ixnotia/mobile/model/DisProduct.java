/*
 * Describes one product offered for distribution, with supplier details, pricing, commission,
 * planned and actual stock, sales, a time window and like and comment counts. Each field has a
 * getter and setter that store or return it unchanged, with no checks between fields.
 */
package com.ixnotia.mobile.model;

public class DisProduct {
	/**
	 * Fields carry no access modifier, so any class in this package can read or write them
	 * directly and bypass the setters. productId is a String while proNum and weiNo are ints, so
	 * code matching a product by this id compares strings.
	 */
	String productId;//============================商品编号

	int proNum;//商品编号  工厂的编号

	int weiNo;//====================================供应商的微号

	String productTitle;//==========商品标题

	String productMinTitle;//备份标题

	String productImg;//============商品图片

	int commission;//===============商品佣金

	/**
	 * price and oldPrice are doubles with no rule that oldPrice exceeds price, so a discount
	 * worked out from them, e.g. 100.0 - 79.9, carries floating-point rounding and can come out
	 * negative.
	 */
	double price;//=================商品价格

	double oldPrice;//==============商品原价

	int otsCount;//=================计划备货数量

	int selledCount;//==============已经购卖的产品人数==销量

	/**
	 * The exchange window is two raw strings; no code parses them or checks that startTime comes
	 * before endTime.
	 */
	String startTime;//=============兑换开始时间

	String endTime;//===============兑换截止时间

	String supplyerName;//==========供应商名称

	String suplyerImg;//============供应商的头像

	String wapUrl;//================当前商品的网址

	/**
	 * zanCount is not changed by setIsDianzan; toggling the flag leaves the count for the caller
	 * to update.
	 */
	int zanCount;//=================点赞的个数==收藏的个数

	int pinlunCount;//==============评论的个数

	int isDianzan;//======================0=====未点赞===1====已经点赞=====

	/**
	 * stockCount is tracked apart from otsCount and selledCount; none of the setters recomputes
	 * one from the others.
	 */
	int stockCount;//实际库存

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getProNum() {
		return proNum;
	}

	public void setProNum(int proNum) {
		this.proNum = proNum;
	}

	public int getWeiNo() {
		return weiNo;
	}

	public void setWeiNo(int weiNo) {
		this.weiNo = weiNo;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getProductMinTitle() {
		return productMinTitle;
	}

	public void setProductMinTitle(String productMinTitle) {
		this.productMinTitle = productMinTitle;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public int getCommission() {
		return commission;
	}

	public void setCommission(int commission) {
		this.commission = commission;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public int getOtsCount() {
		return otsCount;
	}

	public void setOtsCount(int otsCount) {
		this.otsCount = otsCount;
	}

	public int getSelledCount() {
		return selledCount;
	}

	public void setSelledCount(int selledCount) {
		this.selledCount = selledCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSupplyerName() {
		return supplyerName;
	}

	public void setSupplyerName(String supplyerName) {
		this.supplyerName = supplyerName;
	}

	public String getSuplyerImg() {
		return suplyerImg;
	}

	public void setSuplyerImg(String suplyerImg) {
		this.suplyerImg = suplyerImg;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public int getPinlunCount() {
		return pinlunCount;
	}

	public void setPinlunCount(int pinlunCount) {
		this.pinlunCount = pinlunCount;
	}

	public int getIsDianzan() {
		return isDianzan;
	}

	public void setIsDianzan(int isDianzan) {
		this.isDianzan = isDianzan;
	}

	public int getStockCount() {
		return stockCount;
	}

	public void setStockCount(int stockCount) {
		this.stockCount = stockCount;
	}
}
