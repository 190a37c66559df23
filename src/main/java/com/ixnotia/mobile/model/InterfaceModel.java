package com.ixnotia.mobile.model;

/**
 * A linked entry with a name, WAP URL, publish time and image.
 */
public class InterfaceModel {
	private int ID;
	private String IName;
	private String IWapUrl;
	private String IPubTime;
	/**
	 * IsNeedLogin is an int flag, not a boolean.
	 */
	private int IsNeedLogin;
	private String ImageUrl;

	/**
	 * isNew is a local flag that only setNew changes.
	 */
	private boolean isNew;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getIName() {
		return IName;
	}

	public void setIName(String iName) {
		IName = iName;
	}

	public String getIWapUrl() {
		return IWapUrl;
	}

	public void setIWapUrl(String iWapUrl) {
		IWapUrl = iWapUrl;
	}

	public String getIPubTime() {
		return IPubTime;
	}

	public void setIPubTime(String iPubTime) {
		IPubTime = iPubTime;
	}

	public int getIsNeedLogin() {
		return IsNeedLogin;
	}

	public void setIsNeedLogin(int isNeedLogin) {
		IsNeedLogin = isNeedLogin;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

}
