/*
 * Holds the form values for submitting a new market: its name, the detailed address, the province,
 * city and district as numeric codes, one image string and the business content. It is not
 * Serializable, so it cannot go into an Intent as a Serializable extra.
 */
package com.ixnotia.mobile.model;

/**
 * 新增市场的提交内容
 */
public class AddMraketModel {

    private String addrdetail;
    private String marketname;
    /**
     * These three are long codes, the same type as AllAddressModel.code, not names.
     */
    private long province;
    private long city;
    private long district;
    /**
     * A single String, so it holds one image value.
     */
    private String image;
    private String buscontent;

    public String getAddrdetail() {
        return addrdetail;
    }

    public void setAddrdetail(String addrdetail) {
        this.addrdetail = addrdetail;
    }

    public String getMarketname() {
        return marketname;
    }

    public void setMarketname(String marketname) {
        this.marketname = marketname;
    }

    public long getProvince() {
        return province;
    }

    public void setProvince(long province) {
        this.province = province;
    }

    public long getCity() {
        return city;
    }

    public void setCity(long city) {
        this.city = city;
    }

    public long getDistrict() {
        return district;
    }

    public void setDistrict(long district) {
        this.district = district;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBuscontent() {
        return buscontent;
    }

    public void setBuscontent(String buscontent) {
        this.buscontent = buscontent;
    }
}
