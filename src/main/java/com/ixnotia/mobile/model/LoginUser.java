/*
 * Extends WeiShop with a ticket, a logged-on flag, pCode and a home page url.
 */
package com.ixnotia.mobile.model;

public class LoginUser extends WeiShop {

	private String tiket;
	private Boolean logon;
	private String pCode;
	private String homePageUrl;

	public String getTiket() {
		return tiket;
	}

	public void setTiket(String tiket) {
		this.tiket = tiket;
	}

	/**
	 * Returns a boxed Boolean that stays null until set, so unboxing it directly in a condition
	 * throws NullPointerException.
	 */
	public Boolean isLogon() {
		return logon;
	}

	public void setLogon(Boolean logon) {
		this.logon = logon;
	}

	public String getpCode() {
		return pCode;
	}

	public void setpCode(String pCode) {
		this.pCode = pCode;
	}

	public String getHomePageUrl() {
		return homePageUrl;
	}

	public void setHomePageUrl(String homePageUrl) {
		this.homePageUrl = homePageUrl;
	}

}
