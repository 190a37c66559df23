/*
 * Data object for one row in a list, holding an id, name, an extra string, an int amount, an int
 * state and a time string. It has no behaviour beyond its constructors and accessors.
 */
package com.ixnotia.mobile.model;

/**
 * 类描述：我发展的供应商列表实体类
 */
public class MyDevelopLanding {
	private int landingid;
	private String landingname;
	private String landingup;
	private int landingmoney;
	private int landingstate;
	private String landingtime;
	public int getLandingid() {
		return landingid;
	}
	public void setLandingid(int landingid) {
		this.landingid = landingid;
	}
	public String getLandingname() {
		return landingname;
	}
	public void setLandingname(String landingname) {
		this.landingname = landingname;
	}
	public String getLandingup() {
		return landingup;
	}
	public void setLandingup(String landingup) {
		this.landingup = landingup;
	}
	public int getLandingmoney() {
		return landingmoney;
	}
	public void setLandingmoney(int landingmoney) {
		this.landingmoney = landingmoney;
	}
	public int getLandingstate() {
		return landingstate;
	}
	public void setLandingstate(int landingstate) {
		this.landingstate = landingstate;
	}
	public String getLandingtime() {
		return landingtime;
	}
	public void setLandingtime(String landingtime) {
		this.landingtime = landingtime;
	}
	/**
	 * This constructor sets all six fields from its arguments in order.
	 */
	public MyDevelopLanding(int landingid, String landingname,
			String landingup, int landingmoney, int landingstate,
			String landingtime) {
		super();
		this.landingid = landingid;
		this.landingname = landingname;
		this.landingup = landingup;
		this.landingmoney = landingmoney;
		this.landingstate = landingstate;
		this.landingtime = landingtime;
	}
	/**
	 * Same as the full constructor except that landingid is not assigned, so it stays 0. This
	 * suits a row whose id is not known yet.
	 */
	public MyDevelopLanding(String landingname,
			String landingup, int landingmoney, int landingstate,
			String landingtime) {
		super();
		this.landingname = landingname;
		this.landingup = landingup;
		this.landingmoney = landingmoney;
		this.landingstate = landingstate;
		this.landingtime = landingtime;
	}
	/**
	 * Leaves every field at its default (0 or null) so that setters or a deserializer can fill it
	 * afterwards.
	 */
	public MyDevelopLanding() {
		super();
	}
	
}
