/*
 * Payment result with a code and message head, signed content and a signature.
 */
package com.ixnotia.mobile.model;

public class SinaPayResult {

	public Head head;
	public String signContent;
	public String signature;

	public class Head {
		public int code;
		public String msg;
	}

}
