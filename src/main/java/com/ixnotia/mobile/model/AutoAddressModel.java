/*
 * Public fields pair each located name with a long code; only the three names have getters. The
 * district name field is spelled District with a capital letter, and getDistrict returns it.
 */
package com.ixnotia.mobile.model;

/**
 * 定位得到的省市区及其编码
 */
public class AutoAddressModel {

    public String province;
    public long provinceCode;
    public String city;
    public long cityCode;
    public String District;
    public long districtCode;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return District;
    }
}
