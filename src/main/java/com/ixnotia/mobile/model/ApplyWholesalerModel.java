/*
 * Mutable record of an applicant's personal or business details: contact and address data, ID card
 * and business licence data, stall and market data, and image paths.
 * transferSupplierModelToApplyModel fills it from a SupplierDetailModel. fastjson can bind it
 * through its accessors, three pairs of which carry renamed keys. toJsonString and
 * toJsonStringWithPhoto turn it into a hand-built JSON request body and share the esc helper.
 * Fields must be set before either builder is called, otherwise their defaults are sent: 0 for
 * most numbers, 1 for intype and the quoted text null for strings.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Callers may write the public fields directly or through the accessors; the accessors store and
 * return the same fields with no checks.
 */
public class ApplyWholesalerModel implements Serializable {

	public static final String TYPE_SELF = "type_self";
	public static final String TYPE_INSTEAD = "type_instead";
	public static final String TYPE_SELF_AGAIN = "type_self_again";
	public static final String TYPE_INSTEAD_AGAIN = "type_instead_again";
	public static final String TYPE_VERIFIER = "type_verifier";

	public String verimage;
	public String verimageLarge;
	/**
	 * 个人电话
	 */
	public String mobilePhone;
	/**
	 * 个人详细地址
	 */
	public String addressDetail;
	/**
	 * 个人所属地区码
	 */
	public long cityCode;
	public long districtCode;
	public long provinceCode;

	public int streetCode;
	/**
	 * 地址的名称
	 */
	public String cityName;
	public String districtName;
	public String provinceName;
	/**
	 * 头像（微名片路径）
	 */
	public String facepic;
	/**
	 * 大头像
	 */
	public String facepicLarge;
	/**
	 * 当前申请类型 为1个人、2企业
	 */
	public int intype = 1;
	/**
	 * 身份证
	 */
	public String idcardPic;
	/**
	 * 身份证号码
	 */
	public String idcardNo;

	/**
	 * 经营范围
	 */
	public String business;
	/**
	 * 企业营业执照照片
	 */
	public String busLicensePic;
	/**
	 * 企业营业执照号码
	 */
	public String busLicenseNo;
	/**
	 * 企业联系人
	 */
	public String linkMan;

	/**
	 * 企业经营范围，用，隔开的其中一个数字
	 */
	public int businessType;
	/**
	 * Travels under the key marketID, both through the annotated accessors and in the two JSON
	 * builders.
	 */
	public int marketId;
	/**
	 * 经纬度
	 */
	public String latLongitude;
	/**
	 * 档口名称
	 */
	public String shopName;
	/**
	 * 档口位置
	 */
	public String shopposition;

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * 档口照片
	 */
	public String stallPic;
	/**
	 * 当前档口id，如果自己在微商则不需要填写,代加微商需要填写
	 */
	public int supplierID;

	/**
	 * 审核类的
	 */
	public int verweiid;
	/**
	 * shopcontent, buscontent and marketimage have no accessors and are filled by the transfer
	 * method. shopcontent goes out in both JSON builders, the other two only in
	 * toJsonStringWithPhoto.
	 */
	public String shopcontent;
	public String buscontent;
	public String marketimage;
	public int zoneId;
	/**
	 * No accessor either; the transfer method fills it from marketname and both JSON builders send
	 * it.
	 */
	public String marketName;

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getFacepic() {
		return facepic;
	}

	public void setFacepic(String facepic) {
		this.facepic = facepic;
	}

	public String getFacepicLarge() {
		return facepicLarge;
	}

	public void setFacepicLarge(String facepicLarge) {
		this.facepicLarge = facepicLarge;
	}

	public int getIntype() {
		return intype;
	}

	public void setIntype(int intype) {
		this.intype = intype;
	}

	public int getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(int supplierID) {
		this.supplierID = supplierID;
	}

	/**
	 * fastjson uses the key IDcardNo for this property instead of the bean name idcardNo; the
	 * setter carries the same name so reading and writing agree.
	 */
	@JSONField(name = "IDcardNo")
	public String getIdcardNo() {
		return idcardNo;
	}

