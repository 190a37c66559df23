/*
 * Holds one store record as strings and ints, with plain setters and getters, no checks and no
 * links between fields. A single fastjson annotation gives one field a different JSON key.
 */
package com.ixnotia.mobile.ui.verifier.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Unlike DownstreamAgent, this class does not implement Serializable, so Java object serialization
 * rejects it with NotSerializableException.
 */
public class DownstreamStore {

    /**
     * weiId is a String here, while parentAgentWeiId, merchantWeiId and developmentWeiId are ints,
     * so comparing it with those needs a conversion.
     */
    private String weiId;
    private String shopName;
    private String weiPicture;
    private String linkname;
    private String phone;
    /**
     * parentAgentWeiId and parentAgentName are set separately, and nothing keeps them referring to
     * the same agent.
     */
    private int parentAgentWeiId;
    private String parentAgentName;
    private int merchantWeiId;
    private int status;
    private int rewardAmount;
    /**
     * Fastjson maps the JSON key isPayReward to this field, while the Java property stays
     * payReward through getPayReward and setPayReward. Without the annotation the key would follow
     * the property name payReward instead.
     */
    @JSONField(name = "isPayReward")
    private int payReward;
    private int developmentWeiId;
    private String locationStr;
    private String address;

    public void setWeiId(String weiId) {
        this.weiId = weiId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setWeiPicture(String weiPicture) {
        this.weiPicture = weiPicture;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setParentAgentWeiId(int parentAgentWeiId) {
        this.parentAgentWeiId = parentAgentWeiId;
    }

    public void setParentAgentName(String parentAgentName) {
        this.parentAgentName = parentAgentName;
    }

    public void setMerchantWeiId(int merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setPayReward(int payReward) {
        this.payReward = payReward;
    }

    public void setDevelopmentWeiId(int developmentWeiId) {
        this.developmentWeiId = developmentWeiId;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWeiId() {
        return weiId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getWeiPicture() {
        return weiPicture;
    }

    public String getLinkname() {
        return linkname;
    }

    public String getPhone() {
        return phone;
    }

    public int getParentAgentWeiId() {
        return parentAgentWeiId;
    }

    public String getParentAgentName() {
        return parentAgentName;
    }

    public int getMerchantWeiId() {
        return merchantWeiId;
    }

    public int getStatus() {
        return status;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public int getPayReward() {
        return payReward;
    }

    public int getDevelopmentWeiId() {
        return developmentWeiId;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public String getAddress() {
        return address;
    }
}
