/*
 * Product entry for a listing. It holds shelf, top and wholesale flags, a product id and title, a
 * thumbnail, stock, and three min/max price pairs. It also has a selection flag that only the app
 * sets, and the class is Serializable so instances can be passed around as serialized objects.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default computed one applies. Changing the fields can
 * make previously serialized instances unreadable.
 */
public class NewProduct implements Serializable{
	/**
	 * weiid defaults to 0 until setWeiid runs, and nothing here checks its value.
	 */
	private int weiid;
	
	private int state;//	上下架状态（0 下架 1 上架）
	private int isTop;//是否是置顶（0 不置顶 1 置顶）
	private int isWholesaler;//	是否是批发(0 不是 1 是)
	private int proNo;//	产品Id
	private String proTitle;//产品标题
	private String imgSrc;//	缩略图链接地址
	private int stockCount;//	产品库存
	/**
	 * Each price pair is stored as two independent floats with no link between max and min. Float
	 * holds about seven significant digits, so large amounts round. For example, 16777217.0f is
	 * stored as 16777216.0.
	 */
	private float sellPriceMax;	//最大销售价
	private float sellPriceMin;//最小销售价
	private float commissionMax;//	最大倾销微创
	private float commissionMin;	//最小倾销微创
	private float rePriceMax;//最大零售价
	private float rePriceMin;//最小零售价
	
	/**
	 * This selection flag starts false and is not filled from the other fields. The
	 * isSelected/setSelected pair names the JavaBeans property selected rather than isSelected.
	 */
	private boolean isSelected = false;
	
	public int getIsWholesaler() {
		return isWholesaler;
	}

	public void setIsWholesaler(int isWholesaler) {
		this.isWholesaler = isWholesaler;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getWeiid() {
		return weiid;
	}

	public void setWeiid(int weiid) {
		this.weiid = weiid;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getProNo() {
		return proNo;
	}

	public void setProNo(int proNo) {
		this.proNo = proNo;
	}

	public String getProTitle() {
		return proTitle;
	}

	public void setProTitle(String proTitle) {
		this.proTitle = proTitle;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public int getStockCount() {
		return stockCount;
	}

	public void setStockCount(int stockCount) {
		this.stockCount = stockCount;
	}

	public float getSellPriceMax() {
		return sellPriceMax;
	}

	public void setSellPriceMax(float sellPriceMax) {
		this.sellPriceMax = sellPriceMax;
	}

	public float getSellPriceMin() {
		return sellPriceMin;
	}

	public void setSellPriceMin(float sellPriceMin) {
		this.sellPriceMin = sellPriceMin;
	}

	public float getCommissionMax() {
		return commissionMax;
	}

	public void setCommissionMax(float commissionMax) {
		this.commissionMax = commissionMax;
	}

	public float getCommissionMin() {
		return commissionMin;
	}

	public void setCommissionMin(float commissionMin) {
		this.commissionMin = commissionMin;
	}

	public float getRePriceMax() {
		return rePriceMax;
	}

	public void setRePriceMax(float rePriceMax) {
		this.rePriceMax = rePriceMax;
	}

	public float getRePriceMin() {
		return rePriceMin;
	}

	public void setRePriceMin(float rePriceMin) {
		this.rePriceMin = rePriceMin;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
