/*
 * Describes a user or shop profile parsed with fastjson, with all identity roles packed into one
 * int, identityType. Every role query passes identityType and a role index to
 * DensityUtils.hasFlag. getAllIdentityName builds a display label from the same checks plus the
 * NAMES table. Several JSON keys differ from the Java property names, and some text fields and
 * marketId start with defaults rather than null.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixnotia.mobile.utils.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Role indexes passed to DensityUtils.hasFlag together with identityType; 0 to 7 also index
	 * NAMES.
	 */
	public static final int COMMON_USER_INDEX = 0;// 普通用户
	public static final int YUN_SUPPLIER_INDEX = 1;// 云供货
	public static final int BATCH_SUPPLIER_INDEX = 2;// 批发商
	public static final int ERP_SUPPLIER_INDEX = 3;// ERP供应商
	public static final int ORDINARY_VERIFIER_INDEX = 4;// 见习认证员
	public static final int HIGH_GRADE_VERIFIER_INDEX = 5;// 高级认证员
	public static final int BATCH_VERIFIER_INDEX = 6;// 批发认证员
	public static final int BATCH_VERIFIER_POINT_INDEX = 7;// 认证点
	public static final int MARKET_MANAGER_INDEX = 8;// 市场经理
	public static final int PLATFORM_SUPPLIER = 9;// 平台供应商
	public static final int BRAND_SUPPLIER = 10;// 品牌商
	public static final int AGENT = 11;// 代理商
	public static final int GROUND = 12;// 渠道商
	/**
	 * Separator in getAllIdentityName, where each name is followed by a space and then this tag.
	 */
	public static final String NAMES_TAG = "&";
	/**
	 * Eight labels for indexes 0 to 7, of which getAllIdentityName reads only entries 0, 1 and 2.
	 */
	public static final String[] NAMES = { "微店", "工厂号", "批发号", "ERP供应商",
			"见习认证员", "高级认证员", "批发号认证员", "认证点" };
	private String logo;
	private String shopName;
	private String region;
	private String marketName = "";// 市场名字
	private String marketAddress = "";// 市场地址
	private String shopMajor = "";// 店铺主营字符串
	private int marketId = -1;// 市场ID
	private int attented;
	private String relation = "";
	/**
	 * Read and written under imgList; it starts empty, but setProImgList can replace it with null.
	 */
	private ArrayList<String> ProImgList = new ArrayList<String>();
	private int weiNo;
	private int isFriend;
	private int state;
	private int isNature;

	/**
	 * Carries all roles at once; the query methods test it against the index constants through
	 * DensityUtils.hasFlag.
	 */
	private int identityType;// 用户身份类型
	private String identityCategory;
	private String identityCategoryImg;

	private int denyCircle;// 不看他的朋友圈
	private int denyNotify;// 消息免打扰

	public int getIdentityType() {
		return identityType;
	}

	public void setIdentityType(int identityType) {
		this.identityType = identityType;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public String getMarketAddress() {
		return marketAddress;
	}

	public void setMarketAddress(String marketAddress) {
		this.marketAddress = marketAddress;
	}

	public int getIsNature() {
		return isNature;
	}

	public void setIsNature(int isNature) {
		this.isNature = isNature;
	}

	/**
	 * Both accessors use shopBusContent, so JSON carries this string under that key.
	 */
	@JSONField(name = "shopBusContent")
	public String getShopMajor() {
		return shopMajor;
	}

	@JSONField(name = "shopBusContent")
	public void setShopMajor(String shopMajor) {
		this.shopMajor = shopMajor;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	/**
	 * True when identityType has the flag for index 1, 2 or 19; the third index is computed as
	 * MARKET_MANAGER_INDEX + 1 + 10 = 8 + 1 + 10.
	 */
	public boolean isSupplier() {
		return DensityUtils.hasFlag(identityType, YUN_SUPPLIER_INDEX)
				|| DensityUtils.hasFlag(identityType, BATCH_SUPPLIER_INDEX)
				|| DensityUtils.hasFlag(identityType, MARKET_MANAGER_INDEX + 1 + 10);
	}

	/**
	 * True for any of the three verifier roles, at indexes 4, 6 and 5.
	 */
	public boolean isVerifier() {
		return DensityUtils.hasFlag(identityType, ORDINARY_VERIFIER_INDEX)
				|| DensityUtils.hasFlag(identityType, BATCH_VERIFIER_INDEX)
				|| DensityUtils.hasFlag(identityType, HIGH_GRADE_VERIFIER_INDEX);
	}

	/**
	 * Builds the label by appending each matched name plus a space and NAMES_TAG, then deleting
	 * the final character. Index 1 adds NAMES[1], and either index 2 or index 7 adds NAMES[2], so
	 * a batch verifier point is labelled like a batch supplier. With flags 1 and 2 the builder
	 * holds NAMES[1] + " &" + NAMES[2] + " &", and the result drops only the last "&", keeping the
	 * trailing space.
	 */
	public String getAllIdentityName() {
		StringBuilder buffer = new StringBuilder("");
		boolean isSupplier = false;
		boolean batchVerifierPort = false;
		if (DensityUtils.hasFlag(identityType, YUN_SUPPLIER_INDEX)) {
			isSupplier = true;
			buffer.append(NAMES[YUN_SUPPLIER_INDEX] + " " + NAMES_TAG);
		}
		if (DensityUtils.hasFlag(identityType, BATCH_SUPPLIER_INDEX)
				|| DensityUtils.hasFlag(identityType, BATCH_VERIFIER_POINT_INDEX)) {
			batchVerifierPort = true;
			buffer.append(NAMES[BATCH_SUPPLIER_INDEX] + " " + NAMES_TAG);
		}
		// 无任何供货身份时显示为普通微店
		if (!isSupplier && !batchVerifierPort) {
			buffer.append(NAMES[COMMON_USER_INDEX] + " " + NAMES_TAG);
		}
		String allIdentityName = "";
		if (buffer.length() > 0) {
			// Removes only the last NAMES_TAG; the space before it stays.
			allIdentityName = allIdentityName
					+ buffer.deleteCharAt(buffer.length() - 1);
		}
		return allIdentityName;
	}

	public boolean isBatchVerifier() {
		return DensityUtils.hasFlag(identityType, BATCH_VERIFIER_INDEX);
	}

	/**
	 * Tests index 7 on its own, which getAllIdentityName folds into the NAMES[2] label.
	 */
	public boolean isBatchVerifierPort() {
		return DensityUtils.hasFlag(identityType, BATCH_VERIFIER_POINT_INDEX);
	}

	public boolean isBatchSupplier() {
		return DensityUtils.hasFlag(identityType, BATCH_SUPPLIER_INDEX);
	}

	public boolean isPlatformSupplier() {
		return DensityUtils.hasFlag(identityType, PLATFORM_SUPPLIER);
	}

	public boolean isBrandSupplier() {
		return DensityUtils.hasFlag(identityType, BRAND_SUPPLIER);
	}

	public boolean isAgent() {
		return DensityUtils.hasFlag(identityType, AGENT);
	}

	/**
	 * Tests the GROUND index, 12.
	 */
	public boolean isGrand() {
		return DensityUtils.hasFlag(identityType, GROUND);
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getAttented() {
		return attented;
	}

	public void setAttented(int attented) {
		this.attented = attented;
	}

	/**
	 * Uses the capitalized key ShopName in JSON.
	 */
	@JSONField(name = "ShopName")
	public String getShopName() {
		return shopName;
	}

	@JSONField(name = "ShopName")
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	@JSONField(name = "imgList")
	public ArrayList<String> getProImgList() {
		return ProImgList;
	}

	@JSONField(name = "imgList")
	public void setProImgList(ArrayList<String> proImgList) {
		ProImgList = proImgList;
	}

	public String getIdentityCategory() {
		return identityCategory;
	}

	public void setIdentityCategory(String identityCategory) {
		this.identityCategory = identityCategory;
	}

	public String getIdentityCategoryImg() {
		return identityCategoryImg;
	}

	public void setIdentityCategoryImg(String identityCategoryImg) {
		this.identityCategoryImg = identityCategoryImg;
	}

	public int getWeiNo() {
		return weiNo;
	}

	public void setWeiNo(int weiNo) {
		this.weiNo = weiNo;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getDenyCircle() {
		return denyCircle;
	}

	public void setDenyCircle(int denyCircle) {
		this.denyCircle = denyCircle;
	}

	public int getDenyNotify() {
		return denyNotify;
	}

	public void setDenyNotify(int denyNotify) {
		this.denyNotify = denyNotify;
	}

}
