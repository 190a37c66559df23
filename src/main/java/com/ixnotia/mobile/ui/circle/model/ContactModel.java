package com.ixnotia.mobile.ui.circle.model;

/**
 * 通讯录联系人
 */
public class ContactModel {

    private int weiId;
    private String logo;
    private String namePrefix;

    public int getWeiId() {
        return weiId;
    }

    public void setWeiId(int weiId) {
        this.weiId = weiId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }
}
