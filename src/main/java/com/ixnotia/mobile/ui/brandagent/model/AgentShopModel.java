/*
 * A plain data holder for one shop listed under a brand. It carries identity, display fields, the
 * agent type and the parent's name through getters and setters, with no logic of its own.
 */
package com.ixnotia.mobile.ui.brandagent.model;

/**
 * 品牌商下的分销店铺；agentType 0 为直属
 */
public class AgentShopModel {

    /**
     * A primitive int, so it reads 0 until set.
     */
    private int userId;
    private String shopImg;
    private String shopName;
    private String phone;
    private String address;
    /**
     * Only the value 0 has a meaning documented on the class. Nothing in this class interprets
     * other values.
     */
    private int agentType;
    private String parentName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getShopImg() {
        return shopImg;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
