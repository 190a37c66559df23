/*
 * A serializable delivery address with public fields for region codes, their display names,
 * receiver contact details and flags for default and store address. getAllAddress joins the names
 * into one line.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class ReceiveAddressModel implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * 地址id
     */
    public String addressID;
    /**
     * 微店id
     */
    public String weiID;
    /**
     * 默认地址标记
     */
    public int isDefault;
    /**
     * 省份
     */
    public long province;
    /**
     * 市
     */
    public long city;
    /**
     * 区
     */
    public long district;
    /**
     * 街道
     */
    public long street;
    /**
     * 详细地址
     */
    public String detailAddr;
    // 收货人
    public String receiverName;
    // 移动电话
    public String mobilePhone;
    //qq
    public String qq="";
    /**
     * Display names for the numeric region codes above; getAllAddress reads only these and
     * detailAddr, never the codes.
     */
    public String provinceName;
    public String cityName;
    public String districtName;
    public String streetName;

    //是否是店铺地址
    public int isStoreAddress;


    /**
     * Appends province, city, district, street and detail address in that order with no separator,
     * skipping each null part. For example, province A, city null and detail B give AB. With every
     * part null the builder is empty, and each call returns a new builder.
     */
    public StringBuilder getAllAddress(){
        StringBuilder allAddress=new StringBuilder();
        if(provinceName!=null){
            allAddress.append(provinceName);
        }
        if(cityName!=null){
            allAddress.append(cityName);
        }
        if(districtName!=null){
            allAddress.append(districtName);
        }
        if(streetName!=null){
            allAddress.append(streetName);
        }
        if(detailAddr!=null){
            allAddress.append(detailAddr);
        }
        return  allAddress;
    }
}
