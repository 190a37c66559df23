/*
 * Serializable market entry with an id, photo, name and an allIn int, all reached through plain
 * accessors.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class MarketModel implements Serializable {
	/**
	 * Public tag with value 1 for callers to compare against.
	 */
	public static final int TAG_MARKET_MANAGE = 1;
	int marketID;
	String marketPhoto;
	String marketName;
	/**
	 * Plain int with no range check; its setter stores any value.
	 */
	int allIn;

	public int getAllIn() {
		return allIn;
	}

	public void setAllIn(int allIn) {
		this.allIn = allIn;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public int getMarketID() {
		return marketID;
	}

	public void setMarketID(int marketID) {
		this.marketID = marketID;
	}

	public String getMarketPhoto() {
		return marketPhoto;
	}

	public void setMarketPhoto(String marketPhoto) {
		this.marketPhoto = marketPhoto;
	}
}
