/*
 * Extends GoodsDBModel with a numbered, named group that has its own selection flag and a list of
 * ScheduleGoods, each good carrying a separate selection flag.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDBModel extends GoodsDBModel {
	
	public static final int FLAG_NOT_SELECTED=0;
	public static final int FLAG_SELECTED=1;
	
	int pNum;
	String pName;
	int isPSelected;
	List<ScheduleGoods> goodsList=new ArrayList<ScheduleDBModel.ScheduleGoods>();
	
	public int getpNum() {
		return pNum;
	}
	public void setpNum(int pNum) {
		this.pNum = pNum;
	}
	
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public int getIsPSelected() {
		return isPSelected;
	}
	public void setIsPSelected(int isPSelected) {
		this.isPSelected = isPSelected;
	}
	public List<ScheduleGoods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<ScheduleGoods> goodsList) {
		this.goodsList = goodsList;
	}
	/**
	 * An inner, non-static class, so each instance needs an enclosing ScheduleDBModel and is
	 * created as outer.new ScheduleGoods().
	 */
	public class ScheduleGoods extends GoodsItem{
		int isSelected;

		public int getIsSelected() {
			return isSelected;
		}
		public void setIsSelected(int isSelected) {
			this.isSelected = isSelected;
		}		
	}

}
