/*
 * Serializable cache of the full region list together with the version number of that cache;
 * getList and setList give access to the public regionalList field under a different name.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressAllModel implements Serializable{
	public   int ver;

	
	public  ArrayList<AllAddressModel> regionalList;

	/**
	 * 
	 * 地址地区总缓存
	 */
	public ArrayList<AllAddressModel>  getList() {
		return regionalList;
	}

	/**
	 * 
	 * 地址地区总缓存
	 */
	public void setList(ArrayList<AllAddressModel> list) {
		this.regionalList = list;
	}

	public int getVer() {
		return ver;
	}

	/**
	 * 地址地区总缓存   当前缓存的版本
	 */
	public void setVer(int ver) {
		this.ver = ver;
	}
	
	
}
