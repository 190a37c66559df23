/*
 * Bean for one distributor row. alternateNames let namePrefix fill name and region fill address,
 * so both server spellings parse into the same getters.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 我的分销商：头像、名称、电话、地址和分销数量
 */
public class Distributor {

    private String logo;
    @JSONField(alternateNames = "namePrefix")
    private String name;
    private String phone;
    @JSONField(alternateNames = "region")
    private String address;
    /**
     * The distribution count as an int, 0 when the key is absent.
     */
    private int count;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
