/*
 * Carries two counters and a list of UnderingClientInfo. The list object is created once and never
 * replaced: the setter copies entries into it instead of swapping the reference.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NewClientInfo {
	private int newUnderling;  //本月拉新人数
	private int underlingTotal; //下级总数
	/**
	 * This list instance is final in practice. Callers that hold the result of
	 * getUnderingClientInfoList see later setter calls, because the setter only refills this same
	 * object.
	 */
	private List<UnderingClientInfo> underingClientInfoList = new ArrayList<UnderingClientInfo>();//下级用户列表
	public List<UnderingClientInfo> getUnderingClientInfoList() {
		return underingClientInfoList;
	}
	public void setUnderingClientInfoList(
			List<UnderingClientInfo> underingClientInfoList) {
		// If the list passed in is this same list, clear() would empty it before addAll could read
		// it, so every entry would be lost. Returning early keeps the entries. Example: calling
		// set with the value that get returned leaves the list unchanged.
		if (this.underingClientInfoList == underingClientInfoList) {
			return;
		}
		// This clears the list first, so a null argument throws NullPointerException from addAll
		// only after the old entries are already gone.
		this.underingClientInfoList.clear();
		this.underingClientInfoList.addAll(underingClientInfoList);
	}
	
	/**
	 * The annotation on both accessors binds underlingTotal to the JSON key allSupplierCount.
	 * Renaming the key means changing both annotations.
	 */
	@JSONField(name="allSupplierCount")
	public int getUnderlingTotal() {
		return underlingTotal;
	}
	@JSONField(name="allSupplierCount")
	public void setUnderlingTotal(int underlingTotal) {
		this.underlingTotal = underlingTotal;
	}
	public int getNewUnderling() {
		return newUnderling;
	}
	public void setNewUnderling(int newUnderling) {
		this.newUnderling = newUnderling;
	}
	
}
