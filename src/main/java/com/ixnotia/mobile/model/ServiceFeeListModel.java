/*
 * Groups ServiceFeeDetailModel records under a date string with year and month labels and an isNew
 * flag.
 */
package com.ixnotia.mobile.model;

import java.util.List;

public class ServiceFeeListModel {
	private String dateStr;
	private int isNew;
	private String monthName;
	private String yearName;
	/**
	 * Has no default, so getList returns null until setList is called; setList keeps the given
	 * reference rather than copying it.
	 */
	private List<ServiceFeeDetailModel> list;
	
	public void setDateStr(String dateStr){
		this.dateStr = dateStr;
	}
	public void setIsNew(int isNew){
		this.isNew = isNew;
	}
	public void setMonthName(String monthName){
		this.monthName = monthName;
	}
	public void setYearName(String yearName){
		this.yearName = yearName;
	}
	public void setList(List<ServiceFeeDetailModel> list){
		this.list = list;
	}
	public String getDateStr(){
		return this.dateStr;
	}
	public int getIsNew(){
		return this.isNew;
	}
	public String getMonthName(){
		return this.monthName;
	}
	public String getYearName(){
		return this.yearName;
	}
	public List<ServiceFeeDetailModel> getList(){
		return this.list;
	}
}
