/*
 * Extends SupplierModel with two lists for a shop: category groups and sales agreements. Each
 * category group is a SupplierProductCategoryModel with its own nested goodsInfo list. Both lists
 * start empty and are renamed for JSON, with categories under goodsInfo and agreements under
 * brandList.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class SupplierShopModel extends SupplierModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<SupplierProductCategoryModel> supplierProductCategoryModelList=new ArrayList<SupplierProductCategoryModel>();
	private ArrayList<SalesAgreement> salesAgreementList=new ArrayList<SalesAgreement>();
	
	@JSONField(name="goodsInfo")
	public ArrayList<SupplierProductCategoryModel> getSupplierProductCategoryModelList() {
		return supplierProductCategoryModelList;
	}
	@JSONField(name="goodsInfo")
	public void setSupplierProductCategoryModelList(
			ArrayList<SupplierProductCategoryModel> shopFirstCatList) {
		this.supplierProductCategoryModelList = shopFirstCatList;
	}
	/**
	 * The agreements travel under brandList, not under a key named after SalesAgreement.
	 */
	@JSONField(name="brandList")
	public ArrayList<SalesAgreement> getSalesAgreementList() {
		return salesAgreementList;
	}
	@JSONField(name="brandList")
	public void setSalesAgreementList(ArrayList<SalesAgreement> salesAgreementList) {
		this.salesAgreementList = salesAgreementList;
	}
	
}
