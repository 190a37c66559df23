/*
 * Public-field holder for an account's status, images, location and bank details, with no
 * accessors.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;

public class ToPublicAccountInfoModel {
	public int statas;

	public String imgSrc;

	public String province;

	public String city;

	/**
	 * Stays null until assigned.
	 */
	public ArrayList<FactoryKeyValueModel> district;

	public String bigImgSrc;

	public String smallImgSrc;

	public String reason;

	public String bankCard;

	public String accountHolder;

	public String bankName;

	public String branchBankName;

}
