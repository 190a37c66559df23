/*
 * Serializable bean describing a person in a review: an int weino, name, phone, face picture, a
 * message, the company name, and where the shop sits (area, market name and position in the
 * market).
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 审核相关的用户（认证员或申请人）信息
 */
public class ExamineUserInfo implements Serializable {

    private int weino;
    private String name;
    private String phone;
    private String facePic;
    /**
     * A free-text message passed along with the person's details.
     */
    private String msg;
    private String companyName;
    private String area;
    private String marketName;
    /**
     * The shop's place inside the market named by marketName.
     */
    private String shopPosition;

    public int getWeino() {
        return weino;
    }

    public void setWeino(int weino) {
        this.weino = weino;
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

    public String getFacePic() {
        return facePic;
    }

    public void setFacePic(String facePic) {
        this.facePic = facePic;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getShopPosition() {
        return shopPosition;
    }

    public void setShopPosition(String shopPosition) {
        this.shopPosition = shopPosition;
    }
}
