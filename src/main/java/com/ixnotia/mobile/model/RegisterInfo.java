/*
 * Holds a single string, QRcodeSrc, with a getter and setter of the same capitalised name.
 */
package com.ixnotia.mobile.model;

/**
 * 推荐注册信息
 */
public class RegisterInfo {

    private String QRcodeSrc;

    public String getQRcodeSrc() {
        return QRcodeSrc;
    }

    public void setQRcodeSrc(String QRcodeSrc) {
        this.QRcodeSrc = QRcodeSrc;
    }
}
