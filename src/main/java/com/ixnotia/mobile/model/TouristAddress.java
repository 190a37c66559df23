/*
 * Holds the delivery address a guest submits with an order, as six text fields. It can be filled
 * field by field through the setters. It can also be copied in one step from a saved AddressResult
 * by addrToTouristAddr, which returns the same object so calls can be chained.
 */
package com.ixnotia.mobile.model;

/**
 * 游客下单时提交的收货地址
 */
public class TouristAddress {

    private String receiverName;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String addrDetail;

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

    /**
     * 用本地保存的收货地址填充，返回自身。
     */
    public TouristAddress addrToTouristAddr(AddressResult address) {
        // Each of the six fields is overwritten, and a null value in the source replaces what is
        // here, so earlier setter calls are lost. A null address throws NullPointerException.
        receiverName = address.getReceiverName();
        phone = address.getPhone();
        province = address.getProvince();
        city = address.getCity();
        area = address.getArea();
        addrDetail = address.getAddrDetail();
        return this;
    }
}
