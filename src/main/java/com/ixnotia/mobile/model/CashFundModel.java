package com.ixnotia.mobile.model;

import java.util.ArrayList;

/**
 * Withdrawal eligibility. Both warning lists start empty rather than null.
 */
public class CashFundModel {
	
	/**
	 * 是否可以提现 -1：可以申请  1：不能申请  2：微信申请
	 */
	public int canTake;
	
	/**
	 * 是否存在处理中订单  0：不存在 1：存在
	 */
	public int haveOrders;
	
	/**
	 * 处理中订单提示信息
	 */
	public String haveOrdersMsg;
	
	/**
	 * 是否存在下架商品 0：不存在 1：存在
	 */
	public int haveProducts;
	
	/**
	 * 下架商品提示信息
	 */
	public String haveProductsMsg;
	
	/**
	 * 密码、实名、银行卡，手机，邮箱认证验证信息
	 */
	public ArrayList<String> warnings = new ArrayList<String>();
	
	/**
	 * 上架商品 补充提示信息
	 */
	public ArrayList<String> portWarnings = new ArrayList<String>();

}