	@JSONField(name = "IDcardNo")
	public void setIdcardNo(String idcardNo) {
		this.idcardNo = idcardNo;
	}

	/**
	 * Same renaming for the ID card image: the JSON key is IDcardPic.
	 */
	@JSONField(name = "IDcardPic")
	public String getIdcardPic() {
		return idcardPic;
	}

	@JSONField(name = "IDcardPic")
	public void setIdcardPic(String idcardPic) {
		this.idcardPic = idcardPic;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public String getBusLicenseNo() {
		return busLicenseNo;
	}

	public void setBusLicenseNo(String busLicenseNo) {
		this.busLicenseNo = busLicenseNo;
	}

	public String getBusLicensePic() {
		return busLicensePic;
	}

	public void setBusLicensePic(String busLicensePic) {
		this.busLicensePic = busLicensePic;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public long getCityCode() {
		return cityCode;
	}

	public void setCityCode(long cityCode) {
		this.cityCode = cityCode;
	}

	public long getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(long districtCode) {
		this.districtCode = districtCode;
	}

	public String getLatLongitude() {
		return latLongitude;
	}

	public void setLatLongitude(String latLongitude) {
		this.latLongitude = latLongitude;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	@JSONField(name = "marketID")
	public int getMarketId() {
		return marketId;
	}

	@JSONField(name = "marketID")
	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public long getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(long provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * This pair exposes the field shopposition as the bean property shopPosition, which is also
	 * the key both JSON builders write.
	 */
	public String getShopPosition() {
		return shopposition;
	}

	public void setShopPosition(String shopPosition) {
		this.shopposition = shopPosition;
	}

	public String getStallPic() {
		return stallPic;
	}

	public void setStallPic(String stallPic) {
		this.stallPic = stallPic;
	}

	public int getStreetCode() {
		return streetCode;
	}

	public void setStreetCode(int streetCode) {
		this.streetCode = streetCode;
	}

	/**
	 * Joins province, city and district with single spaces and drops the district when it is null;
	 * with no province the result is null. cityName is not checked, so a null city shows as the
	 * text null. Example: province A, city B, district C gives "A B C"; with district null it
	 * gives "A B".
	 */
	public String getAllAddress() {
		if (provinceName == null) {
			return null;
		}
		return districtName != null ? provinceName + ' ' + cityName + ' '
				+ districtName : provinceName + ' ' + cityName;
	}

	/**
	 * 将返回的model转为申请成为微商的model
	 */
	public void transferSupplierModelToApplyModel(SupplierDetailModel supplierDetailModel) {
		// Overwrites this model from the supplier detail, so the argument must not be null or the
		// first read throws NullPointerException. Fields it does not set, such as addressDetail,
		// streetCode, latLongitude, verweiid and limit, keep their current values.
		this.business = supplierDetailModel.bussnesstyp;
		this.businessType = (int) supplierDetailModel.bussness;
		this.busLicenseNo = supplierDetailModel.bussnessno;
		// Image fields take the large variants here (bussnesspicLarge, shoppicLarge,
		// idcardpicLarge), whereas facepic and verimage copy both sizes.
		this.busLicensePic = supplierDetailModel.bussnesspicLarge;
		this.cityCode = supplierDetailModel.city;
		this.cityName = supplierDetailModel.cityName;
		this.linkMan = supplierDetailModel.linkman;
		this.marketId = (int) supplierDetailModel.market;
		this.marketName = supplierDetailModel.marketname;
		this.mobilePhone = supplierDetailModel.phone;
		this.provinceCode = supplierDetailModel.province;
		this.provinceName = supplierDetailModel.provinceName;
		this.districtCode = supplierDetailModel.district;
		this.districtName = supplierDetailModel.districtName;
		this.shopName = supplierDetailModel.shopname;
		this.shopposition = supplierDetailModel.shopposition;
		this.stallPic = supplierDetailModel.shoppicLarge;
		this.supplierID = supplierDetailModel.weiid;
		this.idcardNo = supplierDetailModel.idno;
		this.idcardPic = supplierDetailModel.idcardpicLarge;
		this.facepic = supplierDetailModel.facepic;
		this.facepicLarge = supplierDetailModel.facepicLarge;
		// Replaces the default intype of 1 with the supplier's value.
		this.intype = supplierDetailModel.intype;
		this.verimage = supplierDetailModel.verimage;
		this.verimageLarge = supplierDetailModel.verimageLarge;
		this.shopcontent = supplierDetailModel.shopcontent;
		this.buscontent = supplierDetailModel.buscontent;
		this.marketimage = supplierDetailModel.marketimage;

		this.zoneId = supplierDetailModel.zoneId;
	}

	/**
	 * Builds the request body by string concatenation instead of fastjson: numbers are written
	 * bare, and text is run through esc and wrapped in quotes. A null text field therefore becomes
	 * the string "null", not JSON null; for example a null linkMan gives "linkMan" :"null".
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"cityCode\" :").append(cityCode);
		sb.append(",\"districtCode\" :").append(districtCode);
		// intype is sent under the key capplication and limit is appended last; verimage,
		// buscontent and marketimage are left out of this variant.
		sb.append(",\"linkMan\" :\"").append(esc(linkMan)).append("\"")
				.append(",\"marketID\" :").append(marketId)
				.append(",\"marketName\" :\"").append(esc(marketName)).append("\"")
				.append(",\"mobilePhone\" :\"").append(esc(mobilePhone)).append("\"")
				.append(",\"provinceCode\" :").append(provinceCode)
				.append(",\"shopName\" :\"").append(esc(shopName)).append("\"")
				.append(",\"shopcontent\" :\"").append(esc(shopcontent)).append("\"")
				.append(",\"shopPosition\" :\"").append(esc(shopposition)).append("\"")
				.append(",\"stallPic\" :\"").append(esc(stallPic)).append("\"")
				.append(",\"capplication\" :").append(intype)
				.append(",\"zoneId\" :").append(zoneId)
				.append(",\"limit\" :").append(limit)
		;

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Same construction as toJsonString, but adds buscontent, marketimage and verimage (under
	 * verImage) and omits capplication and limit.
	 */
	public String toJsonStringWithPhoto() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"cityCode\" :").append(cityCode);
		sb.append(",\"districtCode\" :").append(districtCode);
		sb.append(",\"linkMan\" :\"").append(esc(linkMan)).append("\"")
				.append(",\"marketID\" :").append(marketId)
				.append(",\"marketName\" :\"").append(esc(marketName)).append("\"")
				.append(",\"buscontent\" :\"").append(esc(buscontent)).append("\"")
				.append(",\"marketimage\" :\"").append(esc(marketimage)).append("\"")
				.append(",\"mobilePhone\" :\"").append(esc(mobilePhone)).append("\"")
				.append(",\"provinceCode\" :").append(provinceCode)
				.append(",\"shopName\" :\"").append(esc(shopName)).append("\"")
				.append(",\"shopcontent\" :\"").append(esc(shopcontent)).append("\"")
				.append(",\"shopPosition\" :\"").append(esc(shopposition)).append("\"")
				.append(",\"stallPic\" :\"").append(esc(stallPic)).append("\"")
				.append(",\"zoneId\" :").append(zoneId)
				.append(",\"verImage\" :\"").append(esc(verimage)).append("\"");

		sb.append("}");
		return sb.toString();
	}

	//是否过审，1：过审，0：未过审
	public int limit = 0;

	/**
	 * Escapes text for use between JSON double quotes; callers add the quotes themselves.
	 */
	private static String esc(String s) {
		if (s == null) {
			// A null input yields the four letters null, which the builders then quote.
			return "null";
		}
		// The extra 8 chars are only an initial size hint; the builder grows if many characters
		// need escaping.
		StringBuilder out = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Quote and backslash are the two printable characters that JSON requires escaping
			// inside a string; each gets a leading backslash.
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}


}
