/*
 * Mutable bean for one verifier, holding a wei id, name, image and phone, set and read through
 * plain accessors with no checks.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

public class VerifierInfoModel {
    /**
     * A primitive long, so an unset verifier reads as 0 rather than null.
     */
    private long weiId;
    private String weiName;
    private String image;
    private String phone;

    public void setWeiId(long weiId) {
        this.weiId = weiId;
    }

    public void setWeiName(String weiName) {
        this.weiName = weiName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getWeiId() {
        return weiId;
    }

    public String getWeiName() {
        return weiName;
    }

    public String getImage() {
        return image;
    }

    public String getPhone() {
        return phone;
    }

}
