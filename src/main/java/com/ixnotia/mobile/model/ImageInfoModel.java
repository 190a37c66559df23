/*
 * Describes one image by url, width and height; fastjson maps the two size fields to the short
 * JSON keys w and h.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ImageInfoModel implements Serializable {
	private String url;
	private int ShopImgWidth;
	private int ShopImgHeight;

	/**
	 * The getter and setter both carry w, and the height pair both carry h, so each size reads and
	 * writes under the same key.
	 */
	@JSONField(name = "w")
	public int getShopImgWidth() {
		return ShopImgWidth;
	}

	@JSONField(name = "w")
	public void setShopImgWidth(int shopImgWidth) {
		ShopImgWidth = shopImgWidth;
	}

	@JSONField(name = "h")
	public int getShopImgHeight() {
		return ShopImgHeight;
	}

	@JSONField(name = "h")
	public void setShopImgHeight(int shopImgHeight) {
		ShopImgHeight = shopImgHeight;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
