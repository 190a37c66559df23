/*
 * Extends User with one extra integer, exsitStatu, kept through a plain getter and setter.
 */
package com.ixnotia.mobile.model;

public class RegisterResult extends User {
	private int exsitStatu;

	public int getExsitStatu() {
		return exsitStatu;
	}

	public void setExsitStatu(int exsitStatu) {
		this.exsitStatu = exsitStatu;
	}

}
