/*
 * Bean holding the real name, ID card number and phone for identity verification. Each is a
 * String, so leading zeros and letter check characters in the numbers are kept.
 */
package com.ixnotia.mobile.model;

/**
 * 实名认证信息
 */
public class Authentication {

    private String realName;
    private String idCard;
    private String phone;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
