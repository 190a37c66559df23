/*
 * Plain bean describing one collected product: its price and creation time, product id, image and
 * title, supplier id, image and name, plus cid and a seller id, each behind a getter and setter.
 */
package com.ixnotia.mobile.model;

import java.util.Date;

public class CollectModel {
	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * getCreatetime returns and setCreatetime stores the same mutable Date object, so changing it
	 * outside changes this record.
	 */
	private Date createtime;
	private int productId;
	private String productImage;
	/**
	 * Bean binding derives property names from the accessors, so incoming data must use supplierid
	 * and supplierImgae exactly as spelled.
	 */
	private int supplierid;
	private String supplierImgae;
	private String supplierName;
	private String productTitle;
	private int cid;
	private int sellerWeiId;

	public int getSellerWeiId() {
		return sellerWeiId;
	}

	public void setSellerWeiId(int sellerWeiId) {
		this.sellerWeiId = sellerWeiId;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getSupplierid() {
		return supplierid;
	}

	public void setSupplierid(int supplierid) {
		this.supplierid = supplierid;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public String getSupplierImgae() {
		return supplierImgae;
	}

	public void setSupplierImgae(String supplierImgae) {
		this.supplierImgae = supplierImgae;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
