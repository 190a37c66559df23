package com.ixnotia.mobile.ui.shoppingcart.model;

import java.util.ArrayList;

/**
 * 提交购物车商品
 * 
 */
public class SubmitShoppingGoodsModel {
	/** 商品来源 */
	public String source;
	/** 需求ID */
	public String demandId;
	/** 供应商微店编号 */
	public String supplierWeiId;
	/** 购买方式 */
	public int buyType;
	/** 提交的商品信息 */
	public ArrayList<SubmitProductModel> productList = new ArrayList<SubmitProductModel>();

}
