/*
 * Two private fields that fastjson maps to the JSON keys id and name.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

public class ReservePriceTemplateModel {
	
	@JSONField(name="id")
	private int reserveTemplateID;
	
	@JSONField(name="name")
	private String reserveTemplateName;

}
