/*
 * Holds scid, weiId and a count as ints; the setters store any value, zero or negative included.
 */
package com.ixnotia.mobile.model;

public class ModifyGoodsCountModel {
	int scid;
	int weiId;
	int count;

	public int getScid() {
		return scid;
	}

	public void setScid(int scid) {
		this.scid = scid;
	}

	public int getWeiId() {
		return weiId;
	}

	public void setWeiId(int weiId) {
		this.weiId = weiId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
