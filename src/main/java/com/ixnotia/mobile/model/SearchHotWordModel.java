/*
 * Serializable public fields for one hot search word: title, info, URL and type.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class SearchHotWordModel implements Serializable {
	public String title;
	public String info;
	public String url;
	public int type;
}
