/*
 * Public-field holder for a factory's detail data: contact and company text, an image source, the
 * int values statas and isUpdate, follow-up steps, and two lists of name/ids pairs.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;

// 实体类 承接传回的数据包
public class FactoryDetailInformationModel {
    public String phone;
    public String shopBusContent;
    public String companyName;
    public String verifier;
    public String imgSrc;
    public int statas;
    public int isUpdate;
    public String qq;
    public String principal;


    /**
     * Each entry is a FactoryStepInModel of date, details and gysStatus text.
     */
    public ArrayList<FactoryStepInModel> supplierFllowRecordList;
    /**
     * 主营行业
     */
    public ArrayList<FactoryKeyValueModel> industy;
    /**
     * 所属区域
     */
    public ArrayList<FactoryKeyValueModel> district;

}
