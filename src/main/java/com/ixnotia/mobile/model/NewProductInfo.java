/*
 * Combines a supplier count, a list of NewProductiModel items and a new-underling count. The list
 * object is kept for the life of the instance and is refilled in place.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;
import java.util.List;

public class NewProductInfo {
	private int allSupplierCount;  //总供货商个数
	/**
	 * The list is created once here. getUpSupplierModelList returns this live object, so a later
	 * setter call changes what earlier callers see.
	 */
	private List<NewProductiModel> upSupplierModelList = new ArrayList<NewProductiModel>();//上新供应商列表
	private int newUnderling;  //新的下级用户是个数
	public int getAllSupplierCount() {
		return allSupplierCount;
	}
	public void setAllSupplierCount(int allSupplierCount) {
		this.allSupplierCount = allSupplierCount;
	}
	public List<NewProductiModel> getUpSupplierModelList() {
		return upSupplierModelList;
	}
	public void setUpSupplierModelList(
			List<NewProductiModel> upSupplierModelList){    
		// This guards the self-assignment case. Without it, clear() would empty the list that
		// addAll is about to copy from, leaving it empty.
		if (upSupplierModelList == this.upSupplierModelList) {
			return;
		}
		// The old entries are cleared first, so a null argument makes addAll throw
		// NullPointerException only after the list is already empty.
		this.upSupplierModelList.clear();
		this.upSupplierModelList.addAll(upSupplierModelList);
	}
	public int getNewUnderling() {
		return newUnderling;
	}
	public void setNewUnderling(int newUnderling) {
		this.newUnderling = newUnderling;
	}
	
	
}
