/*
 * Serializable bean for one bound bank card, so it can be passed between screens. bankType is a
 * String code, so it is compared with string values such as "3", and bankTypeName holds its
 * display text.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 绑定的银行卡；bankType "3" 为信用卡
 */
public class BankCard implements Serializable {

    /**
     * A String, so long card values keep every digit, leading zeros included.
     */
    private String cardId;
    private String bankName;
    private String bankType;
    private String bankTypeName;
    /**
     * A String for the bank's logo.
     */
    private String bankImg;
    /**
     * The cardholder's name as stored with the card.
     */
    private String realName;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getBankTypeName() {
        return bankTypeName;
    }

    public void setBankTypeName(String bankTypeName) {
        this.bankTypeName = bankTypeName;
    }

    public String getBankImg() {
        return bankImg;
    }

    public void setBankImg(String bankImg) {
        this.bankImg = bankImg;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
