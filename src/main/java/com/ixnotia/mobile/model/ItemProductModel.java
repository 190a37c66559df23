/*
 * Plain holder of a category name, its id and a step value.
 */
package com.ixnotia.mobile.model;

public class ItemProductModel {
	public String cName;
	public int cId;
	public int step;
}
