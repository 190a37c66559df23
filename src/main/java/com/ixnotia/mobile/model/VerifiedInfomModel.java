/*
 * Bean for real-name verification data: the card name and number, two image strings for the face
 * and back, and a reason text. Because it implements Serializable, an instance can be put in an
 * Android Intent or Bundle.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 实名认证资料
 */
public class VerifiedInfomModel implements Serializable {

    private String cardName;
    private String cardId;
    private String faceImg;
    private String backImg;
    private String reason;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getFaceImg() {
        return faceImg;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }

    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
