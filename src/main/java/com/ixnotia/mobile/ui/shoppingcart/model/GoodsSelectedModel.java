/*
 * Tracks the selection state of one group in the cart: a list with one flag per goods item and a
 * separate group flag. setCompanySelected copies the group flag onto every existing item flag
 * without changing the list size. checkIsAllSelect and isCompanyGoodsSelected work out
 * all-selected and any-selected from the list.
 */
package com.ixnotia.mobile.ui.shoppingcart.model;

import java.util.ArrayList;
import java.util.List;

public class GoodsSelectedModel {

	private List<Boolean> goodsSelectedList = new ArrayList<Boolean>();
	private boolean isCompanySelected;
	/** 是否选中商品 */
	private boolean isCompanyGoodsSelected;

	public boolean isCompanySelected() {
		return isCompanySelected;
	}

	public void setCompanySelected(boolean isCompanySelected) {
		this.isCompanySelected = isCompanySelected;
		for (int i = 0; i < goodsSelectedList.size(); i++) {
			goodsSelectedList.set(i, isCompanySelected);
		}
	}

	public List<Boolean> getGoodsSelectedList() {
		return goodsSelectedList;
	}

	public void setGoodsSelectedList(List<Boolean> goodsSelectedList) {
		this.goodsSelectedList = goodsSelectedList;
	}

	public boolean checkIsAllSelect() {
		// An empty list counts as not all selected, and isCompanyGoodsSelected also returns false
		// for it.
		if (goodsSelectedList.size() == 0) {
			return false;
		} else {
			for (Boolean item : goodsSelectedList) {
				if (!item) {
					return false;
				}
			}
			return true;
		}
	}
	
	/** 获取商品的选中 */
	public boolean isCompanyGoodsSelected() {
		boolean goodsSelected;
		for (Boolean item : goodsSelectedList) {
			if (item) {
				goodsSelected = true;
				return goodsSelected;
			}
		}
		goodsSelected = false;
		return goodsSelected;
	}
}
