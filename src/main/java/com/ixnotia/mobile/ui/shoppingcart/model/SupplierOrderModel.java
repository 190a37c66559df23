package com.ixnotia.mobile.ui.shoppingcart.model;

import java.util.ArrayList;

/**
 * 供应商订单
 * 
 */
public class SupplierOrderModel {

	/** 购买类型 */
	public int buyType;
	/** 供应商id */
	public String supplierId;
	/** 供应商名称 */
	public String supplierName;
	/** 当前所选物流id */
	public int currentLogisticId;
	/** 引荐码 */
	public String referrerId;
	/** 需求ID */
	public String demandId;
	/** 是否首次订单 */
	public int isFirstOrder;
	/** 该订单可选物流方式集合 */
	public ArrayList<LogisticsModel> logisticList;
	/** 该订单购买的商品信息集合 */
	public ArrayList<SupplierOrderProductInfoModel> productList;
	/** 商品来源 */
	public int source;
	/** 留言 */
	public String message;
}
