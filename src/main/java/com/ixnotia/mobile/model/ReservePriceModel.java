/*
 * Holds a reservation price setting: an id, a price, a day count and a list of template models,
 * read from JSON by fastjson.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ReservePriceModel {
	
	private int reserveID;
	
	private double reservePrice;
	
	private int laterDay;
	
	/**
	 * fastjson reads and writes this list under the key YdTempDicts instead of the field name.
	 */
	@JSONField(name="YdTempDicts")
	private List<ReservePriceTemplateModel> reservePriceTemplateList = new ArrayList<ReservePriceTemplateModel>();

	public int getReserveID() {
		return reserveID;
	}

	public void setReserveID(int reserveID) {
		this.reserveID = reserveID;
	}

	public double getReservePrice() {
		return reservePrice;
	}

	public void setReservePrice(double reservePrice) {
		this.reservePrice = reservePrice;
	}

	public int getLaterDay() {
		return laterDay;
	}

	public void setLaterDay(int laterDay) {
		this.laterDay = laterDay;
	}

	public List<ReservePriceTemplateModel> getReservePriceTemplateList() {
		return reservePriceTemplateList;
	}

	/**
	 * Replaces the reference rather than copying, so a null argument leaves the field null despite
	 * its empty default.
	 */
	public void setReservePriceTemplateList(List<ReservePriceTemplateModel> reservePriceTemplateList) {
		this.reservePriceTemplateList = reservePriceTemplateList;
	}
	
	
	

}
