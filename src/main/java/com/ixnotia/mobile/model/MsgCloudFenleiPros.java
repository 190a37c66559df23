/*
 * Plain data holder, nested three levels deep: an outer record keeps its own id, weiId, name,
 * sort, usStatus and creatTime fields plus a list of CloudFenleiResult entries, and each of those
 * holds a list of Product_info items. No logic runs here; every method only reads or writes one
 * field.
 */
package com.ixnotia.mobile.model;

import java.util.List;

public class MsgCloudFenleiPros {
	/**
	 * The fields are package-private and have no initializers, so ints start at 0 and Strings at
	 * null until a setter runs.
	 */
	int id ;
	int weiId;
	String name ;
	String sort ;
	int usStatus ;
	String creatTime;
	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing
	 * MsgCloudFenleiPros. Building one by hand needs an outer instance, as in outer.new
	 * CloudFenleiResult().
	 */
	public class CloudFenleiResult{
		/**
		 * This is nested again without static, so creating a Product_info needs an existing
		 * CloudFenleiResult instance to act as its enclosing object.
		 */
		public class Product_info{
			int productId ;
			int proNum;
			int weiNo ;
			String maxTypeNo ;
			String productTitle ;
			String productMinTitle ;
			String productImg ;
			/**
			 * commission and price are doubles, while every count below is an int. Sums of these
			 * amounts carry normal binary floating-point rounding.
			 */
			double commission ;
			double price ;
			/**
			 * stockCount, otsCount and selledCount are separate counters. No code here links them
			 * or keeps them non-negative.
			 */
			int stockCount ;
			int otsCount ;
			int selledCount ;
			int tjweiid ;
			String tuijianPinglun;
			String tjweiname;
			String tjPhotos;
			String supplyerName;
			public int getProductId() {
				return productId;
			}
			public void setProductId(int productId) {
				this.productId = productId;
			}
			public int getProNum() {
				return proNum;
			}
			public void setProNum(int proNum) {
				this.proNum = proNum;
			}
			public int getWeiNo() {
				return weiNo;
			}
			public void setWeiNo(int weiNo) {
				this.weiNo = weiNo;
			}
			public String getMaxTypeNo() {
				return maxTypeNo;
			}
			public void setMaxTypeNo(String maxTypeNo) {
				this.maxTypeNo = maxTypeNo;
			}
			public String getProductTitle() {
				return productTitle;
			}
			public void setProductTitle(String productTitle) {
				this.productTitle = productTitle;
			}
			public String getProductMinTitle() {
				return productMinTitle;
			}
			public void setProductMinTitle(String productMinTitle) {
				this.productMinTitle = productMinTitle;
			}
			public String getProductImg() {
				return productImg;
			}
			public void setProductImg(String productImg) {
				this.productImg = productImg;
			}
			public double getCommission() {
				return commission;
			}
			public void setCommission(double commission) {
				this.commission = commission;
			}
			public double getPrice() {
				return price;
			}
			public void setPrice(double price) {
				this.price = price;
			}
			public int getStockCount() {
				return stockCount;
			}
			public void setStockCount(int stockCount) {
				this.stockCount = stockCount;
			}
			public int getOtsCount() {
				return otsCount;
			}
			public void setOtsCount(int otsCount) {
				this.otsCount = otsCount;
			}
			public int getSelledCount() {
				return selledCount;
			}
			public void setSelledCount(int selledCount) {
				this.selledCount = selledCount;
			}
			public int getTjweiid() {
				return tjweiid;
			}
			public void setTjweiid(int tjweiid) {
				this.tjweiid = tjweiid;
			}
			public String getTuijianPinglun() {
				return tuijianPinglun;
			}
			public void setTuijianPinglun(String tuijianPinglun) {
				this.tuijianPinglun = tuijianPinglun;
			}
			public String getTjweiname() {
				return tjweiname;
			}
			public void setTjweiname(String tjweiname) {
				this.tjweiname = tjweiname;
			}
			public String getTjPhotos() {
				return tjPhotos;
			}
			public void setTjPhotos(String tjPhotos) {
				this.tjPhotos = tjPhotos;
			}
			public String getSupplyerName() {
				return supplyerName;
			}
			public void setSupplyerName(String supplyerName) {
				this.supplyerName = supplyerName;
			}
		}
		/**
		 * prolist has no initializer, so getProlist returns null until setProlist is called. The
		 * setter keeps the caller's list reference as is.
		 */
		List<Product_info> prolist;
		
		public List<Product_info> getProlist() {
			return prolist;
		}
		public void setProlist(List<Product_info> prolist) {
			this.prolist = prolist;
		}
		
	}
	/**
	 * This field is null until setFenleiProList runs, and the getter hands back that same list
	 * reference.
	 */
	List<CloudFenleiResult> fenleiProList;
	public List<CloudFenleiResult> getFenleiProList() {
		return fenleiProList;
	}
	public void setFenleiProList(List<CloudFenleiResult> fenleiProList) {
		this.fenleiProList = fenleiProList;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getWeiId() {
		return weiId;
	}
	public void setWeiId(int weiId) {
		this.weiId = weiId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public int getUsStatus() {
		return usStatus;
	}
	public void setUsStatus(int usStatus) {
		this.usStatus = usStatus;
	}
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	
}
