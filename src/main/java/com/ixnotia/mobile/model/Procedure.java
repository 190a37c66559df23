/*
 * Holds a first-time flag as an int and an amount kept as a String, each behind a getter and
 * setter.
 */
package com.ixnotia.mobile.model;

public class Procedure {

	// 	IsFirstTime	int	(1：是 ，0：否）
	//  Amount	 decimal	金额（实扣金额）
	
	int isFirstTime;
	String amount;
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public int getIsFirstTime() {
		return isFirstTime;
	}
	public void setIsFirstTime(int isFirstTime) {
		this.isFirstTime = isFirstTime;
	}
	
	
	
	
}
