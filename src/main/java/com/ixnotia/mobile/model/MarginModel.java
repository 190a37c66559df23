package com.ixnotia.mobile.model;

public class MarginModel {
	public String name; // 保证金名称
	public int type; // 保证金类型
	/**
	 * 3 equals 1 | 2, so test each bit with & instead of comparing to 3.
	 */
	public int isAble; // 可操作按钮（按位 1代表补缴 2代表退款 3代表全部 ）
	public int state; // 保证金状态(0未支付 1支付待审核 2退款待审核 3支付成功 4退款成功)
	public int amount; // 保证金金额
}
