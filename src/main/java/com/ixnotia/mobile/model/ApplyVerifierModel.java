/*
 * Holds one application to become a verifier as read by fastjson, with JSONField mapping the
 * lowercase JSON keys onto the camel-case properties. Records sort with the newest createTime
 * first through compareTo.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 申请成为核实员实体类信息
 */
public class ApplyVerifierModel implements Comparable<ApplyVerifierModel>{

    /**
     * At -1 this lies outside the 0 to 2 range used by the other state values.
     */
    public static final int STATE_ALL = -1;
    public static final int STATE_UN_EXAMINE = 0;
    public static final int STATE_EXAMINED = 1;
    public static final int STATE_PAYMENT = 2;


    String weiName;//微户名
    String shopPosition;//店铺位置
    String marketName;//市场名称
    String phone;//手机号
    String linkMan;//联系人
    String facePic;//照片
    String area;//地区
    String createTime;//创建时间
    String inTime;   //加入时间
    String verifyTime;   //审核时间
    String backReason;     //驳回原因
    /**
     * Mapped to the JSON key "Statu", with a capital S.
     */
    int statu;       //核实员审核状态
    int weino;
    int inType;

    public int getInType() {
        return inType;
    }

    public void setInType(int inType) {
        this.inType = inType;
    }

    public String getBackReason() {
        return backReason;
    }

    public void setBackReason(String backReason) {
        this.backReason = backReason;
    }

    public String getVerifyTime() {
        return verifyTime;
    }

    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    @JSONField(name = "createtime")
    public String getCreateTime() {
        return createTime;
    }

    @JSONField(name = "createtime")
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @JSONField(name = "facepic")
    public String getFacePic() {
        return facePic;
    }

    @JSONField(name = "facepic")
    public void setFacePic(String facePic) {
        this.facePic = facePic;
    }

    @JSONField(name = "linkman")
    public String getLinkMan() {
        return linkMan;
    }

    @JSONField(name = "linkman")
    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The key is case-sensitive here, unlike the lowercase keys used for the other fields.
     */
    @JSONField(name = "Statu")
    public int getStatu() {
        return statu;
    }

    @JSONField(name = "Statu")
    public void setStatu(int statu) {
        this.statu = statu;
    }

    @JSONField(name = "weiname")
    public String getWeiName() {
        return weiName;
    }

    @JSONField(name = "weiname")
    public void setWeiName(String weiName) {
        this.weiName = weiName;
    }

    @JSONField(name = "marketname")
    public String getMarketName() {
        return marketName;
    }

    @JSONField(name = "marketname")
    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    @JSONField(name = "shopposition")
    public String getShopPosition() {
        return shopPosition;
    }

    @JSONField(name = "shopposition")
    public void setShopPosition(String shopPosition) {
        this.shopPosition = shopPosition;
    }

    public int getWeino() {
        return weino;
    }

    public void setWeino(int weino) {
        this.weino = weino;
    }

    @Override
    public int compareTo(ApplyVerifierModel applyVerifierModel) {
        // The argument is compared to this record rather than the reverse, so the order is
        // descending; e.g. if this createTime is "a" and the other is "b", the result is positive
        // and this record sorts after the other. The comparison is by plain string order, and both
        // createTime values must be non-null.
        return applyVerifierModel.getCreateTime().compareTo(getCreateTime());
    }
}
