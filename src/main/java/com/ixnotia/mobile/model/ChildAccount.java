/*
 * Serializable record of a sub-account: name, account, type (default 2) and auth strings.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildAccount implements Serializable {
	public String accountName;
	public String account;
	public int accountType = 2;
	public ArrayList<String> auth;
}
