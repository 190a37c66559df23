/*
 * Adds notification fields to NewCustomMessage. Accessors exist here only for url, imgUrl, remind,
 * widOrPid and minTitle.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 消息通知实体
 */
public class NewCustomNotification extends NewCustomMessage {
	
	/**
	 * These fields are package-private, so code in the same package can read or write them
	 * directly without accessors.
	 */
	int id;//推送ID
	int type;//推送类型（0 品牌站，1 资讯，2 优惠券）
	int remind;//是否是优惠券是否到期提醒，0 不是，1 是
	String widOrPid;//widOrPid
	String content;//内容
	String title;//标题
	String time;//时间
	String url;//链接地址
	String minTitle;//小标题
	String imgUrl;//图片链接地址
	
	/**
	 * url reads from and writes to the JSON key UrlLink, and imgUrl uses ImgSrc. Each pair carries
	 * the annotation on both getter and setter, so the two must stay in step.
	 */
	@JSONField(name="UrlLink")
	public String getUrl() {
		return url;
	}
	@JSONField(name="UrlLink")
	public void setUrl(String url) {
		this.url = url;
	}
	@JSONField(name="ImgSrc")
	public String getImgUrl() {
		return imgUrl;
	}
	@JSONField(name="ImgSrc")
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public int getRemind() {
		return remind;
	}
	public void setRemind(int remind) {
		this.remind = remind;
	}

	public String getWidOrPid() {
		return widOrPid;
	}
	public void setWidOrPid(String widOrPid) {
		this.widOrPid = widOrPid;
	}
	
	public String getMinTitle() {
		return minTitle;
	}
	public void setMinTitle(String minTitle) {
		this.minTitle = minTitle;
	}
	
	
}
