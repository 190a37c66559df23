/*
 * Adds chat-list data to the user type it extends: a sort key, a name prefix, an unread message
 * count and the latest message text, each held in a private field behind a getter and setter.
 */
package com.ixnotia.mobile.model;

public class Contact extends UserInfo {

	private static final long serialVersionUID = 1L;

	private String nameSort;

	private int newMsgCount;

	private String newMassage = "";


	private String namePrefix;

	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}

	public String getNewMassage() {
		return newMassage;
	}

	public void setNewMassage(String newMassage) {
		this.newMassage = newMassage;
	}



	public String getNamePrefixs() {
		return namePrefix;
	}

	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

}
