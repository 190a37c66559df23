/*
 * Holds the detail of one goods item: it adds seller data, a time span, page links, promise images
 * and tiered price rows to the PurchasedItem fields. Most members are plain getters and setters.
 * setTitle also fills the inherited name while that is still null. Company name and wap url live
 * in this class's own fields, overriding the inherited accessors. TjInfo and Promise are inner,
 * non-static classes used as the element types of the two lists.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class GoodsItemDetailResult extends PurchasedItem {

	public final static String[] GOODSTYPE = new String[] { "0", "1" };
	public final static String[] IS_SET_PRICE_REDUCTION_NOTICE_TYPE = new String[] { "0", "1" };

	private String isKept;
	private String startTime;
	private String endTime;
	private String isPriceTj;
	private String title;
	private String companyName;
	private int companyID;
	/**
	 * Starts as an empty list rather than null, so callers can iterate it before any setter runs;
	 * setCompanyQQ stores whatever list it is given, null included.
	 */
	private List<String> companyQQ = new ArrayList<String>();
	private String propertyUrl;
	private String imgListUrl;
	private String productNoteUrl;
	private String productEnsureUrl;
	private String wapUrl;
	private String wapImagesUrl;
	private String companyImage;
	/**
	 * fastjson fills this list from the JSON key Gp_imagelist, not promiseList, through the
	 * annotated accessors below.
	 */
	private List<Promise> promiseList = new ArrayList<GoodsItemDetailResult.Promise>();
	/**
	 * Also starts empty, so an item with no tiered prices yields an empty list rather than null.
	 */
	private List<TjInfo> priceTj = new ArrayList<>();

	public String getIsKept() {
		return isKept;
	}

	public void setIsKept(String isKept) {
		this.isKept = isKept;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getIsPriceTj() {
		return isPriceTj;
	}

	public void setIsPriceTj(String isPriceTj) {
		this.isPriceTj = isPriceTj;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Copies the title into the inherited name, but only while that name is still null, so a name
	 * set earlier wins: with name null and title "A" the name becomes "A", while a name of "B"
	 * stays "B".
	 */
	public void setTitle(String title) {
		this.title = title;
		if (super.getName() == null) {
			super.setName(title);
		}
	}

	/**
	 * Backed by this class's own companyName field instead of calling the overridden parent
	 * accessor.
	 */
	@Override
	public String getCompanyName() {
		return companyName;
	}

	@Override
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public List<String> getCompanyQQ() {
		return companyQQ;
	}

	public void setCompanyQQ(List<String> companyQQ) {
		this.companyQQ = companyQQ;
	}

	public String getPropertyUrl() {
		return propertyUrl;
	}

	public void setPropertyUrl(String propertyUrl) {
		this.propertyUrl = propertyUrl;
	}

	public String getImgListUrl() {
		return imgListUrl;
	}

	public void setImgListUrl(String imgListUrl) {
		this.imgListUrl = imgListUrl;
	}

	public String getProductNoteUrl() {
		return productNoteUrl;
	}

	public void setProductNoteUrl(String productNoteUrl) {
		this.productNoteUrl = productNoteUrl;
	}

	public String getProductEnsureUrl() {
		return productEnsureUrl;
	}

	public void setProductEnsureUrl(String productEnsureUrl) {
		this.productEnsureUrl = productEnsureUrl;
	}

	/**
	 * Like the company name, kept in this class's own field instead of going through the parent
	 * accessor.
	 */
	@Override
	public String getWapUrl() {
		return wapUrl;
	}

	@Override
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getWapImagesUrl() {
		return wapImagesUrl;
	}

	public void setWapImagesUrl(String wapImagesUrl) {
		this.wapImagesUrl = wapImagesUrl;
	}

	public String getCompanyImage() {
		return companyImage;
	}

	public void setCompanyImage(String companyImage) {
		this.companyImage = companyImage;
	}

	/**
	 * The getter and setter both name the key Gp_imagelist, so reading and writing use the same
	 * JSON key; renaming only one side would split them.
	 */
	@JSONField(name = "Gp_imagelist")
	public List<Promise> getPromiseList() {
		return promiseList;
	}

	@JSONField(name = "Gp_imagelist")
	public void setPromiseList(List<Promise> promiseList) {
		this.promiseList = promiseList;
	}

	public List<TjInfo> getPriceTj() {
		return priceTj;
	}

	public void setPriceTj(List<TjInfo> priceTj) {
		this.priceTj = priceTj;
	}

	/**
	 * 阶梯价格提交类
	 */
	public class TjInfo {
		/**
		 * One row of the tiered price list; Price and OldPrice travel in JSON as Tejia and Yuanjia
		 * through the annotated accessors.
		 */
		String ProChain; // 链接
		double Price; // 特价
		double OldPrice; // 原价
		int Yongjin; // 佣金

		public String getProChain() {
			return ProChain;
		}

		public void setProChain(String proChain) {
			ProChain = proChain;
		}

		public int getYongjin() {
			return Yongjin;
		}

		public void setYongjin(int yongjin) {
			Yongjin = yongjin;
		}

		/**
		 * The getter and setter both carry Tejia, so parsing and writing agree on the key.
		 */
		@JSONField(name = "Tejia")
		public double getPrice() {
			return Price;
		}

		@JSONField(name = "Tejia")
		public void setPrice(double price) {
			Price = price;
		}

		@JSONField(name = "Yuanjia")
		public double getOldPrice() {
			return OldPrice;
		}

		@JSONField(name = "Yuanjia")
		public void setOldPrice(double oldPrice) {
			OldPrice = oldPrice;
		}

	}

	/**
	 * Element type of promiseList; being an inner class, creating one with new needs an enclosing
	 * GoodsItemDetailResult instance.
	 */
	public class Promise {

		String imageUrl;

		String name;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

}
