/*
 * Serializable pair of public ints: a product id and a shop number.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class ShareProductModel implements Serializable{

	private static final long serialVersionUID = 1L;
	public int pid;
	public int shopNo;
}
