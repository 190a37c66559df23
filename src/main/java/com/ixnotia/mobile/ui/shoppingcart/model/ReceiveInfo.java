package com.ixnotia.mobile.ui.shoppingcart.model;

/**
 * 收货人地址信息
 * 
 */
public class ReceiveInfo {

	/** 收货人-地址ID */
	public String addressId;
	/** 收货人姓名 */
	public String receiveName;
	/** 省 */
	public String province;
	/** 市 */
	public String city;
	/** 县 */
	public String district;
	/** 详细地址 */
	public String address;
	/** 手机号码 */
	public String phone;
}
