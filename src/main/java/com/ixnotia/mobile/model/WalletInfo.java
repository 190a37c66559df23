/*
 * Wallet summary for one account, covering public-account binding, identity-check data, balances,
 * coupons, coin totals with their links, and unpaid counts. Some fields are private behind
 * accessors and some are public. cashCouponMoney and wapUrl are public and also have accessors,
 * while isPublicBank, isPublicBankStatu and reason have none. Unlike several sibling models, it is
 * not Serializable.
 */
package com.ixnotia.mobile.model;

public class WalletInfo {

	public int isPublicBank;// 对公帐号是否绑定

	/**
	 * Public with no accessors, so callers read and write it directly, like reason below.
	 */
	public int isPublicBankStatu;

	public String reason;
	
	/**
	 * Identity details for the real-name check: name, ID card number and two photo strings.
	 */
	private String realName;
	private String idCard;
	private String photoPositive;
	private String photoBack;
	
	private int isHaveBond;
	private int isHavePwd;
	private int isVerified;
	
	/**
	 * Three balance amounts kept as double, while cashCouponMoney below is a float.
	 */
	private double amount_last;
	private double amount_not;
	private double amount_ing;
	
	private int authenticate;

	/**
	 * As a float it keeps roughly seven significant digits, compared with about fifteen for the
	 * double balances.
	 */
	public float cashCouponMoney;// 现金券

	public String wapUrl;

	/**
	 * These counts and coin values are private and reached only through accessors.
	 */
	private int notPayPlatformServiceCount;
	private double ixnotiaCoin;
	private String ixnotiaCoinWapUrl;
	private int notPayRewardsCount;
	private int ixnotiaCoinInvisible;
	
	/**
	 * Null until setExchangeCoupon assigns it.
	 */
	private CouponModel exchangeCoupon;

	public CouponModel getExchangeCoupon() {
		return exchangeCoupon;
	}

	public void setExchangeCoupon(CouponModel exchangeCoupon) {
		this.exchangeCoupon = exchangeCoupon;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getPhotoPositive() {
		return photoPositive;
	}

	public void setPhotoPositive(String photoPositive) {
		this.photoPositive = photoPositive;
	}

	public String getPhotoBack() {
		return photoBack;
	}

	public void setPhotoBack(String photoBack) {
		this.photoBack = photoBack;
	}

	public int getIsHaveBond() {
		return isHaveBond;
	}

	public void setIsHaveBond(int isHaveBond) {
		this.isHaveBond = isHaveBond;
	}

	
	public int getIsHavePwd() {
		return isHavePwd;
	}

	public void setIsHavePwd(int isHavePwd) {
		this.isHavePwd = isHavePwd;
	}

	public int getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	/**
	 * Accessor names keep the underscores, so the bean property names are amount_last, amount_not
	 * and amount_ing.
	 */
	public double getAmount_last() {
		return amount_last;
	}

	public void setAmount_last(double amount_last) {
		this.amount_last = amount_last;
	}

	public double getAmount_not() {
		return amount_not;
	}

	public void setAmount_not(double amount_not) {
		this.amount_not = amount_not;
	}

	public double getAmount_ing() {
		return amount_ing;
	}

	public void setAmount_ing(double amount_ing) {
		this.amount_ing = amount_ing;
	}

	public int getAuthenticate() {
		return authenticate;
	}

	public void setAuthenticate(int authenticate) {
		this.authenticate = authenticate;
	}

	public float getCashCouponMoney() {
		return cashCouponMoney;
	}

	public void setCashCouponMoney(float cashCouponMoney) {
		this.cashCouponMoney = cashCouponMoney;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public int getNotPayPlatformServiceCount() {
		return notPayPlatformServiceCount;
	}

	public double getIxnotiaCoin() {
		return ixnotiaCoin;
	}

	public void setIxnotiaCoin(double ixnotiaCoin) {
		this.ixnotiaCoin = ixnotiaCoin;
	}

	public String getIxnotiaCoinWapUrl() {
		return ixnotiaCoinWapUrl;
	}

	public void setIxnotiaCoinWapUrl(String ixnotiaCoinWapUrl) {
		this.ixnotiaCoinWapUrl = ixnotiaCoinWapUrl;
	}

	public void setNotPayPlatformServiceCount(int notPayPlatformServiceCount) {
		this.notPayPlatformServiceCount = notPayPlatformServiceCount;
	}

	public int getNotPayRewardsCount() {
		return notPayRewardsCount;
	}

	public void setNotPayRewardsCount(int notPayRewardsCount) {
		this.notPayRewardsCount = notPayRewardsCount;
	}

	/**
	 * Returns the int boxed as Integer, so it is never null; an unset value reads as 0, and the
	 * setter takes a plain int.
	 */
	public Integer getIxnotiaCoinInvisible() {
		return ixnotiaCoinInvisible;
	}

	public void setIxnotiaCoinInvisible(int ixnotiaCoinInvisible) {
		this.ixnotiaCoinInvisible = ixnotiaCoinInvisible;
	}
}
