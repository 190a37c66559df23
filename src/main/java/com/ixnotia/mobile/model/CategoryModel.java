/*
 * Serializable category node bound by fastjson: the id and name travel under classId and
 * className, classList holds SecondCategory entries, and the remaining fields are plain values
 * with getter/setter pairs. Fields are package-private, so classes in this package can read them
 * without the accessors.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryModel implements Serializable {

	private static final long serialVersionUID = 1L;
	int code;
	String name;
	int isHaveChild = -1;
	int parentId;
	int step;
	String jsonStr;
	String totalName="";
	public String getTotalName() {
		return totalName;
	}

	public void setTotalName(String totalName) {
		this.totalName = totalName;
	}

	public int getIsHaveChild() {
		return isHaveChild;
	}

	public void setIsHaveChild(int isHaveChild) {
		this.isHaveChild = isHaveChild;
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

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	List<SecondCategory> classList = new ArrayList<SecondCategory>();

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

	public List<SecondCategory> getClassList() {
		return classList;
	}

	/**
	 * The setter name differs from getClassList, so bean-style binding writes the list through a
	 * property named classTwoList and reads it back as classList.
	 */
	public void setClassTwoList(List<SecondCategory> classList) {
		this.classList = classList;
	}

}
