/*
 * Public-field record of a factory entry with no accessors: tempId, image source, company name,
 * weiId and status.
 */
package com.ixnotia.mobile.model;

public class ExamineFactoryInfoModel {
    public int tempId;
    public String weiImgSrc;
    public String companyName;
    public long weiId;
    public int status;
}
