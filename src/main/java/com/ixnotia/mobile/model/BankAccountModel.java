/*
 * Public-field holder for one bank card: identifiers, bank name and image, card type and type
 * name.
 */
package com.ixnotia.mobile.model;

public class BankAccountModel {
	
	/**
	 * 银行卡安全码
	 */
	public String cardId;
	
	public String bankName;
	
	public String bankImg;
	
	/**
	 * 银行卡类型
	 */
	public String bankType;
	
	/**
	 * 银行卡类型名
	 */
	public String bankTypeName;
	
	/**
	 * 银行卡账号
	 */
	public String CardNO;
	
}
