/*
 * Holds one service-charge record: a retail platform's id and name, an order amount, an agent
 * string and the charge itself, all as plain mutable fields behind getters and setters. The three
 * constructors take every field, every field but the id, or nothing at all.
 */
package com.ixnotia.mobile.model;

public class PlatformServiceCharge {

	// 零售平台ID
	private int platformid;
	//零售平台名称
	private String platformname;
	private float orderamount;
	private String agent;
	private float platformservicecharge;
	
	public int getPlatformid() {
		return platformid;
	}
	public void setPlatformid(int platformid) {
		this.platformid = platformid;
	}
	public String getPlatformname() {
		return platformname;
	}
	public void setPlatformname(String platformname) {
		this.platformname = platformname;
	}
	public float getOrderamount() {
		return orderamount;
	}
	public void setOrderamount(float orderamount) {
		this.orderamount = orderamount;
	}
	public String getAgent() {
		return agent;
	}
	public void setAgent(String agent) {
		this.agent = agent;
	}
	public float getPlatformservicecharge() {
		return platformservicecharge;
	}
	public void setPlatformservicecharge(float platformservicecharge) {
		this.platformservicecharge = platformservicecharge;
	}
	public PlatformServiceCharge(int platformid, String platformname,
			float orderamount, String agent, float platformservicecharge) {
		super();
		this.platformid = platformid;
		this.platformname = platformname;
		this.orderamount = orderamount;
		this.agent = agent;
		this.platformservicecharge = platformservicecharge;
	}
	
	/**
	 * Leaves platformid at the int default of 0, so a caller that needs an id must call
	 * setPlatformid afterwards.
	 */
	public PlatformServiceCharge(String platformname, float orderamount,
			String agent, float platformservicecharge) {
		super();
		this.platformname = platformname;
		this.orderamount = orderamount;
		this.agent = agent;
		this.platformservicecharge = platformservicecharge;
	}
	
	/**
	 * Leaves every field at its default: 0 for the numbers and null for both strings.
	 */
	public PlatformServiceCharge(){
		
	}
	
	
}
