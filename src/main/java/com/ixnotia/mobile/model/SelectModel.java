/*
 * A serializable holder of one user id, kept as a string, with its getter and setter.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class SelectModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
}
