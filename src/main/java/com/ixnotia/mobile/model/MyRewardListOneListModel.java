/*
 * Holds one month group for a list: the date string, a new-month flag, month and year names, and
 * the PaidListModel entries shown under them.
 */
package com.ixnotia.mobile.model;

import java.util.List;

public class MyRewardListOneListModel {
	
	private String dateStr;//月份
	private int isNew;//是否是新月份
	private String monthName; //月份名
	private String yearName; //年份名
	/**
	 * There is no initializer, so getList returns null until setList runs. Callers must handle
	 * null before iterating.
	 */
	private List<PaidListModel> list;



	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public void setMonthName(String monthName) {
		this.monthName = monthName;
	}

	public void setYearName(String yearName) {
		this.yearName = yearName;
	}

	public void setList(List<PaidListModel> list) {
		this.list = list;
	}

	public String getDateStr() {
		return dateStr;
	}

	public int getIsNew() {
		return isNew;
	}

	public String getMonthName() {
		return monthName;
	}

	public String getYearName() {
		return yearName;
	}

	public List<PaidListModel> getList() {
		return list;
	}

	
	
}
