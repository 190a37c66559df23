package com.ixnotia.mobile.model;

/**
 * 
 * @description 快递
 */
public class DeliveryCompany {
	/**
	 * 快递公司名称
	 */
	public String typeName;
	/**
	 * 快递公司编码
	 */
	public String typeNo;
}
