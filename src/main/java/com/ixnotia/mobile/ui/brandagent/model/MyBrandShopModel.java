/*
 * One brand the current user is an agent for, with the brand's owner id, name, logo, address and a
 * relationship label. It holds data only, with no logic.
 */
package com.ixnotia.mobile.ui.brandagent.model;

/**
 * 我代理的品牌
 */
public class MyBrandShopModel {

    private int userId;
    private String brandName;
    private String brandLogo;
    private String address;
    /**
     * Display text for how the user relates to the brand. It is stored as given, not mapped from
     * any code.
     */
    private String relationshipName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRelationshipName() {
        return relationshipName;
    }

    public void setRelationshipName(String relationshipName) {
        this.relationshipName = relationshipName;
    }
}
