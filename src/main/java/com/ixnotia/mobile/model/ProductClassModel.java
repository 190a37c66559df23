package com.ixnotia.mobile.model;

import java.util.ArrayList;

/***
 * 商品分类类
 */
public class ProductClassModel {
	 //子目录
	public ArrayList<ItemProductModel> list;
	 //商品系列Model
	public ItemProductModel prductsClass;
	
}
