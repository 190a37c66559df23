package com.ixnotia.mobile.ui.shoppingcart.model;

import java.util.ArrayList;

/**
 * 结算 -确认订单
 * 
 */
public class SettlementModel {

	/** 收货人地址信息 */
	public ReceiveInfo receiveInfo;

	/** 支付限制时间 */
	public int payTimeLimit;

	/** 供应商订单列表 */
	public ArrayList<SupplierOrderModel> supplierOrderList;
}
