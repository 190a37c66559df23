/*
 * A second-level category node holding its child ThirdCategory list, a parent id, a step and a
 * full name. fastjson maps code and name to the JSON keys classId and className through annotated
 * accessors.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SecondCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	int code;
	String name;
	int parentId;
	int step;
	List<ThirdCategory> classList = new ArrayList<ThirdCategory>();
	String totalName;

	public String getTotalName() {
		return totalName;
	}

	public void setTotalName(String totalName) {
		this.totalName = totalName;
	}

	public List<ThirdCategory> getClassList() {
		return classList;
	}

	/**
	 * Replaces the list reference that getClassList returns; a null argument leaves the field
	 * null.
	 */
	public void setClassThirdList(List<ThirdCategory> classList) {
		this.classList = classList;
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
	 * The getter and setter both carry the annotation, so code is written and read under the key
	 * classId.
	 */
	@JSONField(name = "classId")
	public int getCode() {
		return code;
	}

	@JSONField(name = "classId")
	public void setCode(int code) {
		this.code = code;
	}

	@JSONField(name = "className")
	public String getName() {
		return name;
	}

	@JSONField(name = "className")
	public void setName(String name) {
		this.name = name;
	}

}
