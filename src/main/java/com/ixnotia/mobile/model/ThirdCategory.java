/*
 * Serializable category node whose code and name are exchanged with JSON as classId and className,
 * while the other fields keep their own names.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ThirdCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These fields are package-private, so classes in this package can set them without the
	 * setters.
	 */
	int code;
	String name;
	int step;
	String jsonStr;
	int parentId;
	String totalName;
	
	public String getTotalName() {
		return totalName;
	}
	public void setTotalName(String totalName) {
		this.totalName = totalName;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}	
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	/**
	 * Getter and setter carry the same name, so output and input both use classId.
	 */
	@JSONField(name="classId")
	public int getCode() {
		return code;
	}
	@JSONField(name="classId")
	public void setCode(int code) {
		this.code = code;
	}
	@JSONField(name="className")
	public String getName() {
		return name;
	}
	@JSONField(name="className")
	public void setName(String name) {
		this.name = name;
	}
	public String getJsonStr() {
		return jsonStr;
	}
	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
	
}
