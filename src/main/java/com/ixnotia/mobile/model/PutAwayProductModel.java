/*
 * Holds one product's settings for putting it on a shelf: product, supplier and class ids, a store
 * category, a sort position, a shelf description and a list of batch prices. Each field has a
 * plain getter and setter, except the batch list. Its setter copies entries into the list created
 * here rather than replacing it, so that list object stays the same for the model's life.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;

public class PutAwayProductModel {

	private MyStoreCateModel myStoreCateModel;
	/**
	 * Created once and never reassigned; setBatchList refills it in place, so a reference taken
	 * earlier from getBatchList sees later updates.
	 */
	private ArrayList<BatchPriceList> batchList = new ArrayList<BatchPriceList>();
	private long productID;
	private long supplierWeiid;
	private long classID;
	private int isSendMyself;
	private int productOwnerId;
	private int sort;
	private String shevleDes;

	
	public MyStoreCateModel getMyStoreCateModel() {
		return myStoreCateModel;
	}
	public void setMyStoreCateModel(MyStoreCateModel myStoreCateModel) {
		this.myStoreCateModel = myStoreCateModel;
	}
	public int getProductOwnerId() {
		return productOwnerId;
	}
	public void setProductOwnerId(int productOwnerId) {
		this.productOwnerId = productOwnerId;
	}
	/**
	 * Returns the live list, not a copy, so adding to the result changes this model.
	 */
	public ArrayList<BatchPriceList> getBatchList() {
		return batchList;
	}
	public void setBatchList(ArrayList<BatchPriceList> batchList) {
		// Clearing first and then copying means a null argument leaves an empty list rather than a
		// null field. Later changes to the caller's list do not reach this one.
		this.batchList.clear();
		if(batchList!=null){
			this.batchList.addAll(batchList);
		}
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSupplierWeiid() {
		return supplierWeiid;
	}

	public void setSupplierWeiid(long supplierWeiid) {
		this.supplierWeiid = supplierWeiid;
	}

	public long getClassID() {
		return classID;
	}

	public void setClassID(long classID) {
		this.classID = classID;
	}

	public int getIsSendMyself() {
		return isSendMyself;
	}

	public void setIsSendMyself(int isSendMyself) {
		this.isSendMyself = isSendMyself;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getShevleDes() {
		return shevleDes;
	}

	public void setShevleDes(String shevleDes) {
		this.shevleDes = shevleDes;
	}

	

}
