/*
 * Holds market details: a name, image lists, descriptive texts, contacts and business classes,
 * plus a helper that joins the class names.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;

/**
 * 摘要
 * 微市场信息类
 */
public class MarketInfoModel {
    public String name;
    public ArrayList<String> imgs;
    public ArrayList<String> imglarge;
    public String marketDetails;
    public String marketSynopsis;
    public String address;
    public String phoneNumber;
    public String merchantsExplain;
    public String merchantsObject;
    public String telePhone;
    public String qq;
    public String bmid;
    public String image;
    public String buscontent;
    public String count;

    public ArrayList<IndustryClass> tBussinessClass;

    public class IndustryClass {
        public String id;
        public String name;
    }

    /**
     * Appends each class name with a comma and drops the last comma, so A and B give "A,B"; an
     * empty list gives null, and a null tBussinessClass throws NullPointerException in the loop.
     */
    public StringBuilder getIndustry() {
        StringBuilder industry = new StringBuilder();
        for (IndustryClass Class : tBussinessClass) {
            industry.append(Class.name + ",");
        }
        if (industry.length() > 0) {
            industry.deleteCharAt(industry.length() - 1);
        } else
            industry = null;
        return industry;
    }

}
