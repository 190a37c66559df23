/*
 * Holds one template row: a name, a percent kept as a string and an isChecked integer, each with a
 * getter and setter.
 */
package com.ixnotia.mobile.model;

public class ReserveTemplateModel {
	
	private String ydTempName;
	
	/**
	 * Kept as text, so any parsing to a number is left to the code that reads it.
	 */
	private String percent;
	
	private int isChecked;

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	public String getYdTempName() {
		return ydTempName;
	}

	public void setYdTempName(String ydTempName) {
		this.ydTempName = ydTempName;
	}
	
}
