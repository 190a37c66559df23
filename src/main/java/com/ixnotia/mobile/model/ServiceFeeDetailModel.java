/*
 * Holds one service fee record: the buying shop, merchant, order number, amount and time, the fee
 * with its id and URL, and payment details. Each private field has a plain setter and getter with
 * no checks. Times are strings, and fee and orderAmount are doubles. ServiceFeeListModel keeps
 * lists of these records grouped under a date.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class ServiceFeeDetailModel implements Serializable{
	private String buyShopName;
	private int buyWeiId;
	private String dateStr;
	/**
	 * A double, so sums carry binary rounding; adding 0.1 and 0.2 yields 0.30000000000000004
	 * rather than 0.3.
	 */
	private double fee;
	private int feeId;
	private String feeUrl;
	/**
	 * An integer flag whose values this class does not interpret.
	 */
	private int isPayReward;
	private String merchantName;
	private double orderAmount;
	private String orderNum;
	private String orderTime;
	private String payOrder;
	private String payTime;
	
	
	public void setBuyShopName(String buyShopName){
		this.buyShopName = buyShopName;
	}
	public void setBuyWeiId(int buyWeiId){
		this.buyWeiId = buyWeiId;
	}
	public void setDateStr(String dateStr){
		this.dateStr = dateStr;
	}
	public void setFee(double fee){
		this.fee = fee;
	}
	public void setFeeId(int feeId){
		this.feeId = feeId;
	}
	public void setFeeUrl(String feeUrl){
		this.feeUrl = feeUrl;
	}
	public void setIsPayReward(int isPayReward){
		this.isPayReward = isPayReward;
	}
	public void setMerchantName(String merchantName){
		this.merchantName = merchantName;
	}
	public void setOrderAmount(double orderAmount){
		this.orderAmount = orderAmount;
	}
	public void setOrderNum(String orderNum){
		this.orderNum = orderNum;
	}
	public void setOrderTime(String orderTime){
		this.orderTime = orderTime;
	}
	public void setPayOrder(String payOrder){
		this.payOrder = payOrder;
	}
	public void setPayTime(String payTime){
		this.payTime = payTime;
	}
	public String getBuyShopName(){
		return this.buyShopName;
	}
	public int getBuyWeiId(){
		return this.buyWeiId;
	}
	public String getDateStr(){
		return this.dateStr;
	}
	public double getFee(){
		return this.fee;
	}
	public int getFeeId(){
		return this.feeId;
	}
	public String getFeeUrl(){
		return this.feeUrl;
	}
	public int getIsPayReward(){
		return this.isPayReward;
	}
	public String getMerchantName(){
		return this.merchantName;
	}
	public double getOrderAmount(){
		return this.orderAmount;
	}
	public String getOrderNum(){
		return this.orderNum;
	}
	public String getOrderTime(){
		return this.orderTime;
	}
	public String getPayOrder(){
		return this.payOrder;
	}
	public String getPayTime(){
		return this.payTime;
	}
}
