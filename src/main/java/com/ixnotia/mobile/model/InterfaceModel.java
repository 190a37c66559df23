/*
 * Holds one entry with an id, name, link, publish time, login flag, image url and an isNew flag
 * that fastjson can also read and write. Four extra getters expose the same data under the names
 * name, url, photo and photoes for the list screen. They carry serialize = false, so fastjson does
 * not write them as duplicate JSON keys.
 */
package com.ixnotia.mobile.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class InterfaceModel {
	private int ID;
	private String IName;
	private String IWapUrl;
	private String IPubTime;
	private int IsNeedLogin;
	private String ImageUrl;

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

	// The list screen reads the entry under these names: name, url, photo and its photo list.
	@JSONField(serialize = false)
	public String getName() {
		return IName;
	}

	@JSONField(serialize = false)
	public String getUrl() {
		return IWapUrl;
	}

	@JSONField(serialize = false)
	public String getPhoto() {
		return ImageUrl;
	}

	/**
	 * Builds a new list on each call, holding ImageUrl when it is non-empty and nothing otherwise,
	 * and never returns null; adding to the result does not change this object.
	 */
	@JSONField(serialize = false)
	public List<String> getPhotoes() {
		List<String> photoes = new ArrayList<String>();
		if (!TextUtils.isEmpty(ImageUrl)) {
			photoes.add(ImageUrl);
		}
		return photoes;
	}

}
