/*
 * Plain data holder for one income or expense line. Each field has exactly one getter and one
 * setter, with no checks or derived values.
 */
package com.ixnotia.mobile.model;

/**
 * 类描述：我赚的微金详情实体
 */
public class MyWeiGoldModel {
	
	/**
	 * The amount is an int, so it holds whole units only. The sign is stored exactly as the setter
	 * receives it.
	 */
	private int amount;//  微金数额（正数代表收入，负数代表支出）
	private String detailUrl;//  收支明细简介url（不显示时为null）
	/**
	 * The meaning of name and img depends on pageId. Code that reads them should branch on this
	 * value first.
	 */
	private int pageId;//  详细页面类型：1商品,2订单 3资金记录（微金，余额通用）
	private String name;//  收支明细名字（1商品,2订单 返回商品名/ 返回订单号）
	private String img;//  收支明细图片（返回商品,订单图片 ）
	private int shareOne;//  订单中该二级代理获得的微金
	private String date;//日期(xxx年xxx月)
	private String supplyOrderId;//订单ID
	
	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setShareOne(int shareOne) {
		this.shareOne = shareOne;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSupplyOrderId(String supplyOrderId) {
		this.supplyOrderId = supplyOrderId;
	}

	public int getAmount() {
		return amount;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public int getPageId() {
		return pageId;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public int getShareOne() {
		return shareOne;
	}

	public String getDate() {
		return date;
	}

	public String getSupplyOrderId() {
		return supplyOrderId;
	}
	
}
