/*
 * One bean that fastjson fills from either address shape. Each alternateNames entry lets the
 * server's key fill the same field, so addressID, mobilePhone, provinceName, cityName,
 * districtName and detailAddr land in the local fields.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 收货地址：本地保存的（表 address，isDefault 存 "true"/"false"），或服务端的收货地址记录
 * （GetUserAddr.aspx，字段名同 ReceiveAddressModel，isDefault 为 1/0）。
 */
public class AddressResult {

    /**
     * {"addressID":5} and {"addrID":5} both set addrID to 5.
     */
    @JSONField(alternateNames = {"addressID"})
    private int addrID;
    private String receiverName;
    @JSONField(alternateNames = {"mobilePhone"})
    private String phone;
    @JSONField(alternateNames = {"provinceName"})
    private String province;
    @JSONField(alternateNames = {"cityName"})
    private String city;
    /**
     * The server's districtName is stored as area.
     */
    @JSONField(alternateNames = {"districtName"})
    private String area;
    @JSONField(alternateNames = {"detailAddr"})
    private String addrDetail;
    /**
     * A String, so it can hold either spelling of the flag; a reader must treat both "true" and
     * "1" as the default address.
     */
    private String isDefault;

    public int getAddrID() {
        return addrID;
    }

    public void setAddrID(int addrID) {
        this.addrID = addrID;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
