/*
 * Plain public pair of key and value strings, no accessors.
 */
package com.ixnotia.mobile.model;

public class JSListViewModel{
	 public  String key;
	 public  String value; 
}
