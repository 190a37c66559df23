/*
 * Serializable record of a supplier entry: company, market, shop position, contact, phone, area,
 * times, status and zone, bound by fastjson mostly to lower-case keys. compareTo orders lists of
 * these by createTime text.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Because ordering uses createTime alone, a TreeSet or TreeMap treats two entries with equal
 * createTime as the same key.
 */
public class ExamineSupplierModel implements Serializable,Comparable<ExamineSupplierModel>{

    String createTime;

    String  shopPosition;


    String marketName;

    String companyName;

    String backReason;

    String phone;

    String linkMan;

    String intime;

    /**
     * Not bound to JSON: the answer's createtime fills createTime, which compareTo reads.
     */
    String createtime;

    String  area;

    String robTime;

    int weino;

    int  statu;

    int zoneid;

    public int getZoneid() {
        return zoneid;
    }

    public void setZoneid(int zoneid) {
        this.zoneid = zoneid;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    @JSONField(serialize = false, deserialize = false)
    public String getCreatetime() {
        return createtime;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    @JSONField(name = "backreason")
    public String getBackReason() {
        return backReason;
    }
    @JSONField(name = "backreason")
    public void setBackReason(String backReason) {
        this.backReason = backReason;
    }

    public int getWeino() {
        return weino;
    }

    public void setWeino(int weino) {
        this.weino = weino;
    }
    @JSONField(name ="companyname")
    public String getCompanyName() {
        return companyName;
    }
    @JSONField(name ="companyname")
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    @JSONField(name ="createtime")
    public String getCreateTime() {
        return createTime;
    }
    @JSONField(name ="createtime")
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    @JSONField(name ="linkman")
    public String getLinkMan() {
        return linkMan;
    }
    @JSONField(name ="linkman")
    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }
    @JSONField(name ="marketname")
    public String getMarketName() {
        return marketName;
    }
    @JSONField(name ="marketname")
    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    @JSONField(name ="shopposition")
    public String getShopPosition() {
        return shopPosition;
    }

    @JSONField(name ="shopposition")
    public void setShopPosition(String shopPosition) {
        this.shopPosition = shopPosition;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
    @JSONField(name="robtime")
    public String getRobTime() {
        return robTime;
    }
    @JSONField(name="robtime")
    public void setRobTime(String robTime) {
        this.robTime = robTime;
    }

    // Newest creation time first
    @Override
    public int compareTo(ExamineSupplierModel other) {
        // Calls compareTo on other's value to reverse the natural order. Times compare as plain
        // text, so the order is chronological only when all values share one zero-padded layout:
        // '10:05' sorts ahead of '09:30', but '9:30' would sort ahead of '10:05'. A null
        // createTime on either side throws NullPointerException.
        return other.getCreateTime().compareTo(getCreateTime());
    }
}
