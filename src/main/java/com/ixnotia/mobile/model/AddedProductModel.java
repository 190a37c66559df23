/*
 * Holds one product added to a shelf, as read from JSON through fastjson. It extends Product:
 * setting the product id or the up-level id also copies the value into the base class through
 * setProNO and setWeiNo. The JSON key "IsTop" is mapped to positionStatus, which defaults to the
 * normal position value.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 已添加商品信息
 */
public class AddedProductModel extends Product {

	private final static long serialVersionUID = 1L;
	private final static int PUT_TOP = 0;
	private final static int POSITION_NORMAL = 1;
	/**
	 * Index 0 holds POSITION_NORMAL (1) and index 1 holds PUT_TOP (0), so the array's order, not
	 * the size of the values, decides the default.
	 */
	public final static int[] POSITION_STATUS_ARRAY = {POSITION_NORMAL, PUT_TOP};

	private int productid;
	private int shelvid;
	private String producttitle;
	private double commision;
	private String productimg;
	private String shareurl;
	private int upWeiId;
	private String shopType;
	private int isSendMyself;

	private int sort;// 排序值
	/**
	 * Starts at 1 for any record whose JSON does not supply a status.
	 */
	private int status = 1;// 商品下架状态
	private ArrayList<String> tagList = new ArrayList<String>();
	/**
	 * Defaults to POSITION_NORMAL, which is 1.
	 */
	private int positionStatus = POSITION_STATUS_ARRAY[0];

	private int type;
	private String supplierWeiid;

	public String getSupplierWeiid() {
		return supplierWeiid;
	}

	public void setSupplierWeiid(String supplierWeiid) {
		this.supplierWeiid = supplierWeiid;
	}

	public int getIsSendMyself() {
		return isSendMyself;
	}

	public void setIsSendMyself(int isSendMyself) {
		this.isSendMyself = isSendMyself;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		// Keeps the base class product number the same as productid.
		setProNO(productid);
		this.productid = productid;
	}

	public int getShelvid() {
		return shelvid;
	}

	public void setShelvid(int shelvid) {
		this.shelvid = shelvid;
	}

	public String getProducttitle() {
		return producttitle;
	}

	public void setProducttitle(String producttitle) {
		this.producttitle = producttitle;
	}

	public double getCommision() {
		return commision;
	}

	public void setCommision(double commision) {
		this.commision = commision;
	}

	public String getProductimg() {
		return productimg;
	}

	public void setProductimg(String productimg) {
		this.productimg = productimg;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public int getUpWeiId() {
		return upWeiId;
	}

	public void setUpWeiId(int upWeiId) {
		// Keeps the base class number the same as upWeiId.
		setWeiNo(upWeiId);
		this.upWeiId = upWeiId;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	/**
	 * The getter and the setter both carry the annotation, so the value is read from and written
	 * to the JSON key "IsTop".
	 */
	@JSONField(name = "IsTop")
	public int getPositionStatus() {
		return positionStatus;
	}

	@JSONField(name = "IsTop")
	public void setPositionStatus(int positionStatus) {
		this.positionStatus = positionStatus;
	}

	public ArrayList<String> getTagList() {
		return tagList;
	}

	public void setTagList(ArrayList<String> tagList) {
		this.tagList = tagList;
	}
}
