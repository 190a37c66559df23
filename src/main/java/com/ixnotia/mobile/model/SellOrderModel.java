/*
 * One sale order row: shop name, date, picture URL, purchase type and state, with constants for
 * the state and type codes.
 */
package com.ixnotia.mobile.model;

public class SellOrderModel {

	/**
	 * State codes 0 through 4; setState stores any integer without checking it against these.
	 */
	public static final int STATE_ALL = 0;
	public static final int STATE_PAYMENT = 1;
	public static final int STATE_UN_PAYMENT = 2;
	public static final int STATE_HAS_DELIVERED = 3;
	public static final int STATE_HAS_LOANED = 4;

	/**
	 * Purchase type codes 0 through 2, likewise unchecked by setPurchaseType.
	 */
	public static final int TYPE_RETAIL = 0;
	public static final int TYPE_WHOLESALE = 1;
	public static final int TYPE_SCHEDULE = 2;

	String weiName;
	String date;
	String picUrl;
	int purchaseType;
	int state;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	

	public String getWeiName() {
		return weiName;
	}
	public void setWeiName(String weiName) {
		this.weiName = weiName;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getPurchaseType() {
		return purchaseType;
	}
	public void setPurchaseType(int purchaseType) {
		this.purchaseType = purchaseType;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}


}
