package com.ixnotia.mobile.model;

/**
 * Latest withdrawal state. Note that isApply uses -1 for present and 1 for absent.
 */
public class CashFundStateModel {
	
	/**
	 * 提现金额
	 */
	public int amount;
	
	
	/**
	 * 申请时间
	 */
	public String applyTime;
	
	/**
	 * 处理时间
	 */
	public String processTime;
	
	/**
	 * 打款时间
	 */
	public String payTime;
	
	/**
	 * actAmount is an int like amount.
	 */
	public int actAmount;
	
	/**
	 * 是否存在提现申请 -1：存在 1：不存在
	 */
	public int isApply;
	
	/**
	 * 申请状态：-1处理中（需要等待上一次的转账结果）；0提现失败；1提现成功。提现状态（0、1、-1）isApply必须为-1
	 */
	public int applyState;

	/**
	 * 提现失败或者成功的提示信息
	 */
	public String StateMsg;
	
	/**
	 * 转入银行卡名
	 */
	public String bankName;

	/**
	 * 转入银行卡类型名
	 */
	public String bankTypeName;
	
	/**
	 * 转入卡类型
	 */
	public int bankType;
	
	/**
	 * 转入卡卡号
	 */
	public String bankNo;

	/**
	 * 提现失败说明
	 */
	public String bankMsg;

}
