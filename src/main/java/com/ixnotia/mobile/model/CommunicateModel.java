package com.ixnotia.mobile.model;

/**
 * Public fields with no accessors or checks. The type value is stored as given.
 */
public class CommunicateModel {
	public int cId;
	public int prductsId;// 相关商品编号
	public String productsImgUrl;// 相关商品编号图片
	public String supplierWeiId;// 供应商编号
	public String weiName;// 当前用户名称
	public String weiImgUrl;// 当前用户头像
	public String weiId;// 当前用户编号
	public int type;// 消息类型
	public String content;// 消息内容
	public String datetime;// 消息时间
	/**
	 * 跳转地址
	 */
	public String transferUrl;
}
