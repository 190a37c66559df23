/*
 * Holds one reward record: the demand and reward ids, the developing shop and downstream shop with
 * their ids and names, the amount, and payment details. Every field is private and reached through
 * a plain setter and getter with no checks, so nulls and any integer pass through unchanged. Times
 * are kept as strings, not parsed dates.
 */
package com.ixnotia.mobile.model;

public class RewardDetailModel {
	/**
	 * Kept as text exactly as set; no date parsing or validation happens in this class.
	 */
	private String auditTime;
	private int demandId;
	private int developmentWeiId;
	private String developmentWeiName;
	private String downstreamShopName;
	private int downstreamWeiId;
	/**
	 * An integer flag whose values this class does not interpret.
	 */
	private int isPayReward;
	private String payOrder;
	private String payTime;
	/**
	 * An integer, so an amount with a fractional part cannot be held here.
	 */
	private int rewardAmount;
	private int rewardId;
	
	public void setAuditTime(String auditTime){
		this.auditTime = auditTime;
	}
	public void setDemandId(int demandId){
		this.demandId = demandId;
	}
	public void setDevelopmentWeiId(int developmentWeiId){
		this.developmentWeiId = developmentWeiId;
	}
	public void setDevelopmentWeiName(String developmentWeiName){
		this.developmentWeiName = developmentWeiName;
	}
	public void setDownstreamShopName(String downstreamShopName){
		this.downstreamShopName = downstreamShopName;
	}
	public void setDownstreamWeiId(int downstreamWeiId){
		this.downstreamWeiId = downstreamWeiId;
	}
	public void setIsPayReward(int isPayReward){
		this.isPayReward = isPayReward;
	}
	public void setPayOrder(String payOrder){
		this.payOrder = payOrder;
	}
	public void setPayTime(String payTime){
		this.payTime = payTime;
	}
	public void setRewardAmount(int rewardAmount){
		this.rewardAmount = rewardAmount;
	}
	public void setRewardId(int rewardId){
		this.rewardId = rewardId;
	}
	public String getAuditTime(){
		return this.auditTime;
	}
	public int getDemandId(){
		return this.demandId;
	}
	public int getDevelopmentWeiId(){
		return this.developmentWeiId;
	}
	public String getDevelopmentWeiName(){
		return this.developmentWeiName;
	}
	public String getDownstreamShopName(){
		return this.downstreamShopName;
	}
	public int getDownstreamWeiId(){
		return this.downstreamWeiId;
	}
	public int getIsPayReward(){
		return this.isPayReward;
	}
	public String getPayOrder(){
		return this.payOrder;
	}
	public String getPayTime(){
		return this.payTime;
	}
	public int getRewardAmount(){
		return this.rewardAmount;
	}
	public int getRewardId(){
		return this.rewardId;
	}
}
