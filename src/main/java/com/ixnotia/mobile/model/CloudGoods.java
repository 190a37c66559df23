/*
 * Serializable listing of one product: supplier id, name and type, title and rich title, images, a
 * price range, keyword and number, plus the pi and yu flags with their addresses. Thirteen fields
 * are private and four (isPi, isYu, piUrl, yuUrl) are public, yet all seventeen have getter/setter
 * pairs, so those four can be reached either way.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;
import java.util.List;

public class CloudGoods implements Serializable {
	private int supWeiId;
	/**
	 * image holds a single path alongside the images list; the two are set separately and not kept
	 * in sync.
	 */
	private String image;
	private String supTypeImg;

	private int productId;
	private String supType;
	private String title;
	private List<String> images;
	private String supWeiName;
	/**
	 * The two prices are independent doubles; nothing here keeps startPrice at or below endPrice.
	 */
	private double startPrice;
	private double endPrice;
	private String keyWord;// 关键字
	private int weiNo;
	private String titleRtf;// 签名
	public int isPi;// 是否有pi0无1有
	public int isYu;// 是否有预0无1有
	public String piUrl;// pi地址
	public String yuUrl;// 预时间

	public int getSupWeiId() {
		return supWeiId;
	}

	public void setSupWeiId(int supWeiId) {
		this.supWeiId = supWeiId;
	}

	public String getSupTypeImg() {
		return supTypeImg;
	}

	public void setSupTypeImg(String supTypeImg) {
		this.supTypeImg = supTypeImg;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getIsPi() {
		return isPi;
	}

	public void setIsPi(int isPi) {
		this.isPi = isPi;
	}

	public int getIsYu() {
		return isYu;
	}

	public void setIsYu(int isYu) {
		this.isYu = isYu;
	}

	public String getPiUrl() {
		return piUrl;
	}

	public void setPiUrl(String piUrl) {
		this.piUrl = piUrl;
	}

	public String getYuUrl() {
		return yuUrl;
	}

	public void setYuUrl(String yuUrl) {
		this.yuUrl = yuUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSupWeiName() {
		return supWeiName;
	}

	public void setSupWeiName(String supWeiName) {
		this.supWeiName = supWeiName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSupType() {
		return supType;
	}

	public void setSupType(String supType) {
		this.supType = supType;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * Stores the caller's list itself, so later changes through either reference show up in this
	 * object.
	 */
	public void setImages(List<String> images) {
		this.images = images;
	}

	public double getStartPrice() {
		return startPrice;
	}

	public void setStartPrice(double startPrice) {
		this.startPrice = startPrice;
	}

	public double getEndPrice() {
		return endPrice;
	}

	public void setEndPrice(double endPrice) {
		this.endPrice = endPrice;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public int getWeiNo() {
		return weiNo;
	}

	public void setWeiNo(int weiNo) {
		this.weiNo = weiNo;
	}

	public String getTitleRtf() {
		return titleRtf;
	}

	public void setTitleRtf(String titleRtf) {
		this.titleRtf = titleRtf;
	}

}
