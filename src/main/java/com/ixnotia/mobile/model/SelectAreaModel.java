/*
 * One selectable zone read from JSON: id, name, count and an isSelected flag, each accessor
 * annotated with the fastjson key it uses.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SelectAreaModel {
	
	/**
	 * Named values 1 and 0 for the selection flag; setIsSelected does not check that only these
	 * are stored.
	 */
	public static final int TAG_SELECTED = 1;
	public static final int TAG_UNSELECTED = 0;

	private int selectId;
	private int count;
	private int isSelected;
	private String selectName;

	/**
	 * Only this property gets a different JSON key, zoneId; the other keys match their property
	 * names.
	 */
	@JSONField(name = "zoneId")
	public int getSelectId() {
		return selectId;
	}
	@JSONField(name = "zoneId")
	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}
	@JSONField(name = "isSelected")
	public int getIsSelected() {
		return isSelected;
	}
	@JSONField(name = "isSelected")
	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}
	@JSONField(name = "name")
	public String getSelectName() {
		return selectName;
	}
	@JSONField(name = "name")
	public void setSelectName(String selectName) {
		this.selectName = selectName;
	}
	@JSONField(name = "count")
	public int getCount() {
		return count;
	}
	@JSONField(name = "count")
	public void setCount(int count) {
		this.count = count;
	}
	
}
